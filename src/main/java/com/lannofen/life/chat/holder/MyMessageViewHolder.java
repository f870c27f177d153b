package com.lannofen.life.chat.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannofen.life.R;
import com.lannofen.life.chat.ChatItem;
import com.lannofen.life.common.ui.ImageLoaders;

public class MyMessageViewHolder extends BaseChatViewHolder {
    private ImageView imageView;
    private TextView textView;
    private ImageView failView;

    public MyMessageViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.view_chat_msg_my);
        imageView = (ImageView) itemView.findViewById(R.id.avatar);
        textView = (TextView) itemView.findViewById(R.id.msg_text);
        failView = (ImageView) itemView.findViewById(R.id.msg_fail);
    }

    @Override
    public void setClickListener(View.OnClickListener l) {
        // Both views share one listener. The tag type tells them apart: sender uin on the
        // avatar, ChatItem on the fail icon.
        failView.setOnClickListener(l);
        imageView.setOnClickListener(l);
    }

    @Override
    public void bind(ChatItem item) {
        ImageLoaders.displayImage(item.getAvatarUrl(), imageView);
        textView.setText(item.getText());
        imageView.setTag(item.getSenderUin());

        // The fail icon shows when sending failed. Otherwise its tag is cleared so a recycled
        // holder keeps no stale item.
        if (item.isFailed()) {
            failView.setTag(item);
            failView.setVisibility(View.VISIBLE);
        } else {
            failView.setTag(null);
            failView.setVisibility(View.GONE);
        }
    }
}
