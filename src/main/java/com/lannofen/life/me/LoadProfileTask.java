/*
 * Loads the user's profile stats through the ProfileTask base and applies them to the profile
 * screen. On success the fetched profile is copied into the activity's profile, the loading view
 * is swapped for the edit layout and the views are redrawn. A cancellation, or a failure while the
 * activity has no profile, shows a toast and closes the activity.
 */
package com.lannofen.life.me;

import android.view.View;
import android.widget.Toast;

import com.lannofen.life.R;
import com.lannofen.life.me.model.StatsResult;
import com.lannofen.life.me.model.Profile;

class LoadProfileTask extends ProfileTask {

    final MyProfileActivity activity;

    LoadProfileTask(MyProfileActivity activity) {
        super(activity);
        this.activity = activity;
    }

    protected void handleProfileLoaded(StatsResult result) {
        super.onPostExecute(result);
        if (result != null && result.isSuccess()) {
            Profile profile = result.getProfile();
            Profile.copyFrom(activity.profile, profile);
            activity.loadingView.setVisibility(View.GONE);
            activity.editLayout.setVisibility(View.VISIBLE);
            activity.refreshViews();
        } else {
            // When a profile already exists, a failed load is ignored and the current data stays
            // on screen.
            if (activity.profile == null) {
                Toast.makeText(activity, R.string.request_fail,
                        Toast.LENGTH_SHORT).show();
                activity.finish();
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Toast.makeText(activity, R.string.request_fail,
                Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    @Override
    protected void onPostExecute(StatsResult result) {
        handleProfileLoaded(result);
    }

}
