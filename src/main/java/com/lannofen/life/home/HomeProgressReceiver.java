/*
 * Turns publish_progress broadcasts into HomeHandler messages. Positive progress shows the bar and
 * -1 reports failure. 0 and other negative values send nothing.
 */
package com.lannofen.life.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class HomeProgressReceiver extends BroadcastReceiver {

	final HomeFragment home;

	HomeProgressReceiver(HomeFragment home) {
		this.home = home;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		home.progress = intent.getIntExtra("current_progress", 0);
		if (home.progress > 0) {
			home.handler.sendEmptyMessage(0);
		} else if (home.progress == -1) {
			home.handler.sendEmptyMessage(2);
		}

		// At 100, message 0 was already queued above, so the bar is shown and then hidden before
		// the list reloads from page 1.
		if (home.progress == 100) {
			home.handler.sendEmptyMessage(1);
			home.page = 1;
			home.loadArticles();
		}

	}
}
