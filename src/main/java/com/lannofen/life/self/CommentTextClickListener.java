/*
 * Handles taps on a feed row's comment count text: each tap reads the holder's current position
 * and asks the activity to open the comment input there.
 */
package com.lannofen.life.self;

import android.view.View;

class CommentTextClickListener implements View.OnClickListener {
    final NewsHolder holder;
    final SelfActivity activity;

    CommentTextClickListener(NewsHolder holder, SelfActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int position = holder.getPosition();
        holder.activity.showInput(position);
    }
}
