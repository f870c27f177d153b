/*
 * Holds the feed's footer row and publishes its loading layout to SelfActivity.loadingLayout, so
 * each new footer holder replaces the previous reference.
 */
package com.lannofen.life.self;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.lannofen.life.R;

/**
 * 底部Holder
 * 
 */
class LoadingViewHolder extends RecyclerView.ViewHolder {

	final SelfActivity activity;

	public LoadingViewHolder(SelfActivity a, View itemView) {
		super(itemView);
		activity = a;
		activity.loadingLayout = (LinearLayout) itemView.findViewById(R.id.loading);
	}

}
