/*
 * Callback that DeletableImageView invokes with itself when a touch is released inside its delete
 * badge.
 */
package com.lannofen.life.common.ui;

import android.widget.ImageView;

public interface OnDeleteClickListener {

	void onDeleteClick(ImageView view);
	
}
