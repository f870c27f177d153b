/*
 * Tapping the summary view fetches the summary again for the URL the view currently holds.
 */
package com.lannofen.life.publish;

import android.view.View;

/**
 * 摘要点击监听器
 * 
 */
class SummaryClickListener implements View.OnClickListener {

	final WebpageSummaryView view;

	SummaryClickListener(WebpageSummaryView v) {
		view = v;
	}

	@Override
	public void onClick(View v) {
		view.fetchSummary(view.url);
	}

}
