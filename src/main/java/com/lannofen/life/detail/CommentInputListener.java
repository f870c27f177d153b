/*
 * Submits the comment box through the detail activity's sendComment when the keyboard's send
 * action or a hardware Enter press arrives.
 */
package com.lannofen.life.detail;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * 
 * 评论输入框的监听器
 * 
 */
class CommentInputListener implements View.OnFocusChangeListener,
		TextView.OnEditorActionListener {
	final NewsDetailActivity activity;

	CommentInputListener(NewsDetailActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Enter counts only on key-down, so the matching key-up does not send again; returning
		// true marks the event as consumed.
		if (actionId == EditorInfo.IME_ACTION_SEND
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN)) {
			activity.sendComment();
			handled = true;
		}
		return handled;
	}

}
