/*
 * Wraps the feed's SelfHeaderView as the RecyclerView header row. The view passed in must be a
 * SelfHeaderView, or the cast in the constructor fails.
 */
package com.lannofen.life.self;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lannofen.life.common.ui.SelfHeaderView;

class SelfHeaderHolder extends RecyclerView.ViewHolder {

    final SelfActivity activity;

    /**
     * Publishes the view as activity.headerView; LoadNewsTask needs it set.
     */
    public SelfHeaderHolder(SelfActivity activity, View view) {
        super(view);
        this.activity = activity;
        activity.headerView = (SelfHeaderView) view;
    }
}
