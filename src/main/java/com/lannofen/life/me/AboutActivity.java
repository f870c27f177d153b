/*
 * About screen that shows the app name with a fixed version label and lets the user check for
 * updates. Tapping the check row shows a toast and runs CheckUpdateTask. showUpdateDialog,
 * fetchUpdate and installApk are package-private steps for other classes to call. The dialog's
 * update button goes to UpdateDialogListener, fetchUpdate queues a DownloadStarter on the App
 * executor, and installApk asks the system to open appa.apk from internal storage as a package.
 * The check task is cancelled in onDestroy so it does not outlive the screen.
 */
package com.lannofen.life.me;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lannofen.life.App;
import com.lannofen.life.R;
import com.lannofen.life.base.BaseActivity;
import com.lannofen.life.update.UpdateInfo;
import com.lannofen.life.util.TaskUtils;

import java.io.File;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    Handler handler = new Handler();

    private AsyncTask<String, Integer, UpdateInfo> updateTask;

    void showUpdateDialog(UpdateInfo info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A null listener on the cancel button means a tap simply dismisses the dialog.
        builder.setTitle(info.tips).setMessage(info.content).setPositiveButton("更新", new UpdateDialogListener(this, info)).setNegativeButton("取消", null).show();
    }

    void fetchUpdate(String url) {

        App app = App.getInstance();
        app.execute(new DownloadStarter(this, app, url));
    }

    void installApk() {

        Intent intent = new Intent(Intent.ACTION_VIEW);

        String fileName = "appa.apk";

        File destFile = new File(getFilesDir(), fileName);

        intent.setDataAndType(Uri.fromFile(destFile), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.about_check_update) {

            Toast.makeText(AboutActivity.this, this.getString(R.string.update_text_check), Toast.LENGTH_SHORT).show();

            // The task is stored in updateTask so onDestroy can cancel it.
            updateTask = new CheckUpdateTask(this).execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        TextView titleView = (TextView) findViewById(R.id.top_bar_title);
        titleView.setText(R.string.setting_about);

        View topBack = findViewById(R.id.back);
        topBack.setVisibility(View.VISIBLE);
        topBack.setOnClickListener(new AboutBackListener(AboutActivity.this));

        TextView title = (TextView) findViewById(R.id.about_title);
        title.setText(getString(R.string.app_name) + "V2.0.8");

        TextView updateView = (TextView) findViewById(R.id.about_check_update);
        updateView.setText(R.string.check_update);
        updateView.setOnClickListener(AboutActivity.this);
    }

    @Override
    protected void onDestroy() {

        // The cancel happens before super.onDestroy. updateTask is still null here if the check
        // row was never tapped.
        TaskUtils.cancelTask(updateTask);

        super.onDestroy();
    }

}
