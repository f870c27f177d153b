/*
 * Header showing a hot text line and a row of round avatars. Each setAvatarList call rebuilds the
 * row, adding one RoundImageView per URL with a square size from avatar_height and 10 px side
 * margins. It then starts loading each image through ImageLoaders.displayImage.
 */
package com.lannofen.life.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannofen.life.R;

import java.util.List;

public class SelfHeaderView extends RelativeLayout {

	private TextView hotTextView;
	private LinearLayout avatarList;

	public SelfHeaderView(Context context) {
		super(context);

		initView(context);
	}

	protected void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_self_header, this);

		this.hotTextView = (TextView) findViewById(R.id.self_hot);
		this.avatarList = (LinearLayout) findViewById(R.id.avatar_list);
	}

	public void setAvatarList(List<String> avatarUrls) {
		// Clearing first stops repeated calls from stacking avatars; a null list throws at the
		// loop below.
		this.avatarList.removeAllViews();
		
		for (String avatarUrl: avatarUrls) {
			RoundImageView avatarView = new RoundImageView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					getResources().getDimensionPixelSize(R.dimen.avatar_height),
					getResources().getDimensionPixelSize(R.dimen.avatar_height));
			// These margins are raw pixels, not density-scaled.
			params.setMargins(10, 0, 10, 0);
			this.avatarList.addView(avatarView, params);
			
			
			// An empty URL still leaves a blank avatar view, because displayImage only skips the
			// load.
			ImageLoaders.displayImage(avatarUrl, avatarView);
		}
	}

	public void setHot(String hotString) {
		this.hotTextView.setText(hotString);
	}
}
