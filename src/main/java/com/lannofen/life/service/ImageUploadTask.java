/*
 * Wraps one image upload as a Callable. call() parses the stored url string into a Uri and gives
 * it, with the PublishService, to HttpClient2.uploadImage, then returns that result.
 */
package com.lannofen.life.service;

import android.net.Uri;

import com.lannofen.life.me.model.UploadImageResult;
import com.lannofen.life.util.HttpClient2;

import java.util.concurrent.Callable;

class ImageUploadTask implements Callable<UploadImageResult> {
	final PublishService service;
	
	private String url;
	
	ImageUploadTask (PublishService service, String url) {
		this.service = service;
		this.url = url;
	}
	
	public UploadImageResult uploadImage() {
		return HttpClient2.uploadImage(service, Uri.parse(url));
	}

	@Override
	public UploadImageResult call() {
		return uploadImage();
	}
}
