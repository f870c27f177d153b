/*
 * Restarts location lookup when the relocate text is tapped.
 */
package com.lannofen.life.lbs;

import android.view.View;

class RelocateClickListener implements View.OnClickListener {
	final LbsActivity activity;

	RelocateClickListener(LbsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.locate();
	}
}
