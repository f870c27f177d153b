/*
 * Holder for the list header. The item view itself is the HomeHeaderView that HomeAdapter creates
 * in code, and it is stored in home.header. Headline taps go to HeaderClickListener and input taps
 * go to BarrageClickListener.
 */
package com.lannofen.life.home;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.lannofen.life.R;
import com.lannofen.life.common.ui.HomeHeaderView;

class HeaderViewHolder extends RecyclerView.ViewHolder {
	final HomeFragment home;

	public HeaderViewHolder(HomeFragment home, View itemView) {
		super(itemView);
		this.home = home;
		Log.i("homeheader", "homeheader new holder");
		itemView.findViewById(R.id.headline).setOnClickListener(
				new HeaderClickListener(this, home));
		this.home.header = (HomeHeaderView) itemView;
		this.home.header.setInputViewClickListener(
				new BarrageClickListener(this, this.home));
	}
}
