// Stand-in for the support library's LocalBroadcastManager: in-process broadcasts delivered on the main thread.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocalBroadcastManager {
	private static final Object lock = new Object();
	private static LocalBroadcastManager instance;

	private final Context appContext;
	private final Handler mainHandler;
	private final List<Registration> registrations = new ArrayList<Registration>();

	private static final class Registration {
		final BroadcastReceiver receiver;
		final IntentFilter filter;

		Registration(BroadcastReceiver receiver, IntentFilter filter) {
			this.receiver = receiver;
			this.filter = filter;
		}
	}

	public static LocalBroadcastManager getInstance(Context context) {
		synchronized (lock) {
			Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			// A different application context replaces the instance and drops every registration;
			// the support library keeps one instance per process.
			if (instance == null || instance.appContext != app) {
				instance = new LocalBroadcastManager(app);
			}
			return instance;
		}
	}

	private LocalBroadcastManager(Context context) {
		appContext = context;
		mainHandler = new Handler(Looper.getMainLooper());
	}

	public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		synchronized (registrations) {
			registrations.add(new Registration(receiver, filter));
		}
	}

	public void unregisterReceiver(BroadcastReceiver receiver) {
		synchronized (registrations) {
			for (int i = registrations.size() - 1; i >= 0; i--) {
				if (registrations.get(i).receiver == receiver) {
					registrations.remove(i);
				}
			}
		}
	}

	private List<BroadcastReceiver> matching(Intent intent) {
		List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();
		synchronized (registrations) {
			for (Registration r : registrations) {
				if (r.filter.match(intent.getAction(), intent.resolveTypeIfNeeded(appContext.getContentResolver()),
						intent.getScheme(), intent.getData(), intent.getCategories(), "LocalBroadcastManager") >= 0) {
					receivers.add(r.receiver);
				}
			}
		}
		return receivers;
	}

	/** Queues the intent for every matching receiver; they run on the main thread. */
	public boolean sendBroadcast(final Intent intent) {
		final List<BroadcastReceiver> receivers = matching(intent);
		if (receivers.isEmpty()) {
			return false;
		}
		// Receivers are fixed at send time, so one that is unregistered before this post runs
		// still gets the intent, unlike the support library.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (BroadcastReceiver receiver : receivers) {
					receiver.onReceive(appContext, intent);
				}
			}
		});
		return true;
	}

	public void sendBroadcastSync(Intent intent) {
		for (BroadcastReceiver receiver : matching(intent)) {
			receiver.onReceive(appContext, intent);
		}
	}
}
