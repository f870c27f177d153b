package com.lannofen.life.msg;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannofen.life.R;
import com.lannofen.life.common.ui.ImageLoaders;
import com.lannofen.life.me.model.Gender;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.msg.model.ChatRecord;
import com.lannofen.life.util.ConversationStore;
import com.lannofen.life.util.TaskUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Conversation rows kept in ChatRecord's natural order; every notifyDataSetChanged re-sorts them.
 */
class ConversationAdapter extends BaseAdapter {
    final MsgFragment fragment;
    private List<ChatRecord> conversations = new ArrayList<ChatRecord>();

    ConversationAdapter(MsgFragment msgFragment) {
        fragment = msgFragment;
    }

    /**
     * Linear search by id; returns null when absent.
     */
    public ChatRecord findConversation(String conversationId) {
        ChatRecord result = null;
        for (ChatRecord conv : conversations) {
            if (conv.getConversationId().equals(conversationId)) {
                result = conv;
                break;
            }
        }
        return result;
    }

    /**
     * Replaces the entry equal to the given record, or appends it when there is none.
     */
    public synchronized void updateConversation(
            ChatRecord localConversation) {
        if (localConversation != null) {
            int index = conversations.indexOf(localConversation);
            if (index > -1) {
                conversations.set(index, localConversation);
            } else {
                conversations.add(localConversation);
            }
            // 防止不同步
            String convId = localConversation.getConversationId();
            // The unread count is always reread from ConversationStore, so the store is the source
            // of the badge. IncomingMessageHandler writes it there before calling this.
            localConversation.setUnreadCount(ConversationStore.getUnreadCount(fragment.activity, convId));
            notifyDataSetChanged();
        }
    }

    /**
     * Removes only the first matching id; unknown ids leave the list unchanged.
     */
    public void removeConversation(String conversationId) {
        int index = -1;
        int i = 0, total = conversations.size();
        for (; i < total; i++) {
            ChatRecord conv = conversations.get(i);
            if (conv.getConversationId().equals(conversationId)) {
                index = i;
                break;
            }
        }
        if (index > -1) {
            conversations.remove(index);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public Object getItem(int position) {
        return conversations.get(position);
    }

    /**
     * The id is the position, so it changes whenever sorting moves a row.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView = convertView;
        if (contentView == null) {
            contentView = LayoutInflater.from(fragment.activity).inflate(R.layout.view_conversation_item,
                    parent, false);
            ConversationViewHolder viewHolder = new ConversationViewHolder();
            viewHolder.avatar = (ImageView) contentView
                    .findViewById(R.id.avatar);
            viewHolder.unreadBadge = (TextView) contentView
                    .findViewById(R.id.msg_unread);
            viewHolder.nameView = (TextView) contentView
                    .findViewById(R.id.name);
            viewHolder.genderIcon = (ImageView) contentView
                    .findViewById(R.id.gender);
            viewHolder.messageView = (TextView) contentView
                    .findViewById(R.id.msg_text);
            viewHolder.timeView = (TextView) contentView
                    .findViewById(R.id.msg_time);
            contentView.setTag(viewHolder);
        }

        Object tag = contentView.getTag();
        if (tag != null && tag instanceof ConversationViewHolder) {
            ConversationViewHolder viewHolder = (ConversationViewHolder) tag;
            ChatRecord conv = (ChatRecord) getItem(position);
            Profile member = conv.getProfile();
            // The system conversation uses a fixed icon; the others load the member's avatar.
            if ("conv_sys".equals(conv.getConversationId())) {
                viewHolder.avatar.setImageResource(R.drawable.icon_sys);
            } else {
                ImageLoaders.displayImageWithCache(
                        member.getAvatarUrl(), viewHolder.avatar, false);
            }

            int unreadCount = conv.getUnreadCount();
            if (unreadCount > 0) {
                viewHolder.unreadBadge.setVisibility(View.VISIBLE);
                // Counts above 99 show "..": 100 shows "..", 99 shows "99". Zero or less hides the
                // badge.
                if (unreadCount > 99)
                    viewHolder.unreadBadge.setText("..");
                else
                    viewHolder.unreadBadge.setText(unreadCount + "");
            } else {
                viewHolder.unreadBadge.setVisibility(View.GONE);
            }
            viewHolder.nameView.setText(member.getName());
            if (Gender.FEMALE.equals(member.getGender())) {
                viewHolder.genderIcon.setImageResource(R.drawable.girl);
            } else {
                viewHolder.genderIcon.setImageResource(R.drawable.boy);
            }
            viewHolder.messageView.setText(conv.getLastMessage());
            viewHolder.timeView.setText(TaskUtils.formatTime(conv
                    .getTimestamp()));
        }

        return contentView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Sorting here means callers never sort themselves; any add, replace or remove ends in
        // sorted order.
        Collections.sort(conversations);
        super.notifyDataSetChanged();
    }

}
