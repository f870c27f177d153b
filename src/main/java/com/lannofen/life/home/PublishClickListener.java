/*
 * Shows a bottom-anchored sheet of publish options when the publish button is tapped. The dialog
 * is built on the first click and reused afterwards, and PublishDialogListener handles its
 * buttons.
 */
package com.lannofen.life.home;

import android.view.Gravity;
import android.view.View;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.lannofen.life.R;

class PublishClickListener implements View.OnClickListener {
    final HomeFragment fragment;
    /**
     * Null until the first click, then kept so later clicks show the same dialog.
     */
    protected DialogPlus dialog;

    PublishClickListener(HomeFragment fragment) {
        this.fragment = fragment;
        this.dialog = null;
    }

    public void onClick(View v) {
        if (this.dialog == null) {
            this.dialog = DialogPlus.newDialog(this.fragment.getContext()).setContentHolder(new ViewHolder(R.layout.dialog_content_publish)).setFooter(R.layout.dialog_footer_cancel).setGravity(Gravity.BOTTOM).setOnClickListener(new PublishDialogListener(this)).create();
        }
        this.dialog.show();
    }
}
