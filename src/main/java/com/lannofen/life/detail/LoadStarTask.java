/*
 * Background loader for the author panel. It fetches the first page of the author's news in the
 * current area, trims it, and hands the results to the panel on the UI thread. onPreExecute
 * cancels at once when no network is available, and onCancelled then clears the spinner instead.
 * fetchNews runs on the worker thread and only builds the request and parses it; applyResult
 * changes the panel's fields and then asks the panel to redraw.
 */
package com.lannofen.life.detail;

import android.os.AsyncTask;

import com.lannofen.life.App;
import com.lannofen.life.detail.response.StarNewsResponse;
import com.lannofen.life.home.model.Article;
import com.lannofen.life.util.DeviceUtils;
import com.lannofen.life.util.HttpClient2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class LoadStarTask extends AsyncTask<String, Void, StarNewsResponse> {
	final AuthorStarPanel panel;
	
	LoadStarTask(AuthorStarPanel panel) {
		this.panel = panel;
	}
	
	/**
	 * Returns null when no author id is passed. Otherwise it returns a response object, and its
	 * isSuccess reports the outcome.
	 */
	protected StarNewsResponse fetchNews(String... params) {
		StarNewsResponse response = null;
		
		if (params != null && params.length > 0) {
			JSONObject jsonObject = null;
			String url = null;
			
			// Compose URL
			String authorID = params[0];
			StringBuilder urlBuilder = new StringBuilder("https://api.town-news.example/");
			urlBuilder.append("api/area/").append(App.getInstance().areaId).append("/news");
			// A page size of 2 leaves room for one other article after the one being shown is
			// filtered out.
			urlBuilder.append("?page_no=1&page_size=2&display_type=1,6");
			urlBuilder.append("&author_id=").append(authorID);
			url = urlBuilder.toString();
			
			jsonObject = HttpClient2.getJson(panel.context, url);
			
			response = new StarNewsResponse();
			response.parseFrom(jsonObject);
		}

		return response;
	}
	
	protected void applyResult(StarNewsResponse response) {
		// loading is cleared before the success check, so a failed or null response still stops
		// the spinner.
		panel.loading = false;
		super.onPostExecute(response);
		
		if (response != null && response.isSuccess()) {
			panel.articleCount = response.getNewsCount();
			panel.viewCount = response.getViewCount();
			panel.recentArticles = response.getNews();
			if (panel.recentArticles != null) {
				// Keep at most one article other than the one being shown
				List<Article> visibleArticles = new ArrayList<Article>();
				// For example, a page of [current, A] keeps [A], and a page of [A, B] keeps only
				// [A].
				for (Article recentArticle : panel.recentArticles) {
					if (recentArticle.id.equals(panel.article.id)) {
						continue;
					}
					if (visibleArticles.size() == 1) {
						break;
					}
					visibleArticles.add(recentArticle);
				}
				panel.recentArticles = visibleArticles;
			}
		}
		
		panel.refreshViews();
	}
	
	@Override
	protected void onPreExecute() {
		if (DeviceUtils.isNetworkAvailable(panel.context)) {
			super.onPreExecute();
			panel.loading = true;
		}
		else {
			cancel(true);
		}
	}

	@Override
	protected StarNewsResponse doInBackground(String... params) {
		return fetchNews(params);
	}

	@Override
	protected void onPostExecute(StarNewsResponse result) {
		applyResult(result);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		panel.loading = false;
		panel.refreshViews();
	}
	
}
