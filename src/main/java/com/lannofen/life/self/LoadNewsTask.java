/*
 * Fetches one page of area news in the background and merges it into the activity's feed.
 * doInBackground builds the request from the activity's pageIndex and account, parses the reply
 * into a NewsList and returns null when parsing fails. onPostExecute then runs showNews on the UI
 * thread. This task writes the activity's items, headerView, feedAdapter, loadingLayout and
 * pageIndex, and pageIndex only advances after a non-empty page, so the next run asks for the
 * following page.
 */
package com.lannofen.life.self;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.lannofen.life.App;
import com.lannofen.life.R;
import com.lannofen.life.home.model.Article;
import com.lannofen.life.self.model.NewsList;
import com.lannofen.life.util.HttpClient2;

import org.json.JSONObject;

public class LoadNewsTask extends AsyncTask {
    final SelfActivity activity;

    public LoadNewsTask(SelfActivity activity) {
        super();
        this.activity = activity;
    }

    protected NewsList fetchNews(Object[] params) {
        StringBuilder builder = new StringBuilder();
        builder.append("https://api.life.example/" + "api/area/" + App.getInstance().areaId + "/news?page_no=" + this.activity
                .pageIndex + "&with_comment=1&with_history=1&display_type=4&page_size=10&uin=" + App.getInstance()
                .getAccount().getUin() + "&token=" + App.getInstance().getAccount().getToken());
        JSONObject json = HttpClient2.getJson(this.activity, builder.toString());
        NewsList newsList = new NewsList();
        newsList.setJson(json);
        // A failed parse yields null, which showNews ignores, so articles that were partly parsed
        // are discarded.
        if (!newsList.parse()) {
            newsList = null;
        }

        return newsList;
    }

    public void showNews(NewsList newsList) {
        if (newsList != null) {
            // An empty page marks the end of the feed: the loading animation stops and pageIndex
            // stays where it is.
            if (newsList.news.size() == 0) {
                if (this.activity.loadingLayout != null) {
                    this.activity.loadingLayout.setVisibility(View.GONE);
                    ((AnimationDrawable) ((ImageView) this.activity.loadingLayout.findViewById(R.id.aniLoading))
                            .getDrawable()).stop();
                }
            } else {
                // the first page reserves position 0 for the header
                if (this.activity.pageIndex == 1) {
                    newsList.news.add(0, new Article());
                }

                this.activity.items.addAll(newsList.news);
                // This needs activity.headerView to have been set by SelfHeaderHolder first; for
                // example, viewCount 120 and newsCount 45 give "120人/45贴".
                this.activity.headerView.setHot(newsList.viewCount + "人/" + newsList.newsCount + "贴");
                this.activity.headerView.setAvatarList(newsList.avatars);
                this.activity.feedAdapter.notifyDataSetChanged();
                this.activity.pageIndex += 1;
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.fetchNews(params);
    }

    @Override
    public void onPostExecute(Object result) {
        this.showNews(((NewsList) result));
    }
}
