/*
 * Opens PublishActivity for a result with a fade transition, using the activity's
 * publishRequestCode; the result comes back to SelfActivity.onActivityResult, which reloads the
 * feed on RESULT_OK.
 */
package com.lannofen.life.self;

import android.content.Intent;
import android.view.View;

import com.lannofen.life.publish.PublishActivity;

/**
 * 添加按钮单击事件
 * 
 * 
 */
class AddClickListener implements View.OnClickListener {

	final SelfActivity activity;

	AddClickListener(SelfActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		Intent publishIntent = new Intent(activity, PublishActivity.class);
		publishIntent.putExtra("intent_type", 123);
		activity.startActivityForResult(publishIntent, activity.publishRequestCode);
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

}
