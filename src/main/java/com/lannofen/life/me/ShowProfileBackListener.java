/*
 * Sends a click on the profile screen's back control to the activity's back handling, as the back
 * key would.
 */
package com.lannofen.life.me;

import android.view.View;

class ShowProfileBackListener implements View.OnClickListener {

    final ShowProfileActivity activity;

    ShowProfileBackListener(ShowProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
