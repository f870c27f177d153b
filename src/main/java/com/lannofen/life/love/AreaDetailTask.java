/*
 * Fetches the current area's detail on a background thread and writes item names into the eight
 * avatar tiles of the love fragment's main layout. doInBackground calls fetchAreaDetail, which
 * builds the URL from App.areaId, gets JSON through HttpClient2 with the fragment's activity, and
 * lets AreaInfo parse it; a failed parse yields null. onPostExecute then hands the result to
 * showAreaDetail on the UI thread, which skips null and otherwise labels tiles in item order. The
 * task reads the fragment's views directly, so the fragment's view must already be created when
 * the result arrives.
 */
package com.lannofen.life.love;

import android.os.AsyncTask;
import android.widget.TextView;

import com.lannofen.life.App;
import com.lannofen.life.R;
import com.lannofen.life.common.ui.CustomAvatar;
import com.lannofen.life.lbs.area.AreaInfo;
import com.lannofen.life.util.HttpClient2;

import org.json.JSONObject;

public class AreaDetailTask extends AsyncTask<String, Integer, AreaInfo> {
    /**
     * Supplies the activity used as the HTTP context and the mainLayout that holds tiles iv1 to
     * iv8.
     */
    final LoveFragment fragment;

    public AreaDetailTask(LoveFragment fragment) {
        this.fragment = fragment;
    }


    /**
     * Runs on the worker thread. Returns null when AreaInfo.parse reports failure, and
     * showAreaDetail treats that as nothing to show.
     */
    protected AreaInfo fetchAreaDetail(String... params) {
        JSONObject result;
        StringBuilder url = new StringBuilder();
        // The area id is read when the fetch runs, not when the task is created, so the request
        // uses whatever App.areaId holds at that moment.
        url.append("https://api.app.example/").append("api/area/"+App.getInstance().areaId+"/area_detail");
        result = HttpClient2.getJson(fragment.activity, url.toString());
        AreaInfo areaInfo = new AreaInfo();
        areaInfo.setJson(result);
        if (!areaInfo.parse()) {
            return null;
        }
        return areaInfo;
    }

    /**
     * Sets TextView text, so it must run on the UI thread, as it does from onPostExecute.
     */
    public void showAreaDetail(AreaInfo areaInfo) {
        if (areaInfo != null) {
            CustomAvatar customAvatar1 = (CustomAvatar) fragment.mainLayout.findViewById(R.id.iv1);
            CustomAvatar customAvatar2 = (CustomAvatar) fragment.mainLayout.findViewById(R.id.iv2);
            CustomAvatar customAvatar3 = (CustomAvatar) fragment.mainLayout.findViewById(R.id.iv3);
            CustomAvatar customAvatar4 = (CustomAvatar) fragment.mainLayout.findViewById(R.id.iv4);
            CustomAvatar customAvatar5 = (CustomAvatar) fragment.mainLayout.findViewById(R.id.iv5);
            CustomAvatar customAvatar6 = (CustomAvatar) fragment.mainLayout.findViewById(R.id.iv6);
            CustomAvatar customAvatar7 = (CustomAvatar) fragment.mainLayout.findViewById(R.id.iv7);
            CustomAvatar customAvatar8 = (CustomAvatar) fragment.mainLayout.findViewById(R.id.iv8);

            // Item i labels tile i+1, so item 0 goes to iv1 and item 7 to iv8. Items past the
            // eighth match no case and are dropped. With fewer than eight items, the remaining
            // tiles keep their earlier text.
            for (int i = 0; i < areaInfo.items.size(); i++) {
                switch (i) {
                    case 0:
                        TextView avatar1Location = (TextView) customAvatar1.findViewById(R.id.custom_location);
                        avatar1Location.setText(areaInfo.items.get(i).getAsString("name"));
                        break;
                    case 1:
                        TextView avatar2Location = (TextView) customAvatar2.findViewById(R.id.custom_location);
                        avatar2Location.setText(areaInfo.items.get(i).getAsString("name"));
                        break;
                    case 2:
                        TextView avatar3Location = (TextView) customAvatar3.findViewById(R.id.custom_location);
                        avatar3Location.setText(areaInfo.items.get(i).getAsString("name"));
                        break;
                    case 3:
                        TextView avatar4Location = (TextView) customAvatar4.findViewById(R.id.custom_location);
                        avatar4Location.setText(areaInfo.items.get(i).getAsString("name"));
                        break;
                    case 4:
                        TextView avatar5Location = (TextView) customAvatar5.findViewById(R.id.custom_location);
                        avatar5Location.setText(areaInfo.items.get(i).getAsString("name"));
                        break;
                    case 5:
                        TextView avatar6Location = (TextView) customAvatar6.findViewById(R.id.custom_location);
                        avatar6Location.setText(areaInfo.items.get(i).getAsString("name"));
                        break;
                    case 6:
                        TextView avatar7Location = (TextView) customAvatar7.findViewById(R.id.custom_location);
                        avatar7Location.setText(areaInfo.items.get(i).getAsString("name"));
                        break;
                    case 7:
                        TextView avatar8Location = (TextView) customAvatar8.findViewById(R.id.custom_location);
                        avatar8Location.setText(areaInfo.items.get(i).getAsString("name"));
                        break;
                }

            }
        }
    }

    /**
     * The params are passed along but never read; the area comes from App.areaId.
     */
    @Override
    protected AreaInfo doInBackground(String... params) {
        return fetchAreaDetail(params);
    }


    /**
     * The framework calls this on the UI thread after doInBackground, and does not call it at all
     * once the task is cancelled, as LoveFragment.onDestroy does.
     */
    @Override
    public void onPostExecute(AreaInfo areaInfo) {
        showAreaDetail(areaInfo);

    }
}
