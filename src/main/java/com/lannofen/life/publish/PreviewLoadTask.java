/*
 * Background task that asks the preview API about one URL and reports back to a
 * WebpageSummaryView. onPreExecute resets the view's progress to 0 and cancels the task when
 * offline. doInBackground fetches and parses a PreviewInfo. onPostExecute shows the images and
 * brief on success, while failure and cancellation both pass -2 to setProgress.
 */
package com.lannofen.life.publish;

import android.os.AsyncTask;
import android.widget.Toast;

import com.lannofen.life.R;
import com.lannofen.life.util.DeviceUtils;
import com.lannofen.life.util.HttpClient2;
import com.lannofen.life.util.StringUtils;

import org.json.JSONObject;

/**
 * 预览加载任务
 * 
 */
class PreviewLoadTask extends AsyncTask<String, Integer, PreviewInfo> {

	final WebpageSummaryView view;

	PreviewLoadTask(WebpageSummaryView v) {
		view = v;
	}

	/**
	 * Only params[0] is used, as the page URL encoded into the query string; with no params it
	 * returns null, which showPreview treats as failure.
	 */
	protected PreviewInfo fetchPreview(String... params) {
		PreviewInfo response = null;
		if (params != null && params.length > 0) {
			String url = params[0];
			StringBuilder builder = new StringBuilder();
			builder.append("https://api.service.example/").append("api/news/preview");
			builder.append("?url=").append(StringUtils.encodeParam(url, url));
			JSONObject json = HttpClient2.getJson(view.context, builder.toString());
			response = new PreviewInfo();
			response.parseFrom(json);
		}
		return response;
	}

	protected void showPreview(PreviewInfo response) {
		super.onPostExecute(response);
		if ((response != null) && response.isSuccess()) {
			view.showSummary(response.getImgs(), response.getBrief());
		} else {
			view.setProgress(-2);
		}
	}

	@Override
	protected PreviewInfo doInBackground(String... params) {
		return fetchPreview(params);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		view.setProgress(-2);
	}

	@Override
	protected void onPostExecute(PreviewInfo response) {
		showPreview(response);
	}

	@Override
	protected void onPreExecute() {
		view.setProgress(0);
		boolean isAvailable = DeviceUtils.isNetworkAvailable(view.getContext());
		if (isAvailable) {
			super.onPreExecute();
		} else {
			Toast.makeText(view.getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
			// Cancelling before the background step starts keeps the request from being sent;
			// onCancelled then runs and reports -2.
			cancel(true);
		}
	}

}
