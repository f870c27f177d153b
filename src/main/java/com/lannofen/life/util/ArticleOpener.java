package com.lannofen.life.util;

import android.content.Context;
import android.content.Intent;

import com.lannofen.life.detail.NewsDetailActivity;
import com.lannofen.life.home.model.Article;
import com.lannofen.life.web.WebkitActivity;

public class ArticleOpener {

	/**
	 * An article without id (an empty headline) opens nothing. An activity banner (display type 2)
	 * with a url opens the web page; any other article opens the article screen.
	 */
	public static void open(Context context, Article article) {
		if (article == null || StringUtils.isEmpty(article.id)) {
			return;
		}
		Intent intent;
		if (article.displayType == 2 && StringUtils.isNotEmpty(article.url)) {
			intent = new Intent(context, WebkitActivity.class);
			intent.putExtra("url", article.url);
		} else {
			intent = new Intent(context, NewsDetailActivity.class);
			intent.putExtra("article_id", article.id);
			intent.putExtra("intent_title", article.title);
		}
		context.startActivity(intent);
	}
}
