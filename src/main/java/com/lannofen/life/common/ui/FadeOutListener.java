/*
 * Animation listener that starts a fade on the given TextView when the animation it watches ends.
 * The fade takes the view from opaque to invisible over one second, after a one-second delay.
 */
package com.lannofen.life.common.ui;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

class FadeOutListener implements Animation.AnimationListener {
	
	final LoveHeart heart;
	final TextView view;
	
	FadeOutListener(LoveHeart heart, TextView view) {
		this.heart = heart;
		this.view = view;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	        
	@Override
	public void onAnimationEnd(Animation animation) {
    	AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
    	alphaAnim.setDuration(1000);
    	alphaAnim.setStartOffset(1000);
    	// The fill settings keep the view at alpha 0 after the fade finishes.
    	alphaAnim.setFillAfter(true);
    	alphaAnim.setFillEnabled(true);
		view.startAnimation(alphaAnim);
	}
}
