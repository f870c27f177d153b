package com.lannofen.life.common.ui;

import android.widget.ImageView;

/**
 * Reports a click in ImageChooser: on the add button (url null) or on a chosen image and its url.
 */
public interface OnImageClickListener {
	
	void onImageClick(boolean isAddButton, ImageView view, String url);
	
}
