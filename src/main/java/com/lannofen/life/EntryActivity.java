/*
 * Launch screen: it shows the entry layout, initializes location and WeChat registration, and
 * records the app open. After two seconds it hands off to LbsLaunchRunnable.
 */
package com.lannofen.life;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.avos.avoscloud.AVAnalytics;
import com.lannofen.life.base.BaseActivity;
import com.lannofen.life.lbs.LocationHelper;
import com.lannofen.life.network.StepSensorUtil;
import com.lannofen.life.util.EventLogger;
import com.lannofen.life.util.TaskUtils;
import com.lannofen.life.util.WeChatShare;

public class EntryActivity extends BaseActivity {

	private Handler handler = new Handler();
	private int screenWidth = 0;
	private int screenHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenWidth = TaskUtils.getScreenWidth(getWindowManager());
		screenHeight = TaskUtils.getScreenHeight(getWindowManager());
		setContentView(R.layout.entry);
		LocationHelper.getInstance(getApplicationContext());
		WeChatShare.registerApp(EntryActivity.this);

		AVAnalytics.trackAppOpened(getIntent());

		// The "stc" flag in the private "detector" preferences makes the step-sensor event ("y" or
		// "n") log only once per install. The flag is set after logging and written asynchronously
		// by apply.
		SharedPreferences detectorPrefs = getSharedPreferences("detector", MODE_PRIVATE);
		if (!(detectorPrefs != null && detectorPrefs.getBoolean("stc",
				false))) {
			EventLogger.logEvent("step count",
					StepSensorUtil.hasStepSensor(this) ? "y" : "n", false);
			SharedPreferences.Editor editor = detectorPrefs.edit();
			editor.putBoolean("stc", true);
			editor.apply();
		}

		// The delay is 2 * 1000 ms; the Handler was created on the main thread, so the runnable
		// runs there.
		handler.postDelayed(new LbsLaunchRunnable(EntryActivity.this), 2 * 1000);
	}

}
