// Stand-in for Tencent MTA's StatConfig: settings are only logged.
package com.tencent.stat;

import android.util.Log;

/**
 * Setters here only log; Tencent MTA's StatConfig applies each setting.
 */
public class StatConfig {
	private static final String TAG = "MTA";

	public static void setAppVersion(String version) {
		Log.d(TAG, "setAppVersion " + version);
	}

	public static void setInstallChannel(String channel) {
		Log.d(TAG, "setInstallChannel " + channel);
	}

	public static void setNativeCrashDebugEnable(boolean enable) {
		Log.d(TAG, "setNativeCrashDebugEnable " + enable);
	}

	public static void setAutoExceptionCaught(boolean enable) {
		Log.d(TAG, "setAutoExceptionCaught " + enable);
	}

	public static void setDebugEnable(boolean enable) {
		Log.d(TAG, "setDebugEnable " + enable);
	}
}
