/*
 * Adds or removes a like on an article through a form request signed with the logged-in account's
 * uin and token. It takes four strings: article id, parent id, a like flag and a like id.
 * onPreExecute cancels the task with a toast when offline, and the parsed ApiResponse is passed
 * only to the base onPostExecute.
 */
package com.lannofen.life.self;

import android.os.AsyncTask;
import android.widget.Toast;

import com.lannofen.life.App;
import com.lannofen.life.R;
import com.lannofen.life.base.ApiResponse;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.util.DeviceUtils;
import com.lannofen.life.util.HttpClient2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 异步请求
 * 
 */
class LikeTask extends AsyncTask<String, Integer, ApiResponse> {

	final SelfActivity activity;

	boolean showProgress = false;

	LikeTask(SelfActivity a, boolean show) {
		activity = a;
		showProgress = show;
	}

	protected ApiResponse postLike(String... params) {
		ApiResponse response = null;
		// Fewer than four params skip the request and return null.
		if (params != null && params.length > 3) {
			String articleId = params[0];
			String parentId = params[1];
			String op;
			// Only the exact string "true" selects add; "false", "True" or any other value selects
			// remove.
			if (Boolean.TRUE.toString().equals(params[2])) {
				op = "add";
			} else {
				op = "remove";
			}
			String likeId = params[3];
			StringBuilder builder = new StringBuilder();
			builder.append("https://api.service.example/").append("api/news/").append(articleId).append("/likes");
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("parent_id", parentId));
			parameters.add(new BasicNameValuePair("op", op));
			parameters.add(new BasicNameValuePair("like_id", likeId));
			// The timestamp is the current time in milliseconds, as a decimal string.
			parameters.add(new BasicNameValuePair("timestamp", System.currentTimeMillis() + ""));
			Profile account = App.getInstance().getAccount();
			parameters.add(new BasicNameValuePair("uin", account.getUin()));
			parameters.add(new BasicNameValuePair("token", account.getToken()));
			JSONObject json = HttpClient2.postFormForJson(activity, builder.toString(), parameters);
			response = new ApiResponse();
			// The reply is parsed into a plain ApiResponse; no like-specific fields are read.
			response.parseFrom(json);
		}
		return response;
	}

	protected void onLikeDone(ApiResponse response) {
		super.onPostExecute(response);
	}

	@Override
	protected ApiResponse doInBackground(String... params) {
		return postLike(params);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(ApiResponse response) {
		onLikeDone(response);
	}

	@Override
	protected void onPreExecute() {
		boolean available = DeviceUtils.isNetworkAvailable(activity);
		if (available) {
			super.onPreExecute();
		} else {
			Toast.makeText(activity, R.string.no_network, Toast.LENGTH_SHORT).show();
			// Cancelling before the background step starts stops the request from being sent.
			cancel(true);
		}
	}

}
