package com.lannofen.life;

import android.view.View;

import com.lannofen.life.me.model.Profile;

/**
 * A tap on the meet popup outside its card closes it.
 */
class MeetPopupDismissListener implements View.OnClickListener {
	final MainActivity activity;
	final Profile profile;

	MeetPopupDismissListener(MainActivity activity, Profile profile) {
		this.activity = activity;
		this.profile = profile;
	}

	@Override
	public void onClick(View v) {
		activity.meetPopup.dismiss();
	}
}
