/*
 * Reports a completed WeChat share to the server by posting the account's uin and token, then
 * closes the entry activity. The reply is ignored and the result is always null. The activity also
 * closes when the task is cancelled.
 */
package com.lannofen.life.wxapi;

import android.os.AsyncTask;

import com.lannofen.life.App;
import com.lannofen.life.base.ApiResponse;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.util.HttpClient2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

class ShareTask extends AsyncTask<Void, Integer, ApiResponse> {

	ShareTask(WXEntryActivity activity) {
		this.activity = activity;
	}

	protected ApiResponse requestShare(Void[] params) {
		StringBuilder urlBuilder = new StringBuilder(
				"https://api.example/");
		urlBuilder.append("api/match/share");
		Profile account = App.getInstance().getAccount();
		// With no account the request is skipped, but the activity still finishes.
		if (account != null) {
			List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
			paramsList.add(new BasicNameValuePair("uin", account.getUin()));
			paramsList.add(new BasicNameValuePair("token", account.getToken()));
			HttpClient2.postFormForJson(activity, urlBuilder.toString(),
					paramsList);
		}
		return null;
	}

	protected void handleShare(ApiResponse response) {
		super.onPostExecute(response);
		activity.finish();
	}

	final WXEntryActivity activity;

	@Override
	protected ApiResponse doInBackground(Void[] params) {
		return requestShare(params);
	}

	/**
	 * Cancelled tasks skip onPostExecute, so finishing here keeps the activity from staying open.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		activity.finish();
	}

	@Override
	protected void onPostExecute(ApiResponse response) {
		handleShare(response);
	}

}
