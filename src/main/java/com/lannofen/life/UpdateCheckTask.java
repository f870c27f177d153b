package com.lannofen.life;

import android.os.AsyncTask;

import com.lannofen.life.update.UpdateInfo;
import com.lannofen.life.util.HttpClient2;

import org.json.JSONObject;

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
		StringBuilder b = new StringBuilder();
		b.append("http://app.service.example/api/app/checkUpdate.json?userId=1")
				.append("&version=13&appId=10");
		JSONObject json = HttpClient2.getJson(activity, b.toString());

		UpdateInfo info = new UpdateInfo();
		info.setJson(json);
		if (!info.parse()) {
			info = null;
		}
		return info;
	}

	@Override
	public void onPostExecute(UpdateInfo updateInfo) {
		if (updateInfo != null && updateInfo.isSuccess() && updateInfo.version > 13) {
			activity.showUpdateDialog(updateInfo);
		}
	}
}
