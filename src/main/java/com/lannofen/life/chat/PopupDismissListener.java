/*
 * Cancels any profile load in the popup's dialog when the popup is dismissed.
 */
package com.lannofen.life.chat;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnDismissListener;

class PopupDismissListener implements OnDismissListener {
    final ProfilePopup controller;
    PopupDismissListener(ProfilePopup popup){
        controller = popup;
    }
    @Override
    public void onDismiss(DialogPlus popupWindow) {
        if(controller.profileView != null){
            controller.profileView.cancelLoad();
        }
    }
}
