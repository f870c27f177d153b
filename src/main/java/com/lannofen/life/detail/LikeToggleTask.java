/*
 * Adds or removes a like on the server and reports the parsed result to the activity. The
 * articleLike flag chosen at construction routes both normal results and the null sent on
 * cancellation to either onArticleLikeToggled or onCommentLikeToggled. The arguments are news id,
 * parent id, the add flag as text and the like id. Without network, onPreExecute cancels the task
 * before any request.
 */
package com.lannofen.life.detail;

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
 * 
 * 定义一个点赞/取消点赞的任务
 * 
 */
class LikeToggleTask extends AsyncTask<String, Void, ApiResponse> {
	final NewsDetailActivity activity;
	/**
	 * Chooses which activity callback receives the outcome; it does not change the request that is
	 * sent.
	 */
	boolean articleLike = false;

	LikeToggleTask(NewsDetailActivity activity, boolean articleLike) {
		super();
		this.activity = activity;
		this.articleLike = articleLike;
	}

	@Override
	protected ApiResponse doInBackground(String... params) {
		return toggleLike(params);
	}

	protected ApiResponse toggleLike(String... params) {
		ApiResponse resp = null;
		// All four arguments are needed; with fewer, no request is made and null is reported.
		if (params != null && params.length > 3) {
			String newsId = params[0];
			String parentId = params[1];
			String adding = params[2];
			String type = "add";
			// Only the exact text "true" means add; "TRUE", null or anything else sends op=remove.
			if (Boolean.TRUE.toString().equals(adding)) {
				type = "add";
			} else {
				type = "remove";
			}
			String likeId = params[3];
			StringBuilder url = new StringBuilder("https://api.example/");
			url.append("api/news/").append(newsId).append("/likes");
			List<NameValuePair> formParams = new ArrayList<NameValuePair>();
			formParams.add(new BasicNameValuePair("parent_id", parentId));
			formParams.add(new BasicNameValuePair("op", type));
			formParams.add(new BasicNameValuePair("like_id", likeId));
			// Each request carries a new millisecond timestamp and the signed-in account's uin and
			// token.
			formParams.add(new BasicNameValuePair("timestamp", ""
					+ System.currentTimeMillis()));
			Profile account = App.getInstance().getAccount();
			formParams.add(new BasicNameValuePair("uin", account.getUin()));
			formParams.add(new BasicNameValuePair("token", account.getToken()));

			JSONObject jsonObject = HttpClient2.postFormForJson(activity,
					url.toString(), formParams);
			resp = new ApiResponse();
			resp.parseFrom(jsonObject);
		}
		return resp;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (articleLike) {
			activity.onArticleLikeToggled(null);
		} else {
			activity.onCommentLikeToggled(null);
		}
	}

	@Override
	protected void onPostExecute(ApiResponse result) {
		onLikeToggled(result);
	}

	protected void onLikeToggled(ApiResponse result) {
		super.onPostExecute(result);
		if (articleLike) {
			activity.onArticleLikeToggled(result);
		} else {
			activity.onCommentLikeToggled(result);
		}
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
