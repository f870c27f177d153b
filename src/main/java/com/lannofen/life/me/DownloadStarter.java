/*
 * Prepares the download notification and hands it, with the notification manager, to a new
 * ApkDownloadThread that does the transfer.
 */
package com.lannofen.life.me;

import android.app.Notification;
import android.app.NotificationManager;

import com.lannofen.life.App;
import com.lannofen.life.R;

class DownloadStarter implements Runnable {

    final AboutActivity activity;
    final App app;
    final String downloadUrl;

    DownloadStarter(AboutActivity activity, App app, String downloadUrl) {
        this.activity = activity;
        this.app = app;
        this.downloadUrl = downloadUrl;
    }

    @Override
    public void run() {
        NotificationManager manager = (NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE);
        // This builder is the one object the thread keeps updating, so every title and progress
        // change lands in the same notification.
        Notification.Builder builder = new Notification.Builder(app)
                .setSmallIcon(R.drawable.icon_sys)
                .setContentTitle(activity.getString(R.string.update_text_download));
        new ApkDownloadThread(this, builder, manager).start();
    }
}
