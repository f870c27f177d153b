/*
 * Shared base for the app's activities. Managed dialog id 0 is a loading dialog built from
 * dialogConfig, which showCancelableMessage fills before showing it. ensureWeChatLogin opens the
 * WeChat login screen when the account has no uin or token. showShareDialog opens a bottom share
 * sheet whose ShareClickListener checks WeChat and then calls onFriendShareReady or
 * onTimelineShareReady, hooks that subclasses override. onResume and onPause report to
 * AVAnalytics.
 */
package com.lannofen.life.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.lannofen.life.App;
import com.lannofen.life.R;
import com.lannofen.life.common.ui.ImageLoaders;
import com.lannofen.life.common.ui.LoadingDialog;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.util.StringUtils;
import com.lannofen.life.wxapi.WXEntryActivity;

public class BaseActivity extends Activity {
	/**
	 * Holds the settings that onCreateDialog reads when it builds dialog id 0.
	 */
	private DialogConfig dialogConfig = new DialogConfig();
	/**
	 * Built on the first showShareDialog call and reused for later shows.
	 */
	public DialogPlus shareDialog = null;

	/**
	 * The settings must be stored before showDialog(0), because onCreateDialog reads them. A
	 * managed dialog is built only on its first show, so the one built before is removed first.
	 */
	public void showCancelableMessage(DialogInterface.OnCancelListener onCancelListener,
			boolean cancelable, String message) {
		dialogConfig.cancelListener = onCancelListener;
		dialogConfig.cancelable = cancelable;
		dialogConfig.message = message;
		removeDialog(0);
		showDialog(0);
	}

	/**
	 * 加载图片，url为空时不加载
	 */
	public void loadImage(String url, ImageView targetImageView) {
		if (!TextUtils.isEmpty(url)) {
			ImageLoaders.displayImage(url, targetImageView);
		}
	}

	/**
	 * dismissDialog throws for an id that was never shown; the exception is only printed.
	 */
	public void dismissDialogSafely(int id) {
		try {
			this.dismissDialog(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 确认是否用户登录，没有则重定向到登录页
	 */
	public boolean ensureWeChatLogin() {
		// getAccount() is dereferenced, so it must not return null here.
		Profile profile = App.getInstance().getAccount();
		if (StringUtils.isEmpty(profile.getUin())
				|| StringUtils.isEmpty(profile.getToken())) {
			// Returns false after starting the login screen so the caller can stop its action. The
			// login activity slides in from the bottom and this one has no exit animation.
			Intent loginIntent = new Intent(this, WXEntryActivity.class);
			loginIntent.putExtra("wx_source", "wx_login");
			startActivity(loginIntent);
			overridePendingTransition(R.anim.slide_bottom_in, 0);
			return false;
		}
		return true;
	}

	/**
	 * 子类可重写以控制是否弹出分享框
	 * 
	 * @return true可弹出分享框，否则不弹出
	 */
	protected boolean shouldShowShare() {
		return true;
	}

	public void showShareDialog() {
		if (!shouldShowShare()) {
			return;
		}

		// Builds the sheet once with the share_to_wechat layout, anchored at the bottom.
		if (shareDialog == null) {
			shareDialog = DialogPlus.newDialog(this)
								.setContentHolder(new ViewHolder(R.layout.share_to_wechat))
								.setGravity(Gravity.BOTTOM)
								.setOnClickListener(new ShareClickListener(this))
								.create();
		}
		// Shows the sheet only while the window has a content view; a failure during show is
		// printed, not thrown.
		if (getWindow().findViewById(android.R.id.content) != null) {
			try {
				shareDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called by ShareClickListener once WeChat is installed and supports image sharing to the
	 * timeline.
	 */
	protected void onTimelineShareReady() {
	}

	/**
	 * 子类可重写以取消自己的通知
	 */
	protected void cancelNotification() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Only id 0 is built here; other ids go to the framework default.
		case 0:
			dialog = new LoadingDialog(this, 5);
			dialog.setCancelable(dialogConfig.cancelable);
			((LoadingDialog) dialog).setMessageText(dialogConfig.message);
			// The cancel listener is attached only when one was supplied.
			if (dialogConfig.cancelListener != null) {
				((LoadingDialog) dialog)
						.setOnCancelListener(dialogConfig.cancelListener);
			}
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("destory", "activity onDestroy");

	}

	@Override
	protected void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AVAnalytics.onResume(this);
	}

	/**
	 * Called by ShareClickListener for the friends target once WeChat is installed and supports
	 * the timeline API.
	 */
	protected void onFriendShareReady() {
	}

	protected void showInstallWeChatTip() {
		Toast.makeText(this, "请安装微信", 1500).show();
	}

	protected void showUpdateWeChatTip() {
		Toast.makeText(this, "请更新微信", 1500).show();
	}
}
