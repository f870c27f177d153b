/*
 * Image-loading callback that sets the loaded bitmap straight on the ImageView, with no animation,
 * only when the view's URL tag (key 123456789) still equals the loaded URI. A view rebound to
 * another URL keeps its current image.
 */
package com.lannofen.life.common.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

final class DirectImageListener extends SimpleImageLoadingListener {
	
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (view != null && view instanceof ImageView) {
			ImageView imageView = (ImageView)view;
			
			// Only display the image if the view still belongs to this url
			Object imageUriTag = imageView.getTag(123456789);
			if (imageUriTag == null || !imageUriTag.equals(imageUri)) {
				return ;
			}
			
			imageView.setImageBitmap(loadedImage);
		}
	}
	
	

}
