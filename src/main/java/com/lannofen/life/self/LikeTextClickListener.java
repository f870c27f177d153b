/*
 * Handles taps on a feed row's like count text: each tap reads the holder's current position and
 * has the activity toggle that item's like.
 */
package com.lannofen.life.self;

import android.view.View;

class LikeTextClickListener implements View.OnClickListener {
    final NewsHolder holder;
    final SelfActivity activity;

    LikeTextClickListener(NewsHolder holder, SelfActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int position = holder.getPosition();
        holder.activity.toggleLike(position);
    }
}
