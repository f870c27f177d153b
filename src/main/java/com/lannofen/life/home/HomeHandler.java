/*
 * Applies publish progress on the handler's thread. Every message first scrolls the list to the
 * top. what 0 shows the bar at home.progress, what 1 hides it, and any other value shows a failure
 * toast and hides it.
 */
package com.lannofen.life.home;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

class HomeHandler extends Handler {
	final HomeFragment home;

	HomeHandler(HomeFragment home) {
		this.home = home;
	}

	@Override
	public void handleMessage(Message msg) {
		home.layoutManager.scrollToPosition(0);
		if (msg.what == 0) {
			home.progressBar.setProgress(home.progress);
			home.progressContainer.setVisibility(View.VISIBLE);
		} else if (msg.what == 1) {
			home.progressContainer.setVisibility(View.GONE);
		} else {
			Toast.makeText(home.activity, "发布失败", Toast.LENGTH_LONG).show();
			home.progressContainer.setVisibility(View.GONE);
		}
	}
}
