/*
 * Robolectric tests of the Love tab inside MainActivity, run against the stub Backend. Each test
 * installs an account with logIn() (area, gender, certification flag) and opens MainActivity on
 * the love tab with openLoveTab(). It then waits on fragment fields or views that background loads
 * and timers fill in. setUp pushes the next match far out so a countdown starts well away from it;
 * tests that need a match pull it near with Backend.matchIn. Every controller started, the profile
 * editor included, goes into controllers so tearDown destroys them all. Some private fields of
 * MainActivity and the editor are read through ReflectionHelpers.
 */
package com.lannofen.life.love;

import static com.lannofen.life.testing.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannofen.life.App;
import com.lannofen.life.MainActivity;
import com.lannofen.life.R;
import com.lannofen.life.chat.MatchableChatActivity;
import com.lannofen.life.common.ui.RoundImageView;
import com.lannofen.life.me.MyProfileActivity;
import com.lannofen.life.me.model.Gender;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.self.SelfActivity;
import com.lannofen.life.testing.Backend;
import com.lannofen.life.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Love tab jobs L1-L5: labels, heart view, join, match polling, selfie entry. */
@RunWith(RobolectricTestRunner.class)
public class LoveFragmentTest {
	/**
	 * Every activity a test starts is added here, so tearDown can pause, stop and destroy all of
	 * them.
	 */
	final List<ActivityController<?>> controllers = new ArrayList<>();

