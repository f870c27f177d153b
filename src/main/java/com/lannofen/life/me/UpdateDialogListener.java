/*
 * Handles a click in the update dialog. With external storage mounted it starts fetching the
 * update's URL through the activity; otherwise it shows a storage warning. The clicked button is
 * not checked, so any button using this listener does the same.
 */
package com.lannofen.life.me;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Toast;

import com.lannofen.life.R;
import com.lannofen.life.update.UpdateInfo;

class UpdateDialogListener implements DialogInterface.OnClickListener {
    final AboutActivity activity;
    final UpdateInfo info;

    UpdateDialogListener(AboutActivity activity, UpdateInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            activity.fetchUpdate(info.url);
        } else {
            Toast.makeText(activity, activity.getString(R.string.update_text_sd), Toast.LENGTH_SHORT).show();
        }
    }
}
