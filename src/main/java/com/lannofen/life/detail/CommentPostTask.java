/*
 * Posts a new comment for a news item in the background and hands the parsed reply back to the
 * detail activity. The caller passes news id, parent id and content in that order. When there is
 * no network, onPreExecute shows a toast and cancels the task, and onCancelled then reports null
 * to activity.onCommentPosted instead of a response.
 */
package com.lannofen.life.detail;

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
 * 
 * 发表评论的任务
 * 
 */
class CommentPostTask extends AsyncTask<String, Void, CommentPostResponse> {
	final NewsDetailActivity activity;

	CommentPostTask(NewsDetailActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected CommentPostResponse doInBackground(String... params) {
		return postComment(params);
	}

	protected CommentPostResponse postComment(String... params) {
		CommentPostResponse resp = null;
		// With fewer than three arguments no request is made and null is returned, which
		// onPostExecute passes on to the activity as the result.
		if (params != null && params.length > 2) {
			String newsId = params[0];
			String parentId = params[1];
			String content = params[2];
			StringBuilder url = new StringBuilder("https://api.example/");
			url.append("api/news/").append(newsId).append("/comments");
			List<NameValuePair> formParams = new ArrayList<NameValuePair>();
			formParams.add(new BasicNameValuePair("parent_id", parentId));
			formParams.add(new BasicNameValuePair("content", content));
			// Each post carries a fresh millisecond timestamp plus the signed-in account's uin and
			// token.
			formParams.add(new BasicNameValuePair("timestamp", ""
					+ System.currentTimeMillis()));
			Profile account = App.getInstance().getAccount();
			formParams.add(new BasicNameValuePair("uin", account.getUin()));
			formParams.add(new BasicNameValuePair("token", account.getToken()));

			JSONObject jsonObject = HttpClient2.postFormForJson(activity,
					url.toString(), formParams);
			// The sent parent id and content are copied onto the response before parsing, so the
			// activity receives them together with the server's parsed reply.
			resp = new CommentPostResponse();
			resp.parentId = parentId;
			resp.content = content;
			resp.parseFrom(jsonObject);
		}
		return resp;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		activity.onCommentPosted(null);
	}

	@Override
	protected void onPostExecute(CommentPostResponse result) {
		onCommentPosted(result);
	}

	protected void onCommentPosted(CommentPostResponse result) {
		super.onPostExecute(result);
		activity.onCommentPosted(result);
	}

	@Override
	protected void onPreExecute() {
		if (!DeviceUtils.isNetworkAvailable(activity)) {
			Toast.makeText(activity, R.string.no_network, Toast.LENGTH_SHORT)
					.show();
			cancel(true);
		} else {
			super.onPreExecute();
		}

	}
}
