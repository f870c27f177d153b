package com.lannofen.life.publish;

import android.view.View;

import com.c.a.t;
import com.lannofen.life.R;

/**
 * 弹出框操作项监听器
 * 
 */
class PreviewActionListener implements t {

	final PublishActivity activity;

	PreviewActionListener(PublishActivity a) {
		activity = a;
	}

	@Override
	public void a(com.c.a.a dialog, View view) {
		int viewId = view.getId();
		if (viewId == R.id.confirm) { // 确定
			dialog.c();
			activity.publish();
		} else if (viewId == R.id.cancel) { // 取消
			dialog.c();
		}
	}

}
