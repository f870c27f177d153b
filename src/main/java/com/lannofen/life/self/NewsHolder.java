/*
 * Holds the views of one self_item feed row. They are looked up once, when the holder is created,
 * so SelfAdapter can rebind them without searching again. The constructor also attaches a row
 * click listener and a listener to each like, comment and share icon and text. Each listener keeps
 * this holder and reads its position only when clicked, so it follows whatever article the
 * recycled row shows at that moment.
 */
package com.lannofen.life.self;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannofen.life.R;

class NewsHolder extends RecyclerView.ViewHolder {
    final SelfActivity activity;
    TextView checkAllReply;
    ImageView commentIcon;
    TextView commentText;
    ImageView shareIcon;
    TextView shareText;
    ImageView image;
    TextView levelName;
    TextView location;
    TextView time;
    TextView title;

    TextView readText;

    TextView name;
    LinearLayout commentsLayout;

    public NewsHolder(SelfActivity activity, View itemView) {
        super(itemView);
        this.activity = activity;
        // A tap on the row outside the action views opens the article detail.
        itemView.setOnClickListener(new NewsClickListener(this, activity));

        title = (TextView) itemView.findViewById(R.id.selfTitle);
        image = (ImageView) itemView.findViewById(R.id.selfImg);
        time = (TextView) itemView.findViewById(R.id.comment_time);
        avatar = (ImageView) itemView.findViewById(R.id.avatar);
        name = (TextView) itemView.findViewById(R.id.name);
        gender = (ImageView) itemView.findViewById(R.id.gender);

        levelName = (TextView) itemView.findViewById(R.id.level_name);
        location = (TextView) itemView.findViewById(R.id.location);
        // The like, comment and share views must exist in self_item, because listeners are set on
        // them below without null checks.
        likeIcon = (ImageView) itemView.findViewById(R.id.news_like_icon);

        likeText = (TextView) itemView.findViewById(R.id.news_like_text);
        commentIcon = (ImageView) itemView.findViewById(R.id.news_comment_icon);
        commentText = (TextView) itemView.findViewById(R.id.news_comment_text);

        shareIcon = (ImageView) itemView.findViewById(R.id.news_share_icon);
        shareText = (TextView) itemView.findViewById(R.id.news_share_text);

        readText = (TextView) itemView.findViewById(R.id.news_read_text);
        commentsLayout = (LinearLayout) itemView.findViewById(R.id.comments_layout);
        checkAllReply = (TextView) itemView.findViewById(R.id.check_all_reply);

        likeIcon.setOnClickListener(new LikeIconClickListener(this, activity));
        likeText.setOnClickListener(new LikeTextClickListener(this, activity));
        commentIcon.setOnClickListener(new CommentIconClickListener(this, activity));
        commentText.setOnClickListener(new CommentTextClickListener(this, activity));
        shareIcon.setOnClickListener(new ShareIconClickListener(this, activity));
        shareText.setOnClickListener(new ShareTextClickListener(this, activity));

    }

    /**
     * These fields are declared after the constructor but have no initializers, so the
     * constructor's assignments to them are kept.
     */
    ImageView avatar;
    ImageView gender;
    ImageView likeIcon;
    TextView likeText;
}
