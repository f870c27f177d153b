/*
 * Opens the tapped row's article, looked up by the holder's position in the fragment's article
 * list, where index 0 is the headline.
 */
package com.lannofen.life.home;

import android.view.View;

import com.lannofen.life.util.ArticleOpener;

class ItemClickListener implements View.OnClickListener {
    final ArticleViewHolder holder;
    final HomeFragment fragment;

    ItemClickListener(ArticleViewHolder holder, HomeFragment fragment) {
        this.holder = holder;
        this.fragment = fragment;
    }

    public void onClick(View v) {
        ArticleOpener.open(this.holder.fragment.activity, this.holder.fragment.articles.get(this.holder.getPosition()));
    }
}
