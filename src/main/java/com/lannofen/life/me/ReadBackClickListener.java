/*
 * Click handler that forwards any click on its view to the read screen's back-press handling.
 */
package com.lannofen.life.me;

import android.view.View;

class ReadBackClickListener implements View.OnClickListener {

    final MyReadActivity activity;

    ReadBackClickListener(MyReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
