package com.lannofen.life.common.ui;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.b.a.b.d_2;
import com.b.a.b.f.a;
import com.b.a.b.f_2;
import com.b.a.b.g_2;
import com.lannofen.life.R;

/**
 * The class defines a set of options and functions for variant types of images;
 *
 */
public class ImageLoaders {
	
	/**
	 * Each option set is built once as a static final and shared by every call below.
	 */
	public static final d_2 defaultAvatarOptions = new f_2()
											            .c(true)
											            .b(true)
											            .a(android.R.color.white)
											            .b(android.R.color.white)
											            .c(android.R.color.white)
											            .a(R.color.white)
											            .a(Bitmap.Config.RGB_565)
											            .a(com.b.a.b.a.e.EXACTLY)
											            .a();
	
	
	public static final d_2 transparentOptions = new f_2()
												            .c(true)
												            .b(true)
												            .a(android.R.color.transparent)
												            .b(android.R.color.transparent)
												            .c(android.R.color.transparent)
												            .a(new com.b.a.b.c.c())
												            .a(R.color.translucent)
												            .a(Bitmap.Config.RGB_565)
												            .a(com.b.a.b.a.e.EXACTLY)
												            .a();
	
	public static final d_2 translucentOptions = new f_2()
												            .c(true)
												            .b(true)
												            .a(true)
												            .a(R.color.translucent)
												            .d(true)
												            .a();
	
	public static final d_2 uncachedOptions =  new f_2()
												            .c(false)
												            .a(R.color.translucent)
												            .b(true)
												            .a(true)
												            .d(true)
												            .a(Bitmap.Config.RGB_565)
												            .a(com.b.a.b.a.e.EXACTLY)
												            .a();
	
	
	final static com.b.a.b.c.b memoryCache = new com.b.a.b.c.b(500);
	
	/**
	 * ImageListener
	 */
	public static final a cachingListener = new CachingImageListener();
	
	
	public static final a directListener = new DirectImageListener();
	
	/**
	 * A null or empty url leaves the view's image and tag unchanged.
	 */
	public static final void displayImage(String imageUrl, ImageView imageView) {
		if (!TextUtils.isEmpty(imageUrl)) {
			// CachingImageListener and DirectImageListener compare against this same tag key, so
			// all three must keep the key in step.
			imageView.setTag(123456789, imageUrl); // Save the image url into view's tag;
			g_2.a().a(imageUrl, imageView, defaultAvatarOptions);
		}
	}
	
	
	/**
	 * cache selects which listener receives the loaded bitmap.
	 */
	public static final void displayImageWithCache(String imageUrl, ImageView imageView, boolean cache) {
		if (!TextUtils.isEmpty(imageUrl)) {
			imageView.setTag(123456789, imageUrl); // Save the image url into view's tag;
			
			if (cache) {
				g_2.a().a(imageUrl, imageView, defaultAvatarOptions, cachingListener);
			} else {
				g_2.a().a(imageUrl, imageView, defaultAvatarOptions, directListener);
			}
		}
	}
	
	
	public static final void displayImageFaded(String imageUrl, ImageView imageView) {
		if (!TextUtils.isEmpty(imageUrl)) {
			imageView.setTag(123456789, imageUrl); // Save the image url into view's tag;
			// This pairs uncachedOptions with cachingListener.
			g_2.a().a(imageUrl, imageView, uncachedOptions, cachingListener);
		}
	}
	
	public static final void displayImagePlain(String imageUrl, ImageView imageView) {
		if (!TextUtils.isEmpty(imageUrl)) {
			imageView.setTag(123456789, imageUrl); // Save the image url into view's tag;
			// No options and no listener are passed here; only the tag is recorded.
			g_2.a().a(imageUrl, imageView);
		}
	}
	
}
