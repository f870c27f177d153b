/*
 * Turns a choice in a salary picker dialog into a salary field upload, using the chosen index to
 * look up a value in MyProfileActivity.SALARY_LEVELS.
 */
package com.lannofen.life.me;

import android.content.DialogInterface;

import org.apache.http.message.BasicNameValuePair;

class SalaryPickListener implements DialogInterface.OnClickListener {

    final MyProfileActivity activity;

    SalaryPickListener(MyProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Indexes outside the table, including negative button codes, close the dialog without an
        // upload.
        if (which > -1 && which < MyProfileActivity.SALARY_LEVELS.length) {
            int salary = MyProfileActivity.SALARY_LEVELS[which];
            activity.uploadField(new BasicNameValuePair("salary", "" + salary));
        }
    }

}
