package com.lannofen.life.chat;

import com.c.a.a;
import com.c.a.u;

class PopupDismissListener implements u {
    final ProfilePopup controller;
    PopupDismissListener(ProfilePopup listener){
        controller = listener;
    }
    @Override
    public void a(a popupWindow) {
        if(controller.profileView != null){
            controller.profileView.cancelLoad();
        }
    }
}
