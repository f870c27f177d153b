package com.lannofen.life.detail;

import android.view.View;

/**
 * 
 * 分享按钮的点击监听
 * 
 */
class ShareClickListener implements View.OnClickListener {
	final NewsDetailActivity activity;

	ShareClickListener(NewsDetailActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		/**
		 * 分享
		 */
		activity.showShareDialog();
	}
}
