/*
 * Click handler that closes the given WebkitActivity; it is wired to the top bar's back button.
 */
package com.lannofen.life.web;

import android.view.View;

class BackButtonListener implements View.OnClickListener {
	final WebkitActivity activity;  
	
	BackButtonListener (WebkitActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
