package com.lannofen.life;

import android.app.Activity;
import android.content.Intent;

import com.lannofen.life.lbs.LbsActivity;

/**
 * 启动页结束后打开地区页
 */
class LbsLaunchRunnable implements Runnable {
	final Activity activity;

	LbsLaunchRunnable(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.startActivity(new Intent(activity, LbsActivity.class));
		activity.finish();
	}
}
