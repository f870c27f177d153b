/*
 * Each layout pass compares the window's visible height with the activity's stored previous
 * height, scrolling by any shrink and calling ensureWeChatLogin.
 */
package com.lannofen.life.detail;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

/**
 * 
 * 当软键盘弹出、可见区域变小时，按减少的高度滚动页面
 * 
 */
class KeyboardScrollListener implements
		ViewTreeObserver.OnGlobalLayoutListener {
	final NewsDetailActivity activity;

	KeyboardScrollListener(NewsDetailActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onGlobalLayout() {
		if (activity.scrollView != null) {
			Rect frame = new Rect();
			activity.scrollView.getWindowVisibleDisplayFrame(frame);
			int height = frame.height();
			// With no positive stored height the pass just records one; 1800 then 1100 scrolls by
			// 700.
			if (activity.lastVisibleHeight > 0) {
				int diff = activity.lastVisibleHeight - height;
				if (diff > 0) {
					activity.scrollView.scrollBy(0, diff);
					activity.ensureWeChatLogin();
				}
			}
			activity.lastVisibleHeight = height;
		}
	}
}
