package com.lannofen.life;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

/**
 * Watches the main screen's visible height: the first layout gives the full height; a smaller one
 * means the keyboard came (the home header expands to the visible height for the barrage input), a
 * full one again that it went.
 */
class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final MainActivity activity;
	boolean keyboardShown = false;

	KeyboardLayoutListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGlobalLayout() {
		Rect r = new Rect();
		activity.outer.getWindowVisibleDisplayFrame(r);
		int height = Math.min(r.bottom - r.top, activity.outer.getHeight());
		if (activity.firstLayout) {
			activity.layoutHeight = height;
			activity.firstLayout = false;
			return;
		}
		boolean shown = height < activity.layoutHeight;
		if (shown != keyboardShown && activity.homeFragment != null) {
			keyboardShown = shown;
			activity.homeFragment.applyHeaderState(shown, height);
		}
	}
}
