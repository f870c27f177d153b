/*
 * Opens SelfActivity when the shoot area is tapped, replaces the default transition with a fade in
 * and fade out, and logs a self photo event.
 */
package com.lannofen.life.love;

import android.content.Intent;
import android.view.View;

import com.lannofen.life.self.SelfActivity;
import com.lannofen.life.util.EventLogger;

class SelfPhotoClickListener implements View.OnClickListener{

    final LoveFragment fragment;

    SelfPhotoClickListener(LoveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        Intent selfIntent = new Intent(fragment.activity, SelfActivity.class);
        fragment.startActivity(selfIntent);
        // Must come right after startActivity so the fade applies to that launch.
        fragment.activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        EventLogger.logEvent("self photo");
    }
}
