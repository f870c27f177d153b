/*
 * Uploads one photo for the profile's photo list and shows its progress on the profile screen. The
 * Uri is fixed at construction, and the worker thread uploads it through HttpClient2 with an
 * UploadProgressListener that feeds percentages back through publishProgress. On success the new
 * photo view is added, and the returned path is put at the front of the profile's image list,
 * which is then sent with uploadPhotos. Progress from 0 to 99 shows the progress bar, and any
 * other value hides it.
 */
package com.lannofen.life.me;

import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lannofen.life.R;
import com.lannofen.life.me.model.UploadImageResult;
import com.lannofen.life.util.DeviceUtils;
import com.lannofen.life.util.HttpClient2;

import java.util.List;

class UploadImageTask extends AsyncTask<Void, Integer, UploadImageResult> {

    final MyProfileActivity activity;

    protected Uri uri;

    UploadImageTask(MyProfileActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    protected UploadImageResult requestUpload(Void... params) {
        UploadImageResult result = null;

        // A null Uri skips the upload and returns null, which onPostExecute handles without any
        // message.
        if (uri != null) {
            result = HttpClient2.uploadImageWithProgress(activity, uri,
                    new UploadProgressListener(this));
        }

        return result;
    }

    protected void handleUploadResult(UploadImageResult result) {
        super.onPostExecute(result);

        if (result != null && result.isSuccess()) {
            activity.addPhotoView(uri.toString(), result.getFullPath());
            List<String> photos = activity.profile.getImgs();
            photos.add(0, result.getFullPath());
            activity.uploadPhotos(photos);
        }
    }

    /**
     * Called on the upload thread by UploadProgressListener; publishProgress moves the value to
     * the main thread, where updateProgress runs.
     */
    void onUploadProgress(int progress) {
        publishProgress(progress);
    }

    protected void updateProgress(Integer... values) {
        if (values == null || values.length < 1) {
            return;
        }

        int progress = values[0];

        // For example 42 sets the bar to 42 and hides the tips, while 100 or -1 hides the bar.
        if (progress > -1 && progress < 100) {
            // show the progress view
            activity.publishingView.setVisibility(View.VISIBLE);

            ProgressBar progressBar = (ProgressBar) activity.publishingView
                    .findViewById(R.id.progress);
            progressBar.setProgress(progress);

            // hide the tips view
            activity.addPhotoTips.setVisibility(View.GONE);
        } else {
            // hide the progress view
            activity.publishingView.setVisibility(View.GONE);

            // if the loading task is cancelled and there is no content in the
            // photo list
            if (progress < 0 && activity.photoList.getChildCount() == 0) {
                // show the tips view
                activity.addPhotoTips.setVisibility(View.VISIBLE);
            } else {
                // hide the tips view
                activity.addPhotoTips.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        if (!DeviceUtils.isNetworkAvailable(activity)) {
            cancel(true);
            Toast.makeText(activity, R.string.no_network, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        super.onPreExecute();
        activity.publishingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected UploadImageResult doInBackground(Void... params) {
        return requestUpload(params);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }

    @Override
    protected void onPostExecute(UploadImageResult result) {
        handleUploadResult(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // -1 marks a cancelled upload, so the tips reappear only when the photo list is still
        // empty.
        updateProgress(-1);
    }

}
