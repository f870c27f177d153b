/*
 * Image-loading callback that shows a finished bitmap only if the target ImageView's URL tag (key
 * 123456789, set by the ImageLoaders display methods) still equals the loaded URI. When the tag
 * matches, the bitmap goes through the shared 500 ms fade-in displayer. A view rebound to another
 * URL is left untouched.
 */
package com.lannofen.life.common.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

final class CachingImageListener extends SimpleImageLoadingListener {
	
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (view != null && view instanceof ImageView) {
			ImageView imageView = (ImageView)view;
			
			// Only display the image if the view still belongs to this url
			Object imageUriTag = imageView.getTag(123456789);
			if (imageUriTag == null || !imageUriTag.equals(imageUri)) {
				return ;
			}
			
			// The source is always passed as NETWORK, whichever cache the bitmap came from.
			ImageLoaders.fadeInDisplayer.display(loadedImage, new ImageViewAware(imageView), LoadedFrom.NETWORK);
		}
	}
	
	
}
