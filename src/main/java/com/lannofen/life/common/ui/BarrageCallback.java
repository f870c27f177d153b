package com.lannofen.life.common.ui;

/**
 * Play and stop events of the barrage.
 */
public interface BarrageCallback {
	void onPlay();
	
	void onStop();
}
