/*
 * Runs MatchableChatActivity under Robolectric against the in-process Backend and ChatService,
 * covering the opened chat, sending and resending, paging older messages, live delivery, the match
 * countdown, hearts, the profile popup and reconnection. A test first calls users(...) to create
 * two certified users and sign the first in as the account, then conversation(...) to create their
 * two-member conversation, then open(...) to launch the screen and block until its connection is
 * up. shown() and row() read message rows back out of the laid-out list. setUp clears
 * IMConnection's static state and resets the chat service; tearDown finishes every recorded
 * activity and puts the service back online.
 */
package com.lannofen.life.chat;

import static com.lannofen.life.testing.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.ChatService;
import com.lannofen.life.App;
import com.lannofen.life.R;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.testing.Backend;
import com.lannofen.life.util.ConversationStore;
import com.lannofen.life.wxapi.WXEntryActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Chat screen jobs C1-C8, against the chat stand-in with the peer as its second member. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
	/**
	 * Used for both users and for the app's area, so the pair and the account share one area.
	 */
	static final String AREA = Backend.AREA_TIANHE;
	/**
	 * Every built activity is added here so tearDown can finish it; tests that take
	 * controllers.get(0) rely on open() being the first call that adds one.
	 */
	final List<ActivityController<?>> controllers = new ArrayList<>();
	/**
	 * Arrays from Backend.certifiedUser: index 0 is used as the uin and member id, index 1 as the
	 * token.
	 */
	String[] me;
	String[] peer;

	@Before
	public void setUp() {
		// The backend must be running before users(...) can create accounts in it.
		Backend.start();
		// the app keeps the connection state in statics; each test starts as a fresh process would
		ReflectionHelpers.setStaticField(IMConnection.class, "connected", false);
		ReflectionHelpers.setStaticField(IMConnection.class, "eventHandler", null);
		ChatService.reset();
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : controllers) {
			// Skips activities a test has already destroyed, such as the one in
			// matchConversationForgottenOnClose, so no lifecycle is finished twice.
			if (!c.get().isDestroyed()) c.pause().stop().destroy();
		}
		// C2 and the C8 tests switch the service offline; this puts it back for whatever runs
		// next.
		ChatService.setOnline(true);
	}

	/**
	 * The name keeps each test's accounts apart, e.g. "c2" gives "chat-c2-me" and "chat-c2-peer";
	 * the Profile built from me's uin and token makes the app act as me.
	 */
	void users(String name) {
		me = Backend.certifiedUser("chat-" + name + "-me", "小美", "女", AREA);
		peer = Backend.certifiedUser("chat-" + name + "-peer", "阿强", "男", AREA);
		Profile p = new Profile();
		p.setUin(me[0]);
		p.setToken(me[1]);
		p.setName("小美");
		p.setAvatarUrl("http://app.example/img/avatar.png");
		App.getInstance().setAccount(p);
		App.getInstance().areaId = AREA;
	}

	/** A conversation of me and the peer in the chat service, as the server makes a match. */
	String conversation(boolean temp) {
		Map<String, Object> attrs = new HashMap<>();
		attrs.put("temp", temp);
		// Names and genders of both members go into the attributes; C1 expects the peer's name
		// from here in the top bar.
		attrs.put("members", Arrays.asList(Backend.member(me[0], "小美", "女"), Backend.member(peer[0], "阿强", "男")));
		// Returns the new conversation id; temp true is passed by the match tests (C5, C6, the
		// close test), false by the friend-chat tests.
		return ChatService.createConversation(Arrays.asList(me[0], peer[0]), "match", attrs);
	}

	/**
	 * seconds > 0 adds the countdown extra; 0 leaves it out, which every test but C5 (65) does.
	 */
	MatchableChatActivity open(String convId, int seconds) {
		Intent i = new Intent(App.getInstance(), MatchableChatActivity.class).putExtra("intent_conversation_id", convId);
		if (seconds > 0) i.putExtra("intent_conversation_time", seconds);
		ActivityController<MatchableChatActivity> c = Robolectric.buildActivity(MatchableChatActivity.class, i).setup();
		controllers.add(c);
		// Returns only once connected, so sends and service calls in the test reach a live
		// connection.
		waitFor("connected", 20000, 0, () -> c.get().connection.isConnected());
		return c.get();
	}

	/** Lets the (fake) clock move on, so two sends get two times. */
	static void tick() {
		// 20 ms of looper time is enough for the next send to carry a later time than the previous
		// one.
		ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	static ListView list(ChatActivity a) {
		// Message rows are read from the list view held inside the chat list widget.
		return ((RecyclerView) a.findViewById(R.id.chat_list)).getListView();
	}

	/** The message rows on screen, as their texts. */
	static List<String> shown(ChatActivity a) {
		List<String> texts = new ArrayList<>();
		ListView l = list(a);
		for (int i = 0; i < l.getChildCount(); i++) {
			View t = l.getChildAt(i).findViewById(R.id.msg_text);
			// A system line's row has no msg_text child but is itself a TextView, so its own text
			// is taken; only rows currently laid out are read, which is why tests scroll first.
			if (t == null && l.getChildAt(i) instanceof TextView) t = l.getChildAt(i);
			if (t != null) texts.add(((TextView) t).getText().toString());
		}
		return texts;
	}

	/**
	 * Returns the first laid-out row whose msg_text equals the text, or null when none is on
	 * screen.
	 */
	static View row(ChatActivity a, String text) {
		ListView l = list(a);
		for (int i = 0; i < l.getChildCount(); i++) {
			TextView t = (TextView) l.getChildAt(i).findViewById(R.id.msg_text);
			if (t != null && text.equals(t.getText().toString())) return l.getChildAt(i);
		}
		return null;
	}

	static boolean heartDone(MatchableChatActivity a) {
		// heartTask is private, so it is read reflectively; the heart is done only once that task
		// exists and has FINISHED, so waits on it end after the request returned.
		android.os.AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(a, "heartTask");
		return task != null && task.getStatus() == android.os.AsyncTask.Status.FINISHED;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	// C1: a friend chat from the message list shows the peer in the top bar and the messages.
	@Test
	public void c1_openChatShowsPeerAndMessages() {
		users("c1");
		String conv = conversation(false);
		// Sent before the screen opens, so it must come in as history rather than live.
		ChatService.sendText(conv, peer[0], "在吗");
		MatchableChatActivity a = open(conv, 0);
		waitFor("messages", 20000, 0, () -> shown(a).contains("在吗"));
		assertEquals("阿强", ((TextView) a.findViewById(R.id.top_bar_title)).getText().toString());
		// The avatar's tag carries the peer's uin.
		assertEquals(peer[0], a.findViewById(R.id.top_bar_avatar).getTag());
		assertEquals(View.VISIBLE, a.findViewById(R.id.back).getVisibility());
		// A friend chat (not temp, no time extra) shows back and hides both the timer and the
		// heart button.
		assertEquals(View.GONE, a.findViewById(R.id.timer).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.share).getVisibility());
	}

	// C1: a chat screen handed another user chats with that user, not with the previous peer.
	@Test
	public void c1_newIntentForAnotherUserStartsTheirChat() {
		users("c1b");
		String conv = conversation(false);
		MatchableChatActivity a = open(conv, 0);
		String[] other = Backend.certifiedUser("chat-c1b-other", "小李", "男", AREA);
		Profile p = new Profile();
		p.setUin(other[0]);
		p.setName("小李");
		ActivityController<?> c = controllers.get(0);
		// Paused before newIntent and resumed after, the order the platform uses for an intent
		// delivered to a running activity.
		c.pause();
		// This intent carries only a target Profile and no conversation id.
		c.newIntent(new Intent(App.getInstance(), MatchableChatActivity.class).putExtra("intent_target_user", p));
		c.resume();
		// The same activity instance must end up holding a conversation whose id differs from the
		// first.
		waitFor("new chat", 20000, 0, () -> a.conversation != null && !conv.equals(a.conversation.getConversationId()));
		assertEquals("小李", ((TextView) a.findViewById(R.id.top_bar_title)).getText().toString());
	}

	// C2: send by the button and by the keyboard; a failed send shows its mark and is resent by tapping it.
	@Test
	public void c2_sendByButtonAndKeyboardAndResendFailed() {
		users("c2");
		String conv = conversation(false);
		MatchableChatActivity a = open(conv, 0);
		EditText input = (EditText) a.findViewById(R.id.input);

		input.setText("你好");
		a.findViewById(R.id.send).performClick();
		// The input is cleared on the click itself, before the send completes.
		assertEquals("", input.getText().toString());
		waitFor("sent by button", 20000, 0, () -> ChatService.getTexts(conv).contains("你好"));
		assertTrue(shown(a).contains("你好"));

		// Spaces the sends in time; the last assertion expects the server order 你好, 吃了吗, 晚安.
		tick();
		input.setText("吃了吗");
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals("", input.getText().toString());
		waitFor("sent by keyboard", 20000, 0, () -> ChatService.getTexts(conv).contains("吃了吗"));
		assertTrue(shown(a).contains("吃了吗"));

		tick();
		// Offline makes this third send fail while its row still appears with the fail mark.
		ChatService.setOnline(false);
		input.setText("晚安");
		a.findViewById(R.id.send).performClick();
		waitFor("failure shown", 20000, 0, () -> row(a, "晚安") != null
				&& row(a, "晚安").findViewById(R.id.msg_fail).getVisibility() == View.VISIBLE);
		assertFalse(ChatService.getTexts(conv).contains("晚安"));

		ChatService.setOnline(true);
		// Tapping the mark before the connection is back would make the resend fail again.
		waitFor("reconnected", 20000, 0, () -> a.connection.isConnected());
		row(a, "晚安").findViewById(R.id.msg_fail).performClick();
		waitFor("resent", 20000, 0, () -> ChatService.getTexts(conv).contains("晚安"));
		waitFor("mark gone", 20000, 0, () -> row(a, "晚安").findViewById(R.id.msg_fail).getVisibility() == View.GONE);
		// The resent message is stored once and after the two earlier ones.
		assertEquals(Arrays.asList("你好", "吃了吗", "晚安"), ChatService.getTexts(conv));
	}

	// C3: pulling the list down at its top loads the page of older messages.
	@Test
	public void c3_pullLoadsOlderMessages() {
		users("c3");
		String conv = conversation(false);
		// my own earlier messages: history, not waiting for delivery to me
		for (int i = 0; i < 25; i++) {
			ChatService.sendText(conv, me[0], "消息" + i);
		}
		MatchableChatActivity a = open(conv, 0);
		// 25 messages 消息0..消息24 exist; the first page holds the newest 20, 消息5..消息24.
		waitFor("first page", 20000, 0, () -> a.adapter.getItemCount() == 20);
		tick();
		assertTrue(shown(a).contains("消息24"));
		// Scrolling to the top lays out the oldest loaded row, 消息5.
		list(a).setSelection(0);
		tick();
		assertTrue(shown(a).contains("消息5"));

		SwipeRefreshLayout refresh = (SwipeRefreshLayout) a.findViewById(R.id.refresh_layout);
		long t = SystemClock.uptimeMillis();
		// A synthetic drag from y 20 to 400 at the list top, long enough to start the refresh.
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
		// 25 = the 20 first-page rows plus the 5 older ones, 消息0..消息4.
		waitFor("older page", 20000, 0, () -> a.adapter.getItemCount() == 25);
		// The refresh indicator must be cleared once the page has loaded.
		assertFalse(refresh.isRefreshing());
		list(a).setSelection(0);
		tick();
		assertEquals("消息0", shown(a).get(0));
	}

	// C4: the peer's messages arrive while the chat is open.
	@Test
	public void c4_incomingMessagesArriveLive() {
		users("c4");
		String conv = conversation(false);
		MatchableChatActivity a = open(conv, 0);
		// Sent after open, so it can only arrive over the live connection.
		ChatService.sendText(conv, peer[0], "刚到的消息");
		waitFor("live message", 20000, 0, () -> shown(a).contains("刚到的消息"));
		View r = row(a, "刚到的消息");
		assertEquals(peer[0], r.findViewById(R.id.avatar).getTag());
		// a line from the system sender shows as a system line, with the peer's pronoun
		ChatService.sendText(conv, "123", "gender给你点亮了爱心");
		// (the system line's row is a bare TextView)
		waitFor("system line", 20000, 0, () -> shown(a).contains("他给你点亮了爱心"));
	}

	// C5: a match chat counts down from the server's duration with tips, blocks back, closes at 0.
	@Test
	public void c5_matchChatCountsDownAndCloses() {
		users("c5");
		String conv = conversation(true);
		MatchableChatActivity a = open(conv, 65);
		TextView timer = (TextView) a.findViewById(R.id.timer);
		assertEquals(View.VISIBLE, timer.getVisibility());
		// 65 seconds from the intent shows as 01:05.
		assertEquals("剩余时间 01:05", timer.getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.back).getVisibility());
		// A match chat hides back and shows the heart button instead.
		assertEquals(View.VISIBLE, a.findViewById(R.id.share).getVisibility());

		// Next swaps the first tips view for the second; done removes the second and records the
		// tips as shown.
		a.findViewById(R.id.chat_tips_next).performClick();
		assertNotNull(a.secondTipsView.getParent());
		assertNull(a.firstTipsView.getParent());
		a.findViewById(R.id.chat_tips_done).performClick();
		assertNull(a.secondTipsView.getParent());
		assertTrue(a.isTipShown());

		// Back is refused with a toast while the countdown runs.
		a.onBackPressed();
		assertFalse(a.isFinishing());
		assertEquals("聊天结束前不能离开", ShadowToast.getTextOfLatestToast());

		ShadowLooper.idleMainLooper(35, java.util.concurrent.TimeUnit.SECONDS);
		// 65 - 35 = 30 seconds left, shown as 00:30.
		assertEquals("剩余时间 00:30", timer.getText().toString());
		ShadowLooper.idleMainLooper(31, java.util.concurrent.TimeUnit.SECONDS);
		// 31 more seconds brings the total to 66, past the 65 given, so the screen finishes
		// itself.
		assertTrue(a.isFinishing());
	}

	// C6: a heart with hearts left keeps the button pressed; the server counts it.
	@Test
	public void c6_sendHeartKeepsButtonPressed() {
		users("c6a");
		String conv = conversation(true);
		MatchableChatActivity a = open(conv, 0);
		ImageView heart = (ImageView) a.findViewById(R.id.share);
		heart.performClick();
		waitFor("heart answered", 20000, 0, () -> heartDone(a));
		// After a counted heart the button stays pressed and can't be tapped again.
		assertFalse(heart.isClickable());
		assertEquals(R.drawable.chat_like_pressed, shadowOf(heart.getDrawable()).getCreatedFromResId());
		// hearts is the count left on the server: one heart takes it from 3 to 2.
		assertEquals(2, Backend.user(me[0]).optInt("hearts"));
	}

	// C6: no hearts left -> share popup -> timeline share gives one more; none after that -> toast.
	@Test
	public void c6_noHeartsLeftSharesThenToasts() {
		users("c6b");
		String conv = conversation(true);
		// Three hearts sent directly leave none for the day before the screen opens.
		for (int i = 0; i < 3; i++) {
			Backend.post(me, "https://api.chatserver.example/api/match/send_heart", "conv_id", conv);
		}
		MatchableChatActivity a = open(conv, 0);
		a.findViewById(R.id.share).performClick();
		// With no hearts left the tap builds the share panel instead of sending.
		waitFor("share popup", 20000, 0, () -> a.panel != null);
		// the popup's share text goes to WeChat's timeline; WeChat answers through WXEntryActivity
		PopupWindow window = ReflectionHelpers.getField(a.panel, "popupWindow");
		assertTrue(window.isShowing());
		window.getContentView().findViewById(R.id.popup_timeline_text).performClick();
		assertFalse(window.isShowing());
		// The started intent may be recorded on the activity or on the application, so both are
		// checked.
		Intent wx = shadowOf(a).getNextStartedActivity();
		if (wx == null) wx = shadowOf(App.getInstance()).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
		// Building WXEntryActivity with that intent plays out the share's answer, which reports
		// the share to the server.
		controllers.add(Robolectric.buildActivity(WXEntryActivity.class, wx).setup());
		waitFor("share counted", 20000, 0, () -> Backend.user(me[0]).optBoolean("shared_today"));
		// The share adds one heart: 0 becomes 1.
		assertEquals(1, Backend.user(me[0]).optInt("hearts"));

		// Spends that one heart directly, so the next tap finds none left after today's share and
		// only toasts, leaving the button clickable.
		Backend.post(me, "https://api.chatserver.example/api/match/send_heart", "conv_id", conv);
		a.findViewById(R.id.share).performClick();
		waitFor("no more toast", 20000, 0, () -> heartDone(a));
		assertEquals("今天的心已经用完了", ShadowToast.getTextOfLatestToast());
		assertTrue(a.findViewById(R.id.share).isClickable());
	}

	// C7: tapping the peer's avatar opens the profile popup; a failed load reloads on tap; close closes.
	@Test
	public void c7_avatarOpensProfilePopupWithReloadAndClose() {
		users("c7");
		String conv = conversation(false);
		ChatService.sendText(conv, peer[0], "看看我");
		MatchableChatActivity a = open(conv, 0);
		waitFor("message", 20000, 0, () -> row(a, "看看我") != null);

		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo net = cm.getActiveNetworkInfo();
		// Without an active network the profile load fails, leaving the popup on its loading view.
		shadowOf(cm).setActiveNetworkInfo(null);
		row(a, "看看我").findViewById(R.id.avatar).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		ShadowLooper.idleMainLooper();
		View loading = d.findViewById(R.id.loading);
		// A TRUE tag on the loading view marks a failed load that reloads when tapped.
		assertEquals(Boolean.TRUE, loading.getTag());
		assertEquals(View.INVISIBLE, d.findViewById(R.id.user_layout).getVisibility());

		shadowOf(cm).setActiveNetworkInfo(net);
		loading.performClick();
		waitFor("profile", 20000, 0, () -> d.findViewById(R.id.user_layout).getVisibility() == View.VISIBLE);
		assertEquals("阿强", ((TextView) d.findViewById(R.id.name)).getText().toString());
		assertEquals(View.GONE, loading.getVisibility());
		// Viewing the peer's profile from a chat shows no confirm button.
		assertEquals(View.GONE, d.findViewById(R.id.confirm).getVisibility());

		d.findViewById(R.id.close).performClick();
		assertFalse(d.isShowing());
	}

	// C8: a lost connection is retried until it comes back; what came meanwhile then arrives.
	@Test
	public void c8_lostConnectionReconnects() {
		users("c8");
		String conv = conversation(false);
		MatchableChatActivity a = open(conv, 0);
		// Going offline drops the live connection; the looper run lets the screen notice.
		ChatService.setOnline(false);
		ShadowLooper.idleMainLooper();
		assertFalse(a.connection.isConnected());
		ChatService.sendText(conv, peer[0], "断线时发的");
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		assertFalse(a.connection.isConnected());
		// Three seconds of failed retries end in the network toast.
		assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());

		ChatService.setOnline(true);
		waitFor("reconnected", 20000, 0, () -> a.connection.isConnected());
		// Once reconnected, the message sent meanwhile must be delivered.
		waitFor("missed message", 20000, 0, () -> shown(a).contains("断线时发的"));
	}

	// C8: a chat opened while the service cannot be reached connects when the network comes back.
	@Test
	public void c8_networkReturnReconnects() {
		users("c8b");
		String conv = conversation(false);
		ChatService.sendText(conv, peer[0], "等你上线");
		// Offline before opening, so open() can't be used: it would wait for a connection that
		// never comes.
		ChatService.setOnline(false);
		Intent i = new Intent(App.getInstance(), MatchableChatActivity.class).putExtra("intent_conversation_id", conv);
		ActivityController<MatchableChatActivity> c = Robolectric.buildActivity(MatchableChatActivity.class, i).setup();
		controllers.add(c);
		ShadowLooper.idleMainLooper();
		assertFalse(c.get().connection.isConnected());

		ChatService.setOnline(true);
		// The connectivity broadcast is what tells the screen the network is back.
		App.getInstance().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		waitFor("connected", 20000, 0, () -> c.get().connection.isConnected());
		waitFor("messages", 20000, 0, () -> shown(c.get()).contains("等你上线"));
	}

	// C8: a stopped chat stops retrying while the service cannot be reached, and connects on resume.
	@Test
	public void c8_stoppedChatRetriesOnResume() {
		users("c8c");
		String conv = conversation(false);
		ChatService.setOnline(false);
		Intent i = new Intent(App.getInstance(), MatchableChatActivity.class).putExtra("intent_conversation_id", conv);
		ActivityController<MatchableChatActivity> c = Robolectric.buildActivity(MatchableChatActivity.class, i).setup();
		controllers.add(c);
		ShadowLooper.idleMainLooper();
		c.pause().stop();
		// Lets retries scheduled before the stop run out; resetting toasts afterwards counts only
		// later ones.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		ShadowToast.reset();
		ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
		// No toast in five seconds means no retry ran while the screen was stopped.
		assertEquals(0, ShadowToast.shownToastCount());

		ChatService.setOnline(true);
		c.restart().resume();
		waitFor("connected", 20000, 0, () -> c.get().connection.isConnected());
	}

	// A temporary conversation leaves the stored list when its screen closes.
	@Test
	public void matchConversationForgottenOnClose() {
		users("temp");
		String conv = conversation(true);
		// Setting an unread count puts the conversation into the stored list.
		ConversationStore.setUnreadCount(App.getInstance(), conv, 1);
		MatchableChatActivity a = open(conv, 0);
		// Destroying the screen of a temp conversation removes it from the stored list.
		controllers.get(0).pause().stop().destroy();
		assertFalse(ConversationStore.getConversationIds(App.getInstance()).contains(conv));
		assertTrue(a.isDestroyed());
	}
}
