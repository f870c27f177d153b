/*
 * Robolectric tests cover the Me tab and the screens it opens: the header stats, settings, the
 * profile editor, avatar and photo uploads, certification, street picking, read history, ranking,
 * another user's profile, and about with an update. Native graphics mode lets bitmaps really
 * encode and decode. Each test makes a new account with account(), which signs in a unique user,
 * puts them in AREA and sets App's area. The tests then open a screen and drive it with clicks.
 * Results of screens started for a result are handed back with answer(), typeInto() or pickItem(),
 * and the tests wait until server state and screen agree. Values shown are compared with backend
 * reads through user() and stats(). Several tests end by asserting that Backend.plainCredentials()
 * is "[]".
 */
package com.lannofen.life.me;

import static com.lannofen.life.testing.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.PushService;
import com.lannofen.life.App;
import com.lannofen.life.MainActivity;
import com.lannofen.life.R;
import com.lannofen.life.detail.NewsDetailActivity;
import com.lannofen.life.lbs.LbsActivity;
import com.lannofen.life.testing.Backend;
import com.lannofen.life.util.LinkRouter;
import com.lannofen.life.util.SettingsStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Me tab (E1-E11): header, settings, profile editor, avatar, photos, certification, street, history, ranks, profiles, about. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTabTest {
	static final String AREA = Backend.AREA_TIANHE;

	@Before
	public void setUp() {
		Backend.start();
	}

	/** A new user of AREA with these profile fields, made the app's account. */
	static String[] account(String code, String... fields) {
		// nanoTime makes each code unique across tests that share one backend.
		String[] u = Backend.signIn(code + "-" + System.nanoTime());
		Backend.setArea(u, AREA);
		// Fields are alternating key and value strings, and they are sent only when at least one
		// is given.
		if (fields.length > 0) {
			Backend.updateProfile(u, fields);
		}
		App.getInstance().areaId = AREA;
		App.getInstance().areaName = "天河区";
		return u;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Reads through the decor view, so any view in the activity's window can be found.
	 */
	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * The description text of one settings row, as the profile editor shows it.
	 */
	static String desc(Activity a, int item) {
		return text(a.findViewById(item), R.id.setting_item_desc);
	}

	static JSONObject user(String[] u) {
		return Backend.user(u[0]);
	}

	static JSONObject stats(String[] u) {
		// The user's profile stats as the server computes them: rank, points, read and interaction
		// counts, and today's increments.
		return Backend.get(u, "http://api.service.example/api/user/" + u[0] + "/profile").optJSONObject("data");
	}

	/** The main screen on the Me tab, and the tab's own view. */
	static MainActivity openMe() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra(MainActivity.TAB_EXTRA, "me");
		MainActivity m = Robolectric.buildActivity(MainActivity.class, i).setup().get();
		// Idling lets the tab fragment attach and start its loads before meTab() looks for it.
		ShadowLooper.idleMainLooper();
		return m;
	}

	static MeFragment meTab(MainActivity m) {
		for (Fragment f : m.getFragmentManager().getFragments()) {
			if (f instanceof MeFragment) {
				return (MeFragment) f;
			}
		}
		throw new AssertionError("no Me tab");
	}

	static MyProfileActivity openEditor(ActivityController<MyProfileActivity> c) {
		MyProfileActivity a = c.setup().get();
		// The edit layout shows only after the profile has loaded, and the wait gives up after 20
		// s.
		waitFor("profile loaded", 20000, 0, () -> a.editLayout.getVisibility() == View.VISIBLE);
		return a;
	}

	/** A real image file as a picker would hand it back. */
	static Uri imageFile(int color) throws Exception {
		// A 160 by 120 PNG in one solid colour, written to the cache dir and returned as a file
		// Uri.
		Bitmap b = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = File.createTempFile("pick", ".png", RuntimeEnvironment.getApplication().getCacheDir());
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(f);
	}

	/** Answers the activity's latest start-for-result with this data. */
	static void answer(Activity a, Intent data) {
		// Takes the oldest pending start-for-result off the queue, so the click that started the
		// picker must come just before. The idle then runs whatever work the result posts.
		ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, data);
		ShadowLooper.idleMainLooper();
	}

	/** Runs the started text input screen (name, job, sign), types the value and saves. */
	static void typeInto(Activity a, Class<? extends Activity> screen, String value) {
		ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(screen.getName(), req.intent.getComponent().getClassName());
		// The real input screen runs with the request intent; its own result code and intent are
		// passed back to the caller.
		Activity input = Robolectric.buildActivity(screen, req.intent).setup().get();
		((EditText) input.findViewById(R.id.input)).setText(value);
		input.findViewById(R.id.next).performClick();
		assertTrue(input.isFinishing());
		shadowOf(a).receiveResult(req.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	static void pickItem(int which) {
		// Clicks an item of the most recent alert dialog by its index, then idles so the choice is
		// handled.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(which);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void e1_meHeaderShowsProfileRankAndToday() {
		String[] me = account("e1", "nickname", "阿明", "gender", "男", "sign", "天天向上", "address", "石牌街道");
		String[] other = Backend.login("e1-other-" + System.nanoTime());
		String post = Backend.publish(me, AREA, "6", "我的相册", "", "http://res.example/chat/none/x.jpg");
		// Another user reads and comments on the post, then the owner reads it, so the stats have
		// reads, an interaction and points.
		Backend.get(other, "http://api.example/api/news/" + post);
		Backend.post(other, "http://api.example/api/news/" + post + "/comments", "parent_id", "0", "content", "赞",
				"timestamp", "1");
		Backend.get(me, "http://api.example/api/news/" + post);
		JSONObject s = stats(me);

		View v = meTab(openMe()).getView();
		waitFor("stats", 20000, 0, () -> v.findViewById(R.id.numbers_layout).getVisibility() == View.VISIBLE);
		assertEquals("阿明", text(v, R.id.name));
		assertEquals(View.VISIBLE, v.findViewById(R.id.gender).getVisibility());
		assertEquals("天天向上", text(v, R.id.announce));
		assertEquals("石牌街道", text(v, R.id.auth));
		assertEquals(s.optInt("rank") + "", text(v, R.id.rank_number));
		assertEquals(s.optInt("points") + "", text(v, R.id.credit));
		assertEquals("天河区排行", text(v, R.id.rank_text));
		int reads = s.optInt("read_count");
		// The read count shows only when above zero, and is empty otherwise.
		assertEquals(reads > 0 ? reads + "" : "", text(v.findViewById(R.id.setting_read), R.id.setting_item_desc_small));
		String today = "今日 阅读+" + s.optInt("read_count_incr") + "; 互动+" + s.optInt("interaction_count")
				+ "; 积分+" + s.optInt("points_incr") + ";";
		assertEquals(today, text(v, R.id.today_value));
		Spanned coloured = (Spanned) ((TextView) v.findViewById(R.id.today_value)).getText();
		// The today line carries exactly three coloured spans.
		assertEquals(3, coloured.getSpans(0, today.length(), ForegroundColorSpan.class).length);
	}

	@Test
	public void e2_settingsSwitchesAboutCityAndLogout() {
		account("e2");
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		CheckBox push = (CheckBox) a.findViewById(R.id.setting_push);
		CheckBox match = (CheckBox) a.findViewById(R.id.setting_match);
		// Both switches start on.
		assertTrue(push.isChecked() && match.isChecked());

		push.performClick();
		assertFalse(SettingsStore.loadNotifySettings(a).isPushEnabled());
		assertTrue(SettingsStore.loadNotifySettings(a).isMatchEnabled());
		// Turning push off drops the area channel but keeps the separate match channel, which is
		// the area channel with a match suffix.
		assertFalse(PushService.getSubscribedChannels().contains("_" + AREA));
		assertTrue(PushService.getSubscribedChannels().contains("_" + AREA + "_match"));
		match.performClick();
		assertFalse(PushService.getSubscribedChannels().contains("_" + AREA + "_match"));

		a.findViewById(R.id.setting_about).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.setting_city).performClick();
		Intent city = shadowOf(a).getNextStartedActivity();
		assertEquals(LbsActivity.class.getName(), city.getComponent().getClassName());
		assertEquals(LbsActivity.MODE_CITY, city.getIntExtra(LbsActivity.EXTRA_SOURCE, 0));

		// Logout empties the uin both in memory and in the stored settings, reopens MainActivity
		// on the home tab and finishes settings.
		a.findViewById(R.id.setting_logout).performClick();
		assertEquals("", App.getInstance().getAccount().getUin());
		assertEquals("", SettingsStore.loadSettings(a).getUser().getUin());
		Intent main = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("home", main.getStringExtra(MainActivity.TAB_EXTRA));
		assertTrue(a.isFinishing());
	}

	@Test
	public void e3_editEveryFieldPostedAndShown() {
		String[] me = account("e3", "nickname", "旧名");
		MyProfileActivity a = openEditor(Robolectric.buildActivity(MyProfileActivity.class));
		assertEquals("旧名", desc(a, R.id.profile_name));

		a.findViewById(R.id.profile_name).performClick();
		typeInto(a, PropertyInputActivity.class, "新名字");
		waitFor("name", 20000, 0, () -> "新名字".equals(desc(a, R.id.profile_name)));

		a.findViewById(R.id.profile_gender).performClick();
		// Item 1 of the gender dialog must save the second gender value checked below.
		pickItem(1);
		waitFor("gender", 20000, 0, () -> "女".equals(desc(a, R.id.profile_gender)));

		a.findViewById(R.id.profile_birthday).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, so 5 is June, and the editor must show and save the date with
		// month 06.
		date.updateDate(1995, 5, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("birthday", 20000, 0, () -> "1995-06-20".equals(desc(a, R.id.profile_birthday)));

		a.findViewById(R.id.profile_location).performClick();
		answer(a, new Intent().putExtra(LbsActivity.EXTRA_AREA_RESULT, "石牌街道"));
		waitFor("street", 20000, 0, () -> "石牌街道".equals(desc(a, R.id.profile_location)));

		a.findViewById(R.id.profile_announce).performClick();
		typeInto(a, EditAnnounceActivity.class, "爱生活");
		waitFor("sign", 20000, 0, () -> "爱生活".equals(desc(a, R.id.profile_announce)));

		a.findViewById(R.id.profile_height).performClick();
		pickItem(45);
		waitFor("height", 20000, 0, () -> "175 cm".equals(desc(a, R.id.profile_height)));

		a.findViewById(R.id.profile_weight).performClick();
		pickItem(30);
		waitFor("weight", 20000, 0, () -> "60 kg".equals(desc(a, R.id.profile_weight)));

		a.findViewById(R.id.profile_job).performClick();
		typeInto(a, PropertyInputActivity.class, "教师");
		waitFor("job", 20000, 0, () -> "教师".equals(desc(a, R.id.profile_job)));

		a.findViewById(R.id.profile_salary).performClick();
		// Item 3 is shown as the 5001 to 10000 range, and the server stores its upper bound,
		// 10000.
		pickItem(3);
		waitFor("salary", 20000, 0, () -> "5001 ~ 10000".equals(desc(a, R.id.profile_salary)));

		JSONObject u = user(me);
		assertEquals("新名字", u.optString("nickname"));
		assertEquals("女", u.optString("gender"));
		assertEquals("1995-06-20", u.optString("birthday"));
		assertEquals("石牌街道", u.optString("address"));
		assertEquals("爱生活", u.optString("sign"));
		assertEquals(175, u.optInt("height"));
		assertEquals(60, u.optInt("weight"));
		assertEquals("教师", u.optString("occupation"));
		assertEquals(10000, u.optInt("salary"));
		// The in-memory account follows the edits as well as the server.
		assertEquals("新名字", App.getInstance().getAccount().getName());
		// signed-in calls went over https only
		assertEquals("[]", Backend.plainCredentials());
	}

	@Test
	public void e4_avatarThumbnailUploadedAndPosted() throws Exception {
		String[] me = account("e4", "nickname", "头像");
		MyProfileActivity a = openEditor(Robolectric.buildActivity(MyProfileActivity.class));
		a.findViewById(R.id.profile_avatar).performClick();
		// peek leaves the request queued, so answer() can still take it.
		Intent pick = shadowOf(a).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The picked image is handed back as its file Uri, as a picker would.
		answer(a, new Intent().setData(imageFile(0xFF3366CC)));
		waitFor("avatar posted", 20000, 0, () -> user(me).optString("avatar").startsWith("http://res.example/chat/"));
		// The account's avatar catches up with the server only after the upload, so it has its own
		// wait.
		waitFor("account avatar", 20000, 0, () -> user(me).optString("avatar").equals(App.getInstance().getAccount().getAvatarUrl()));

		// The uploaded avatar is fetched over HTTP; a 160 by 120 source comes back as a 200 by 200
		// thumbnail.
		InputStream in = new URL(user(me).optString("avatar")).openStream();
		Bitmap thumb = BitmapFactory.decodeStream(in);
		in.close();
		assertEquals(200, thumb.getWidth());
		assertEquals(200, thumb.getHeight());
	}

	static String[] imgs(String[] u) {
		// A missing imgs array counts as no photos.
		JSONArray arr = user(u).optJSONArray("imgs");
		String[] r = new String[arr == null ? 0 : arr.length()];
		for (int i = 0; i < r.length; i++) {
			r[i] = arr.optString(i);
		}
		return r;
	}

	static void addPhoto(MyProfileActivity a, String[] me, int color, int count) throws Exception {
		a.findViewById(R.id.profile_add_photo).performClick();
		answer(a, new Intent().setData(imageFile(color)));
		// A photo counts as added once the server holds it, the list shows it and the upload bar
		// has hidden.
		waitFor("photo " + count, 20000, 0, () -> imgs(me).length == count && a.photoList.getChildCount() == count
				&& a.publishingView.getVisibility() == View.GONE);
	}

	static String[] shownPhotos(MyProfileActivity a) {
		String[] r = new String[a.photoList.getChildCount()];
		for (int i = 0; i < r.length; i++) {
			// Each photo view's tag holds its image url.
			r[i] = (String) a.photoList.getChildAt(i).getTag();
		}
		return r;
	}

	@Test
	public void e5_photosAddedInOrderAndDeletedToNone() throws Exception {
		String[] me = account("e5", "nickname", "相册");
		MyProfileActivity a = openEditor(Robolectric.buildActivity(MyProfileActivity.class));
		assertEquals(View.VISIBLE, a.addPhotoTips.getVisibility());
		addPhoto(a, me, 0xFFCC3333, 1);
		// the upload's progress reached the bar (80 is the last step before it hides at 100)
		assertEquals(80, ((android.widget.ProgressBar) a.publishingView.findViewById(R.id.progress)).getProgress());
		addPhoto(a, me, 0xFF33CC33, 2);
		assertTrue(Arrays.equals(imgs(me), shownPhotos(a)));

		// a second visit draws the stored photos and adds the newest first, the order kept
		MyProfileActivity b = openEditor(Robolectric.buildActivity(MyProfileActivity.class));
		String[] two = imgs(me);
		assertTrue(Arrays.equals(two, shownPhotos(b)));
		addPhoto(b, me, 0xFF3333CC, 3);
		String[] three = imgs(me);
		// The new photo goes first and the older ones shift right in their old order.
		assertEquals(two[0], three[1]);
		assertEquals(two[1], three[2]);
		assertTrue(Arrays.equals(three, shownPhotos(b)));

		// a release off the delete badge keeps the photo
		View first = b.photoList.getChildAt(0);
		first.draw(new Canvas(Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888)));
		// The release lands near the bottom-left corner, away from the delete badge.
		first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, first.getHeight() - 1, 0));
		assertEquals(3, b.photoList.getChildCount());

		// tapping the badge (top right) removes from the server, down to none
		for (int left = 2; left >= 0; left--) {
			// Each round deletes whichever photo is first, until none are left.
			View photo = b.photoList.getChildAt(0);
			photo.draw(new Canvas(Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888)));
			// The press and release land on the top-right corner, where the delete badge is.
			photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, photo.getWidth() - 1, 1, 0));
			photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, photo.getWidth() - 1, 1, 0));
			final int n = left;
			waitFor(n + " left", 20000, 0, () -> imgs(me).length == n);
		}
		// The tips show again once no photos are left.
		assertEquals(View.VISIBLE, b.addPhotoTips.getVisibility());
		waitFor("account list", 20000, 0, () -> App.getInstance().getAccount().getImgs().isEmpty());
	}

	@Test
	public void e6_certificationRefusedThenAccepted() {
		String[] me = account("e6", "nickname", "待认证", "address", "石牌街道", "birthday", "1992-03-04", "sign", "你好");
		ActivityController<MyProfileActivity> c = Robolectric.buildActivity(MyProfileActivity.class);
		// The editor is given MainActivity as its caller before it is created, so it runs as the
		// join flow's certification step.
		shadowOf(c.get()).setCallingActivity(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class));
		MyProfileActivity a = openEditor(c);
		TextView submit = (TextView) a.findViewById(R.id.next);
		assertEquals("提交认证", submit.getText().toString());

		// no gender yet: the tip, and nothing sent
		submit.performClick();
		// A missing gender stops the submit with a toast naming that field.
		assertEquals(a.getString(R.string.my_profile_has_empty, a.getString(R.string.profile_gender)), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		a.findViewById(R.id.profile_gender).performClick();
		pickItem(0);
		// Waits for the server and then for the editor's own profile to hold the gender, so the
		// submit sees the saved value.
		waitFor("gender", 20000, 0, () -> "男".equals(user(me).optString("gender")));
		waitFor("saved", 20000, 0, () -> a.profile.getGender() == com.lannofen.life.me.model.Gender.MALE);
		submit.performClick();
		// the loading dialog tells of this step, not of the save before it
		assertEquals(a.getString(R.string.certificating_profile),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.progress_text)).getText().toString());
		waitFor("certified", 20000, 0, a::isFinishing);
		// A successful certification finishes with result code 188 and marks the user certified on
		// the server.
		assertEquals(188, shadowOf(a).getResultCode());
		assertTrue(user(me).optBoolean("certificated"));
		// signed-in calls went over https only
		assertEquals("[]", Backend.plainCredentials());
	}

	@Test
	public void e7_streetFromMeTabPickedAndPosted() {
		String[] me = account("e7", "nickname", "街坊");
		MainActivity m = openMe();
		View v = meTab(m).getView();
		waitFor("header", 20000, 0, () -> "街坊".equals(text(v, R.id.name)));
		// With no street set, the header shows the needs-auth text, and tapping it opens the
		// street picker.
		assertEquals(m.getString(R.string.my_need_auth), text(v, R.id.auth));
		v.findViewById(R.id.auth).performClick();
		ShadowActivity.IntentForResult req = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(LbsActivity.MODE_STREET, req.intent.getIntExtra(LbsActivity.EXTRA_SOURCE, 0));

		LbsActivity lbs = Robolectric.buildActivity(LbsActivity.class, req.intent).setup().get();
		ListView streets = (ListView) lbs.findViewById(R.id.orderListView);
		// The first row must be laid out as well as loaded, because its view is read and clicked.
		waitFor("streets", 20000, 0, () -> streets.getAdapter() != null && streets.getAdapter().getCount() > 0
				&& streets.getChildCount() > 0);
		String street = ((TextView) streets.getChildAt(0).findViewById(R.id.name)).getText().toString();
		streets.performItemClick(streets.getChildAt(0), 0, 0);
		lbs.findViewById(R.id.next).performClick();
		assertTrue(lbs.isFinishing());
		// The picker's result is handed back to MainActivity by hand.
		shadowOf(m).receiveResult(req.intent, shadowOf(lbs).getResultCode(), shadowOf(lbs).getResultIntent());

		waitFor("street shown", 20000, 0, () -> street.equals(text(v, R.id.auth)));
		assertEquals(street, user(me).optString("address"));
		assertEquals(street, App.getInstance().getAccount().getAddress());
		// signed-in calls went over https only
		assertEquals("[]", Backend.plainCredentials());
	}

	@Test
	public void e8_readHistoryGroupedByDayOpensPost() {
		String[] me = account("e8");
		String[] author = Backend.login("e8-author-" + System.nanoTime());
		Backend.setArea(author, AREA);
		// Only the first post has an image, so the adapter test below has one row with a picture
		// and one without.
		String first = Backend.publish(author, AREA, "6", "读过一", "", "http://app.example/img/avatar.png");
		String second = Backend.publish(author, AREA, "6", "读过二", "", "");
		Backend.get(me, "http://api.example/api/news/" + first);
		Backend.get(me, "http://api.example/api/news/" + second);

		MyReadActivity a = Robolectric.buildActivity(MyReadActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.read_list);
		// Both reads happened today, so there is one day group, and its header plus two rows make
		// three children.
		waitFor("history", 20000, 0, () -> a.adapter.getGroupCount() == 1 && list.getChildCount() == 3);
		String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		assertEquals(day, ((TextView) list.getChildAt(0)).getText().toString());
		String t1 = text(list.getChildAt(1), R.id.title);
		String t2 = text(list.getChildAt(2), R.id.title);
		assertTrue((t1 + t2).contains("读过一") && (t1 + t2).contains("读过二"));

		// Child 1 is the first post row, under the day header.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
		// Rows within the day may come in either order, so the expected id follows the title
		// shown.
		assertEquals(t1.equals("读过一") ? first : second, open.getStringExtra("article_id"));

		// a row handed on to a post without an image keeps no earlier picture
		int withImage = t1.equals("读过一") ? 0 : 1;
		// The row is built for the post with an image, and it must hold a bitmap before it is
		// reused.
		View row = a.adapter.getChildView(0, withImage, false, null, list);
		ImageView thumb = (ImageView) row.findViewById(R.id.thumbnail_image);
		waitFor("picture", 20000, 0, () -> thumb.getDrawable() instanceof BitmapDrawable);
		a.adapter.getChildView(0, 1 - withImage, true, row, list);
		assertFalse(thumb.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void e9_rankListPagesWithMyRowMarked() {
		String[] rival = account("e9-rival", "nickname", "对手", "gender", "女");
		String[] me = account("e9", "nickname", "自己", "gender", "男", "avatar", "http://app.example/img/avatar.png");
		// Eleven extra users bring the area past one page of ten, so the ranking has a next page.
		for (int i = 0; i < 11; i++) {
			Backend.setArea(Backend.login("e9-fill-" + i + "-" + System.nanoTime()), AREA);
		}
		for (int i = 0; i < 3; i++) {
			Backend.publish(me, AREA, "6", "排行" + i, "", "http://res.example/chat/none/r.jpg");
		}
		Backend.publish(rival, AREA, "6", "排行对手", "", "http://res.example/chat/none/r.jpg");
		JSONObject ranks = Backend.get(me, "http://api.service.example/api/user_ranks?page_no=1&page_size=10")
				.optJSONObject("data");
		JSONObject mine = ranks.optJSONObject("user");

		RankActivity a = Robolectric.buildActivity(RankActivity.class).setup().get();
		waitFor("page 1", 20000, 0, () -> a.adapter.getCount() == 10 && a.listView.getChildCount() > 0);
		assertEquals(mine.optInt("rank") + "", text(a, R.id.rank_number));
		assertEquals(mine.optInt("points") + "积分", text(a, R.id.credit));
		assertEquals("共" + ranks.optInt("user_counts") + "人参与排名", text(a, R.id.rank_text));
		assertTrue(a.listView.getLatestPageInfo().isHasNextPage());

		// scrolled to the end, the next page comes
		a.listView.setSelection(9);
		waitFor("page 2", 20000, 0, () -> a.adapter.getCount() == Math.min(20, ranks.optInt("user_counts")));

		// my row is marked, the others are not
		for (int i = 0; i < a.adapter.getCount(); i++) {
			String name = ((com.lannofen.life.me.model.RankEntry) a.adapter.getItem(i)).getName();
			if ("自己".equals(name) || "对手".equals(name)) {
				a.listView.setSelection(i);
				ShadowLooper.idleMainLooper();
				View row = a.listView.getChildAt(i - a.listView.getFirstVisiblePosition());
				// Only the user's own row gets a plain colour background; the rival's does not.
				assertEquals("自己".equals(name), row.getBackground() instanceof ColorDrawable);
			}
		}

		// a row handed on to a user without an avatar keeps no earlier face
		int mineAt = -1;
		int bare = -1;
		for (int i = 0; i < a.adapter.getCount(); i++) {
			com.lannofen.life.me.model.RankEntry e = (com.lannofen.life.me.model.RankEntry) a.adapter.getItem(i);
			if ("自己".equals(e.getName())) mineAt = i;
			else if (e.getAvatarUrl().isEmpty()) bare = i;
		}
		// The user's own row first loads their avatar. It is then reused for a user with no avatar
		// and must drop the old bitmap.
		View row = a.adapter.getView(mineAt, null, a.listView);
		ImageView avatar = (ImageView) row.findViewById(R.id.avatar);
		waitFor("face", 20000, 0, () -> avatar.getDrawable() instanceof BitmapDrawable);
		a.adapter.getView(bare, row, a.listView);
		assertFalse(avatar.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void e10_anotherUsersProfile() {
		String[] other = account("e10-other", "nickname", "邻居", "gender", "女", "birthday", "1990-05-01",
				"address", "石牌街道", "sign", "你好呀", "height", "165", "weight", "50");
		account("e10");
		MainActivity m = openMe();
		// Opening a profile by uin starts the screen that shows it.
		LinkRouter.openProfile(m, other[0]);
		Intent show = shadowOf(m).getNextStartedActivity();
		ShowProfileActivity a = Robolectric.buildActivity(ShowProfileActivity.class, show).setup().get();
		waitFor("profile", 20000, 0, () -> a.findViewById(R.id.show_profile_content).getVisibility() == View.VISIBLE);
		JSONObject s = stats(other);
		assertEquals("邻居", text(a, R.id.name));
		assertEquals("石牌街道", text(a, R.id.location));
		assertEquals("你好呀", text(a, R.id.announce));
		assertEquals(s.optInt("points") + "", text(a, R.id.credit));

		// the age counts whole years only (born 1990-05-01)
		Calendar now = Calendar.getInstance();
		// Born on the first of May, so before May of this year one year fewer has passed.
		int age = now.get(Calendar.YEAR) - 1990 - (now.get(Calendar.MONTH) < Calendar.MAY ? 1 : 0);
		assertTrue(text(a, R.id.show_profile_info).startsWith(age + "岁  165 cm  50 kg"));
	}

	@Test
	public void e11_aboutUpdateDownloadedAndInstalled() throws Exception {
		account("e11");
		byte[] apk = "PK-new-release-14".getBytes("UTF-8");
		// The backend offers release 14 with these bytes, so the update check finds a newer
		// version.
		Backend.newerRelease(14, apk);
		// Downloads need mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("蓝诺生活V2.0.8", text(a, R.id.about_title));

		a.findViewById(R.id.about_check_update).performClick();
		waitFor("update dialog", 20000, 0, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button starts the download.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("install", 20000, 0, () -> shadowOf(a).peekNextStartedActivity() != null);
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer gets a file holding exactly the bytes the backend served, inside the app's
		// files dir.
		assertTrue(Arrays.equals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath())));
		assertEquals(a.getFilesDir(), new File(install.getData().getPath()).getParentFile());
		// No notification is left once the install has started.
		assertEquals(0, shadowOf(nm).size());
	}
}
