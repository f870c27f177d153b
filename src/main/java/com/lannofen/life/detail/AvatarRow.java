/*
 * Lays out one row or column of round avatar images, with one child per URL given to setAvatarList
 * and sizes taken from dimension resources. onMeasure pins the cross-axis size to one avatar plus
 * padding. onLayout places as many avatars as fit along the main axis and loads each image there,
 * showing a "more" icon in the last visible slot when some do not fit.
 */
package com.lannofen.life.detail;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannofen.life.R;
import com.lannofen.life.common.ui.ImageLoaders;
import com.lannofen.life.common.ui.RoundImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行（或一列）头像列表，放不下时最后一个位置显示“更多”图标.
 */
public class AvatarRow extends LinearLayout {
	
	/** 头像的高度（像素） */
	protected int avatarHeight = 0;
	
	/** 头像的宽度（像素） */
	protected int avatarWidth = 0;
	
	/** 图片之间的间隔 */
	protected int avatarMargin = 0;
	
	/** 头像队列 */
	protected List<String> avatars = new ArrayList<String>();

	public AvatarRow(Context context) {
		super(context);
		
		readDimensions(context);
	}

	public AvatarRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		readDimensions(context);
	}

	public AvatarRow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		readDimensions(context);
	}
	
	/**
	 * Runs from every constructor, so the sizes are set before the first measure or setAvatarList.
	 */
	protected void readDimensions(Context context) {
		Resources resources = getResources();
		this.avatarHeight = resources.getDimensionPixelSize(R.dimen.avatar_height);
		this.avatarWidth = resources.getDimensionPixelSize(R.dimen.avatar_width);
		this.avatarMargin = resources.getDimensionPixelSize(R.dimen.avatar_row_margin);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {	
		int width = (right - left) - (getPaddingLeft() + getPaddingRight());
		int height = (bottom - top) - (getPaddingTop() + getPaddingBottom());
		if (width < 1 || height < 1) {
			super.onLayout(changed, left, top, right, bottom);
			return;
		}
		
		// The step is one avatar plus its margin along the main axis. In horizontal mode the
		// available width is copied into height below, so height / step counts fitting avatars in
		// either orientation.
		int step = avatarWidth + avatarMargin;
		// 如果是垂直方向，则头像列表的显示需要计算高度
		if (this.getOrientation() == VERTICAL) {
			step = avatarHeight + avatarMargin;
		} else {
			// 水平方向时按宽度计算可容纳的头像数量
			height = width;
		}
		 
		// When the dimensions resolve to 0, the division below would fail, so nothing is placed.
		if (step <= 0)
			return;
		
		int childCount = getChildCount();
		// E.g. avatarWidth 40, margin 8, content width 200 and 6 children: step 48, 200 / 48 = 4,
		// so four slots are laid out and children 5 and 6 stay unplaced.
		int maxLoadCount = Math.min(height / step, childCount);
		int offsetX = getPaddingLeft();
		int offsetY = getPaddingTop();
		for (int i = 0; i < maxLoadCount; i++) {
			ImageView imageView = (ImageView) getChildAt(i);
			imageView.layout(offsetX, offsetY, offsetX + avatarWidth, offsetY+avatarHeight);
			if (this.getOrientation() == VERTICAL) {
				offsetY += avatarHeight + avatarMargin;
			} else {
				offsetX += avatarMargin + avatarWidth;
			}
			
			// 头像数量过多的情况
			if (maxLoadCount < childCount && (i + 1) == maxLoadCount) {
				// In that example the fourth slot gets the "more" icon instead of its avatar;
				// otherwise each slot loads the URL at the same index in avatars.
				imageView.setImageResource(R.drawable.avatar_more);
			} else {
				ImageLoaders.displayImage(avatars.get(i), imageView);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getPaddingLeft() + avatarWidth + getPaddingRight();
		int height = getPaddingTop() + avatarHeight + getPaddingBottom();
		// A horizontal row gets an exact height of one avatar plus vertical padding and a vertical
		// column gets an exact width; the other axis keeps the parent's spec.
		if ((getOrientation() == HORIZONTAL) && avatarHeight > 0) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		} else if ((getOrientation() == VERTICAL) && avatarWidth > 0) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setAvatarList(List<String> avatars) {
		this.avatars.clear();
		// Old children are removed before new ones are added, so the children match the avatars
		// list one to one.
		removeAllViews();
		
		if (avatars != null) {
			// The given list is copied, so the caller's list is never cleared here.
			this.avatars.addAll(avatars);
			// 每一个头像对应一个图片对象
			for (String avatarUrl : avatars) {
				ImageView imageView = new RoundImageView(this.getContext());
				imageView.setLayoutParams(new LayoutParams(avatarWidth, avatarHeight));
				this.addView(imageView);
			}
		}
		// 触发重新布局
		this.requestLayout();
	}
	
}
