/*
 * Back arrow on the feed toolbar; it finishes SelfActivity directly instead of calling
 * onBackPressed.
 */
package com.lannofen.life.self;

import android.view.View;

/**
 * 返回按钮点击监听器
 * 
 * 
 */
class SelfBackClickListener implements View.OnClickListener {

	final SelfActivity activity;

	SelfBackClickListener(SelfActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
