package com.lannofen.life.chat;

import android.view.View;

import com.c.a.a;
import com.c.a.t;
import com.lannofen.life.R;

class PopupClickListener implements t {
    final ProfilePopup controller;
    PopupClickListener(ProfilePopup listener){
        controller = listener;
    }

    @Override
    public void a(a popupWindow, View rootItem) {
        int id = rootItem.getId();
        if(id == R.id.close){
            popupWindow.c();
        } else if(id == R.id.loading){
            Object tag = rootItem.getTag();
            //noinspection ConstantConditions
            if (tag != null && Boolean.TRUE.equals(tag)) {
                controller.profileView.reload();
            }
        }
    }
}
