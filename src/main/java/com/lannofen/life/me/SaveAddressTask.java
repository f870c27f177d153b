/*
 * Submits a new address for the signed-in user from the Me fragment. On success it stores the
 * returned profile as the app account and redraws the fragment. The first string passed to execute
 * is the address, and the form also carries the uin and token from owner.user. Without a network
 * the task is cancelled without any toast.
 */
package com.lannofen.life.me;

import android.os.AsyncTask;

import com.lannofen.life.App;
import com.lannofen.life.util.DeviceUtils;
import com.lannofen.life.util.HttpClient2;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.me.model.ProfileResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

class SaveAddressTask extends AsyncTask<String, Object, ProfileResult> {

    final MeFragment owner;

    SaveAddressTask(MeFragment owner) {
        this.owner = owner;
    }

    protected ProfileResult submitAddress(String... params) {
        ProfileResult resp = new ProfileResult();
        // With no address argument nothing is posted, but the unparsed result still reaches
        // handleAddressResult.
        if (params != null && params.length > 0) {
            List<BasicNameValuePair> form = new ArrayList<BasicNameValuePair>();
            form.add(new BasicNameValuePair("uin", owner.user.getUin()));
            form.add(new BasicNameValuePair("token", owner.user.getToken()));
            form.add(new BasicNameValuePair("address", params[0]));
            StringBuilder sb = new StringBuilder("https://api.app.example/");
            sb.append("api/user/profile");
            resp.parseFrom(HttpClient2.postFormForJson(owner.activity, sb.toString(),
                    form));
        }
        return resp;
    }

    protected void handleAddressResult(ProfileResult result) {
        super.onPostExecute(result);
        if (result != null && result.isSuccess()) {
            Profile profile = result.getProfile();
            // owner.user is updated in place before being saved, so the fragment's own reference
            // holds the new fields too.
            Profile.copyFrom(owner.user, profile);
            App.getInstance().setAccount(owner.user);
            owner.refreshViews();
        }
    }

    @Override
    protected void onPreExecute() {
        if (!DeviceUtils.isNetworkAvailable(owner.activity)) {
            cancel(true);
            return;
        }

        super.onPreExecute();
    }

    @Override
    protected ProfileResult doInBackground(String... params) {
        return submitAddress(params);
    }

    @Override
    protected void onPostExecute(ProfileResult result) {
        handleAddressResult(result);
    }

}
