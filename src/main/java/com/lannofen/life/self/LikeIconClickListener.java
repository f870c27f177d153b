/*
 * Handles taps on a feed row's like icon: each tap reads the holder's current position and has the
 * activity toggle the like for that item.
 */
package com.lannofen.life.self;

import android.view.View;

class LikeIconClickListener implements View.OnClickListener {
    final NewsHolder holder;
    final SelfActivity activity;

    LikeIconClickListener(NewsHolder holder, SelfActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int position = holder.getPosition();
        holder.activity.toggleLike(position);
    }
}
