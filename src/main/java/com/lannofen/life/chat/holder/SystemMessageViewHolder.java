/*
 * Shows a system message as plain text. The layout's root view must itself be a TextView, or the
 * cast in the constructor fails.
 */
package com.lannofen.life.chat.holder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannofen.life.R;
import com.lannofen.life.chat.ChatItem;

public class SystemMessageViewHolder extends BaseChatViewHolder {
    private TextView systemText;

    public SystemMessageViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.view_chat_msg_sys);
        systemText = (TextView) itemView;
    }

    @Override
    public void bind(ChatItem item) {
        systemText.setText(item.getText());
    }
}
