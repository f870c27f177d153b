package com.lannofen.life.home;

import android.support.v7.widget.RecyclerView;

class HomeScrollListener extends RecyclerView.OnScrollListener {
	final HomeFragment home;

	HomeScrollListener(HomeFragment home) {
		this.home = home;
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		super.onScrollStateChanged(recyclerView, newState);
		// Loads more only when scrolling stops (state 0) with the last position visible; that
		// position is the footer counted by adapter.getItemCount(). lastVisiblePosition is updated on every
		// scroll by the other callback.
		if (newState == RecyclerView.SCROLL_STATE_IDLE
				&& home.lastVisiblePosition + 1 == home.adapter.getItemCount())
		{
			home.loadArticles();
		}
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		home.lastVisiblePosition = home.layoutManager.findLastVisibleItemPosition();
	}
}
