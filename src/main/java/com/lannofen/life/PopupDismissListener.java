package com.lannofen.life;

import android.view.View;
import android.widget.PopupWindow;

/**
 * A tap closes the tips or the success popup; closing the tips stops their countdown.
 */
class PopupDismissListener implements View.OnClickListener {
	final MainActivity activity;
	final PopupWindow popup;

	PopupDismissListener(MainActivity activity, PopupWindow popup) {
		this.activity = activity;
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		if (popup == activity.tipsPopup) {
			activity.tipsTimer.cancel();
		}
		popup.dismiss();
	}
}
