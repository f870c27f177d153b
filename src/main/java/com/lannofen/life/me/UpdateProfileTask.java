/*
 * Posts one or more profile fields to the server and applies the returned profile on the profile
 * screen. Callers pass the fields to execute as name-value pairs, and the worker thread adds the
 * current account's uin and token before posting the form. A success copies the reply into the
 * activity's profile and saves it as the app account, while a failure shows a toast. Either way
 * the progress dialog is dismissed and the views are redrawn.
 */
package com.lannofen.life.me;

import android.os.AsyncTask;
import android.widget.Toast;

import com.lannofen.life.App;
import com.lannofen.life.R;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.me.model.ProfileResult;
import com.lannofen.life.util.DeviceUtils;
import com.lannofen.life.util.HttpClient2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

class UpdateProfileTask extends AsyncTask<BasicNameValuePair, Object, ProfileResult> {

    final MyProfileActivity activity;

    UpdateProfileTask(MyProfileActivity activity) {
        this.activity = activity;
    }

    protected ProfileResult requestProfileUpdate(BasicNameValuePair... params) {
        ProfileResult resp = new ProfileResult();
        if (params != null && params.length > 0) {
            List<BasicNameValuePair> form = new ArrayList<BasicNameValuePair>();
            // Credentials come from the app-wide account, not activity.profile, so they reflect
            // whatever account was saved last.
            Profile account = App.getInstance().getAccount();
            form.add(new BasicNameValuePair("uin", account.getUin()));
            form.add(new BasicNameValuePair("token", account.getToken()));

            // Field pairs follow the credentials in the order given; for example a single height
            // pair posts uin, token, height.
            for (BasicNameValuePair param : params) {
                form.add(param);
            }

            resp.parseFrom(HttpClient2.postFormForJson(activity,
                    "https://api.app.example/api/user/profile", form));
        }
        return resp;
    }

    protected void handleProfileUpdateResult(ProfileResult result) {
        super.onPostExecute(result);
        activity.dismissDialogSafely(0);
        if (result != null && result.isSuccess()) {
            Profile profile = result.getProfile();

            Profile.copyFrom(activity.profile, profile);
            App.getInstance().setAccount(activity.profile);

            activity.refreshViews();
        } else {
            Toast.makeText(activity,
                    R.string.updating_profile_failed,
                    Toast.LENGTH_SHORT).show();
            activity.refreshViews();
        }
    }

    @Override
    protected void onPreExecute() {
        // Cancelling here skips the request and sends the task to onCancelled, which dismisses the
        // dialog even though it was never shown.
        if (!DeviceUtils.isNetworkAvailable(activity)) {
            cancel(true);
            Toast.makeText(activity, R.string.no_network, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        super.onPreExecute();
        activity.showCancelableMessage(null, false,
                activity.getString(R.string.updating_profile));
    }

    @Override
    protected ProfileResult doInBackground(BasicNameValuePair... params) {
        return requestProfileUpdate(params);
    }

    @Override
    protected void onPostExecute(ProfileResult result) {
        handleProfileUpdateResult(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        activity.dismissDialogSafely(0);
    }

}
