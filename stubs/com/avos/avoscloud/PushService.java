// Stand-in for LeanCloud's PushService: logs and remembers the subscribed channels.
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class PushService {
	private static final String TAG = "PushService";
	private static final Set<String> channels = new LinkedHashSet<String>();
	private static Class<? extends Activity> defaultCallback;

	public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
		defaultCallback = cls;
		Log.d(TAG, "setDefaultPushCallback " + cls);
	}

	public static synchronized void subscribe(Context context, String channel, Class<? extends Activity> cls) {
		channels.add(channel);
		Log.d(TAG, "subscribe " + channel);
	}

	public static synchronized void unsubscribe(Context context, String channel) {
		channels.remove(channel);
		Log.d(TAG, "unsubscribe " + channel);
	}

	/** The channels subscribed now, in subscription order (a copy). */
	public static synchronized Set<String> getSubscribedChannels() {
		return new LinkedHashSet<String>(channels);
	}

	/** Forgets every channel (for tests that start from a fresh install). */
	public static synchronized void reset() {
		channels.clear();
		defaultCallback = null;
	}
}
