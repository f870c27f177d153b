/*
 * Handles clicks in the quit dialog. Confirm dismisses the dialog and then calls
 * PublishActivity.quit, cancel only dismisses it, and a click on any other view does nothing.
 */
package com.lannofen.life.publish;

import android.view.View;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.lannofen.life.R;

/**
 * 弹出框操作项监听器
 * 
 */
class QuitConfirmListener implements OnClickListener {

	final PublishActivity activity;

	QuitConfirmListener(PublishActivity a) {
		activity = a;
	}

	@Override
	public void onClick(DialogPlus dialog, View view) {
		int viewId = view.getId();
		if (viewId == R.id.confirm) { // 确定
			dialog.dismiss();
			activity.quit();
		} else if (viewId == R.id.cancel) { // 取消
			dialog.dismiss();
		}
	}

}
