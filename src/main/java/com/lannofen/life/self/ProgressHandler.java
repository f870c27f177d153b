/*
 * Applies upload progress on the thread that created SelfActivity. Message 0 shows the bar at
 * uploadProgress, message 1 hides it and reloads the feed from page 1, and any other value hides
 * it and shows a publish-failed toast.
 */
package com.lannofen.life.self;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

class ProgressHandler extends Handler {

    final SelfActivity activity;

    ProgressHandler(SelfActivity a) {
        activity = a;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            activity.progressBar.setProgress(activity.uploadProgress);
            activity.progressLayout.setVisibility(View.VISIBLE);
        } else if (msg.what == 1) {
            activity.progressLayout.setVisibility(View.GONE);
            activity.pageIndex = 1;
            activity.items.clear();
            activity.loadFeed();
        } else {
            activity.progressLayout.setVisibility(View.GONE);
            Toast.makeText(activity, "发布失败", Toast.LENGTH_LONG).show();
        }
    }

}
