package com.lannofen.life.home;

import android.view.View;

import com.c.a.a;
import com.c.a.af;
import com.lannofen.life.R;

class PublishClickListener implements View.OnClickListener {
    final HomeFragment fragment;
    protected a dialog;

    PublishClickListener(HomeFragment fragment) {
        this.fragment = fragment;
        this.dialog = null;
    }

    public void onClick(View v) {
        if (this.dialog == null) {
            this.dialog = a.a(this.fragment.getContext()).a(new af((int) R.layout.dialog_content_publish)).a((int) R.layout.dialog_footer_cancel).b(80).a(new PublishDialogListener(this)).a();
        }
        this.dialog.a();
    }
}
