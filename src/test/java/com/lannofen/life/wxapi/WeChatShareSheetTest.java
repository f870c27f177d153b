/*
 * Robolectric tests of sharing from SelfActivity's top bar. The share button opens a dialog;
 * tapping friends or timeline builds a SendMessageToWX request that WXAppStandIn records, and
 * WeChat's reply starts WXEntryActivity, after which the server's shared_today flag is checked.
 * Each test signs in a fresh user in Hangzhou, where the nanoTime suffix keeps the WeChat id
 * unique across tests. The tests cover a successful share to friends, the toasts for a missing or
 * too old WeChat, and a cancelled reply that closes without a report.
 */
package com.lannofen.life.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.lannofen.life.App;
import com.lannofen.life.R;
import com.lannofen.life.self.SelfActivity;
import com.lannofen.life.testing.Backend;
import com.lannofen.life.testing.Device;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAppStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** W2: the share sheet, WeChat (stand-in) and the share report. */
@RunWith(RobolectricTestRunner.class)
public class WeChatShareSheetTest {
	static final String AREA = Backend.AREA_HANGZHOU;
	String[] me;

	@Before
	public void setUp() {
		Backend.start();
		WXAppStandIn.reset();
		me = Backend.signIn("wx-share-" + System.nanoTime());
		// The area is set both on the server user and in the app, because the test expects the
		// shared link to carry a= with this area.
		Backend.setArea(me, AREA);
		App.getInstance().areaId = AREA;
		App.getInstance().areaName = "杭州市";
	}

	@After
	public void tearDown() {
		WXAppStandIn.reset();
	}

	/** Opens the share sheet from the selfie list's top bar and taps one target. */
	static void tapInSheet(SelfActivity a, int target) {
		a.findViewById(R.id.share).performClick();
		// getLatestDialog returns the dialog shown most recently, which the share click has just
		// opened.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(target).performClick();
		// Running posted work lets the dialog's dismissal finish before isShowing is checked.
		ShadowLooper.idleMainLooper();
		assertFalse(d.isShowing());
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void shareToFriendsReachesServer() {
		SelfActivity a = Robolectric.buildActivity(SelfActivity.class).setup().get();
		tapInSheet(a, R.id.share_to_friends);

		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAppStandIn.getLastReq();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.contains("a=" + AREA));
		// The reply is a WXEntryActivity start; building the activity with that intent feeds the
		// reply into it.
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, nextStarted()).setup().get();
		// Both conditions are needed: the activity finishing alone would not prove that the report
		// reached the server over background HTTP.
		Device.waitFor(() -> entry.isFinishing() && Backend.user(me[0]).optBoolean("shared_today"));
	}

	@Test
	public void missingOrOldWeChatGivesToasts() {
		SelfActivity a = Robolectric.buildActivity(SelfActivity.class).setup().get();
		// With WeChat absent, the tap only shows a toast and starts nothing.
		WXAppStandIn.setInstalled(false);
		tapInSheet(a, R.id.share_to_timeline);
		assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		// friends needs an API level above 0x21020001, timeline accepts that level itself
		WXAppStandIn.setInstalled(true);
		WXAppStandIn.setSupportApi(0x21020001);
		tapInSheet(a, R.id.share_to_friends);
		assertEquals("请更新微信", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
		tapInSheet(a, R.id.share_to_timeline);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAppStandIn.getLastReq()).scene);
		// Timeline goes through at this level, so WXAppStandIn has queued the reply start.
		assertEquals(WXEntryActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void unsentShareClosesWithoutReport() {
		// Builds a cancelled reply as WeChat sends one: the Resp fields are written into a Bundle,
		// which becomes the intent's extras.
		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		Bundle b = new Bundle();
		resp.toBundle(b);
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(b)).setup().get();
		// A cancelled reply finishes during setup, without any network wait.
		assertTrue(entry.isFinishing());
		// Running posted tasks gives any report a chance to run before the test checks that the
		// flag stayed false.
		ShadowLooper.idleMainLooper();
		assertFalse(Backend.user(me[0]).optBoolean("shared_today"));
	}
}
