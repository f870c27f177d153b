/*
 * Loads one page of the ranking in the background and feeds it to RankActivity. The caller's own
 * entry and header figures go into the activity's fields before refreshHeader runs. The page's top
 * entries go to the adapter, and the list view learns which page comes next and whether more
 * exist. The list's loading state is closed both after a result and on cancellation.
 */
package com.lannofen.life.me;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.lannofen.life.R;
import com.lannofen.life.common.ui.PageInfo;
import com.lannofen.life.me.model.RankEntry;
import com.lannofen.life.me.model.RankListResult;
import com.lannofen.life.util.DeviceUtils;
import com.lannofen.life.util.HttpClient2;

import org.json.JSONObject;

import java.util.List;

class RankTask extends AsyncTask<Integer, Void, RankListResult> {

    final RankActivity activity;

    RankTask(RankActivity activity) {
        this.activity = activity;
    }

    @Override
    protected RankListResult doInBackground(Integer... args) {
        RankListResult result = new RankListResult();
        if (args != null && args.length > 0) {
            StringBuilder b = new StringBuilder("https://api.service.example/");
            b.append("api/user_ranks");
            b.append("?page_no=").append(args[0]);
            // Pages hold 10 entries, and onPostExecute relies on the same size to tell a full page
            // from the last one.
            b.append("&page_size=").append(10);
            JSONObject json = HttpClient2.getJson(activity, b.toString());
            result.parseFrom(json);
        }
        return result;
    }


    @Override
    protected void onPostExecute(RankListResult result) {
        super.onPostExecute(result);
        // This is closed before anything else so a failed request does not leave the list in its
        // loading state.
        activity.listView.finishLoading();

        if (result != null && result.isSuccess()) {
            // me entry
            activity.user = result.getMyEntry();
            activity.credits = result.getPointsIncr();
            activity.pointsGap = result.getPointsGap();
            activity.rankUp = result.isRankUp();
            activity.totalRanked = result.getUserCounts();
            activity.refreshHeader();

            List<RankEntry> tops = result.getTops();
            PageInfo info = activity.listView.getLatestPageInfo();
            // An empty page keeps the current index and stops paging; the empty view appears only
            // if no earlier page added rows.
            if (tops.size() == 0) {
                activity.listView.setPageState(info.getPageIndex(), false);
                if (activity.adapter.getCount() == 0) {
                    activity.emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                activity.adapter.addItems(tops);
                // Example: on page index 2, seven entries set index 3 with no more pages, while
                // ten entries set index 3 and allow another load.
                if (tops.size() < 10) {
                    // no more data
                    activity.listView.setPageState(info.getPageIndex() + 1, false);
                } else {
                    activity.listView.setPageState(info.getPageIndex() + 1, true);
                }
            }
        } else {
            Toast.makeText(activity, R.string.request_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPreExecute() {
        if (DeviceUtils.isNetworkAvailable(activity)) {
            super.onPreExecute();
        } else {
            cancel(true);
            Toast.makeText(activity, R.string.no_network, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        activity.listView.finishLoading();
    }
}
