/*
 * Click handler that opens the profile of an article's author, using the author uin stored on the
 * article and starting from the panel's context.
 */
package com.lannofen.life.detail;

import android.view.View;

import com.lannofen.life.home.model.Article;
import com.lannofen.life.util.LinkRouter;

class AuthorClickListener implements View.OnClickListener {
	final AuthorStarPanel panel;
	final Article article;
	
	AuthorClickListener(AuthorStarPanel panel, Article article) {
		this.panel = panel;
		this.article = article;
	}
	
	@Override
	public void onClick(View v) {
		LinkRouter.openProfile(panel.context, article.authorUin);
	}
	
}
