/*
 * Forwards every click on its view to the detail activity's onBackPressed, same as pressing Back.
 */
package com.lannofen.life.detail;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	final NewsDetailActivity activity;

	BackClickListener(NewsDetailActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
