/*
 * Robolectric tests drive the Messages tab (MsgFragment inside MainActivity) and the notices
 * screen (SysMsgActivity) against the in-process Backend and ChatService. Each test calls users()
 * to create and sign in three users and publish a post. It then has the fan like or comment that
 * post and the friend send chat texts. Only after that does it open the UI, poll with waitFor
 * until rows are laid out, and read each row through row(). Every activity built goes into
 * controllers so tearDown can close it, and setUp clears static IM and chat state before every
 * test.
 */
package com.lannofen.life.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.ChatService;
import com.lannofen.life.App;
import com.lannofen.life.MainActivity;
import com.lannofen.life.R;
import com.lannofen.life.chat.MatchableChatActivity;
import com.lannofen.life.detail.NewsDetailActivity;
import com.lannofen.life.me.ShowProfileActivity;
import com.lannofen.life.testing.Backend;
import com.lannofen.life.testing.Device;
import com.lannofen.life.util.ConversationStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Messages tab and notices, jobs M1-M4: a friend chats with me and a fan likes and comments my post. */
@RunWith(RobolectricTestRunner.class)
public class MsgFragmentTest {
	static final String AREA = Backend.AREA_HANGZHOU;
	/**
	 * Holds every activity controller a test builds, in build order; M2 relies on index 0 being
	 * the MainActivity from openTab.
	 */
	final List<ActivityController<?>> controllers = new ArrayList<>();
	/**
	 * Index 0 of each user array is used as the user id, in chat members, sendText and the profile
	 * intent.
	 */
	String[] me;
	String[] friend;
	String[] fan;
	/**
	 * Id of the post me publishes, which every like and comment targets.
	 */
	String post;

