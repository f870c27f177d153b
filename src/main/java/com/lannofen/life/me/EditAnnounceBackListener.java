/*
 * Routes a click on the edit screen's back control to the activity's own back handling, so it acts
 * like the system back key.
 */
package com.lannofen.life.me;

import android.view.View;

class EditAnnounceBackListener implements View.OnClickListener {

    final EditAnnounceActivity activity;

    EditAnnounceBackListener(EditAnnounceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
