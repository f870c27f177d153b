/*
 * Asks the update service for the newest release, then either opens the update dialog on the
 * AboutActivity or shows a toast that the app is current. requestUpdate makes the request and
 * parses the answer. It is static, so it can run without a task, and handleUpdate turns its result
 * into UI. Without a network the task cancels itself in onPreExecute, so no request is made.
 */
package com.lannofen.life.me;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lannofen.life.R;
import com.lannofen.life.update.UpdateInfo;
import com.lannofen.life.util.DeviceUtils;
import com.lannofen.life.util.HttpClient2;

import org.json.JSONObject;

public class CheckUpdateTask extends AsyncTask<String, Integer, UpdateInfo> {
    final AboutActivity activity;

    public CheckUpdateTask(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    protected UpdateInfo doInBackground(String... args) {
        return requestUpdate(activity);
    }

    /**
     * The newest release the server holds, or null when the answer does not parse. Also used by
     * the check at start.
     */
    public static UpdateInfo requestUpdate(Context context) {
        StringBuilder b = new StringBuilder();
        // The constant 13 sent here is the same value handleUpdate compares against.
        b.append("https://app.service.example/api/app/checkUpdate.json?userId=1")
                .append("&version=13&appId=10");
        JSONObject json = HttpClient2.getJson(context, b.toString());

        UpdateInfo info = new UpdateInfo();
        info.setJson(json);
        // A failed parse yields null, which handleUpdate treats like an unsuccessful answer.
        if (!info.parse()) {
            info = null;
        }
        return info;
    }

    @Override
    public void onPostExecute(UpdateInfo updateInfo) {
        handleUpdate(updateInfo);
    }

    public void handleUpdate(UpdateInfo updateInfo) {
        if (updateInfo != null && updateInfo.isSuccess()) {
            // Example: a server version of 14 opens the dialog, while 13 or lower only shows the
            // up-to-date toast; a null or unsuccessful result shows nothing.
            if (updateInfo.version > 13) {
                activity.showUpdateDialog(updateInfo);
            } else {
                Toast.makeText(activity, activity.getString(R.string.update_text_latest), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        if (DeviceUtils.isNetworkAvailable(activity)) {
            super.onPreExecute();
            Toast.makeText(activity, activity.getString(R.string.update_text_check), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, activity.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            // Cancelling before the background step makes AsyncTask skip doInBackground and
            // onPostExecute.
            cancel(true);
        }
    }

}
