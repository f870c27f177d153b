/*
 * Reacts to taps inside the publish dialog and dismisses the dialog on every tap. The photo option
 * starts PublishActivity with intent_type 124 and the reprint option with 125, both for a result
 * with request code 123. Any other view only closes the dialog.
 */
package com.lannofen.life.home;

import android.content.Intent;
import android.view.View;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.lannofen.life.R;
import com.lannofen.life.publish.PublishActivity;

class PublishDialogListener implements OnClickListener {
    final PublishClickListener listener;

    PublishDialogListener(PublishClickListener listener) {
        this.listener = listener;
    }

    public void onClick(DialogPlus dialog, View view) {
        dialog.dismiss();
        Intent intent;
        switch (view.getId()) {
            case R.id.publish_photo:
                intent = new Intent(this.listener.fragment.activity, PublishActivity.class);
                intent.putExtra("intent_type", 124);
                // The request goes through the hosting activity, so its onActivityResult receives
                // request code 123.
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
