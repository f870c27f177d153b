/*
 * Turns a choice in a weight picker dialog into a weight field upload on the profile screen.
 */
package com.lannofen.life.me;

import android.content.DialogInterface;

import org.apache.http.message.BasicNameValuePair;

class WeightPickListener implements DialogInterface.OnClickListener {

    final MyProfileActivity activity;

    WeightPickListener(MyProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Index 0 maps to 30 and 89 to 119; any other value uploads nothing.
        if (which > -1 && which < 90) {
            int weight = 30 + which;
            activity.uploadField(new BasicNameValuePair("weight", "" + weight));
        }
    }

}
