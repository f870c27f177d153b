/*
 * Holder for the list's loading footer. On creation it stores the row's loading layout in
 * home.footer, which HomeAdapter later shows or collapses, and starts its frame animation once.
 */
package com.lannofen.life.home;

import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannofen.life.R;

class FooterViewHolder extends RecyclerView.ViewHolder {
	final HomeFragment home;

	public FooterViewHolder(HomeFragment home, View itemView) {
		super(itemView);
		this.home = home;
		home.footer = (LinearLayout) itemView.findViewById(R.id.loading);
		AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView) home.footer
				.findViewById(R.id.aniLoading)).getDrawable();
		animationDrawable.start();
	}
}
