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
    public void onScrollStateChanged(RecyclerView l, int newState) {
        super.onScrollStateChanged(l, newState);

        // 停止滚动且到达底部时加载更多
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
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
            default:
                break;
        }
    }

    @Override
    public void onScrolled(RecyclerView l, int first, int total) {
        super.onScrolled(l, first, total);
        activity.lastVisiblePosition = activity.layoutManager.findLastVisibleItemPosition();
    }
}
