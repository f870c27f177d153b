package com.lannofen.life;

import android.os.AsyncTask;

import com.lannofen.life.me.CheckUpdateTask;
import com.lannofen.life.update.UpdateInfo;

/**
 * Checks for a newer release at start. Silent unless there is one, which opens the update dialog.
 */
class UpdateCheckTask extends AsyncTask<String, Integer, UpdateInfo> {
	final MainActivity activity;

	UpdateCheckTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	protected UpdateInfo doInBackground(String... args) {
		return CheckUpdateTask.requestUpdate(activity);
	}

	@Override
	public void onPostExecute(UpdateInfo updateInfo) {
		if (updateInfo != null && updateInfo.isSuccess() && updateInfo.version > 13) {
			activity.showUpdateDialog(updateInfo);
		}
	}
}
