/*
 * Turns publish_progress broadcasts into ProgressHandler messages, first storing the received
 * percentage in SelfActivity.uploadProgress.
 */
package com.lannofen.life.self;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ProgressReceiver extends BroadcastReceiver {

    final SelfActivity activity;

    ProgressReceiver(SelfActivity a) {
        activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.uploadProgress = intent.getIntExtra("current_progress", 0);
        // A value of 0 (which is also what a missing extra reads as) and negatives other than -1
        // send nothing.
        if (activity.uploadProgress > 0) {
            activity.progressHandler.sendEmptyMessage(0);
        } else if (activity.uploadProgress == -1) {
            activity.progressHandler.sendEmptyMessage(2);
        }
        // At 100 both message 0 and message 1 are queued, so the bar is updated and then hidden,
        // in that order.
        if (activity.uploadProgress == 100) {
            activity.progressHandler.sendEmptyMessage(1);
            activity.pageIndex = 1;
            activity.loadFeed();
        }
    }

}
