/*
 * Polls the match service once and applies the result to LoveFragment. onPreExecute cancels the
 * task when no network is available, after which onPostExecute is not called. fetchMatch sends a
 * GET for a path that carries a query string, or otherwise a form POST with uin, token and
 * area_id, and parses the JSON into a ConversationInfoResult. applyMatch runs on the UI thread,
 * updates the shoot image, stores the result in the fragment and restarts the one-second
 * countdown.
 */
package com.lannofen.life.love;

import android.os.AsyncTask;
import android.widget.Toast;

import com.lannofen.life.App;
import com.lannofen.life.R;
import com.lannofen.life.common.ui.ImageLoaders;
import com.lannofen.life.conversation.ConversationInfoResult;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.util.DeviceUtils;
import com.lannofen.life.util.HttpClient2;
import com.lannofen.life.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MatchFetchTask extends AsyncTask<String, Integer, ConversationInfoResult> {
    final LoveFragment fragment;

    public MatchFetchTask(LoveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(!DeviceUtils.isNetworkAvailable(fragment.activity)){
            Toast.makeText(fragment.activity, R.string.no_network, Toast.LENGTH_LONG).show();
            cancel(true);
        }
    }

    /**
     * api[0] is the path built by LoveFragment.fetchMatch; only the first param is read.
     */
    protected ConversationInfoResult fetchMatch(String...api) {
        JSONObject result;
        String uri = api[0];
        // indexOf > 0 treats any path with a '?' after its first character as a ready-made GET,
        // such as api/match/time_remain?area_id=...; api/match/heart_beat has none and goes to the
        // POST branch.
        if (uri.indexOf("?") > 0) {
            StringBuilder url = new StringBuilder();
            url.append("https://api.app.example/").append(uri);
            result = HttpClient2.getJson(fragment.getContext(), url.toString());
        } else {
            StringBuilder url = new StringBuilder();
            url.append("https://api.app.example/").append(uri);
            List<BasicNameValuePair> nameValuePairs = new ArrayList<>();
            // Credentials and area id are read on the worker thread at send time, not when the
            // task was created.
            Profile profile = App.getInstance().getAccount();
            nameValuePairs.add(new BasicNameValuePair("uin", profile.getUin()));
            nameValuePairs.add(new BasicNameValuePair("token", profile.getToken()));

            nameValuePairs.add(new BasicNameValuePair("area_id",App.getInstance().areaId));
            result = HttpClient2.postFormForJson(fragment.getContext(), url.toString(), nameValuePairs);
        }

        ConversationInfoResult match = new ConversationInfoResult();
        match.setJson(result);
        // A failed parse gives null, which applyMatch ignores, so the previous match and countdown
        // keep running.
        if (!match.parse()) {
            return null;
        }
        return match;
    }

    public void applyMatch(ConversationInfoResult match) {
        // Null and unsuccessful replies change nothing, so the fragment keeps its previous match
        // and timers.
        if (match != null && match.isSuccess()) {
            if (StringUtils.isEmpty(match.imageUrl)) {
                fragment.shootImage.setImageResource(R.drawable.shoot);
            } else {
                // Only fetched images get rounded corners; the default drawable is set without
                // touching the radii.
                fragment.shootImage.setCornerRadiiDP(7, 0, 7, 0);
                ImageLoaders.displayImagePlain(match.imageUrl, fragment.shootImage);
            }
            fragment.match = match;

            // Replaced rather than rescheduled because a cancelled Timer rejects new tasks; ticks
            // start immediately and repeat every 1000 ms.
            if(fragment.countdownTimer != null){
                fragment.countdownTimer.cancel();
                fragment.countdownTimer = new Timer();
                fragment.countdownTimer.schedule(new CountdownTask(this), 0, 1000);
            }

        }
    }

    @Override
    protected ConversationInfoResult doInBackground(String... params) {
        return fetchMatch(params);
    }


    @Override
    public void onPostExecute(ConversationInfoResult match) {
        applyMatch(match);

    }
}
