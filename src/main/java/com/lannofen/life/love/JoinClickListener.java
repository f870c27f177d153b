/*
 * Handles the join button. After the activity confirms a WeChat login, it opens the profile screen
 * only when the account still needs certification; in every other case a click does nothing here.
 */
package com.lannofen.life.love;

import android.view.View;

import com.lannofen.life.App;
import com.lannofen.life.me.model.Profile;

class JoinClickListener implements View.OnClickListener {

    final LoveFragment fragment;

    JoinClickListener(LoveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        if (fragment.activity.ensureWeChatLogin()) {
            Profile profile = App.getInstance().getAccount();
            if(profile.needsCertification()) {
                fragment.openProfile();
            }
        }
    }
}
