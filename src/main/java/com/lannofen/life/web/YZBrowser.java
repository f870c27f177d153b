/*
 * Wraps a WebView for the app's web screens. The constructor turns on JavaScript, DOM storage and
 * caching, tags the user agent, and installs the chrome and navigation clients. loadPage first
 * sets the account's cookies for app-domain URLs. Page file pickers open an image chooser on the
 * host activity with code 1001 or 2001, and the host must forward onActivityResult so the stored
 * callback receives the pick.
 */
package com.lannofen.life.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lannofen.life.App;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.util.FileUtil;
import com.lannofen.life.util.StringUtils;

/**
 * Wraps a WebView: sets it up, passes the login cookies and handles file choosing.
 */
@SuppressWarnings("deprecation")
public class YZBrowser {
    /**
     * May be null; the constructor then skips setup, and goBack and destroy check for it.
     */
    protected WebView webView = null;
    
    protected Activity activity;
    
    /**
     * Pending page file-picker callback, set when a chooser opens and cleared once its result is
     * delivered; a result that arrives with no pending callback is ignored.
     */
    ValueCallback<Uri> fileCallback = null;
    ValueCallback<Uri[]> fileCallbackArray = null;

    public YZBrowser(Activity activity, WebView webView) {
    	this.activity = activity;
    	this.webView = webView;
    	
        if (webView != null) {
	        WebSettings settings = webView.getSettings();
	        settings.setDefaultTextEncodingName("utf-8");//设置默认为utf-8
	        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//页面内容自适应
	        // Enable javascript
	        settings.setJavaScriptEnabled(true);
	        // Enable file access
	        settings.setAllowFileAccess(true);
	        // Enable database
	        settings.setDatabaseEnabled(true);
	        // Enable DOM storage
	        settings.setDomStorageEnabled(true);
	        settings.setSaveFormData(false);
	        settings.setAppCacheEnabled(true);
	        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
	        settings.setLoadWithOverviewMode(false);
	        settings.setUseWideViewPort(true);
	        // Appends a marker to the WebView's default agent rather than replacing it.
	        settings.setUserAgentString(settings.getUserAgentString() + "; cityapp");
	
	        webView.setWebChromeClient(new MyWebChromeClient(this));
	        webView.setWebViewClient(new BrowserWebViewClient(this));
        }
    }


    /**
     * Sets the token and uin cookies for app-domain URLs only, then flushes the cookie store
     * through the older sync API; other URLs get no account cookies.
     */
    private void syncCookies(String url) {
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(activity);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        Profile account = App.getInstance().getAccount();
        // Needs a logged-in account; the domain and path attributes let the cookies apply across
        // the app domain.
        String token_cookie = "token=" + account.getToken() + ";domain=cityapp.example;path=/";
        String uin_cookie = "uin=" + account.getUin() + ";domain=cityapp.example;path=/";

        if (isAppDomain(url)) {
            cookieManager.setCookie(url, token_cookie);
            cookieManager.setCookie(url, uin_cookie);
        }
        
        cookieSyncManager.sync();
    }

    /**
     * Lower-cases the host with Locale.US so the device locale cannot change letters. The host
     * matches if it is the domain itself or ends with a dot plus the domain; a null URL or a URL
     * with no host returns false.
     */
    private static boolean isAppDomain(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(java.util.Locale.US);
        return host.equals("cityapp.example") || host.endsWith(".cityapp.example");
    }

    /**
     * Turns a content Uri into a file Uri when FileUtil maps it to a local path; otherwise the
     * Uri, including null, is returned unchanged.
     */
    protected Uri resolveUri(Uri uri) {
        if (uri != null) {
            String path = FileUtil.getFilePath(activity, uri);
            if (StringUtils.isLocalPath(path)) {
                uri = Uri.parse("file:///" + path);
            }
        }
        return uri;
    }
    
    /**
     * 1001 and 2001 match the request codes the chrome client uses to start the chooser.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1001) {
            if (fileCallback != null) {
                // A cancelled pick or missing data still delivers null, which completes the
                // WebView's pending request.
                Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : resolveUri(data.getData());
                fileCallback.onReceiveValue(result);
                fileCallback = null;
            }
        } else if (requestCode == 2001) {
            if (fileCallbackArray != null) {
                // Only missing data yields null here; a single picked Uri is wrapped in a
                // one-element array.
                Uri result = (data == null) ? null : resolveUri(data.getData());
                Uri[] results = null;

                if (result != null) {
                    results = new Uri[] {
                      result
                    };
                }

                fileCallbackArray.onReceiveValue(results);
                fileCallbackArray = null;
            }
        }		
	}

	class MyWebChromeClient extends WebChromeClient {
    	final YZBrowser browser;

        MyWebChromeClient (YZBrowser browser) {
        	this.browser = browser;
        }

        @Override 
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {  
            Log.i("webview", "msg:"+consoleMessage.message() + ",msgId:" + consoleMessage.lineNumber() );  
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
        	super.onReceivedTitle(view, title);
        	
        	if (browser.titleListener != null) {
        		browser.titleListener.onTitleChanged(title);
        	}
        }

        // For Android 5.0+
        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true tells WebView the chooser is handled and the callback will be
            // answered later.
            browser.fileCallbackArray = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            Intent intentChooser = Intent.createChooser(intent, "选择图片");
            browser.activity.startActivityForResult(intentChooser, 2001);
            return true;
        }

        /**
         * Entry points that take the older single-Uri callback; each overload delegates to the
         * three-argument form.
         */
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            openFileChooser(valueCallback, "", "");
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            openFileChooser(valueCallback, acceptType, "");
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            // Accept type and capture are not used; the chooser always asks for images.
            browser.fileCallback = valueCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            Intent intentChooser = Intent.createChooser(intent, "选择图片");
            browser.activity.startActivityForResult(intentChooser, 1001);
        }
    }
    
	TitleListener titleListener = null;
	
    public void setTitleListener(TitleListener listener) {
    	this.titleListener = listener;
    }
    
    public void loadUrl(String url) {
    	this.webView.loadUrl(url);
    }
    
    public void loadData(String url, String data, String mimeType, String encoding, String history) {
    	this.webView.loadDataWithBaseURL(url, data, mimeType, encoding, history);
    }
    
    /**
     * Cookies are set before the load starts so the first request already carries them.
     */
    public void loadPage(String url, boolean mergeHistory) {
    	syncCookies(url);
    	loadUrl(url);
    }
    
    /**
     * Returns true only when it stepped back in the page history, which tells the caller the back
     * press was used.
     */
    public boolean goBack() {
    	if (this.webView != null && this.webView.canGoBack()) {
    		this.webView.goBack();
    		return true;
    	}
    	
    	return false;
    }
    
    public void destroy() {
    	if (this.webView != null) {
    		this.webView.destroy();
    	}
    }
}
