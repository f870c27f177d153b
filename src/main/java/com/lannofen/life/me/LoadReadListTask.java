/*
 * Fetches the user's read-article list and shows it, grouped by date, in the read screen's
 * expandable list. After a network check in onPreExecute, the worker thread requests the list and
 * parses it into an ArticleListResult. onPostExecute hands the date groups to the activity's
 * adapter and expands every group. It swaps in the activity's empty view when no groups remain.
 */
package com.lannofen.life.me;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.lannofen.life.R;
import com.lannofen.life.me.model.Article;
import com.lannofen.life.me.model.ArticleListResult;
import com.lannofen.life.util.DeviceUtils;
import com.lannofen.life.util.HttpClient2;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

class LoadReadListTask extends AsyncTask<Void, Object, ArticleListResult> {

    final MyReadActivity activity;

    LoadReadListTask(MyReadActivity activity) {
        this.activity = activity;
    }
    
    protected ArticleListResult requestReadList(Void... params) {
        JSONObject json = HttpClient2.getJson(activity,
                "https://api.app.example/api/user/readed");
        ArticleListResult resp = new ArticleListResult();
        resp.parseFrom(json);

        return resp;
    }

    protected void handleReadListResult(ArticleListResult result) {
        super.onPostExecute(result);
        // On failure the adapter keeps whatever groups it already had, so apart from the toast the
        // list is left as it was.
        if (result != null && result.isSuccess()) {
            Map<String, List<Article>> articlesByDate = result.getArticlesByDate();
            activity.adapter.setGroups(articlesByDate);
            
            int groupCount = activity.adapter.getGroupCount();
            // Groups are expanded after setGroups so the count reflects the new data; for example
            // three dates give indexes 0 to 2.
            for (int i = 0; i < groupCount; i++) {
                activity.readList.expandGroup(i);
            }
        } else {
            Toast.makeText(activity, R.string.request_fail,
                    Toast.LENGTH_SHORT).show();
        }

        // The current empty view is hidden before the replacement is set, so only the activity's
        // own empty view can appear.
        if (activity.adapter.getGroupCount() == 0) {
            View empty = activity.readList.getEmptyView();
            if (empty != null) {
                empty.setVisibility(View.GONE);
            }
            activity.readList.setEmptyView(activity.emptyView);
        }
    }

    @Override
    protected void onPreExecute() {
        if (!DeviceUtils.isNetworkAvailable(activity)) {
            cancel(true);
            Toast.makeText(activity, R.string.no_network,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        super.onPreExecute();
    }

    @Override
    protected ArticleListResult doInBackground(Void... params) {
        return requestReadList(params);
    }

    @Override
    protected void onPostExecute(ArticleListResult result) {
        handleReadListResult(result);
    }

}
