/*
 * On every layout pass, compares the window's visible height with the last height stored on
 * PublishActivity, then refreshes the publish button state.
 */
package com.lannofen.life.publish;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.lannofen.life.util.StringUtils;

/**
 * 发布页全局监听器
 * 
 * 
 */
class PublishLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final PublishActivity activity;

	final View view;

	PublishLayoutListener(PublishActivity pa, View v) {
		activity = pa;
		view = v;
	}

	@Override
	public void onGlobalLayout() {
		Rect r = new Rect();
		view.getWindowVisibleDisplayFrame(r);
		int h = r.height();
		// Only a growth in visible height, for example from 1000 to 1800 pixels, triggers a
		// summary fetch for a valid link; while no positive height is stored, nothing is fetched.
		if (activity.lastVisibleHeight > 0 && activity.lastVisibleHeight < h) { // 触发重新布局
			if (activity.linkInput != null) {
				String link = activity.linkInput.getText().toString();
				if (StringUtils.isValidUrl(link)) {
					activity.summaryView.setUrl(link);
				}
			}
		}
		activity.lastVisibleHeight = h;
		activity.updateNextButton(activity.canPublish());
	}

}
