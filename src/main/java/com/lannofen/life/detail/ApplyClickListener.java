/*
 * Click handler for the panel's apply button: it opens the in-app web view on an enrollment page
 * whose query carries the current area id.
 */
package com.lannofen.life.detail;

import android.content.Intent;
import android.view.View;

import com.lannofen.life.App;
import com.lannofen.life.web.WebkitActivity;

class ApplyClickListener implements View.OnClickListener {
	final AuthorStarPanel panel;
	
	ApplyClickListener(AuthorStarPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(panel.context, WebkitActivity.class);
		// The area id goes after a literal "a". The millisecond timestamp makes every opened URL
		// different.
		intent.putExtra("url", "http://api.town-news.example/html/town/starEnroll.html?sourceuin=a" + App.getInstance().areaId + "&_=" + System.currentTimeMillis());
		panel.context.startActivity(intent);
	}
	
}
