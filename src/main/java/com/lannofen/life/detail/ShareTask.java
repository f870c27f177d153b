/*
 * Reports a share of the activity's current article to the server. It sends the account's uin and
 * token and, when given, the first argument as channel. Nothing is parsed or returned to the
 * activity.
 */
package com.lannofen.life.detail;

import android.os.AsyncTask;

import com.lannofen.life.App;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.util.HttpClient2;
import com.lannofen.life.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 向服务器上报分享的任务
 * 
 */
class ShareTask extends AsyncTask<String, Void, Void> {
	final NewsDetailActivity activity;

	ShareTask(NewsDetailActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(String... params) {
		return shareNews(params);
	}

	protected Void shareNews(String... params) {
		// Reads articleId from the activity on the background thread; an empty id sends nothing.
		if (StringUtils.isNotEmpty(activity.articleId)) {
			StringBuilder url = new StringBuilder("https://api.example/");
			url.append("api/news/").append(activity.articleId)
					.append("/share");
			List<NameValuePair> formParams = new ArrayList<NameValuePair>();

			Profile account = App.getInstance().getAccount();
			formParams.add(new BasicNameValuePair("uin", account.getUin()));
			formParams.add(new BasicNameValuePair("token", account.getToken()));
			if (params != null && params.length > 0) {
				formParams.add(new BasicNameValuePair("channel", params[0]));
			}
			// The reply is discarded, so the activity never learns whether the report failed.
			HttpClient2.postFormForJson(activity, url.toString(), formParams);
		}
		return null;
	}

}
