/*
 * Loads the next feed page when scrolling stops at the last item, and pauses image loading while
 * the user drags. onScrolled keeps SelfActivity.lastVisiblePosition current, and the idle check
 * then reads it.
 */
package com.lannofen.life.self;

import android.support.v7.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 滚动监听
 * 
 */
class FeedScrollListener extends RecyclerView.OnScrollListener {

    final SelfActivity activity;

    FeedScrollListener(SelfActivity a) {
        activity = a;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // 停止滚动且到达底部时加载更多
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // With 20 items, a last visible position of 19 gives 19 + 1 == 20, so loadFeed runs.
            if (activity.lastVisiblePosition + 1 == activity.feedAdapter.getItemCount()) {
                activity.loadFeed();
            }
        }

        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                ImageLoader.getInstance().resume();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                ImageLoader.getInstance().pause();
                break;
            // Settling leaves the image loader in whatever state dragging put it in.
            default:
                break;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        activity.lastVisiblePosition = activity.layoutManager.findLastVisibleItemPosition();
    }
}
