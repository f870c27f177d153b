/*
 * Routes the back button click to the publish activity's onBackPressed, so that activity's own
 * back handling runs.
 */
package com.lannofen.life.publish;

import android.view.View;

/**
 * 返回按钮点击监听器
 * 
 * 
 */
class PublishBackClickListener implements View.OnClickListener {

	final PublishActivity activity;

	PublishBackClickListener(PublishActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}

}