	@Before
	public void setUp() {
		Backend.start();
		// Clears the static connection flag and event handler so the next MainActivity connects
		// afresh instead of reusing state from an earlier test.
		ReflectionHelpers.setStaticField(com.lannofen.life.chat.IMConnection.class, "connected", false);
		ReflectionHelpers.setStaticField(com.lannofen.life.chat.IMConnection.class, "eventHandler", null);
		ChatService.reset();
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : controllers) {
			// Skips controllers the test has already destroyed, like the chat activity in M2.
			if (!c.get().isDestroyed()) c.pause().stop().destroy();
		}
	}

	/**
	 * The name goes into every login id, e.g. "msg-m1-me", so each test gets its own users and
	 * data.
	 */
	void users(String name) {
		me = Backend.certifiedUser("msg-" + name + "-me", "小美", "女", AREA);
		friend = Backend.certifiedUser("msg-" + name + "-friend", "阿强", "男", AREA);
		fan = Backend.certifiedUser("msg-" + name + "-fan", "小王", "男", AREA);
		Backend.signIn(me, "小美");
		// Sets the app to the same area the post is published in.
		App.getInstance().areaId = AREA;
		post = Backend.publish(me, AREA, "6", "我的相册", "今天拍的", "http://app.example/img/avatar.png");
	}

	/**
	 * The fan likes the post at top level (parent_id "0"), with op "add" and an empty like_id.
	 */
	void like() {
		Backend.post(fan, "http://api.example/api/news/" + post + "/likes", "parent_id", "0", "op", "add",
				"like_id", "", "timestamp", "1");
	}

	void comment(String text) {
		Backend.post(fan, "http://api.example/api/news/" + post + "/comments", "parent_id", "0", "content", text,
				"timestamp", "1");
	}

	/** A friend conversation (a match both sent hearts in). */
	String friendConversation() {
		Map<String, Object> attrs = new HashMap<>();
		attrs.put("temp", false);
		attrs.put("members", Arrays.asList(Backend.member(me[0], "小美", "女"), Backend.member(friend[0], "阿强", "男")));
		return ChatService.createConversation(Arrays.asList(me[0], friend[0]), "match", attrs);
	}

	/** Device.waitFor, then 50 ms more for the rows to lay out. */
	static void waitFor(String what, Callable<Boolean> done) {
		// Polls the condition for up to 20000 ms.
		Device.waitFor(what, 20000, 0, done);
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
	}

	MsgFragment openTab() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		controllers.add(c);
		// Clicking the messages button switches MainActivity's tab; idling the main looper lets
		// the fragment be added before the fragment manager is searched.
		c.get().findViewById(R.id.msg_layout).performClick();
		ShadowLooper.idleMainLooper();
		for (Fragment f : c.get().getFragmentManager().getFragments()) {
			if (f instanceof MsgFragment) return (MsgFragment) f;
		}
		throw new AssertionError("no messages tab");
	}

	static ListView list(MsgFragment f) {
		return (ListView) f.getView().findViewById(R.id.msg_list);
	}

	/** Row i on screen as "name|last message|badge" (badge "" when hidden). */
	static String row(MsgFragment f, int i) {
		View v = list(f).getChildAt(i);
		TextView badge = (TextView) v.findViewById(R.id.msg_unread);
		return text(v, R.id.name) + "|" + text(v, R.id.msg_text) + "|"
				+ (badge.getVisibility() == View.VISIBLE ? badge.getText() : "");
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	// M1: the list shows the friend's conversation and the notices row, newest first, with unread badges.
	@Test
	public void m1_listShowsFriendAndNoticesWithBadges() {
		users("m1");
		like();
		comment("真好看");
		// Advancing the clock 1 s makes the friend's message later than both notices, so the
		// friend row sorts first.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		String conv = friendConversation();
		ChatService.sendText(conv, friend[0], "晚上好");
		MsgFragment f = openTab();
		waitFor("rows", () -> f.adapter.getCount() == 2 && list(f).getChildCount() >= 2
				&& row(f, 0).startsWith("阿强|晚上好"));
		assertEquals("阿强|晚上好|1", row(f, 0));
		// The notices row shows only the latest notice (the comment) but its badge counts both the
		// like and the comment.
		assertEquals("系统通知|小王 评论了你的帖子《我的相册》：真好看|2", row(f, 1));
		// The stored unread counts, one chat text plus two notices, must match the badges;
		// "conv_sys" is the key the notices row is stored under.
		assertEquals(3, ConversationStore.getUnreadCount(App.getInstance(), conv)
				+ ConversationStore.getUnreadCount(App.getInstance(), "conv_sys"));
	}

	// M2: messages and notices arriving while the tab shows update their rows and move them up.
	@Test
	public void m2_incomingUpdatesRowsLive() {
		users("m2");
		String conv = friendConversation();
		ChatService.sendText(conv, friend[0], "第一句");
		MsgFragment f = openTab();
		waitFor("friend row", () -> f.adapter.getCount() == 1 && list(f).getChildCount() >= 1);
		assertEquals("阿强|第一句|1", row(f, 0));

		// Advances the clock 10 ms between events so each new one carries a later time than the
		// last.
		ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		ChatService.sendText(conv, friend[0], "还在吗");
		waitFor("updated", () -> row(f, 0).equals("阿强|还在吗|2"));

		ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		like();
		waitFor("notice row", () -> f.adapter.getCount() == 2 && list(f).getChildCount() >= 2);
		// The new like moves the notices row to the top with badge 1, pushing the friend row to
		// index 1.
		assertEquals("系统通知|小王 赞了你的帖子《我的相册》|1", row(f, 0));
		assertEquals("阿强|还在吗|2", row(f, 1));

		// Back from the friend's chat, opened here (it keeps the connection), the row still updates.
		ActivityController<?> main = controllers.get(0);
		// Taps the friend row, now at index 1, then replays the lifecycle order of opening a chat
		// and pressing back: main pauses, chat starts, main stops, then chat pauses, main resumes,
		// chat is destroyed.
		list(f).performItemClick(list(f).getChildAt(1), 1, 1);
		main.pause();
		ActivityController<MatchableChatActivity> chat = Robolectric.buildActivity(MatchableChatActivity.class,
				shadowOf(f.getActivity()).getNextStartedActivity()).setup();
		controllers.add(chat);
		main.stop();
		chat.pause();
		main.restart().resume();
		chat.stop().destroy();
		ChatService.sendText(conv, friend[0], "回来了吗");
		// Opening the chat cleared the friend's unread count, so the message sent after returning
		// shows badge 1, not 3.
		waitFor("row after the chat", () -> row(f, 0).equals("阿强|回来了吗|1"));
	}

	// M3: a tap opens the conversation (clearing its badge) or the notices list.
	@Test
	public void m3_tapOpensConversationOrNotices() {
		users("m3");
		comment("沙发");
		// The friend's message comes after the notice (the chat stand-in stamps messages in the order they arrive).
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		String conv = friendConversation();
		ChatService.sendText(conv, friend[0], "你好呀");
		MsgFragment f = openTab();
		// The friend's row is sorted by its last message once that has loaded.
		waitFor("rows", () -> f.adapter.getCount() == 2 && list(f).getChildCount() >= 2
				&& row(f, 0).startsWith("阿强|你好呀"));

		ListView l = list(f);
		// Tapping the friend row must start the chat with its conversation id and keep-alive flag
		// and reset its unread count to 0.
		l.performItemClick(l.getChildAt(0), 0, 0);
		Intent chat = shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(MatchableChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(conv, chat.getStringExtra("intent_conversation_id"));
		assertTrue(chat.getBooleanExtra("intent_keep_alive", false));
		assertEquals(0, ConversationStore.getUnreadCount(App.getInstance(), conv));

		l.performItemClick(l.getChildAt(1), 1, 1);
		Intent notices = shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(SysMsgActivity.class.getName(), notices.getComponent().getClassName());
	}

	// M4: the notices list shows likes and comments, pages on scrolling, opens the post and the user.
	@Test
	public void m4_noticesListPagesAndOpens() {
		users("m4");
		// Eleven comments plus one like make twelve notices, more than the first page the test
		// waits for.
		for (int i = 0; i < 11; i++) {
			comment("评论" + i);
		}
		like();
		ActivityController<SysMsgActivity> c = Robolectric.buildActivity(SysMsgActivity.class).setup();
		controllers.add(c);
		SysMsgActivity a = c.get();
		waitFor("first page", () -> a.adapter.getCount() >= 10);
		// Rows are newest first: the like, made last, is row 0 and the last comment, "评论10", is
		// row 1.
		View first = a.listView.getChildAt(0);
		assertEquals("小王", text(first, R.id.name));
		assertEquals("赞了你的文章", text(first, R.id.msg_desc));
		assertEquals(View.VISIBLE, first.findViewById(R.id.msg_like).getVisibility());
		assertEquals("我的相册", text(first, R.id.thumbnail_text));
		View second = a.listView.getChildAt(1);
		assertEquals("评论了你的文章", text(second, R.id.msg_desc));
		assertEquals("评论10", text(second, R.id.msg_text));

		// Selecting the last row scrolls to the end, which loads the next page; with twelve
		// notices in all there is no page after it.
		a.listView.setSelection(a.adapter.getCount() - 1);
		waitFor("second page", () -> a.adapter.getCount() == 12);
		assertEquals(false, a.listView.getLatestPageInfo().isHasNextPage());

		a.listView.setSelection(0);
		// Scrolls back to the top and lets the rows lay out again so child 0 is the like row
		// before it is tapped.
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		a.listView.performItemClick(a.listView.getChildAt(0), 0, 0);
		Intent article = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(post, article.getStringExtra("article_id"));

		// Tapping the user area of a row opens the profile of the user who sent that notice, here
		// the fan.
		a.listView.getChildAt(0).findViewById(R.id.user_layout).performClick();
		Intent profile = shadowOf(a).getNextStartedActivity();
		assertEquals(ShowProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(fan[0], profile.getStringExtra("intent_uin"));
	}
}
