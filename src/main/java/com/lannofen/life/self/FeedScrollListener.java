package com.lannofen.life.self;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.au;

import com.b.a.b.g_2;

/**
 * 滚动监听
 * 
 */
class FeedScrollListener extends au {

    final SelfActivity activity;

    FeedScrollListener(SelfActivity a) {
        activity = a;
    }

    @Override
    public void a(RecyclerView l, int newState) {
        super.a(l, newState);

        // 停止滚动且到达底部时加载更多
        if (newState == 0) {
            if (activity.lastVisiblePosition + 1 == activity.feedAdapter.getItemCount()) {
                activity.loadFeed();
            }
        }

        switch (newState) {
            case 0:
                g_2.a().c();
                break;
            case 1:
                g_2.a().b();
                break;
            default:
                break;
        }
    }

    @Override
    public void a(RecyclerView l, int first, int total) {
        super.a(l, first, total);
        activity.lastVisiblePosition = activity.layoutManager.h();
    }
}
