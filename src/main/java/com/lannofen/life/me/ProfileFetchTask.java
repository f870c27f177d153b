/*
 * Finishes a profile fetch for MeFragment. On success it passes the fragment's user and the
 * fetched profile to Profile.copyFrom, stores the stats and repaints. On failure it warns only
 * when the fragment has no user to show.
 */
package com.lannofen.life.me;

import android.widget.Toast;

import com.lannofen.life.R;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.me.model.StatsResult;

class ProfileFetchTask extends ProfileTask {

    final MeFragment fragment;

    ProfileFetchTask(MeFragment fragment) {
        super(fragment.activity);
        this.fragment = fragment;
    }

    @Override
    protected void onPostExecute(StatsResult result) {
        super.onPostExecute(result);

        if (result != null && result.isSuccess()) {
            Profile user = result.getProfile();
            Profile.copyFrom(fragment.user, user);
            fragment.stats = result.getStats();

            fragment.refreshViews();
        } else if (fragment.user == null) {
            Toast.makeText(fragment.activity, R.string.request_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
