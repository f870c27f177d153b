/*
 * Handles clicks inside the profile popup. The close view dismisses it, and the loading view
 * reloads the profile only when its tag is Boolean.TRUE; every other click is ignored.
 */
package com.lannofen.life.chat;

import android.view.View;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.lannofen.life.R;

class PopupClickListener implements OnClickListener {
    final ProfilePopup controller;
    PopupClickListener(ProfilePopup popup){
        controller = popup;
    }

    @Override
    public void onClick(DialogPlus popupWindow, View rootItem) {
        int id = rootItem.getId();
        if(id == R.id.close){
            popupWindow.dismiss();
        } else if(id == R.id.loading){
            Object tag = rootItem.getTag();
            //noinspection ConstantConditions
            if (tag != null && Boolean.TRUE.equals(tag)) {
                controller.profileView.reload();
            }
        }
    }
}
