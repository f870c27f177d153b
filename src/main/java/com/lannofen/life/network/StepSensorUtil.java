/*
 * Reports whether the device has a step counter. Below KitKat the answer is always false;
 * otherwise it comes from the package manager's step-counter feature.
 */
package com.lannofen.life.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class StepSensorUtil {

	/**
	 * 检查系统是否支持计步传感器
	 * 
	 * @return true:支持，false:不支持
	 */
	public static boolean hasStepSensor(Context context) {
		PackageManager packageManager = context.getPackageManager();
		// FEATURE_SENSOR_STEP_COUNTER first exists at API 19 (KitKat).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return packageManager
					.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER);
		} else {
			return false;
		}
	}
}
