/*
 * Centred vertical panel built from view_loading, holding an animated image and a tip text.
 * showLoading sets the tip and starts the frame animation if it is idle. updateLoadingState shows
 * or hides the panel, sets the tip and stops the animation.
 */
package com.lannofen.life.common.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannofen.life.R;

public class LoadingView extends LinearLayout {
	protected AnimationDrawable loadingAnimation = null;
	protected TextView tipsText = null;
	
	public LoadingView(Context context) {
		super(context);
		
		initView(context);
	}
	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView(context);
	}
	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initView(context);
	}
	
	protected void initView(Context context) {
        setGravity(android.view.Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_loading,  this, true);
        
        ImageView loadingImage = (ImageView) findViewById(R.id.loading_image);
        // The image's drawable must be an AnimationDrawable, or this cast fails during
        // construction.
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        tipsText = (TextView) findViewById(R.id.loading_text);
	}
    
    public void showLoading(String tips) {
    	setTips(tips);
		if(loadingAnimation!=null && !loadingAnimation.isRunning()){
			loadingAnimation.start();
		}
    }
    
    public void updateLoadingState(boolean hide, String tips) {
        // The animation stops whether hide is true or false, so a visible panel shows a still
        // frame until showLoading runs again.
        setVisibility(hide? android.view.View.GONE : android.view.View.VISIBLE);
        setTips(tips);
        if(loadingAnimation!=null && loadingAnimation.isRunning()){
        	loadingAnimation.stop();
        }
    }
    
    /**
     * Returning true takes every touch away from the children and gives it to this view.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }
    
    public void setTips(String tips) {
        tipsText.setText(tips);
    }
}
