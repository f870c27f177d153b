/*
 * Confirms the street pick. It requires a list selection or typed text, prefers the typed text,
 * and returns the name through the activity result with the "me" tab extra.
 */
package com.lannofen.life.lbs;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lannofen.life.MainActivity;
import com.lannofen.life.R;
import com.lannofen.life.util.StringUtils;

class StreetConfirmListener implements View.OnClickListener{
	final LbsActivity activity;
	StreetConfirmListener(LbsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		String customStreet = ((TextView)activity.findViewById(R.id.input)).getText().toString();


		// Only when both sources are empty is the user asked to choose or type.
		if (StringUtils.isEmpty(activity.selectedName)
				&& StringUtils.isEmpty(customStreet)) {
			Toast.makeText(activity, "请选择所在的街道/村/镇，如没有请填写",
					Toast.LENGTH_LONG).show();
			return;
		}

		String streetName = activity.selectedName;

		// Non-empty typed text overrides the list selection.
		if (!StringUtils.isEmpty(customStreet)) {
			streetName = customStreet;
		}

		// The extras are put on the intent that started this activity, and that same intent is
		// returned as the result.
		activity.getIntent().putExtra(LbsActivity.EXTRA_AREA_RESULT, streetName);
		activity.getIntent().putExtra(MainActivity.TAB_EXTRA,
				"me");
		activity.setResult(Activity.RESULT_OK, activity.getIntent());
		activity.finish();
	}
	
}
