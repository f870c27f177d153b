// Stand-in for Baidu location's LocationClient: locates from the device's last known location and android.location.Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
	private static final String TAG = "LocationClient";
	private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
			LocationManager.PASSIVE_PROVIDER};

	private static Geocoder geocoder;
	private static Context geocoderContext;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started;

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** The Geocoder every client of this application reads addresses from (one per application). */
	public static synchronized Geocoder getGeocoder(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (geocoder == null || geocoderContext != app) {
			geocoder = new Geocoder(app, Locale.CHINA);
			geocoderContext = app;
		}
		return geocoder;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	public boolean isStarted() {
		return started;
	}

	/** Locates once and calls the listeners on the main thread. */
	public void start() {
		started = true;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				// Only the last known fix is read, with no fresh request, and the scan span is
				// ignored, so listeners get one result per start; Baidu's client takes live fixes
				// and repeats them at the scan span.
				BDLocation location = locate();
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
	}

	public int requestLocation() {
		if (!started) {
			return 6;
		}
		start();
		return 0;
	}

	public void stop() {
		started = false;
	}

	private BDLocation locate() {
		BDLocation result = new BDLocation();
		Location last = null;
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : PROVIDERS) {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (last == null || l.getTime() > last.getTime())) {
					last = l;
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "no location: " + e);
		}
		if (last == null) {
			return result;
		}
		result.locType = LocationManager.GPS_PROVIDER.equals(last.getProvider()) ? BDLocation.TypeGpsLocation
				: BDLocation.TypeNetWorkLocation;
		// These are Android's WGS84 values and the coorType option is not applied, unlike Baidu's
		// SDK, which converts to the chosen coordinate type.
		result.latitude = last.getLatitude();
		result.longitude = last.getLongitude();
		if (option.needAddress) {
			try {
				List<Address> addresses = getGeocoder(context)
						.getFromLocation(last.getLatitude(), last.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					Address a = addresses.get(0);
					result.country = a.getCountryName();
					result.countryCode = a.getCountryCode();
					result.province = a.getAdminArea();
					result.city = a.getLocality();
					result.district = a.getSubLocality();
					result.street = a.getThoroughfare();
					StringBuilder addr = new StringBuilder();
					for (String part : new String[]{result.country, result.province, result.city, result.district,
							result.street}) {
						if (part != null) addr.append(part);
					}
					result.addrStr = addr.length() > 0 ? addr.toString() : a.getAddressLine(0);
					result.locationDescribe = a.getFeatureName();
				}
			} catch (Exception e) {
				Log.w(TAG, "no address: " + e);
			}
		}
		return result;
	}
}
