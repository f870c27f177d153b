package com.lannofen.life.home;

import android.view.View;

import com.lannofen.life.util.ArticleOpener;

class HeaderClickListener implements View.OnClickListener {

	final HeaderViewHolder headerHolder;
	final HomeFragment home;

	HeaderClickListener(HeaderViewHolder holder, HomeFragment home) {
		headerHolder = holder;
		this.home = home;
	}

	@Override
	public void onClick(android.view.View v) {
		// Reads the position from getPosition() at click time. It opens the article only when the list holds
		// that index, so after switching to the empty list nothing opens.
		int position = headerHolder.getPosition();
		if (headerHolder.home.articles.size() > position) {
			ArticleOpener
					.open(headerHolder.home.activity,
							headerHolder.home.articles.get(headerHolder.getPosition()));
		}
	}

}
