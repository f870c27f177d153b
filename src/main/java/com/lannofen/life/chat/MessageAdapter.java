/*
 * Holds chat items for a RecyclerView, in timestamp order and unique by timestamp, because
 * ChatItem's compareTo and equals both use only the timestamp. An item's type picks its view
 * holder. Adding an item replaces an existing one with the same timestamp in place, or else
 * appends it and re-sorts the list. Every bind passes the shared click listener on to the holder.
 */
package com.lannofen.life.chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.lannofen.life.chat.holder.BaseChatViewHolder;
import com.lannofen.life.chat.holder.MyMessageViewHolder;
import com.lannofen.life.chat.holder.OtherMessageViewHolder;
import com.lannofen.life.chat.holder.SystemMessageViewHolder;
import com.lannofen.life.me.model.Profile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter {

    private List<ChatItem> items = new ArrayList<ChatItem>();
    private View.OnClickListener clickListener;
    private Context context;

    public MessageAdapter(Context c) {
        this.context = c;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // View types are the ChatItem type constants, which createChatViewHolder maps to holders.
        return items.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChatViewHolder(parent, viewType);
    }

    /**
     * Every item of the given type gets the profile's avatar URL and the name as its title. A
     * null profile changes nothing.
     */
    public void updateItemInfo(int viewType, Profile p) {
        if (p != null) {
            for (ChatItem item : items) {
                if (viewType == item.getType()) {
                    item.setAvatarUrl(p.getAvatarUrl());
                    item.setTitle(p.getName());
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike updateItemInfo, this does not notify the adapter, so visible rows change only when
     * they are rebound.
     */
    public void updateItemAvatar(int viewType, String avatarUrl) {
        for (ChatItem item : items) {
            if (viewType == item.getType()) {
                item.setAvatarUrl(avatarUrl);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseChatViewHolder) holder, position);
    }

    public void setClickListener(View.OnClickListener l) {
        this.clickListener = l;
    }

    public void bindItem(BaseChatViewHolder holder, int position) {
        ChatItem item = items.get(position);
        holder.bind(item);
        holder.setClickListener(clickListener);
    }

    public void addItem(ChatItem item) {
        if (item != null) {
            int index = items.indexOf(item);
            // A match keeps its slot without a re-sort, because the replacement has the same
            // timestamp.
            if (index > -1) {
                items.set(index, item);
            } else {
                items.add(item);
                Collections.sort(items);
            }
            notifyDataSetChanged();
        }
    }

    public void addItems(List<ChatItem> items) {
        if (items != null && items.size() > 0) {
            // Each item is checked against the list as it grows, so two incoming items with equal
            // timestamps leave only the later one.
            for (ChatItem item : items) {
                int index = this.items.indexOf(item);
                if (index > -1) {
                    this.items.set(index, item);
                } else {
                    this.items.add(item);
                }
            }
            // Sorting once after all appends is enough to restore timestamp order.
            Collections.sort(this.items);
            notifyDataSetChanged();
        }
    }

    public BaseChatViewHolder createChatViewHolder(ViewGroup container, int viewType) {
        if (viewType == ChatItem.TYPE_ME)
            return new MyMessageViewHolder(context, container);
        if (viewType == ChatItem.TYPE_OTHER)
            return new OtherMessageViewHolder(context, container);
        // TYPE_SYSTEM and any other type value get the system holder.
        return new SystemMessageViewHolder(context, container);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Scans from the oldest item and returns the first AVIMMessage it finds, skipping items that
     * have none; an empty list, or one with no messages, gives null.
     */
    public AVIMMessage getFirstMessage() {
        AVIMMessage m = null;
        int length = items.size();
        for (int i = 0; i < length; i++) {
            m = items.get(i).getMessage();
            if (m != null) break;
        }
        return m;
    }
}
