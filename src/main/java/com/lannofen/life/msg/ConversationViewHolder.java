package com.lannofen.life.msg;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row views of one conversation item, kept as the row's tag.
 */
class ConversationViewHolder {
    ImageView avatar;
    TextView unreadBadge;
    TextView nameView;
    ImageView genderIcon;
    TextView messageView;
    TextView timeView;
}
