/*
 * Click handler that shows a loading label, sends a WeChat authorization request through
 * WeChatShare, then closes the activity.
 */
package com.lannofen.life.wxapi;

import android.view.View;

import com.lannofen.life.util.WeChatShare;

class LoginClickListener implements View.OnClickListener {
    LoginClickListener(WXEntryActivity wxEntryActivity) {
        this.activity = wxEntryActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.wxTextView.setText("加载中...");
        WeChatShare.sendAuthRequest(this.activity,"");
        this.activity.finish();
    }

    final WXEntryActivity activity;
}
