package com.lannofen.life.me;

import android.view.View;

class RankBackListener implements View.OnClickListener {

    final RankActivity activity;

    RankBackListener(RankActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
