/*
 * Shrinks a picked image and uploads it as the user's avatar, then passes the stored image path on
 * as the avatar field. On the worker thread the image at the given Uri is decoded through
 * ImageUtils.decodeSampledBitmap with 320 as its size argument. It is re-encoded as JPEG at
 * quality 100, cut to a 200 by 200 thumbnail and uploaded. On the main thread a success hands the
 * returned full path to uploadField, and any failure shows a toast.
 */
package com.lannofen.life.me;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.lannofen.life.R;
import com.lannofen.life.me.model.UploadImageResult;
import com.lannofen.life.util.DeviceUtils;
import com.lannofen.life.util.EventLogger;
import com.lannofen.life.util.HttpClient2;
import com.lannofen.life.util.ImageUtils;
import com.lannofen.life.util.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.http.message.BasicNameValuePair;

class UploadAvatarTask extends AsyncTask<Uri, Object, UploadImageResult> {

    final MyProfileActivity activity;

    UploadAvatarTask(MyProfileActivity activity) {
        this.activity = activity;
    }

    protected UploadImageResult compressAndUpload(Uri... params) {
        // Stays null when no Uri is given, the image cannot be decoded or the upload throws; each
        // case ends in the failure toast.
        UploadImageResult result = null;
        if (params != null && params.length > 0) {
            Uri uri = params[0];
            Bitmap bitmap = ImageUtils.decodeSampledBitmap(
                    activity.getContentResolver(),
                    uri, 320);
            if (bitmap != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                // The bitmap is recycled once its encoded bytes are in the buffer, since only the
                // encoded copy is used afterwards.
                bitmap.recycle();
                
                byte[] buffer = out.toByteArray();
                IoUtils.closeQuietly(out);
                
                ByteArrayInputStream in = new ByteArrayInputStream(buffer);
                
                byte[] thumbBuffer = null;
                // A thumbnail error is logged and leaves thumbBuffer null instead of aborting the
                // upload.
                try {
                    thumbBuffer = ImageUtils.getThumbnail(200, 200, in);
                } catch (Exception e) {
                    EventLogger.logEvent("getThumbnail", e.getMessage());
                    e.printStackTrace();
                } finally {
                    IoUtils.closeQuietly(in);
                }

                try {
                    // fall back to the full image when no thumbnail could be made
                    byte[] data = thumbBuffer == null ? buffer : thumbBuffer;
                    result = HttpClient2.uploadBytes(activity, data);
                } catch (Exception e) {
                    EventLogger.logEvent("uploadAvatar", e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    protected void handleAvatarUploadResult(UploadImageResult result) {
        super.onPostExecute(result);
        activity.dismissDialogSafely(0);
        Log.d("MyProfileActivity", "uploadTask " + result);
        if (result != null && result.isSuccess()) {
            String path = result.getFullPath();
            activity.uploadField(new BasicNameValuePair("avatar", path));
        } else {
            activity.showToast(activity
                    .getString(R.string.uploading_image_fail));
        }
    }

    @Override
    protected void onPreExecute() {
        if (!DeviceUtils.isNetworkAvailable(activity)) {
            // Cancelling here keeps compressAndUpload from running, and onCancelled then dismisses
            // the dialog.
            cancel(true);
            Toast.makeText(activity, R.string.no_network, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // The dialog is shown before super.onPreExecute here; AsyncTask's own onPreExecute does
        // nothing, so the order has no effect.
        activity.showCancelableMessage(null, false,
                activity.getString(R.string.uploading_image));
        super.onPreExecute();
    }

    @Override
    protected UploadImageResult doInBackground(Uri... params) {
        return compressAndUpload(params);
    }

    @Override
    protected void onPostExecute(UploadImageResult result) {
        handleAvatarUploadResult(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        activity.dismissDialogSafely(0);
    }

}
