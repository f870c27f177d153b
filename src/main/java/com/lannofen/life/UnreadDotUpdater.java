package com.lannofen.life;

import android.view.View;

/**
 * Shows the dot on the Messages tab while the total unread count is above 0.
 */
class UnreadDotUpdater implements DefaultMessageHandler.UnreadListener {
	final MainActivity activity;

	UnreadDotUpdater(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onUnreadCountChanged(int total) {
		View dot = activity.findViewById(R.id.msg_unread);
		if (dot != null) {
			dot.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
		}
	}
}
