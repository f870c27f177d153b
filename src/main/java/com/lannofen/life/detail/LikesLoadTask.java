/*
 * Loads the like list for one news item, asking the server for count=20 entries, and passes the
 * parsed reply to activity.onLikesLoaded. A missing news id yields null. A task cancelled for lack
 * of network also reports null, through onCancelled.
 */
package com.lannofen.life.detail;

import android.os.AsyncTask;
import android.widget.Toast;

import com.lannofen.life.R;
import com.lannofen.life.detail.response.LikesResponse;
import com.lannofen.life.util.DeviceUtils;
import com.lannofen.life.util.HttpClient2;

import org.json.JSONObject;

/**
 * 
 * 加载新闻点赞列表的任务
 * 
 */
class LikesLoadTask extends AsyncTask<String, Void, LikesResponse> {
	final NewsDetailActivity activity;

	LikesLoadTask(NewsDetailActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected LikesResponse doInBackground(String... params) {
		return fetchLikes(params);
	}

	protected LikesResponse fetchLikes(String... params) {
		LikesResponse resp = null;
		// Only the first argument, the news id, is read; any extra arguments are ignored.
		if (params != null && params.length > 0) {
			String newsId = params[0];
			StringBuilder url = new StringBuilder("https://api.example/");
			url.append("api/news/").append(newsId).append("/likes");
			url.append("?count=20");
			JSONObject jsonObject = HttpClient2.getJson(activity,
					url.toString());
			resp = new LikesResponse();
			resp.parseFrom(jsonObject);
		}
		return resp;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		activity.onLikesLoaded(null);
	}

	@Override
	protected void onPostExecute(LikesResponse result) {
		onLikesLoaded(result);
	}

	/**
	 * Unlike the comments loader, no paging state is touched; the result goes straight to the
	 * activity.
	 */
	protected void onLikesLoaded(LikesResponse result) {
		super.onPostExecute(result);
		activity.onLikesLoaded(result);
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