	@Before
	public void setUp() {
		Backend.start();
		// no match left pending from another test: the next one is hours away unless a test brings it close
		Backend.matchIn(6 * 3600);
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : controllers) {
			c.pause().stop().destroy();
		}
	}

	static void idle() {
		// Runs every main-looper task due now, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void logIn(String[] user, Gender gender, boolean needsCertification, String areaId) {
		App.getInstance().areaId = areaId;
		App.getInstance().areaName = "本区";
		Profile p = new Profile();
		p.setUin(user == null ? "" : user[0]);
		p.setToken(user == null ? "" : user[1]);
		p.setGender(gender);
		// With certification still needed, the tab shows the join button and the avatar labels;
		// without it, the heart view shows.
		p.setNeedsCertification(needsCertification);
		App.getInstance().setAccount(p);
	}

	/** MainActivity opened on the Love tab, and its LoveFragment. */
	LoveFragment openLoveTab() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				new Intent(App.getInstance(), MainActivity.class).putExtra(MainActivity.TAB_EXTRA, "love")).setup();
		controllers.add(c);
		idle();
		// The tab is found by type among all fragments, because it is not looked up by id.
		for (Fragment f : c.get().getFragmentManager().getFragments()) {
			if (f instanceof LoveFragment) {
				return (LoveFragment) f;
			}
		}
		throw new AssertionError("no love tab");
	}

	/**
	 * Counts only direct children that are instances of the type, subclasses included.
	 */
	static int count(ViewGroup group, Class<?> type) {
		int n = 0;
		for (int i = 0; i < group.getChildCount(); i++) {
			n += type.isInstance(group.getChildAt(i)) ? 1 : 0;
		}
		return n;
	}

	// L1: a user still to certify sees the area's streets on the avatars, the hints and the join button.
	@Test
	public void uncertifiedUserSeesAreaLabelsAndJoin() throws Exception {
		logIn(Backend.login("love-l1"), Gender.FEMALE, true, Backend.AREA_XUHUI);
		final LoveFragment f = openLoveTab();
		// The street list is read without a user, to compare against the avatar labels.
		JSONArray streets = Backend.get(null, "http://api.app.example/api/area/" + Backend.AREA_XUHUI + "/area_detail")
				.optJSONObject("data").optJSONArray("detail");
		final TextView label1 = (TextView) f.mainLayout.findViewById(R.id.iv1).findViewById(R.id.custom_location);
		waitFor("labels", 10000, 0, () -> label1.getText().length() > 0);
		String all = streets.toString();
		int[] ids = { R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4, R.id.iv5, R.id.iv6, R.id.iv7, R.id.iv8 };
		// Up to eight avatar slots are checked, fewer if the area has fewer streets. Each label
		// must appear as a quoted string in the street array's JSON text.
		for (int i = 0; i < Math.min(8, streets.length()); i++) {
			String text = ((TextView) f.mainLayout.findViewById(ids[i]).findViewById(R.id.custom_location)).getText().toString();
			assertTrue(text, all.contains("\"" + text + "\""));
		}
		assertEquals(View.VISIBLE, f.getView().findViewById(R.id.joinBtn).getVisibility());
		assertEquals(View.VISIBLE, f.mainLayout.getVisibility());
		assertEquals("只要报名就能偶遇本区有缘人", f.hintTitle.getText().toString());
		assertEquals(View.GONE, f.loveHeart.getVisibility());
	}

	// L1: without login the tab asks for it.
	@Test
	public void loggedOutUserIsAskedToLogIn() {
		logIn(null, Gender.UNKNOWN, true, Backend.AREA_XUHUI);
		LoveFragment f = openLoveTab();
		ShadowActivity main = shadowOf(f.getActivity());
		boolean login = false;
		// Opening may start more than one activity, so the whole queue is drained and any login
		// screen counts.
		for (Intent i; (i = main.getNextStartedActivity()) != null;) {
			login |= WXEntryActivity.class.getName().equals(i.getComponent().getClassName());
		}
		assertTrue(login);
	}

	// L2: the heart view counts down to the match; avatars with bubbles come in, rings pulse, avatars go.
	@Test
	public void heartViewCountsDownWithBubblesAndRings() throws Exception {
		logIn(Backend.certifiedUser("love-l2", "小美", "女", Backend.AREA_XUHUI), Gender.FEMALE, false, Backend.AREA_XUHUI);
		final LoveFragment f = openLoveTab();
		assertEquals(View.VISIBLE, f.loveHeart.getVisibility());
		final TextView countdown = (TextView) f.loveHeart.findViewById(R.id.countdown);
		// The countdown reads as two digits each for hours, minutes and seconds.
		waitFor("countdown", 10000, 0, () -> countdown.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
		final ViewGroup avatars = (ViewGroup) f.loveHeart.findViewById(R.id.avatarFL);
		// Avatars arrive over a few seconds, five in all, each paired with a TextView bubble.
		waitFor("avatars", 6000, 0, () -> count(avatars, RoundImageView.class) == 5);
		assertEquals(5, count(avatars, TextView.class));
		View ring = f.loveHeart.findViewById(R.id.heart1);
		assertFalse(shadowOf(ring).getAnimations().isEmpty());
		// After 20 s more of main-looper time, every avatar has left.
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		assertEquals(0, count(avatars, RoundImageView.class));
	}

	// L3: join -> profile editor certifies (result 188) -> success popup and the heart view.
	@Test
	public void joinCertifiesThroughProfileEditorThenShowsHeart() throws Exception {
		String[] user = Backend.login("love-l3");
		Backend.setArea(user, Backend.AREA_XUHUI);
		Backend.updateProfile(user, "nickname", "小丽", "gender", "女", "birthday", "1992-03-04",
				"address", "徐家汇街道", "sign", "你好");
		logIn(user, Gender.FEMALE, true, Backend.AREA_XUHUI);
		final LoveFragment f = openLoveTab();
		MainActivity main = (MainActivity) f.getActivity();
		shadowOf(main).clearNextStartedActivities();
		f.getView().findViewById(R.id.joinBtn).performClick();
		// The join button opens the profile editor for a result.
		Intent editor = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MyProfileActivity.class.getName(), editor.getComponent().getClassName());

		// The editor is built without setup so it can be given MainActivity as its caller before
		// onCreate runs.
		ActivityController<MyProfileActivity> ec = Robolectric.buildActivity(MyProfileActivity.class, editor);
		controllers.add(ec);
		final MyProfileActivity profileEditor = ec.get();
		shadowOf(profileEditor).setCallingActivity(main.getComponentName());
		ec.setup();
		// Waits for the editor's private profile load to finish, so the next tap acts on the
		// loaded profile.
		waitFor("profile loaded", 10000, 0, () -> ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(profileEditor,
				"profileLoadTask")).getStatus() == AsyncTask.Status.FINISHED);
		profileEditor.findViewById(R.id.next).performClick();
		waitFor("certified", 10000, 0, () -> profileEditor.isFinishing());
		// The editor finishes with result code 188.
		assertEquals(188, shadowOf(profileEditor).getResultCode());

		// Robolectric does not pass the result back by itself, so it is handed to MainActivity
		// here.
		shadowOf(main).receiveResult(editor, 188, null);
		idle();
		PopupWindow success = ReflectionHelpers.getField(main, "successPopup");
		assertTrue(success.isShowing());
		assertEquals(View.VISIBLE, f.loveHeart.getVisibility());
		assertEquals(View.GONE, f.getView().findViewById(R.id.joinBtn).getVisibility());
	}

	// L4: at the match, with a certified partner of the other gender polling, the chat opens.
	@Test
	public void matchWithPartnerOpensChat() throws Exception {
		String[] me = Backend.certifiedUser("love-l4-f", "小芳", "女", Backend.AREA_HANGZHOU);
		String[] him = Backend.certifiedUser("love-l4-m", "小刚", "男", Backend.AREA_HANGZHOU);
		logIn(me, Gender.FEMALE, false, Backend.AREA_HANGZHOU);
		final LoveFragment f = openLoveTab();
		final ShadowActivity main = shadowOf(f.getActivity());
		// A remaining time over an hour shows the fragment has loaded the far-off match from
		// setUp. Only after that is the match pulled to 7 s away.
		waitFor("match time", 10000, 0, () -> f.match.timeRemain > 3600);
		Backend.matchIn(7);
		// The partner's heartbeat tells the backend that a certified user of the other gender in
		// the same area is polling.
		Backend.post(him, "https://api.app.example/api/match/heart_beat", "area_id", Backend.AREA_HANGZHOU);
		waitFor("heartbeat", 8000, 0, () -> f.loveHeartBeat.getVisibility() == View.VISIBLE);
		// Close to the match, the countdown shows plain seconds.
		assertTrue(((TextView) f.loveHeartBeat.findViewById(R.id.countdown)).getText().toString().matches("\\d+"));
		// peek leaves the intent queued until it is the chat, and then it is taken below.
		waitFor("chat opened", 15000, 0, () -> main.peekNextStartedActivity() != null
				&& MatchableChatActivity.class.getName().equals(main.peekNextStartedActivity().getComponent().getClassName()));
		Intent chat = main.getNextStartedActivity();
		// The partner's next heartbeat returns the conversation id, which the chat intent must
		// carry.
		String convId = Backend.post(him, "https://api.app.example/api/match/heart_beat", "area_id", Backend.AREA_HANGZHOU)
				.optJSONObject("data").optString("conv_id");
		assertEquals(convId, chat.getStringExtra("intent_conversation_id"));
		// The chat is opened with a conversation time of 720.
		assertEquals(720, chat.getIntExtra("intent_conversation_time", 0));
	}

	// L4: at the match, without a partner, the meet popup shows another user of the area.
	@Test
	public void matchWithoutPartnerShowsMeetPopup() throws Exception {
		String[] me = Backend.certifiedUser("love-l4b-f", "小雪", "女", Backend.AREA_TIANHE);
		String[] other = Backend.login("love-l4b-o");
		Backend.setArea(other, Backend.AREA_TIANHE);
		Backend.updateProfile(other, "nickname", "路人甲", "gender", "女");
		logIn(me, Gender.FEMALE, false, Backend.AREA_TIANHE);
		final LoveFragment f = openLoveTab();
		waitFor("match time", 10000, 0, () -> f.match.timeRemain > 3600);
		// No one else is sending heartbeats, so when the match comes 2 s later the meet popup
		// shows the other area user.
		Backend.matchIn(2);
		final MainActivity main = (MainActivity) f.getActivity();
		waitFor("meet popup", 15000, 0, () -> {
			PopupWindow p = ReflectionHelpers.getField(main, "meetPopup");
			return p != null && p.isShowing();
		});
		PopupWindow p = ReflectionHelpers.getField(main, "meetPopup");
		assertTrue(((TextView) p.getContentView().findViewById(R.id.name)).getText().length() > 0);
	}

	// L5: the shoot button shows the area's newest selfie image and opens the selfie list.
	@Test
	public void selfieEntryShowsNewestSelfieAndOpensList() throws Exception {
		String[] me = Backend.certifiedUser("love-l5", "小云", "女", Backend.AREA_CHAOYANG);
		String img = "http://res.example/chat/love-l5/selfie.jpg";
		// The post goes out with type "4" and the image url, and the tab is expected to show it as
		// the newest selfie.
		Backend.publish(me, Backend.AREA_CHAOYANG, "4", "自拍", "今天", img);
		logIn(me, Gender.FEMALE, false, Backend.AREA_CHAOYANG);
		final LoveFragment f = openLoveTab();
		// Waits until the loaded match data carries the selfie url.
		waitFor("selfie image", 10000, 0, () -> img.equals(f.match.imageUrl));
		// The shoot image keeps the url it shows under tag key 123456789.
		assertEquals(img, f.shootImage.getTag(123456789));
		assertEquals(View.VISIBLE, f.shootLayout.getVisibility());

		ShadowActivity main = shadowOf(f.getActivity());
		main.clearNextStartedActivities();
		f.shootLayout.performClick();
		assertEquals(SelfActivity.class.getName(), main.getNextStartedActivity().getComponent().getClassName());
	}
}
