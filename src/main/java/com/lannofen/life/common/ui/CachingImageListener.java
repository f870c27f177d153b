package com.lannofen.life.common.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

final class CachingImageListener extends com.b.a.b.f.c {
	
	@Override
	public void a(String imageUri, View view, Bitmap loadedImage) {
		// The instanceof test also rejects null.
		if (view != null && view instanceof ImageView) {
			ImageView imageView = (ImageView)view;
			
			// Only display the image if the view still belongs to this url
			Object imageUriTag = imageView.getTag(123456789);
			// This drops a result whose view has since been rebound to another url, e.g. a reused
			// list row.
			if (imageUriTag == null || !imageUriTag.equals(imageUri)) {
				return ;
			}
			
			ImageLoaders.memoryCache.a(loadedImage, new com.b.a.b.e.b(imageView), com.b.a.b.a.g.NETWORK);
		}
	}
	
	
}
