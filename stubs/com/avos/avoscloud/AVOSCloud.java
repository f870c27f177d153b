// Stand-in for LeanCloud's AVOSCloud: initialisation only logs.
package com.avos.avoscloud;

import android.content.Context;
import android.util.Log;

/**
 * No server is contacted; only the application context is kept.
 */
public class AVOSCloud {
	static Context applicationContext;

	public static void initialize(Context context, String appId, String appKey) {
		applicationContext = context == null ? null : context.getApplicationContext();
		Log.d("AVOSCloud", "initialize " + appId);
	}
}
