/*
 * Finishes a download on the activity's handler: it removes the progress notification by its
 * shared id, then asks the activity to install the file.
 */
package com.lannofen.life.me;

class DownloadDoneRunnable implements Runnable {

    final ApkDownloadThread thread;

    DownloadDoneRunnable(ApkDownloadThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        thread.manager.cancel(20160125);
        thread.starter.activity.installApk();
    }
}
