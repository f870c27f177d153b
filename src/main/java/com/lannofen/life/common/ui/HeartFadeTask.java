/*
 * Timer task that posts message code 2 to the LoveHeart's handler, moving the work off the timer
 * thread.
 */
package com.lannofen.life.common.ui;

import android.os.Message;

import java.util.TimerTask;

class HeartFadeTask extends TimerTask {
	
	final LoveHeart heart;
	
	HeartFadeTask(LoveHeart heart) {
		this.heart = heart;
	}
	
	@Override
	public void run() {
		Message message = new Message();
		message.what = 2;
		this.heart.handler.sendMessage(message);
	}
	
}
