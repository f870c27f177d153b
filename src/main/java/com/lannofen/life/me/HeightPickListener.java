/*
 * Turns a choice in a height picker dialog into a height field upload on the profile screen.
 */
package com.lannofen.life.me;

import android.content.DialogInterface;

import org.apache.http.message.BasicNameValuePair;

class HeightPickListener implements DialogInterface.OnClickListener {

    final MyProfileActivity activity;

    HeightPickListener(MyProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Indexes outside 0 to 99, including the negative codes dialogs pass for buttons, close
        // the dialog without an upload.
        if (which > -1 && which < 100) {
            // 130cm~229cm
            int height = 130 + which;
            activity.uploadField(new BasicNameValuePair("height", "" + height));
        }
    }

}
