package com.lannofen.life;

import android.content.Intent;
import android.view.View;

import com.lannofen.life.me.MyProfileActivity;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.util.LinkRouter;

/**
 * "look" on the meet popup: after the login check, a user still to certify goes to the profile
 * editor for a result (as the Love tab's join does); else the met member's profile opens.
 */
class MeetLookClickListener implements View.OnClickListener {
	final MainActivity activity;
	final Profile profile;

	MeetLookClickListener(MainActivity activity, Profile profile) {
		this.activity = activity;
		this.profile = profile;
	}

	@Override
	public void onClick(View v) {
		if (activity.ensureWeChatLogin()) {
			activity.meetPopup.dismiss();
			if (App.getInstance().getAccount().needsCertification()) {
				activity.startActivityForResult(new Intent(activity, MyProfileActivity.class), 0);
			} else {
				LinkRouter.openProfile(activity, profile.getUin());
			}
		}
	}
}
