/*
 * Runnable that calls clearAvatars on the given LoveHeart each time it runs.
 */
package com.lannofen.life.common.ui;

class HeartRunnable implements Runnable {
	
	final LoveHeart heart;
	HeartRunnable(LoveHeart heart) {
		this.heart = heart;
	}
	
	@Override
	public void run() {
		heart.clearAvatars();
	}
}
