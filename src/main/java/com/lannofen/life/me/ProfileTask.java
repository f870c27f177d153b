/*
 * Fetches a user's profile and stats as JSON in the background and parses them into a StatsResult;
 * subclasses decide in onPostExecute what to do with it.
 */
package com.lannofen.life.me;

import android.os.AsyncTask;
import android.widget.Toast;

import com.lannofen.life.R;
import com.lannofen.life.base.BaseActivity;
import com.lannofen.life.me.model.StatsResult;
import com.lannofen.life.util.DeviceUtils;
import com.lannofen.life.util.HttpClient2;

import org.json.JSONObject;

public class ProfileTask extends AsyncTask<String, Void, StatsResult> {

    private BaseActivity context;

    public ProfileTask(BaseActivity context) {
        this.context = context;
    }

    @Override
    protected StatsResult doInBackground(String... args) {
        StatsResult result = new StatsResult();
        // Without a uid no request is made, and the result returned is the fresh, unparsed
        // StatsResult.
        if (args != null && args.length > 0) {
            String uid = args[0];
            String url = "api/user/" + uid + "/profile";
            JSONObject json = HttpClient2.getJson(context, "https://api.service.example/" + url);
            result.parseFrom(json);
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
        if (DeviceUtils.isNetworkAvailable(context)) {
            super.onPreExecute();
        } else {
            // Cancelling here keeps doInBackground and onPostExecute from running.
            cancel(true);
            Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
        }
    }

}
