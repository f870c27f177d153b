/*
 * Posts a comment on an article as a form request signed with the logged-in account's uin and
 * token. Execution takes three strings: article id, parent id and content. onPreExecute cancels
 * the task with a toast when offline, doInBackground sends the request, and the parsed
 * CommentPostResponse is handed to onCommentPosted.
 */
package com.lannofen.life.self;

import android.os.AsyncTask;
import android.widget.Toast;

import com.lannofen.life.App;
import com.lannofen.life.R;
import com.lannofen.life.detail.response.CommentPostResponse;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.util.DeviceUtils;
import com.lannofen.life.util.HttpClient2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 评论异步
 * 
 */
class CommentTask extends AsyncTask<String, Integer, CommentPostResponse> {

	final SelfActivity activity;

	CommentTask(SelfActivity a) {
		activity = a;
	}

	protected CommentPostResponse postComment(String... params) {
		CommentPostResponse response = null;
		// Fewer than three params skip the request and yield a null response.
		if (params != null && params.length > 2) {
			String articleId = params[0];
			String parentId = params[1];
			String content = params[2];
			StringBuilder builder = new StringBuilder();
			builder.append("https://api.service.example/").append("api/news/").append(articleId).append("/comments");
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("parent_id", parentId));
			parameters.add(new BasicNameValuePair("content", content));
			// The timestamp is the current time in milliseconds, as a decimal string.
			parameters.add(new BasicNameValuePair("timestamp", System.currentTimeMillis() + ""));
			Profile account = App.getInstance().getAccount();
			parameters.add(new BasicNameValuePair("uin", account.getUin()));
			parameters.add(new BasicNameValuePair("token", account.getToken()));
			JSONObject json = HttpClient2.postFormForJson(activity, builder.toString(), parameters);
			response = new CommentPostResponse();
			// The sent parent id and content are stored on the response before parsing, so the
			// result carries what was posted.
			response.parentId = parentId;
			response.content = content;
			response.parseFrom(json);
		}
		return response;
	}

	/**
	 * Only forwards to the base onPostExecute; the feed was already updated locally by
	 * SendClickListener.
	 */
	protected void onCommentPosted(CommentPostResponse response) {
		super.onPostExecute(response);
	}

	@Override
	protected CommentPostResponse doInBackground(String... params) {
		return postComment(params);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(CommentPostResponse response) {
		onCommentPosted(response);
	}

	@Override
	protected void onPreExecute() {
		boolean available = DeviceUtils.isNetworkAvailable(activity);
		if (available) {
			super.onPreExecute();
		} else {
			Toast.makeText(activity, R.string.no_network, Toast.LENGTH_SHORT).show();
			// Cancelling here, before the background step starts, stops the request from being
			// sent.
			cancel(true);
		}
	}

}
