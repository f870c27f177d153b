package com.lannofen.life.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that reports its bottom edge as onBottom and its top edge as onTop.
 */
public class BottomScrollView extends ScrollView {
	private OnBorderListener borderListener;
	private View contentView;
	
	public BottomScrollView(Context context) {
		super(context);
	}
	public BottomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Bottom is tested first. Content no taller than the viewport fires onBottom even at scroll 0,
	 * and never onTop.
	 */
	private void checkScrollBorder() {
		if(contentView!=null && contentView.getMeasuredHeight()<=getScrollY()+getHeight()){ // bottom
			if(borderListener!=null){
				borderListener.onBottom();
			}
		}else if(getScrollY()==0){ //top
			if(borderListener!=null){
				borderListener.onTop();
			}
		}
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		checkScrollBorder();
	}
	
	/**
	 * The child is captured only once, on the first non-null listener. If no child exists yet,
	 * only the top edge is reported.
	 */
	public void setOnBorderListener(OnBorderListener onBorderListener) {
		this.borderListener = onBorderListener;
		if(onBorderListener!=null && contentView==null){
			contentView = getChildAt(0);
		}
	}
}
