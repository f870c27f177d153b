/*
 * Robolectric tests of MainActivity. They cover the login gate on tab switching, the update dialog
 * and download, the unread dot, the meet, tips and success popups, the double back press and the
 * header that reacts to the keyboard. setUp starts Backend and stores one area, with first launch
 * off, in both App and SettingsStore, so each test starts as a returning user. Tests log in by
 * putting an account Profile on App and call idle() to run queued main-thread work before they
 * check views. tearDown winds down whatever controller start() built last.
 */
package com.lannofen.life;

import static com.lannofen.life.testing.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lannofen.life.me.MyProfileActivity;
import com.lannofen.life.me.ShowProfileActivity;
import com.lannofen.life.me.model.Gender;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.testing.Backend;
import com.lannofen.life.util.ConversationStore;
import com.lannofen.life.util.SettingInfo;
import com.lannofen.life.util.SettingsStore;
import com.lannofen.life.wxapi.WXEntryActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Main screen jobs S5-S12: tabs, update check, unread dot, popups, back, keyboard. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The ARGB text color of a selected tab label, compared with getCurrentTextColor.
	 */
	static final int SELECTED = 0xFF8FC43D;
	/**
	 * Set by start(). tearDown destroys only the latest controller, so a test that starts twice
	 * must destroy the first one itself.
	 */
	ActivityController<MainActivity> controller;

	@Before
	public void setUp() {
		Backend.start();
		// Set both in the running App and in the stored settings, so that a reload of the settings
		// agrees with the app.
		App.getInstance().areaId = Backend.AREA_CHAOYANG;
		App.getInstance().areaName = "朝阳区";
		SettingInfo info = SettingsStore.loadSettings(App.getInstance());
		info.areaId = Backend.AREA_CHAOYANG;
		info.areaName = "朝阳区";
		// Off, so the tips popup only appears in the test that switches it back on.
		info.firstLaunch = false;
		SettingsStore.saveSettings(App.getInstance(), info);
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	static void idle() {
		// Runs every main-looper task that is already due, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * user holds the uin at index 0 and the token at index 1, as Backend.login returns them. The
	 * account goes straight into App, with no login screen.
	 */
	static Profile logIn(String[] user, Gender gender, boolean needsCertification) {
		Profile p = new Profile();
		p.setUin(user[0]);
		p.setToken(user[1]);
		p.setName("测试");
		p.setGender(gender);
		p.setNeedsCertification(needsCertification);
		App.getInstance().setAccount(p);
		return p;
	}

	MainActivity start(Intent intent) {
		// setup() runs create, start, postCreate, resume and visible. A null intent opens the
		// default Home tab.
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		idle();
		return controller.get();
	}

	static int color(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getCurrentTextColor();
	}

	// S5: Home first; Messages and Me ask for login; a logged-in user reaches them; "index" picks a tab.
	@Test
	public void tabsSwitchAndMessagesAndMeNeedLogin() throws Exception {
		MainActivity a = start(null);
		assertTrue(a.homeFragment.isVisible());
		assertEquals(SELECTED, color(a, R.id.home_text));

		// Cleared so that the next started activity is the one this click caused.
		shadowOf(a).clearNextStartedActivities();
		a.findViewById(R.id.msg_layout).performClick();
		idle();
		// When logged out, Messages starts WXEntryActivity and Home stays selected.
		assertEquals(WXEntryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(SELECTED, color(a, R.id.home_text));
		a.findViewById(R.id.me_layout).performClick();
		idle();
		assertEquals(WXEntryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// The login happens while the screen runs, so the gate is checked against the account at
		// the time of the click.
		logIn(Backend.login("main-s5"), Gender.MALE, true);
		a.findViewById(R.id.msg_layout).performClick();
		idle();
		assertEquals(SELECTED, color(a, R.id.msg_text));
		assertTrue(a.homeFragment.isHidden());
		a.findViewById(R.id.love_layout).performClick();
		idle();
		assertTrue(a.loveFragment.isVisible());
		assertEquals(SELECTED, color(a, R.id.love_text));
		// Destroyed here because start() replaces the controller field.
		controller.pause().stop().destroy();

		// TAB_EXTRA "me" selects the Me tab at start.
		a = start(new Intent(App.getInstance(), MainActivity.class).putExtra(MainActivity.TAB_EXTRA, "me"));
		assertEquals(SELECTED, color(a, R.id.me_text));
		assertTrue(a.homeFragment.isHidden());
	}

	// S6: a newer release -> dialog -> no storage toasts; with storage, download with progress -> install intent.
	@Test
	public void newerReleaseDownloadsAndInstalls() throws Exception {
		// Backend offers release 14 with these bytes. The finally block puts back release 13 with
		// no bytes, so later tests see no update.
		byte[] apk = "release-14-bytes".getBytes("UTF-8");
		Backend.newerRelease(14, apk);
		try {
			final MainActivity a = start(null);
			// The dialog comes from the update check that the start launches, so it may not exist
			// right after start().
			waitFor("update dialog", 10000, 0, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();

			// With storage removed, the positive button only shows the update_text_sd toast.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertEquals(a.getString(R.string.update_text_sd), ShadowToast.getTextOfLatestToast());

			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			// Shown again because the first button click dismissed it.
			dialog.show();
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			// The progress dialog of the download must reach 100 and be closed by the time the
			// install intent is sent.
			final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
			waitFor("install", 10000, 0, () -> shadowOf(a).peekNextStartedActivity() != null
					&& Intent.ACTION_VIEW.equals(shadowOf(a).peekNextStartedActivity().getAction()));
			Intent install = shadowOf(a).getNextStartedActivity();
			// The install intent carries the apk MIME type and points at the downloaded file.
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals(100, progress.getProgress());
			assertFalse(progress.isShowing());
			File file = new File(install.getData().getPath());
			// in the app's own files, where no other app can replace it
			assertEquals(a.getFilesDir(), file.getParentFile());
			// The file holds exactly the bytes that Backend served.
			assertEquals("release-14-bytes", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		} finally {
			Backend.newerRelease(13, new byte[0]);
		}
	}

	// S6: nothing newer -> no dialog.
	@Test
	public void noNewerReleaseStaysSilent() throws Exception {
		MainActivity a = start(null);
		// The update task is read from the private field loadTask so the test can wait for it to
		// finish.
		UpdateCheckTask task = (UpdateCheckTask) ReflectionHelpers.getField(a, "loadTask");
		waitFor("update check", 10000, 0, () -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	// S7: the dot follows the stored unread counts.
	@Test
	public void unreadDotFollowsStoredCounts() {
		MainActivity a = start(null);
		View dot = a.findViewById(R.id.msg_unread);
		// Hidden at start. A stored count above 0 shows the dot and 0 hides it again, without any
		// looper idling in between.
		assertEquals(View.GONE, dot.getVisibility());
		ConversationStore.setUnreadCount(a, "conv-a", 2);
		assertEquals(View.VISIBLE, dot.getVisibility());
		ConversationStore.setUnreadCount(a, "conv-a", 0);
		assertEquals(View.GONE, dot.getVisibility());
	}

	/**
	 * A male member with name, title and address set, used to fill the meet popup.
	 */
	static Profile member(String uin) {
		Profile m = new Profile();
		m.setUin(uin);
		m.setName("小刚");
		m.setGender(Gender.MALE);
		m.setTitle("热心居民");
		m.setAddress("三里屯街道");
		return m;
	}

	// S8: the meet popup shows the member; "look" opens his profile; tap and back close it.
	@Test
	public void meetPopupShowsMemberAndLookOpensProfile() throws Exception {
		logIn(Backend.login("main-s8"), Gender.FEMALE, false);
		MainActivity a = start(null);
		a.showMeetPopup(member("424242"));
		idle();
		View v = a.meetPopup.getContentView();
		assertTrue(a.meetPopup.isShowing());
		// The title depends on the member's gender; the female form is checked below.
		assertEquals("偶遇帅哥一枚", ((TextView) v.findViewById(R.id.title)).getText().toString());
		assertEquals("小刚", ((TextView) v.findViewById(R.id.name)).getText().toString());
		assertEquals(View.VISIBLE, v.findViewById(R.id.gender).getVisibility());
		assertEquals("热心居民", ((TextView) v.findViewById(R.id.level_name)).getText().toString());
		assertEquals("三里屯街道", ((TextView) v.findViewById(R.id.location)).getText().toString());

		shadowOf(a).clearNextStartedActivities();
		// Look opens ShowProfileActivity with the member's uin as intent_uin and closes the popup.
		v.findViewById(R.id.look).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ShowProfileActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("424242", next.getStringExtra("intent_uin"));
		assertFalse(a.meetPopup.isShowing());

		// A second meet shows and opens the new person.
		Profile her = member("525252");
		her.setName("小红");
		her.setGender(Gender.FEMALE);
		a.showMeetPopup(her);
		// v is the content view from the first meet, so the popup is refilled, not rebuilt.
		assertEquals("偶遇美女一枚", ((TextView) v.findViewById(R.id.title)).getText().toString());
		assertEquals("小红", ((TextView) v.findViewById(R.id.name)).getText().toString());
		v.findViewById(R.id.look).performClick();
		assertEquals("525252", shadowOf(a).getNextStartedActivity().getStringExtra("intent_uin"));

		a.showMeetPopup(member("424242"));
		// A tap anywhere on the content closes the popup.
		v.performClick();
		assertFalse(a.meetPopup.isShowing());

		a.showMeetPopup(member("424242"));
		idle();
		// Back is sent as a down event and then an up event to the popup's root view.
		v.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		v.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(a.meetPopup.isShowing());
	}

	// S8: a user still to certify is sent to the profile editor for a result instead.
	@Test
	public void meetPopupLookSendsUncertifiedUserToProfileEditor() {
		// needsCertification is true here, so Look starts MyProfileActivity for a result instead.
		logIn(Backend.login("main-s8b"), Gender.FEMALE, true);
		MainActivity a = start(null);
		a.showMeetPopup(member("424243"));
		shadowOf(a).clearNextStartedActivities();
		a.meetPopup.getContentView().findViewById(R.id.look).performClick();
		assertEquals(MyProfileActivity.class.getName(),
				shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	// S9: first launch (area with posts) shows the tips with a running countdown; a tap closes them.
	@Test
	public void firstLaunchTipsCountDownAndTapCloses() throws Exception {
		String[] author = Backend.login("main-s9");
		// The author sets the same area and publishes one post there.
		Backend.setArea(author, Backend.AREA_CHAOYANG);
		Backend.publish(author, Backend.AREA_CHAOYANG, "6", "街角的咖啡店", "开业了", "");
		SettingInfo info = SettingsStore.loadSettings(App.getInstance());
		// First launch is switched on for this test only; the last check expects it stored as
		// false again.
		info.firstLaunch = true;
		SettingsStore.saveSettings(App.getInstance(), info);

		final MainActivity a = start(null);
		waitFor("tips", 10000, 0, () -> a.tipsPopup != null && a.tipsPopup.isShowing());
		// The countdown updates knowText, which must take the countdown form while the test waits.
		waitFor("countdown", 3000, 0, () -> a.knowText.getText().toString().startsWith("距离晚上8点还有"));
		a.tipsPopup.getContentView().performClick();
		assertFalse(a.tipsPopup.isShowing());
		try {
			// Timer.schedule throws IllegalStateException on a cancelled timer, so reaching the
			// catch shows that closing the tips cancelled tipsTimer.
			a.tipsTimer.schedule(new CountdownTask(a), 0);
			fail("the countdown timer still runs");
		} catch (IllegalStateException expected) {
		}
		// After the tips have shown, the stored first-launch flag is false.
		assertFalse(SettingsStore.loadSettings(a).firstLaunch);
	}

	// S10: a certification result (188) shows the success popup; back closes it, and so does a tap.
	@Test
	public void successPopupAfterCertificationClosesOnBackAndTap() {
		logIn(Backend.login("main-s10"), Gender.FEMALE, false);
		MainActivity a = start(null);
		// Called directly, with request code 0 and no data intent.
		a.onActivityResult(0, 188, null);
		idle();
		View v = a.successPopup.getContentView();
		assertTrue(a.successPopup.isShowing());
		// A female user gets the female greeting, and the tips text names the area stored in
		// setUp.
		assertEquals("恭喜美女报名成功！", ((TextView) v.findViewById(R.id.succ)).getText().toString());
		assertTrue(((TextView) v.findViewById(R.id.tips_info)).getText().toString().contains("朝阳区好男人"));
		v.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		v.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(a.successPopup.isShowing());

		// A second result opens the same popup again, still using content view v.
		a.onActivityResult(0, 188, null);
		assertTrue(a.successPopup.isShowing());
		v.performClick();
		assertFalse(a.successPopup.isShowing());
	}

	// S11: the first back only toasts; a second while the toast shows leaves; a late second toasts again.
	@Test
	public void backTwiceLeaves() {
		MainActivity a = start(null);
		// The first press only shows the exit_app toast.
		a.onBackPressed();
		assertEquals(a.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// After three seconds the next press counts as a first press again: it shows a second
		// toast and does not leave.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		a.onBackPressed();
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(a.isFinishing());
		// A press made while the toast window is still open finishes the activity.
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	// S12: the keyboard (the window resized above it) expands the home header; hiding it collapses.
	@Test
	public void keyboardExpandsHomeHeaderAndCollapses() {
		logIn(Backend.login("main-s12"), Gender.MALE, false);
		MainActivity a = start(null);
		View bottomBar = a.findViewById(R.id.bottomBar);
		// The first layout pass has already stored the full height in layoutHeight.
		int w = a.outer.getWidth(), h = a.outer.getHeight();
		assertFalse(a.firstLayout);
		assertEquals(h, a.layoutHeight);

		// Halving the height matches a window resized above the keyboard, and the bottom bar is
		// then gone.
		a.outer.layout(0, 0, w, h / 2);
		a.outer.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(View.GONE, bottomBar.getVisibility());

		// At full height again, the bottom bar is visible.
		a.outer.layout(0, 0, w, h);
		a.outer.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(View.VISIBLE, bottomBar.getVisibility());
	}
}
