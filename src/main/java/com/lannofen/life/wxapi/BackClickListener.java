/*
 * Click handler that closes the owning WeChat entry activity, running its finish with the
 * slide-out transition.
 */
package com.lannofen.life.wxapi;

import android.view.View;

class BackClickListener implements View.OnClickListener {

	  BackClickListener(WXEntryActivity wxEntryActivity)
	  {
	    this.activity = wxEntryActivity;
	  }

	  @Override
	  public void onClick(View view)
	  {
	    this.activity.finish();
	  }

	  final WXEntryActivity activity;
}
