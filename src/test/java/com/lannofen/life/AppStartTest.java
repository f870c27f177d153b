/*
 * Robolectric tests of application start. The first test saves an area and a logged-in user
 * through SettingsStore, resets PushService and calls App.onCreate itself. It then checks that the
 * app loaded the saved values, set up the image loader and subscribed to the area's channels. The
 * second test starts Backend, sets a device location, launches EntryActivity and follows it to
 * LbsActivity. There it checks that the server's areas fill the list and that the loading view is
 * hidden.
 */
package com.lannofen.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.avos.avoscloud.PushService;
import com.lannofen.life.lbs.LbsActivity;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.testing.Backend;
import com.lannofen.life.testing.Device;
import com.lannofen.life.util.SettingInfo;
import com.lannofen.life.util.SettingsStore;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** S1 App start and S2 launch. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void appStartLoadsSavedAreaAccountAndChannels() {
		App app = (App) RuntimeEnvironment.getApplication();
		SettingInfo info = SettingsStore.loadSettings(app);
		info.areaId = Backend.AREA_CHAOYANG;
		info.areaName = "朝阳";
		Profile user = new Profile();
		user.setUin("1001");
		user.setToken("t1");
		info.setUser(user);
		SettingsStore.saveSettings(app, info);
		// Reset before onCreate so that the channel checks below only see what this start
		// subscribed.
		PushService.reset();

		app.onCreate();

		assertEquals(Backend.AREA_CHAOYANG, app.areaId);
		assertEquals("朝阳", app.areaName);
		assertEquals("1001", app.getAccount().getUin());
		assertTrue(ImageLoader.getInstance().isInited());
		// The channels are the area id with a leading "_", plus the same id with "_match" added at
		// the end.
		assertTrue(PushService.getSubscribedChannels().contains("_" + Backend.AREA_CHAOYANG));
		assertTrue(PushService.getSubscribedChannels().contains("_" + Backend.AREA_CHAOYANG + "_match"));
	}

	@Test
	public void freshInstallLaunchReachesCityPickerWithServerAreas() {
		Backend.start();
		Device.locate("北京市", "北京市", "朝阳区", "建国路");
		ActivityController<EntryActivity> entry = Robolectric.buildActivity(EntryActivity.class).setup();
		// Runs two seconds of main-looper time so that EntryActivity can start its next screen and
		// finish.
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(entry.get()).getNextStartedActivity();
		assertEquals(LbsActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(entry.get().isFinishing());

		final LbsActivity lbs = Robolectric.buildActivity(LbsActivity.class, next).setup().get();
		assertEquals(View.VISIBLE, lbs.findViewById(R.id.areaContent).getVisibility());
		final ListView list = (ListView) lbs.findViewById(R.id.orderListView);
		// The list fills after the server answers, so the test polls until the adapter holds at
		// least four areas.
		Device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 4);
		assertEquals(View.GONE, lbs.findViewById(R.id.loading).getVisibility());
	}
}
