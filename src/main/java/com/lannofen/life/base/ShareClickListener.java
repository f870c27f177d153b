/*
 * Handles taps in the share sheet. Each target first checks that WeChat is installed, then that it
 * is new enough, and shows a tip toast if either check fails. Otherwise it calls the activity's
 * hook. The friends target checks supportsTimelineApi and the timeline target checks
 * supportsTimelineImageApi.
 */
package com.lannofen.life.base;

import android.view.View;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.lannofen.life.R;
import com.lannofen.life.util.WeChatShare;

class ShareClickListener implements OnClickListener {

	final BaseActivity activity;

	ShareClickListener(BaseActivity baseActivity) {
		activity = baseActivity;
	}

	@Override
	public void onClick(DialogPlus dialog, View v) {
		int id = v.getId();
		if (id == R.id.share_to_friends) {
			if (!WeChatShare.isInstalled(this.activity)) {
				this.activity.showInstallWeChatTip();
			} else if (!WeChatShare.supportsTimelineApi(this.activity)) {
				this.activity.showUpdateWeChatTip();
			} else {
				this.activity.onFriendShareReady(); // 子类需要通过此回调实现逻辑
			}
		} else if (id == R.id.share_to_timeline) {
			if (!WeChatShare.isInstalled(this.activity)) {
				this.activity.showInstallWeChatTip();
			} else if (!WeChatShare.supportsTimelineImageApi(this.activity)) {
				this.activity.showUpdateWeChatTip();
			} else {
				this.activity.onTimelineShareReady(); // 子类需要通过此回调实现逻辑
			}

		}
		// The sheet closes after every tap, including views with other ids.
		dialog.dismiss();

	}

}
