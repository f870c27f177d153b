/*
 * Hides the letter hint when LetterSelectListener posts it with a delay.
 */
package com.lannofen.life.lbs;

import android.view.View;

class HideHintRunnable implements Runnable {
	final LbsListView view;

	HideHintRunnable(LbsListView view) {
		this.view = view;
	}

	@Override
	public void run() {
		this.view.hintView.setVisibility(View.GONE);
	}
}
