/*
 * Caches one list row's header, name and check-mark views, plus the owning adapter, in the row's
 * tag.
 */
package com.lannofen.life.lbs;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	final LbsListAdapter adapter;
	TextView alphaView;
	TextView nameView;
	ImageView selectedIcon;

	ViewHolder(LbsListAdapter adapter) {
		this.adapter = adapter;
	}
}
