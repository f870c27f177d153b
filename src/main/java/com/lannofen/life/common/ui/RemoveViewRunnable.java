/*
 * Runnable that removes its view from the LoveHeart's avatarContainer and then starts the hide
 * animation on that view. A null view is ignored. It reads the heart's package-visible
 * avatarContainer field directly.
 */
package com.lannofen.life.common.ui;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.lannofen.life.R;

class RemoveViewRunnable implements Runnable {
				    	
	final LoveHeart heart;
	final View view;
	
				    	RemoveViewRunnable(LoveHeart heart, View view) {
				    		this.heart = heart;
				    		this.view = view;
				    	}
				    	
				        @Override
				        public void run() {
				        	if (view != null) {
					            heart.avatarContainer.removeView(view);
					            view.startAnimation(AnimationUtils.loadAnimation(heart.getContext(), R.anim.hide));
				        	}
				        }
				    }
