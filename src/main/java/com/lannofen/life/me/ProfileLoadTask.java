/*
 * Finishes a profile fetch for ShowProfileActivity by passing the profile and stats to
 * showProfile; a failed or empty result changes nothing on screen.
 */
package com.lannofen.life.me;

import com.lannofen.life.me.model.StatsResult;

class ProfileLoadTask extends ProfileTask {

    final ShowProfileActivity activity;

    ProfileLoadTask(ShowProfileActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onPostExecute(StatsResult result) {
        super.onPostExecute(result);
        if (result != null && result.isSuccess()) {
            activity.showProfile(result.getProfile(), result.getStats());
        }
    }
}
