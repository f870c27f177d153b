package com.lannofen.life.common.ui;

import android.widget.ImageView;

/**
 * Reports the result of an avatar load for a view and its url.
 */
public interface AvatarLoadCallback {
	
	void onAvatarLoad(boolean success, ImageView view, String url);
	
}
