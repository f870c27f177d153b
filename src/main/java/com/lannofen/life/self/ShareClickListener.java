/*
 * Opens SelfActivity's share dialog when the toolbar share icon is tapped.
 */
package com.lannofen.life.self;

import android.view.View;

class ShareClickListener implements View.OnClickListener {
    final SelfActivity activity;

    ShareClickListener(SelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showShareDialog();
    }
}
