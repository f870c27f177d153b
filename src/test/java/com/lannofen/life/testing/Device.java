package com.lannofen.life.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.location.LocationClient;
import com.lannofen.life.lbs.LocationHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Test helper: the device's location and address, and waiting for the app's background work. */
public final class Device {
	private Device() {
	}

	/** Gives the device a last known location with this address; the app locates anew. */
	public static void locate(String province, String city, String district, String street) {
		Context app = RuntimeEnvironment.getApplication();
		ReflectionHelpers.setStaticField(LocationHelper.class, "instance", null);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(39.92);
		location.setLongitude(116.46);
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
		Address address = new Address(Locale.CHINA);
		address.setCountryName("中国");
		address.setAdminArea(province);
		address.setLocality(city);
		address.setSubLocality(district);
		address.setThoroughfare(street);
		shadowOf(LocationClient.getGeocoder(app)).setFromLocation(Collections.singletonList(address));
	}

	/** Runs the main looper until the condition holds (real HTTP runs on background threads); fails after 15 s. */
	public static void waitFor(Callable<Boolean> condition) {
		waitFor("waiting", 15000, 0, condition);
	}

	/** The same, failing with "timed out: what" after ms; stepMs > 0 moves the clock on by that much each turn
	 * (frames, delayed posts), 0 runs only what is due. */
	public static void waitFor(String what, long ms, long stepMs, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + ms;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out: " + what);
				}
				if (stepMs > 0) {
					ShadowLooper.idleMainLooper(stepMs, TimeUnit.MILLISECONDS);
				} else {
					ShadowLooper.idleMainLooper();
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		ShadowLooper.idleMainLooper();
	}
}
