/*
 * Shows a message from another user: an avatar loaded from a URL and the message text. The avatar
 * carries the sender uin as its tag.
 */
package com.lannofen.life.chat.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannofen.life.R;
import com.lannofen.life.chat.ChatItem;
import com.lannofen.life.common.ui.ImageLoaders;

public class OtherMessageViewHolder extends BaseChatViewHolder {
    private View.OnClickListener clickListener = null;

    private ImageView imageView;
    private TextView textView;

    public OtherMessageViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.view_chat_msg_other);
        imageView = (ImageView) itemView.findViewById(R.id.avatar);
        textView = (TextView) itemView.findViewById(R.id.msg_text);
    }

    @Override
    public void setClickListener(View.OnClickListener l) {
        clickListener = l;
        // Only the avatar gets the listener, so taps on the message text do nothing here.
        imageView.setOnClickListener(l);
    }

    @Override
    public void bind(ChatItem item) {
        // The avatar image and text are reloaded on each bind, because a recycled holder still
        // shows the previous row.
        ImageLoaders.displayImage(item.getAvatarUrl(), imageView);
        textView.setText(item.getText());
        // The avatar carries the sender uin for the click listener to read.
        imageView.setTag(item.getSenderUin());
    }
}
