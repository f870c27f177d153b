// Stand-in for Microsoft Vision's VisionServiceRestClient: getThumbnail done locally (decode, centre-crop, scale, JPEG).
package com.microsoft.projectoxford.vision;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.microsoft.projectoxford.vision.rest.VisionServiceException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class VisionServiceRestClient {
	private final String subscriptionKey;

	public VisionServiceRestClient(String subscriptionKey) {
		this.subscriptionKey = subscriptionKey;
	}

	/**
	 * A JPEG thumbnail of width x height: the image is cropped around its centre to the target's
	 * aspect ratio (with smartCropping; else it is scaled whole), then scaled.
	 */
	public byte[] getThumbnail(int width, int height, boolean smartCropping, InputStream stream)
			throws VisionServiceException, IOException {
		if (width < 1 || height < 1 || width > 1024 || height > 1024) {
			throw new VisionServiceException("InvalidThumbnailSize");
		}
		if (stream == null) {
			throw new VisionServiceException("InvalidImageUrl");
		}
		Bitmap source = BitmapFactory.decodeStream(stream);
		if (source == null) {
			throw new VisionServiceException("InvalidImageFormat");
		}
		int sw = source.getWidth();
		int sh = source.getHeight();
		Rect src = new Rect(0, 0, sw, sh);
		if (smartCropping) {
			// the largest centred area with the target's aspect ratio
			if ((long) sw * height > (long) sh * width) {
				int cw = (int) ((long) sh * width / height);
				src = new Rect((sw - cw) / 2, 0, (sw - cw) / 2 + cw, sh);
			} else {
				int ch = (int) ((long) sw * height / width);
				src = new Rect(0, (sh - ch) / 2, sw, (sh - ch) / 2 + ch);
			}
		}
		Bitmap thumb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(thumb);
		canvas.drawColor(0xffffffff);
		canvas.drawBitmap(source, src, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!thumb.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
			throw new IOException("JPEG encoding failed");
		}
		source.recycle();
		thumb.recycle();
		return out.toByteArray();
	}
}
