package com.lannofen.life.detail;

import com.lannofen.life.common.ui.OnBorderListener;

class ScrollBorderListener implements OnBorderListener {
	final NewsDetailActivity activity;

	ScrollBorderListener(NewsDetailActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onBottom() {
		activity.loadComments();
	}

	@Override
	public void onTop() {

	}

}
