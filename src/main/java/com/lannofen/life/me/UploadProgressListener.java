/*
 * Forwards upload progress reports from the HTTP helper to the owning UploadImageTask.
 */
package com.lannofen.life.me;

import com.lannofen.life.util.ProgressListener;

class UploadProgressListener implements ProgressListener {

    final UploadImageTask task;

    UploadProgressListener(UploadImageTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(int progress) {
        task.onUploadProgress(progress);
    }
}
