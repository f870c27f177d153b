/*
 * Loads one page of notifications in the background and merges it into the SysMsgActivity list,
 * reading its listView, adapter and emptyView fields directly. onPreExecute checks the network
 * first; doInBackground turns the raw params into Integer[] and calls loadNotifications, which
 * requests the page and parses the JSON into a NotifyResponse. onPostExecute passes that response
 * to showNotifications, which ends the loading state, appends the items and advances the list's
 * page state. If there is no network the task cancels itself, and AsyncTask then delivers the
 * result to onCancelled instead of onPostExecute.
 */
package com.lannofen.life.msg;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.lannofen.life.R;
import com.lannofen.life.common.ui.PageInfo;
import com.lannofen.life.msg.model.NotifyItem;
import com.lannofen.life.msg.model.NotifyResponse;
import com.lannofen.life.util.DeviceUtils;
import com.lannofen.life.util.HttpClient2;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

class NotifyLoadTask extends AsyncTask {
    final SysMsgActivity activity;

    NotifyLoadTask(SysMsgActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Only pageNo[0] is used; a null or empty argument returns a NotifyResponse that was never
     * parsed and has no items.
     */
    protected NotifyResponse loadNotifications(Integer... pageNo) {
        NotifyResponse ret = new NotifyResponse();
        if (pageNo == null || pageNo.length <= 0) {
            return ret;
        }
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("https://api.service.example/");
        urlBuilder.append("api/user/notify");
        urlBuilder.append("?page_no=").append(pageNo[0]);
        // The page size of 10 is the same threshold showNotifications uses to decide whether more
        // pages may follow.
        urlBuilder.append("&page_size=").append(10);
        urlBuilder.append("&unread_only=false");
        JSONObject json = HttpClient2.getJson(activity, urlBuilder.toString());
        Log.d("SysMsgActivity", json == null ? "null" : json.toString());
        ret.parseFrom(json);
        return ret;
    }

    protected void showNotifications(NotifyResponse response) {
        super.onPostExecute(response);
        // Called before the success check, so the loading indicator ends for failed responses as
        // well.
        activity.listView.finishLoading();
        if (response != null && response.isSuccess()) {
            List<NotifyItem> retList = response.getItems();
            activity.adapter.addMessages(retList);
            activity.listView.setEmptyView(activity.emptyView);
            PageInfo pageInfo = activity.listView.getLatestPageInfo();
            // An empty page keeps the index and stops paging; a short page advances and stops; a
            // full page advances and allows more. Example: latest index 2 with 10 items gives (3,
            // true), with 4 items (3, false), with 0 items (2, false).
            if (retList.size() == 0) {
                activity.listView.setPageState(pageInfo.getPageIndex(), false);
            } else if (retList.size() < 10) {
                activity.listView.setPageState(pageInfo.getPageIndex() + 1, false);
            } else {
                activity.listView.setPageState(pageInfo.getPageIndex() + 1, true);
            }
        } else {
            Toast.makeText(activity, R.string.request_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Arrays.copyOf with Integer[].class throws ArrayStoreException if any param is not an
        // Integer.
        return loadNotifications(Arrays.copyOf(params, params.length, Integer[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        showNotifications((NotifyResponse) result);
    }

    @Override
    protected void onPreExecute() {
        // Without a network the task is cancelled, a toast is shown and the list's loading state
        // is ended here, since onPostExecute will not run.
        if (DeviceUtils.isNetworkAvailable(activity)) {
            super.onPreExecute();
        } else {
            cancel(true);
            Toast.makeText(activity, R.string.no_network, Toast.LENGTH_SHORT).show();
            activity.listView.finishLoading();
        }
    }
}
