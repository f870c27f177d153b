/*
 * Tests LbsActivity in its two modes. City mode uses a location faked through Device to tick the
 * located area; on confirm it saves the chosen area to the stored settings, App, the backend and
 * the push channels, then starts MainActivity. Street mode returns a ticked or typed street as the
 * activity result. Each test opens a fresh screen with open(), waits with waitForList() for the
 * list to fill in the background, and finds rows with positionOf() by the "name" each
 * ContentValues item holds. The last test covers the toasts shown when the next button finds
 * nothing to confirm.
 */
package com.lannofen.life.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.avos.avoscloud.PushService;
import com.lannofen.life.App;
import com.lannofen.life.MainActivity;
import com.lannofen.life.R;
import com.lannofen.life.testing.Backend;
import com.lannofen.life.testing.Device;
import com.lannofen.life.util.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** S3 city picker and S4 street picker. */
@RunWith(RobolectricTestRunner.class)
public class LbsActivityTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	private static LbsActivity open(int mode) {
		// The mode travels in EXTRA_SOURCE, and setup() takes the screen through resume.
		Intent intent = new Intent().putExtra(LbsActivity.EXTRA_SOURCE, mode);
		return Robolectric.buildActivity(LbsActivity.class, intent).setup().get();
	}

	private static int waitForList(final LbsActivity activity) {
		final ListView list = (ListView) activity.findViewById(R.id.orderListView);
		// The list is filled after a background load, so this waits until there is an adapter with
		// at least one item.
		Device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list.getAdapter().getCount();
	}

	private static int positionOf(LbsActivity activity, String name) {
		ListView list = (ListView) activity.findViewById(R.id.orderListView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((ContentValues) list.getAdapter().getItem(i)).getAsString("name"))) {
				return i;
			}
		}
		// A name missing from the list fails the test and puts the name in the message.
		throw new AssertionError(name);
	}

	@Test
	public void cityPickerTicksLocatedAreaAndConfirmsTappedCityForLoggedInUser() {
		String[] user = Backend.signIn("lbs-city");
		// The second and third parts of the faked location make up the label checked below.
		Device.locate("北京市", "北京市", "朝阳区", "建国路");

		LbsActivity activity = open(LbsActivity.MODE_CITY);
		waitForList(activity);
		assertEquals("北京市朝阳区", activity.locationName.getText().toString());
		ListView list = (ListView) activity.findViewById(R.id.orderListView);
		assertTrue(((ContentValues) list.getAdapter().getItem(positionOf(activity, "朝阳区"))).getAsBoolean("selected"));
		assertEquals(Backend.AREA_CHAOYANG, activity.selectedId);

		int xuhui = positionOf(activity, "徐汇区");
		// A freshly built row view is passed with the position as its id, as a real tap would.
		list.performItemClick(list.getAdapter().getView(xuhui, null, list), xuhui, xuhui);
		activity.findViewById(R.id.next).performClick();
		// Confirming saves the area without blocking, so the test waits until the screen finishes.
		Device.waitFor(activity::isFinishing);

		assertEquals(Backend.AREA_XUHUI, SettingsStore.loadSettings(activity).areaId);
		assertEquals("徐汇区", App.getInstance().areaName);
		assertEquals(Backend.AREA_XUHUI, Backend.areaOf(user[0]));
		// The area's push channel is its id prefixed with an underscore.
		assertTrue(PushService.getSubscribedChannels().contains("_" + Backend.AREA_XUHUI));
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
	}

	@Test
	public void streetPickerReturnsTickedOrTypedStreet() {
		App.getInstance().areaId = Backend.AREA_CHAOYANG;
		LbsActivity activity = open(LbsActivity.MODE_STREET);
		waitForList(activity);
		ListView list = (ListView) activity.findViewById(R.id.orderListView);
		String street = ((ContentValues) list.getAdapter().getItem(1)).getAsString("name");
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		activity.findViewById(R.id.next).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(street, shadowOf(activity).getResultIntent().getStringExtra(LbsActivity.EXTRA_AREA_RESULT));

		LbsActivity typed = open(LbsActivity.MODE_STREET);
		waitForList(typed);
		((EditText) typed.findViewById(R.id.input)).setText("幸福村");
		typed.findViewById(R.id.next).performClick();
		assertEquals("幸福村", shadowOf(typed).getResultIntent().getStringExtra(LbsActivity.EXTRA_AREA_RESULT));
	}

	@Test
	public void pickersToastWhenNothingIsLocatedOrChosen() {
		// Not located: the label stays empty.
		Device.locate(null, null, null, null);
		LbsActivity notLocated = open(LbsActivity.MODE_CITY);
		notLocated.findViewById(R.id.next).performClick();
		assertEquals("定位失败，请手动选择所在地区", ShadowToast.getTextOfLatestToast());

		// Located outside every area.
		Device.locate("四川省", "成都市", "武侯区", "人民南路");
		LbsActivity elsewhere = open(LbsActivity.MODE_CITY);
		waitForList(elsewhere);
		elsewhere.findViewById(R.id.next).performClick();
		assertEquals("抱歉,您所在地区还在开发中", ShadowToast.getTextOfLatestToast());

		// Street mode with neither a ticked nor a typed street.
		App.getInstance().areaId = Backend.AREA_CHAOYANG;
		LbsActivity street = open(LbsActivity.MODE_STREET);
		waitForList(street);
		street.findViewById(R.id.next).performClick();
		assertEquals("请选择所在的街道/村/镇，如没有请填写", ShadowToast.getTextOfLatestToast());
		// A refused confirm leaves the screen open.
		assertTrue(!street.isFinishing());
	}
}
