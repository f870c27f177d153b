/*
 * Downloads one article and, when the reply parses as successful, wraps its body in the
 * htmlTemplate.html asset before handing it to activity.onArticleLoaded. Template errors are
 * logged through EventLogger and leave the unwrapped body in place, so the activity still receives
 * the response. With no network the task is cancelled and null is reported.
 */
package com.lannofen.life.detail;

import android.os.AsyncTask;
import android.widget.Toast;

import com.lannofen.life.R;
import com.lannofen.life.detail.response.ArticleResponse;
import com.lannofen.life.util.DeviceUtils;
import com.lannofen.life.util.EventLogger;
import com.lannofen.life.util.HttpClient2;
import com.lannofen.life.util.IoUtils;

import java.io.InputStream;
import java.util.regex.Matcher;

import org.json.JSONObject;

/**
 * 
 * 读取新闻的任务
 * 
 */
class NewsLoadTask extends AsyncTask<String, Void, ArticleResponse> {
	final NewsDetailActivity activity;

	NewsLoadTask(NewsDetailActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected ArticleResponse doInBackground(String... params) {
		return fetchNews(params);
	}

	protected ArticleResponse fetchNews(String... params) {
		ArticleResponse resp = null;
		if (params != null && params.length > 0) {
			String newsId = params[0];
			StringBuilder url = new StringBuilder("https://api.example/");
			url.append("api/news/").append(newsId);
			JSONObject jsonObject = HttpClient2.getJson(activity,
					url.toString());
			resp = new ArticleResponse();
			resp.parseFrom(jsonObject);
			// Failed replies skip the template and keep the article content as parsed.
			if (resp.isSuccess()) {
				InputStream is = null;
				try {
					is = activity.getAssets()
							.open("htmlTemplate.html");
					String template = IoUtils.readToString(is);

					// 把新闻正文套进 html 模板
					String html = template.replaceAll("\\$\\{content\\}",
							Matcher.quoteReplacement(resp.article.content));
					resp.article.content = html;
				} catch (Exception e) {
					e.printStackTrace();
					EventLogger.logEvent("parse news", e.getMessage());
				} finally {
					// Closes the asset stream on both success and failure.
					IoUtils.closeQuietly(is);
				}
			}

		}
		return resp;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		activity.onArticleLoaded(null);
	}

	@Override
	protected void onPostExecute(ArticleResponse result) {
		onNewsLoaded(result);
	}

	protected void onNewsLoaded(ArticleResponse result) {
		super.onPostExecute(result);
		activity.onArticleLoaded(result);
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
