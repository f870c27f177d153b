/*
 * Fetches one page of home-feed data off the main thread and appends it to the fragment's article
 * list. The fragment's page counter picks the endpoint: page 1 loads the main page and caches its
 * raw JSON, while later pages load five news items each. onPreExecute cancels the task when there
 * is no network. On success onLoaded fills the lists and advances the counter, which otherwise
 * stays put.
 */
package com.lannofen.life.home;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lannofen.life.App;
import com.lannofen.life.R;
import com.lannofen.life.home.model.HomeData;
import com.lannofen.life.util.DeviceUtils;
import com.lannofen.life.util.HttpClient2;
import com.lannofen.life.util.HomeCache;

import org.json.JSONObject;

public class PageLoadTask extends AsyncTask {
    final HomeFragment fragment;

    public PageLoadTask(HomeFragment homeFragment) {
        super();
        this.fragment = homeFragment;
    }

    protected HomeData loadInBackground(String... params) {
        StringBuilder url = new StringBuilder();
        // Example: with page 3 the request is news?page_no=3&page_size=5 for the current area.
        if (this.fragment.page > 1) {
            url.append("https://api.app.example/").append("api/area/" + App.getInstance().areaId + "/news?page_no=" + this.fragment.page + "&page_size=5");
        } else {
            url.append("https://api.app.example/").append("api/area/" + App.getInstance().areaId + "/mainpage?");
        }

        JSONObject jsobj = HttpClient2.getJson(this.fragment.getContext(), url.toString());

        HomeData result = new HomeData();
        // cache the first page
        if (this.fragment.page == 1 && jsobj != null) {
            Log.i("cache", "jsonCache write:" + jsobj.toString());
            HomeCache.saveHomeJson(this.fragment.activity, jsobj.toString());
        }
        result.setJson(jsobj);
        // A failed parse becomes null, which onLoaded ignores.
        if (!result.parse()) {
            result = null;
        }
        return result;
    }

    public void onLoaded(HomeData result) {
        if (result != null && result.isSuccess()) {
            // An empty page hides the footer and sets the loading flag, without advancing the
            // page.
            if (result.articles.size() == 0) {
                if (this.fragment.footer != null) {
                    this.fragment.footer.setVisibility(View.GONE);
                }
                this.fragment.loading = true;
                return;
            }
            // Page 1 rebuilds the list from scratch: the headline goes to index 0, articles and
            // cachedArticles become the same list, and emptyArticles holds only the headline.
            if (this.fragment.page == 1) {
                this.fragment.cachedArticles.clear();
                this.fragment.cachedArticles.add(result.headline);
                this.fragment.articles = this.fragment.cachedArticles;
                this.fragment.emptyArticles.clear();
                this.fragment.emptyArticles.add(result.headline);
                this.fragment.showTipsOnFirstLaunch();
            }
            this.fragment.cachedArticles.addAll(result.articles);
            this.fragment.adapter.notifyDataSetChanged();
            // Example: after page 1 loads, the counter becomes 2, so the next call uses the news
            // endpoint.
            this.fragment.page = this.fragment.page + 1;
        }
    }

    /**
     * These raw AsyncTask overrides forward to the typed methods above.
     */
    protected Object doInBackground(Object[] voids) {
        return loadInBackground();
    }

    public void onPostExecute(Object obj) {
        onLoaded((HomeData) obj);
    }

    protected void onPreExecute() {
        super.onPreExecute();
        if (!DeviceUtils.isNetworkAvailable(this.fragment.activity)) {
            Toast.makeText(this.fragment.activity, R.string.no_network, Toast.LENGTH_LONG).show();
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so onLoaded does
            // not run.
            cancel(true);
        }
    }
}
