/*
 * Receives WeChat callbacks and hosts the login screen. onCreate wires the views and passes the
 * intent to WeChatShare, with this activity as the handler. An auth reply with a code starts
 * LoginTask, which chains ProfileTask. A successful share reply starts ShareTask, and other
 * replies close the screen. Tasks finish the activity when they are done, and onDestroy cancels
 * the unfinished ones.
 */
package com.lannofen.life.wxapi;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.lannofen.life.App;
import com.lannofen.life.R;
import com.lannofen.life.util.StringUtils;
import com.lannofen.life.util.WeChatShare;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private View contentLayout;
	TextView wxTextView;

	
	private ShareTask shareTask;
	
	private AsyncTask<String, Integer, LoginResult> loginTask;
	/**
	 * Package-visible because LoginTask assigns it when chaining the profile fetch, which lets
	 * onDestroy cancel it.
	 */
	ProfileTask profileTask;

	@Override
	public void onReq(BaseReq req) {
		contentLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("MsgFragment", "respType=" + resp.getType());
		if (resp == null)
			finish();
		else if (resp instanceof SendAuth.Resp) {
			contentLayout.setVisibility(View.VISIBLE);
			SendAuth.Resp authResp = (SendAuth.Resp) resp;
			authResp.getType();
			// Only a non-empty code starts a login; otherwise the screen stays open with its
			// content shown.
			if (StringUtils.isNotEmpty(authResp.code))
				loginTask = new LoginTask(WXEntryActivity.this).execute(authResp.code);
			else
				Log.i("wx", "onResp code null");
		} else if (resp instanceof SendMessageToWX.Resp) {
			SendMessageToWX.Resp shareResp = (SendMessageToWX.Resp) resp;
			if (shareResp.errCode == BaseResp.ErrCode.ERR_OK) {
				// Any unfinished earlier share task is cancelled first, and its onCancelled also
				// calls finish on this activity.
				if (shareTask != null
						&& shareTask.getStatus() != AsyncTask.Status.FINISHED) {
					shareTask.cancel(true);
				}
				shareTask = new ShareTask(WXEntryActivity.this);
				shareTask.execute();
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Applies a slide-out exit on every close, including the closes triggered by the listeners
		// and tasks.
		overridePendingTransition(0, R.anim.silde_bottom_out);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wx);
		contentLayout = findViewById(R.id.content_layout);
		String source = getIntent().getStringExtra("wx_source");
		// Only a login launch shows the content at once; otherwise onReq or an auth reply reveals
		// it.
		if ("wx_login".equals(source))
			contentLayout.setVisibility(View.VISIBLE);
		findViewById(R.id.wxBtn).setOnClickListener(
				new LoginClickListener(this));
		findViewById(R.id.backIv).setOnClickListener(
				new BackClickListener(this));
		TextView welcomeTextView = (TextView) findViewById(R.id.welcomTv);
		welcomeTextView.setText(Html.fromHtml("欢迎您加入，第<font color='#ff0000'>90293</font>位"
				+ App.getInstance().areaName + "人"));
		this.wxTextView = ((TextView) findViewById(R.id.wxTxt));
		WeChatShare.handleIntent(this, this, getIntent());

	}

	@Override
	protected void onDestroy() {
		// Cancelling the unfinished tasks means their onPostExecute will not run against this
		// destroyed activity.
		if (this.loginTask != null
				&& this.loginTask.getStatus() != AsyncTask.Status.FINISHED) {
			this.loginTask.cancel(true);
		}
		this.loginTask = null;
		if (this.profileTask != null
				&& this.profileTask.getStatus() != AsyncTask.Status.FINISHED) {
			this.profileTask.cancel(true);
		}
		this.profileTask = null;
		
		if (this.shareTask != null
				&& this.shareTask.getStatus() != AsyncTask.Status.FINISHED) {
			this.shareTask.cancel(true);
		}
		super.onDestroy();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Resets the button label each time the screen resumes, replacing the loading text set by
		// LoginClickListener.
		if (this.wxTextView != null)
			this.wxTextView.setText("微信登录");
	}
}
