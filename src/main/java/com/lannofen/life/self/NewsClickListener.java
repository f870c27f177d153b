/*
 * Opens the detail screen for a tapped feed row. The article id is looked up in activity.items at
 * the holder's current position, which matches the items index because items[0] is the header
 * placeholder. A fade transition is applied.
 */
package com.lannofen.life.self;

import android.content.Intent;
import android.view.View;

import com.lannofen.life.detail.NewsDetailActivity;

class NewsClickListener implements View.OnClickListener {
    final NewsHolder holder;
    final SelfActivity activity;

    NewsClickListener(NewsHolder holder, SelfActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(holder.activity, NewsDetailActivity.class);
        intent.putExtra("article_id", holder.activity.items.get(holder.getPosition()).id);
        intent.putExtra("intent_title", "自拍");
        holder.activity.startActivity(intent);
        holder.activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
