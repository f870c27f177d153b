package com.lannofen.life.self;

import android.view.View;

class ShareTextClickListener implements View.OnClickListener {
    final NewsHolder holder;
    final SelfActivity activity;

    ShareTextClickListener(NewsHolder holder, SelfActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The position is read on each click and passed straight to onShareClicked.
        int position = holder.getPosition();
        holder.activity.onShareClicked(position);
    }
}
