package com.lannofen.life;

import android.view.KeyEvent;
import android.view.View;

/**
 * Back closes the sign-up success popup.
 */
class BackKeyListener implements View.OnKeyListener {
	final MainActivity activity;

	BackKeyListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activity.successPopup.dismiss();
			return true;
		}
		return false;
	}
}
