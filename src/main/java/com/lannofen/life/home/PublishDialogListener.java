package com.lannofen.life.home;

import android.content.Intent;
import android.view.View;

import com.c.a.a;
import com.c.a.t;
import com.lannofen.life.R;
import com.lannofen.life.publish.PublishActivity;

class PublishDialogListener implements t {
    final PublishClickListener listener;

    PublishDialogListener(PublishClickListener listener) {
        this.listener = listener;
    }

    public void a(a dialog, View view) {
        dialog.c();
        Intent intent;
        switch (view.getId()) {
            case R.id.publish_photo:
                intent = new Intent(this.listener.fragment.activity, PublishActivity.class);
                intent.putExtra("intent_type", 124);
                this.listener.fragment.activity.startActivityForResult(intent, 123);
                return;
            case R.id.publish_reprint:
                intent = new Intent(this.listener.fragment.activity, PublishActivity.class);
                intent.putExtra("intent_type", 125);
                this.listener.fragment.activity.startActivityForResult(intent, 123);
                return;
            default:
                return;
        }
    }
}
