/*
 * Click handler that opens the news detail screen for one article, passing its id under the
 * article_id extra and launching through the panel's context.
 */
package com.lannofen.life.detail;

import android.content.Intent;
import android.view.View;

import com.lannofen.life.home.model.Article;

class ArticleClickListener implements View.OnClickListener {
	final AuthorStarPanel panel;
	final Article article;
	
	ArticleClickListener(AuthorStarPanel panel, Article article) {
		this.panel = panel;
		this.article = article;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(panel.context, NewsDetailActivity.class);
		intent.putExtra("article_id", article.id);
		panel.context.startActivity(intent);
	}
	
}
