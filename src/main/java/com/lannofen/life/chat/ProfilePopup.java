/*
 * Shows one user's profile in a bottom sheet using a ProfileDialog with its confirm action hidden.
 * The sheet is built on the first show and reused after that. Its click and dismiss listeners
 * reach the dialog through the profileView field. ChatActivity creates a new popup for each avatar
 * or title tap.
 */
package com.lannofen.life.chat;

import android.view.Gravity;

import com.orhanobut.dialogplus.DialogPlus;
import com.lannofen.life.me.ProfileDialog;

class ProfilePopup {
    final ChatActivity chatActivity;

    ProfileDialog profileView = null;
    private DialogPlus popup = null;

    ProfilePopup(ChatActivity activity, String userId){
        chatActivity = activity;
        profileView = new ProfileDialog(activity, userId);
        profileView.setConfirmShown(false);
    }

    public void show() {
        if(popup == null){
            popup = DialogPlus.newDialog(chatActivity)
                    .setContentHolder(profileView)
                    .setGravity(Gravity.BOTTOM)
                    .setOnClickListener(new PopupClickListener(this))
                    .setOnDismissListener(new PopupDismissListener(this))
                    .create();
        }
        popup.show();
    }


}
