package com.lannofen.life.msg;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row views of one system message item, kept as the row's tag.
 */
public class SysMsgViewHolder {
    View userLayout;
    ImageView avatar;
    TextView nameView;
    ImageView genderIcon;
    TextView descView;
    TextView timeView;
    TextView textView;
    ImageView likeIcon;

    ImageView thumbnailImage;
    TextView thumbnailText;
}
