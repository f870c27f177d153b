/*
 * Loads the detail list of the confirmed area in the background and shows its items in the
 * activity's LbsListView for street selection. The area id is read from App when the request is
 * built, so it must be set before execute.
 */
package com.lannofen.life.lbs;

import android.os.AsyncTask;
import android.view.View;

import com.lannofen.life.App;
import com.lannofen.life.R;
import com.lannofen.life.lbs.area.AreaInfo;
import com.lannofen.life.util.HttpClient2;

import org.json.JSONObject;

public class DetailTask extends AsyncTask<String, Integer, AreaInfo> {
	final LbsActivity activity;
	public DetailTask(LbsActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * The params are ignored. A null return means parsing failed, and showDetail then leaves the
	 * list unchanged.
	 */
	protected AreaInfo loadDetail(String... params) {
		StringBuilder url = new StringBuilder();
		// The area id is set once a city has been confirmed.
		url.append("https://api.example/").append("api/area/"+App.getInstance().areaId+"/area_detail");
		JSONObject json = HttpClient2.getJson(activity, url.toString());
		AreaInfo info = new AreaInfo();
		info.setJson(json);

		if (!info.parse()) {
			return null;
		}
		return info;
	}

	public void showDetail(AreaInfo ret) {
		if (ret != null) {
			// The activity's items are replaced because StreetItemClickListener clears the
			// selection by walking that list.
			activity.items = ret.items;
			activity.listView.setAdapter(ret.items);
			activity.listView.refresh();
		}

		// The loading view is hidden whether or not data arrived.
		activity.findViewById(R.id.loading).setVisibility(View.GONE);
	}

	@Override
	protected AreaInfo doInBackground(String... params) {
		return this.loadDetail(params);
	}

	@Override
	public void onPostExecute(AreaInfo ret) {
		this.showDetail(ret);
	}

}
