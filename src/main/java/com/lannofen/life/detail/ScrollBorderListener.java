package com.lannofen.life.detail;

import com.lannofen.life.common.ui.BarrageCallback;

class ScrollBorderListener implements BarrageCallback {
	final NewsDetailActivity activity;

	ScrollBorderListener(NewsDetailActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onPlay() {
		activity.loadComments();
	}

	@Override
	public void onStop() {

	}

}
