/*
 * Holds the views of one article row in the home list, looked up once when the holder is built,
 * and sizes the image views from the fragment's screen width so each row fits the screen. A tap
 * anywhere on the row goes to an ItemClickListener, which uses this holder's position to pick the
 * article to open.
 */
package com.lannofen.life.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannofen.life.R;
import com.lannofen.life.common.ui.RoundImageView;
import com.lannofen.life.util.TaskUtils;

class ArticleViewHolder extends RecyclerView.ViewHolder {
    /**
     * Shared with the row's click listener, and the source of the screen width, context and
     * article list.
     */
    final HomeFragment fragment;
    RoundImageView avatar;
    TextView nameView;
    TextView levelView;
    TextView districtView;
    TextView titleView;
    TextView numView;
    TextView tagView;
    LinearLayout articleLayout;
    ImageView activityView;
    ImageView image1;
    ImageView image2;
    ImageView image3;
    ImageView summaryImage;
    TextView briefView;
    LinearLayout webSummaryView;
    ImageView genderView;

    public ArticleViewHolder(HomeFragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
        itemView.setOnClickListener(new ItemClickListener(this, this.fragment));
        this.avatar = (RoundImageView) itemView.findViewById(R.id.avatar);
        this.nameView = (TextView) itemView.findViewById(R.id.wxName);
        this.levelView = (TextView) itemView.findViewById(R.id.tag_level);
        this.districtView = (TextView) itemView.findViewById(R.id.tag_district);
        this.titleView = (TextView) itemView.findViewById(R.id.ptitle);
        this.numView = (TextView) itemView.findViewById(R.id.pnum);
        this.tagView = (TextView) itemView.findViewById(R.id.ptag);
        this.articleLayout = (LinearLayout) itemView.findViewById(R.id.acticle);
        this.activityView = (ImageView) itemView.findViewById(R.id.activity);
        this.image1 = (ImageView) itemView.findViewById(R.id.imgIv1);
        this.image2 = (ImageView) itemView.findViewById(R.id.imgIv2);
        this.image3 = (ImageView) itemView.findViewById(R.id.imgIv3);
        this.summaryImage = (ImageView) itemView.findViewById(R.id.imgIv5);
        this.briefView = (TextView) itemView.findViewById(R.id.brief);
        this.webSummaryView = (LinearLayout) itemView.findViewById(R.id.webSumm);
        // This single LayoutParams object, taken from image1, is set on all three grid images, so
        // they share one instance and one height.
        ViewGroup.LayoutParams layoutParams = this.image1.getLayoutParams();
        // three images per row, each at a 4:3 aspect
        double imageHeight = (this.fragment.screenWidth - TaskUtils.dpToPx(this.fragment.getContext(), 32.0f)) / 3 * 0.75d;
        // Example: if the screen width minus 32dp comes to 984 pixels, each third is 328 and the
        // height is 328 × 0.75 = 246.
        layoutParams.height = (int) imageHeight;
        this.image1.setLayoutParams(layoutParams);
        this.image2.setLayoutParams(layoutParams);
        this.image3.setLayoutParams(layoutParams);
        this.genderView = (ImageView) itemView.findViewById(R.id.gender);
        // The activity banner is one third of the width less 20dp; for example, a 1080 width and
        // 60 pixels of margin give a height of 340.
        double activityHeight = (this.fragment.screenWidth - TaskUtils.dpToPx(this.fragment.getContext(), 20.0f)) / 3.0d;
        ViewGroup.LayoutParams lyParams = this.activityView.getLayoutParams();
        lyParams.height = (int) activityHeight;
        this.activityView.setLayoutParams(lyParams);
        // The summary image's own params are changed in place so its height matches the grid
        // images.
        layoutParams = this.summaryImage.getLayoutParams();
        layoutParams.height = (int) imageHeight;
    }
}
