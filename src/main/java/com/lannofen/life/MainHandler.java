package com.lannofen.life;

import android.os.Handler;
import android.os.Message;

import java.util.Calendar;

/**
 * Main-thread side of the tips popup's countdown: each tick shows the time left until the evening
 * match at hour o'clock (hour + 12 on the 24-hour clock) in R.id.know.
 */
class MainHandler extends Handler {
	final MainActivity activity;

	MainHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 1 && activity.knowText != null) {
			Calendar now = Calendar.getInstance();
			Calendar match = (Calendar) now.clone();
			match.set(Calendar.HOUR_OF_DAY, activity.hour + 12);
			match.set(Calendar.MINUTE, 0);
			match.set(Calendar.SECOND, 0);
			if (!match.after(now)) {
				match.add(Calendar.DAY_OF_MONTH, 1);
			}
			long sec = (match.getTimeInMillis() - now.getTimeInMillis()) / 1000;
			activity.knowText.setText(String.format("距离晚上%d点还有 %02d:%02d:%02d", activity.hour,
					sec / 3600, sec % 3600 / 60, sec % 60));
		}
	}
}
