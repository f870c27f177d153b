package com.lannofen.life;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Toast;

import com.lannofen.life.update.UpdateInfo;

/**
 * "更新" of the update dialog: downloads when the storage is mounted, else tells there is none.
 */
class UpdateDownloadClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	final UpdateInfo update;

	UpdateDownloadClickListener(MainActivity activity, UpdateInfo update) {
		this.activity = activity;
		this.update = update;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			activity.showDownloadDialog(update.url);
		} else {
			Toast.makeText(activity, R.string.update_text_sd, Toast.LENGTH_SHORT).show();
		}
	}
}
