package com.lannofen.life;

import java.util.TimerTask;

/**
 * Ticks the tips popup's countdown every second; the view is updated on the main thread.
 */
class CountdownTask extends TimerTask {
	final MainActivity activity;

	CountdownTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.uiHandler.sendEmptyMessage(1);
	}
}
