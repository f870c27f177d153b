/*
 * Timer task that posts message code 1 to the LoveHeart's handler, moving the work off the timer
 * thread.
 */
package com.lannofen.life.common.ui;

import android.os.Message;

import java.util.TimerTask;

class HeartPulseTask extends TimerTask {
	
	final LoveHeart heart;
	
	HeartPulseTask(LoveHeart heart) {
		this.heart = heart;
	}
	
	@Override
	public void run() {
		Message message = new Message();
		message.what = 1;
		this.heart.handler.sendMessage(message);
	}
	
}
