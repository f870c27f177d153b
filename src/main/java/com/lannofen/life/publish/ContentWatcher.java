/*
 * Watches the post body: after each edit it asks PublishActivity whether publishing is possible
 * and passes that answer to updateNextButton.
 */
package com.lannofen.life.publish;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 正文输入监听器
 * 
 */
class ContentWatcher implements TextWatcher {

	final PublishActivity activity;

	ContentWatcher(PublishActivity a) {
		activity = a;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.updateNextButton(activity.canPublish());
	}

}
