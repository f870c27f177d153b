/*
 * Base for chat row holders: it inflates the layout against the parent without attaching it, since
 * RecyclerView attaches rows itself. Click handling is a no-op until overridden.
 */
package com.lannofen.life.chat.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannofen.life.chat.ChatItem;

public abstract class BaseChatViewHolder extends RecyclerView.ViewHolder {

    public BaseChatViewHolder(Context context, ViewGroup parent, int layoutId) {
        super(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    public void setClickListener(View.OnClickListener l) {
    }

    public abstract void bind(ChatItem item);

}
