// Stand-in for LeanCloud's AVAnalytics: every call only logs.
package com.avos.avoscloud;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * No event, session or crash report reaches LeanCloud, and no setting given here is kept or
 * changes later calls.
 */
public class AVAnalytics {
	private static final String TAG = "AVAnalytics";

	public static void setDebugMode(boolean debug) {
		Log.d(TAG, "setDebugMode " + debug);
	}

	public static void setAnalyticsEnabled(boolean enabled) {
		Log.d(TAG, "setAnalyticsEnabled " + enabled);
	}

	public static void enableCrashReport(Context context, boolean enabled) {
		Log.d(TAG, "enableCrashReport " + enabled);
	}

	public static void setAppChannel(String channel) {
		Log.d(TAG, "setAppChannel " + channel);
	}

	public static void trackAppOpened(Intent intent) {
		Log.d(TAG, "trackAppOpened " + intent);
	}

	public static void onEvent(Context context, String event, String label) {
		Log.d(TAG, "onEvent " + event + " " + label);
	}

	public static void onFragmentStart(String name) {
		Log.d(TAG, "onFragmentStart " + name);
	}

	public static void onFragmentEnd(String name) {
		Log.d(TAG, "onFragmentEnd " + name);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context);
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context);
	}
}
