/*
 * Robolectric tests of WeChat login. WebkitActivity asks for login, WXEntryActivity shows a sheet,
 * and tapping WeChat sends an auth request that WXAppStandIn answers by starting WXEntryActivity
 * again; answer() runs that reply until the activity finishes. Each test starts the Backend,
 * clears WXAppStandIn and sets the app's area to Hangzhou. The tests check the uin, token and name
 * the app holds and saves to settings, that credentials went over https only, and that a login by
 * another user clears stored conversations while a repeat login by the same user keeps them.
 */
package com.lannofen.life.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lannofen.life.App;
import com.lannofen.life.R;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.testing.Backend;
import com.lannofen.life.testing.Device;
import com.lannofen.life.util.ConversationStore;
import com.lannofen.life.util.SettingsStore;
import com.lannofen.life.util.WeChatShare;
import com.lannofen.life.web.WebkitActivity;
import com.tencent.mm.sdk.openapi.WXAppStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** W1: WeChat login through the login sheet, WeChat (stand-in), the server's login and profile. */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {
	static final String AREA = Backend.AREA_HANGZHOU;

	@Before
	public void setUp() {
		Backend.start();
		WXAppStandIn.reset();
		// The area is set before login, and the areaOf check later shows that the server recorded
		// it for the new account.
		App.getInstance().areaId = AREA;
		App.getInstance().areaName = "杭州市";
	}

	@After
	public void tearDown() {
		WXAppStandIn.reset();
	}

	/** Starts the activity WeChat (or the app) asked for and lets its login run to the end. */
	static WXEntryActivity answer() {
		// Pops a start request from the shadow application; the check fails unless that request
		// targets WXEntryActivity.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
		WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
		// Login runs over real HTTP on background threads, so this waits, up to 15 s, for the
		// activity to finish itself.
		Device.waitFor(a::isFinishing);
		return a;
	}

	@Test
	public void freshInstallLogsInAndKeepsProfile() {
		Context app = RuntimeEnvironment.getApplication();
		WebkitActivity host = Robolectric.buildActivity(WebkitActivity.class,
				new Intent().putExtra("url", "about:blank")).setup().get();
		// False means nobody is signed in yet; the call also starts the login sheet, which the
		// next lines pick up.
		assertFalse(host.ensureWeChatLogin());

		Intent sheetIntent = shadowOf(host).getNextStartedActivity();
		assertEquals("wx_login", sheetIntent.getStringExtra("wx_source"));
		WXEntryActivity sheet = Robolectric.buildActivity(WXEntryActivity.class, sheetIntent).setup().get();
		// A visible content_layout shows that the activity opened as the login sheet, not as a
		// handler of a WeChat reply.
		assertEquals(View.VISIBLE, sheet.findViewById(R.id.content_layout).getVisibility());
		sheet.findViewById(R.id.wxBtn).performClick();
		// Tapping WeChat closes the sheet at once; the reply arrives later as a new
		// WXEntryActivity start.
		assertTrue(sheet.isFinishing());

		answer();
		Profile account = App.getInstance().getAccount();
		// Logging the device user in on the Backend yields the same uin the app received, which
		// gives the expected value without reading it from the app.
		String uin = Backend.login(WXAppStandIn.getDeviceUser(app))[0];
		assertEquals(uin, account.getUin());
		assertFalse(account.getToken().isEmpty());
		// A new account is named 用户 followed by its uin, for example 用户123 for uin 123.
		assertEquals("用户" + uin, account.getName());
		assertEquals(AREA, Backend.areaOf(uin));
		Profile saved = SettingsStore.loadSettings(app).getUser();
		assertEquals(uin, saved.getUin());
		assertEquals(account.getToken(), saved.getToken());
		assertEquals("用户" + uin, saved.getName());
		// Once the profile is held, the same call returns true without starting the sheet.
		assertTrue(host.ensureWeChatLogin());
		// signed-in calls went over https only
		assertEquals("[]", Backend.plainCredentials());
	}

	@Test
	public void anotherUserStartsAfreshTheSameUserKeepsConversations() {
		Context app = RuntimeEnvironment.getApplication();
		// Signs in a different WeChat user with a set name as the account already on the device,
		// and gives it an unread conversation.
		String[] other = Backend.signIn(Backend.login("wx-login-other"), "旧名字");
		ConversationStore.setUnreadCount(app, "conv-old", 2);

		// WXAppStandIn answers as its own device user, whose uin differs from other's.
		WeChatShare.sendAuthRequest(app, "");
		answer();
		String uin = App.getInstance().getAccount().getUin();
		assertFalse(other[0].equals(uin));
		assertEquals("用户" + uin, App.getInstance().getAccount().getName());
		// A login as a different uin wiped the previous user's conversations.
		assertTrue(ConversationStore.getConversationIds(app).isEmpty());

		// Unread state recorded now must survive a second login by the same uin.
		ConversationStore.setUnreadCount(app, "conv-mine", 1);
		WeChatShare.sendAuthRequest(app, "");
		answer();
		assertEquals(uin, App.getInstance().getAccount().getUin());
		assertEquals(1, ConversationStore.getUnreadCount(app, "conv-mine"));
	}
}
