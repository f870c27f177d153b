/*
 * Click handler that forwards any click on its view to the profile activity's back-press handling.
 */
package com.lannofen.life.me;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final MyProfileActivity activity;

    BackClickListener(MyProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }

}
