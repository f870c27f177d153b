/*
 * Screen that shows the page named by the intent's "url" extra in a YZBrowser below a top bar.
 * onCreate builds the browser and registers the activity as its title listener, so page titles
 * fill the bar. Back presses first step back through the web history and leave the screen only
 * when there is none. File-chooser results are forwarded to the browser, and the WebView is
 * destroyed together with the activity.
 */
package com.lannofen.life.web;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.lannofen.life.R;
import com.lannofen.life.base.BaseActivity;
import com.lannofen.life.common.ui.TopToolBar;

public class WebkitActivity extends BaseActivity implements TitleListener {
	protected YZBrowser browser;

	private TopToolBar topBar;

	private String url;

	private void loadPage(String url) {
		browser.loadPage(url, true);
	}

	@Override
	public void onTitleChanged(String title) {
		topBar.setTitle(title);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (browser != null) {
			// Forwarded before super so a pending web file callback receives the chosen file.
			browser.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		if (browser == null || !browser.goBack()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_webkit);

		topBar = (TopToolBar) findViewById(R.id.topbar);
		topBar.setTitle("");

		topBar.findViewById(R.id.back).setVisibility(View.VISIBLE);
		topBar.findViewById(R.id.back).setOnClickListener(new BackButtonListener(this));

		WebView webView = (WebView) findViewById(R.id.webview);
		browser = new YZBrowser(this, webView);
		browser.setTitleListener(this);
		
		// A missing extra gives null; no account cookies are then set before the load.
		url = getIntent().getStringExtra("url");
		loadPage(url);
		Log.d("HttpUtil", "load url " + url);
	}

	@Override
	protected void onDestroy() {
		if (browser != null) {
			browser.destroy();
		}

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		dismissDialogSafely(0);
	}

}
