package com.lannofen.life.chat;

import android.view.Gravity;

import com.c.a.a;
import com.lannofen.life.me.ProfileDialog;

/**
 * Shows one user's profile. The popup is built on the first show and reused after that. Dismissing
 * it cancels the profile load.
 */
class ProfilePopup {
    final ChatActivity chatActivity;

    ProfileDialog profileView = null;
    private a popup = null;

    ProfilePopup(ChatActivity activity, String userId){
        chatActivity = activity;
        profileView = new ProfileDialog(activity, userId);
        profileView.setConfirmShown(false);
    }

    public void show() {
        if(popup == null){
            popup = a.a(chatActivity)
                    .a(profileView)
                    .b(Gravity.BOTTOM)
                    .a(new PopupClickListener(this))
                    .a(new PopupDismissListener(this))
                    .a();
        }
        popup.a();
    }


}
