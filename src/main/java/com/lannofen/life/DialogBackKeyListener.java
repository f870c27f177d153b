package com.lannofen.life;

import android.view.KeyEvent;
import android.view.View;

/**
 * Back closes the meet popup.
 */
class DialogBackKeyListener implements View.OnKeyListener {
	final MainActivity activity;

	DialogBackKeyListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activity.meetPopup.dismiss();
			return true;
		}
		return false;
	}
}
