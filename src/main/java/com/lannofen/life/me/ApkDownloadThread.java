/*
 * Downloads the update package on a background thread, streaming it into a file while a progress
 * notification tracks it. DownloadStarter supplies the URL, the activity and a notification
 * builder. After each chunk this thread rewrites that builder's title and progress and reposts it
 * under one fixed id. When the copy ends it posts a DownloadDoneRunnable to the activity's
 * handler, which drops the notification and starts the install. On a ClientProtocolException or
 * IOException it instead retitles the notification with the failure text, and the streams are
 * closed in finally either way.
 */
package com.lannofen.life.me;

import android.app.Notification;
import android.app.NotificationManager;

import com.lannofen.life.R;
import com.lannofen.life.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Builder and manager are read again by DownloadDoneRunnable, which cancels the notification under
 * the same id used here.
 */
class ApkDownloadThread extends Thread {

    final Notification.Builder builder;
    final NotificationManager manager;
    final DownloadStarter starter;

    ApkDownloadThread(DownloadStarter starter, Notification.Builder builder, NotificationManager manager) {
        this.starter = starter;
        this.builder = builder;
        this.manager = manager;
    }

    @Override
    public void run() {
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(starter.downloadUrl);

        HttpResponse response;
        InputStream is = null;
        FileOutputStream fileOutputStream = null;
        try {
            response = client.execute(get);
            HttpEntity entity = response.getEntity();
            // The length is narrowed to int and serves both as the progress maximum and as the
            // divisor of the percentage below.
            int length = (int) entity.getContentLength();

            // The bar stays indeterminate until the first chunk arrives.
            builder.setProgress(length, 0, true);
            manager.notify(20160125, builder.build());

            is = entity.getContent();

            if (is != null) {
                // Kept in the app's own files, which no other app can write; the installer may read it.
                File file = new File(starter.activity.getFilesDir(), "appa.apk");
                // Any file left from an earlier download is removed before writing starts.
                file.delete();
                fileOutputStream = new FileOutputStream(file);
                byte[] buf = new byte[4096];
                int len = -1;
                int count = 0;
                NumberFormat format = NumberFormat.getPercentInstance();
                format.setMinimumFractionDigits(0);
                while ((len = is.read(buf)) != -1) {
                    fileOutputStream.write(buf, 0, len);
                    count += len;
                    // Example: 1,048,576 of 4,194,304 bytes formats as 25% with no fractional
                    // digits and is appended to the download title; the notification is reposted
                    // after every chunk of up to 4096 bytes.
                    builder.setContentTitle(starter.activity.getString(R.string.update_text_download) + format.format((double) count / length));
                    builder.setProgress(length, count, false);
                    manager.notify(20160125, builder.build());
                }
                // The second argument false makes the read permission apply to everyone, not only
                // the owner, and it is set only after the last byte is written.
                file.setReadable(true, false);
            }
            fileOutputStream.flush();

            // The completion step runs through the activity's handler, not on this thread.
            starter.activity.handler.post(new DownloadDoneRunnable(this));
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            builder.setContentTitle(starter.activity.getString(R.string.update_text_fail));
            manager.notify(20160125, builder.build());
        } catch (IOException e) {
            e.printStackTrace();
            builder.setContentTitle(starter.activity.getString(R.string.update_text_fail));
            manager.notify(20160125, builder.build());
        } finally {
            IoUtils.closeQuietly(fileOutputStream);
            IoUtils.closeQuietly(is);
        }
    }

}
