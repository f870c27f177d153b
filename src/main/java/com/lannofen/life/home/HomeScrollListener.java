package com.lannofen.life.home;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.au;

class HomeScrollListener extends au {
	final HomeFragment home;

	HomeScrollListener(HomeFragment home) {
		this.home = home;
	}

	@Override
	public void a(RecyclerView recyclerView, int newState) {
		super.a(recyclerView, newState);
		// Loads more only when scrolling stops (state 0) with the last position visible; that
		// position is the footer counted by adapter.a(). lastVisiblePosition is updated on every
		// scroll by the other callback.
		if (newState == 0
				&& home.lastVisiblePosition + 1 == home.adapter.a())// SCROLL_STATE_IDLE
		{
			home.loadArticles();
		}
	}

	@Override
	public void a(RecyclerView recyclerView, int dx, int dy) {
		super.a(recyclerView, dx, dy);
		home.lastVisiblePosition = home.layoutManager.h();
	}
}
