package com.lannofen.life.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

/**
 * Turns a picked file's Uri into a path on the device.
 */
public class FileUtil {

	/**
	 * The local path of a file:// Uri, or the MediaStore data path of a content:// Uri (also a
	 * media document picked through the documents UI); null when there is none.
	 */
	public static String getFilePath(Context context, Uri uri) {
		if (context == null || uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		if (scheme == null || ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
			return uri.getPath();
		}
		if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
			return null;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isMediaDocument(context, uri)) {
			// "image:42" names row 42 of the images table
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			if ("video".equals(split[0])) {
				contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			} else if ("audio".equals(split[0])) {
				contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			}
			return queryDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?",
					new String[] { split.length > 1 ? split[1] : "" });
		}
		return queryDataColumn(context, uri, null, null);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static boolean isMediaDocument(Context context, Uri uri) {
		return DocumentsContract.isDocumentUri(context, uri)
				&& "com.android.providers.media.documents".equals(uri.getAuthority());
	}

	private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
					selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (index >= 0) {
					return cursor.getString(index);
				}
			}
		} catch (Exception e) {
			Log.w("FileUtil", "no path for " + uri + ": " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
