package com.lannofen.life.common.ui;

import android.os.Handler;
import android.os.Message;

/**
 * Runs the heart timers' ticks on the main thread: what 1 (HeartPulseTask, every second) pulses the
 * rings, what 2 (HeartFadeTask, every 20 s) starts the avatar-bubble sequence.
 */
class LoveHeartHandler extends Handler {

	final LoveHeart heart;

	LoveHeartHandler(LoveHeart heart) {
		this.heart = heart;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			heart.playHeartAnimation();
			break;
		case 2:
			heart.startSequence();
			break;
		}
	}
}
