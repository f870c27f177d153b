/*
 * Routes navigation for a YZBrowser's WebView. The special close URL finishes the hosting
 * activity, other links load in the same view, and certificate errors cancel the load.
 */
package com.lannofen.life.web;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class BrowserWebViewClient extends WebViewClient {
	final YZBrowser browser;  
	
	BrowserWebViewClient (YZBrowser browser) {
		this.browser = browser;
	}
	
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// refuse pages whose certificate does not check out
		handler.cancel();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if ("yz://close".equalsIgnoreCase(url)) {
            browser.activity.finish();
        } else {
            view.loadUrl(url);
        }
        
        // Returning true tells WebView the URL was handled here, so navigation happens only
        // through the explicit calls above.
        return true;
    }
}
