/*
 * Asks the server to certify the current profile and reports the outcome on the profile screen.
 * onPreExecute checks connectivity and shows a progress message, and the worker thread posts the
 * profile's uin and token as a form. onPostExecute parses the reply. It either marks the profile
 * as certified, stores it as the app account and finishes the activity with result code 188, or
 * shows a failure toast. The progress dialog is dismissed both on completion and on cancellation.
 */
package com.lannofen.life.me;

import android.os.AsyncTask;
import android.widget.Toast;

import com.lannofen.life.App;
import com.lannofen.life.R;
import com.lannofen.life.base.ApiResponse;
import com.lannofen.life.util.DeviceUtils;
import com.lannofen.life.util.HttpClient2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

class CertificateTask extends AsyncTask<Void, Object, ApiResponse> {

    final MyProfileActivity activity;

    CertificateTask(MyProfileActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs on the worker thread and reads activity.profile, so the activity must have its profile
     * set before the task is executed.
     */
    protected ApiResponse requestCertificate(Void... params) {
        // url
        StringBuilder sb = new StringBuilder("https://api.app.example/");
        sb.append("api/user/certificate");

        List<BasicNameValuePair> form = new ArrayList<BasicNameValuePair>();
        form.add(new BasicNameValuePair("uin", activity.profile.getUin()));
        form.add(new BasicNameValuePair("token", activity.profile.getToken()));

        JSONObject json = HttpClient2.postFormForJson(activity, sb.toString(), form);
        ApiResponse resp = new ApiResponse();
        resp.parseFrom(json);
        return resp;
    }

    protected void handleCertificateResult(ApiResponse response) {
        super.onPostExecute(response);
        activity.dismissDialogSafely(0);
        // requestCertificate always returns a new ApiResponse, so this branch is reached only if
        // onPostExecute is handed null directly.
        if (response == null) {
            Toast.makeText(activity, R.string.request_fail, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        if (response.isSuccess()) {
            JSONObject json = response.getJson();
            JSONObject data = json.optJSONObject("data");
            // Certification counts only when the reply has a data object whose certificated flag
            // is true; a missing object or flag is treated as a failure.
            boolean success = false;
            if (data != null) {
                success = data.optBoolean("certificated", false);
            }
            
            if (success) {
                // The cleared flag is saved into the app account before the activity finishes, so
                // readers of that account see the certified state.
                activity.profile.setNeedsCertification(false);
                App.getInstance().setAccount(activity.profile);

                activity.setResult(188);
                activity.finish();
            } else {
                Toast.makeText(activity, R.string.my_profile_submit_auth_fail,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, R.string.my_profile_submit_auth_fail,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPreExecute() {
        // Cancelling here keeps the request from running and sends the task to onCancelled instead
        // of onPostExecute.
        if (!DeviceUtils.isNetworkAvailable(activity)) {
            cancel(true);
            Toast.makeText(activity, R.string.no_network,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        super.onPreExecute();
        activity.showCancelableMessage(null, false,
                activity.getString(R.string.certificating_profile));
    }

    @Override
    protected ApiResponse doInBackground(Void... params) {
        return requestCertificate(params);
    }

    @Override
    protected void onPostExecute(ApiResponse result) {
        handleCertificateResult(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        activity.dismissDialogSafely(0);
    }

}
