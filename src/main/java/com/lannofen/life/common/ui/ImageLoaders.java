/*
 * Shared Universal Image Loader options and helpers for showing images. Each display method
 * ignores null or empty URLs, stores the URL in the view's tag under key 123456789, then asks the
 * ImageLoader singleton to load it. The two listeners compare that tag with the loaded URI so a
 * view reused for another URL is not overwritten. The library requires ImageLoader to be
 * initialized before these helpers run.
 */
package com.lannofen.life.common.ui;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lannofen.life.R;

/**
 * The class defines a set of options and functions for variant types of images;
 *
 */
public class ImageLoaders {
	
	/**
	 * White placeholders for loading, empty and failed images; caches on disk and in memory,
	 * decodes as RGB_565 (2 bytes per pixel) and scales exactly to the target.
	 */
	public static final DisplayImageOptions defaultAvatarOptions = new DisplayImageOptions.Builder()
											            .cacheOnDisk(true)
											            .cacheInMemory(true)
											            .showImageOnLoading(android.R.color.white)
											            .showImageForEmptyUri(android.R.color.white)
											            .showImageOnFail(android.R.color.white)
											            .showImageOnLoading(R.color.white)
											            .bitmapConfig(Bitmap.Config.RGB_565)
											            .imageScaleType(ImageScaleType.EXACTLY)
											            .build();
	
	
	/**
	 * Transparent placeholders, shown through SimpleBitmapDisplayer, which sets bitmaps without
	 * animation.
	 */
	public static final DisplayImageOptions transparentOptions = new DisplayImageOptions.Builder()
												            .cacheOnDisk(true)
												            .cacheInMemory(true)
												            .showImageOnLoading(android.R.color.transparent)
												            .showImageForEmptyUri(android.R.color.transparent)
												            .showImageOnFail(android.R.color.transparent)
												            .displayer(new SimpleBitmapDisplayer())
												            .showImageOnLoading(R.color.translucent)
												            .bitmapConfig(Bitmap.Config.RGB_565)
												            .imageScaleType(ImageScaleType.EXACTLY)
												            .build();
	
	/**
	 * Clears the view before each load and applies EXIF orientation.
	 */
	public static final DisplayImageOptions translucentOptions = new DisplayImageOptions.Builder()
												            .cacheOnDisk(true)
												            .cacheInMemory(true)
												            .resetViewBeforeLoading(true)
												            .showImageOnLoading(R.color.translucent)
												            .considerExifParams(true)
												            .build();
	
	/**
	 * Memory-only caching: with disk caching off, an image is fetched again once evicted from
	 * memory.
	 */
	public static final DisplayImageOptions uncachedOptions =  new DisplayImageOptions.Builder()
												            .cacheOnDisk(false)
												            .showImageOnLoading(R.color.translucent)
												            .cacheInMemory(true)
												            .resetViewBeforeLoading(true)
												            .considerExifParams(true)
												            .bitmapConfig(Bitmap.Config.RGB_565)
												            .imageScaleType(ImageScaleType.EXACTLY)
												            .build();
	
	
	/**
	 * A 500 ms fade, used by CachingImageListener; package-visible only.
	 */
	final static FadeInBitmapDisplayer fadeInDisplayer = new FadeInBitmapDisplayer(500);
	
	/**
	 * ImageListener
	 */
	public static final ImageLoadingListener cachingListener = new CachingImageListener();
	
	
	/**
	 * Sets bitmaps directly, without the fade, after the same tag check.
	 */
	public static final ImageLoadingListener directListener = new DirectImageListener();
	
	/**
	 * No listener is passed here, so the tag comparison in the listeners does not take part.
	 */
	public static final void displayImage(String imageUrl, ImageView imageView) {
		if (!TextUtils.isEmpty(imageUrl)) {
			imageView.setTag(123456789, imageUrl); // Save the image url into view's tag;
			ImageLoader.getInstance().displayImage(imageUrl, imageView, defaultAvatarOptions);
		}
	}
	
	
	public static final void displayImageWithCache(String imageUrl, ImageView imageView, boolean cache) {
		if (!TextUtils.isEmpty(imageUrl)) {
			imageView.setTag(123456789, imageUrl); // Save the image url into view's tag;
			
			// The flag only selects the listener: true fades the bitmap in, false sets it
			// directly. Both paths use defaultAvatarOptions with disk and memory caching.
			if (cache) {
				ImageLoader.getInstance().displayImage(imageUrl, imageView, defaultAvatarOptions, cachingListener);
			} else {
				ImageLoader.getInstance().displayImage(imageUrl, imageView, defaultAvatarOptions, directListener);
			}
		}
	}
	
	
	public static final void displayImageFaded(String imageUrl, ImageView imageView) {
		if (!TextUtils.isEmpty(imageUrl)) {
			imageView.setTag(123456789, imageUrl); // Save the image url into view's tag;
			// Combines memory-only caching with the fade-in listener.
			ImageLoader.getInstance().displayImage(imageUrl, imageView, uncachedOptions, cachingListener);
		}
	}
	
	public static final void displayImagePlain(String imageUrl, ImageView imageView) {
		if (!TextUtils.isEmpty(imageUrl)) {
			imageView.setTag(123456789, imageUrl); // Save the image url into view's tag;
			// Uses the options configured on the loader singleton, with no listener.
			ImageLoader.getInstance().displayImage(imageUrl, imageView);
		}
	}
	
}
