package com.lannofen.life.common.ui;

/**
 * Border events of BottomScrollView: its bottom or its top edge was reached.
 */
public interface OnBorderListener {
	void onBottom();
	
	void onTop();
}
