package com.lannofen.life.me;

import android.view.View;

class PropertyBackListener implements View.OnClickListener {

    final PropertyInputActivity activity;

    PropertyBackListener(PropertyInputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
