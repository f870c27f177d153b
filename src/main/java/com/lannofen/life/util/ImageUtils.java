/*
 * Bitmap helpers that rotate a decoded image according to its EXIF orientation, decode a content
 * Uri downsampled towards a maximum width, and request a thumbnail from the vision service.
 * decodeSampledBitmap opens the Uri twice: the first pass reads only the dimensions, and the
 * second decodes the pixels using a sample size derived from them.
 */
package com.lannofen.life.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import com.microsoft.projectoxford.vision.VisionServiceRestClient;
import com.microsoft.projectoxford.vision.rest.VisionServiceException;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片处理
 *
 */
public class ImageUtils {

    public static Bitmap fixOrientation(Bitmap bitmap, String path) {
        // Only the 90, 180 and 270 degree orientation values rotate the image. Any other value,
        // including mirrored ones, leaves the angle at 0.
        int angle = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            if (exif != null) {
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90 ) {
                    angle = 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    angle = 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    angle = 270;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If the EXIF data cannot be read, the error is sent to analytics and the bitmap is
            // returned unrotated.
            EventLogger.logEvent("adjust bitmap", e.getMessage());
        }
        Log.d("ImageUtil", "adjust angle " + angle + ", " + path);
        if (angle > 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(angle);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The input bitmap is recycled once a rotated copy exists, so callers must use only
            // the returned bitmap afterwards.
            bitmap.recycle();
            return rotated;
        }
        return bitmap;
    }

    public static Bitmap decodeSampledBitmap(ContentResolver resolver, Uri uri, int maxReqWidth) {
        Bitmap bitmap = null;
        try {
            // A width of zero or less falls back to 320.
            if (maxReqWidth <= 0) maxReqWidth = 320;
            // First decode with inJustDecodeBounds=true to check dimensions
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The first decode consumes the stream, which is why the Uri is opened again further
            // down for the real decode.
            InputStream in = resolver.openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            IoUtils.closeQuietly(in);
            // Calculate inSampleSize
            options.inJustDecodeBounds = false;
            int outWidth = options.outWidth;
            int outHeight = options.outHeight;
            // Scales the target size proportionally to the maximum width. For example, 1280x960
            // with a maximum of 640 gives 640x480. Images already narrower keep their own size,
            // and a height of 0 (bounds unreadable) skips scaling.
            if (outWidth > maxReqWidth && outHeight > 0) {
               outHeight = outHeight * maxReqWidth /outWidth;
               outWidth = maxReqWidth;
            }
            options.inSampleSize = TaskUtils.computeInSampleSize(options, outWidth, outHeight);

            // Decode bitmap with inSampleSize set
            in = resolver.openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in, null, options);
            IoUtils.closeQuietly(in);
        } catch (Exception e) {
            // Any failure, including a missing Uri, returns null.
            e.printStackTrace();
        }
        return bitmap;
    }


    public static byte[] getThumbnail(int width, int height, InputStream img) throws VisionServiceException, IOException {
        // A new client is created for each call. The image stream is passed through as is.
        VisionServiceRestClient client = new VisionServiceRestClient("YOUR_VISION_API_KEY");
        return client.getThumbnail(width, height, true, img);
    }

}
