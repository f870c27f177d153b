package com.lannofen.life.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.lannofen.life.R;
import com.lannofen.life.testing.Backend;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/** W3: the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class WebkitActivityTest {

	/**
	 * Every test starts signed in as uin 1001 with token tok1001, the values the cookie assertions
	 * look for.
	 */
	@Before
	public void setUp() {
		Backend.signIn(new String[] { "1001", "tok1001" }, null);
	}

	/**
	 * Builds the activity through create, start and resume with the url extra, so the first page
	 * load has already been issued when this returns.
	 */
	static WebkitActivity open(String url) {
		return Robolectric.buildActivity(WebkitActivity.class, new Intent().putExtra("url", url)).setup().get();
	}

	static ShadowWebView web(WebkitActivity a) {
		return shadowOf((WebView) a.findViewById(R.id.webview));
	}

	@Test
	public void loadsWithCookiesFollowsTitleWalksBackAndCloses() {
		String url = "http://www.cityapp.example/event.html";
		WebkitActivity a = open(url);
		ShadowWebView web = web(a);
		assertEquals(url, web.getLastLoadedUrl());
		String cookies = CookieManager.getInstance().getCookie(url);
		assertTrue(cookies, cookies.contains("token=tok1001") && cookies.contains("uin=1001"));

		WebView view = (WebView) a.findViewById(R.id.webview);
		web.getWebChromeClient().onReceivedTitle(view, "社区活动");
		assertEquals("社区活动", ((TextView) a.findViewById(R.id.top_bar_title)).getText().toString());

		web.pushEntryToHistory(url); // the engine records each page it shows
		// True means the activity handles the link itself; the next assertion shows it loads the
		// link into the same WebView.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "http://www.cityapp.example/next.html"));
		assertEquals("http://www.cityapp.example/next.html", web.getLastLoadedUrl());
		web.pushEntryToHistory("http://www.cityapp.example/next.html");
		// With two entries in the shadow history, back returns to the previous page instead of
		// finishing, and getOriginalUrl then reports the first URL.
		a.onBackPressed();
		assertFalse(a.isFinishing());
		assertEquals(url, view.getOriginalUrl());

		web.getWebViewClient().shouldOverrideUrlLoading(view, "yz://close");
		assertTrue(a.isFinishing());
	}

	@Test
	public void cookiesOnlyForCityappHosts() {
		// notcityapp.example contains cityapp only as part of a longer label, and it must still
		// get no cookies.
		open("http://api.example/page.html");
		open("http://notcityapp.example/page.html");
		assertNull(CookieManager.getInstance().getCookie("http://api.example/page.html"));
		assertNull(CookieManager.getInstance().getCookie("http://notcityapp.example/page.html"));
	}

	@Test
	public void fileChooserReturnsThePickedFileOrNothing() throws Exception {
		WebkitActivity a = open("http://www.cityapp.example/form.html");
		WebView view = (WebView) a.findViewById(R.id.webview);
		// A one-slot array lets the lambda store what it receives, because a lambda can only
		// capture effectively final locals.
		final Uri[][] got = new Uri[1][];
		ValueCallback<Uri[]> callback = value -> got[0] = value;
		File picked = File.createTempFile("pick", ".jpg");

		web(a).getWebChromeClient().onShowFileChooser(view, callback, null);
		ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		// The result is delivered to the activity, and the assertion below shows that it passes
		// the file's Uri on to the pending callback.
		shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals("file:///" + picked.getPath(), got[0][0].toString());

		// Seeding got[0] with an empty array means the null check below proves the callback ran
		// with null on cancel, not that it never ran.
		got[0] = new Uri[0];
		web(a).getWebChromeClient().onShowFileChooser(view, callback, null);
		chooser = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		assertNull(got[0]);
	}
}
