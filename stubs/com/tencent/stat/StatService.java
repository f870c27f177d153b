// Stand-in for Tencent MTA's StatService: every call only logs.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

public class StatService {
	private static final String TAG = "MTA";

	public static boolean startStatService(Context context, String appKey, String sdkVersion) {
		Log.d(TAG, "startStatService " + appKey + " " + sdkVersion);
		return true;
	}

	public static void trackCustomEvent(Context context, String event, String... args) {
		StringBuilder sb = new StringBuilder();
		if (args != null) {
			for (String a : args) sb.append(' ').append(a);
		}
		Log.d(TAG, "trackCustomEvent " + event + sb);
	}

	public static void reportAccount(Context context, StatAccount account) {
		Log.d(TAG, "reportAccount " + account);
	}
}
