/*
 * Loads the list of available areas in the background and shows it in the activity's LbsListView,
 * preselecting the area that matches the located place name. doInBackground fetches JSON from a
 * fixed endpoint into an AreaList, and onPostExecute passes the result to showAreas. showAreas
 * writes the LbsActivity fields items, selectedId, selectedName and located, which the click
 * listeners later read.
 */
package com.lannofen.life.lbs;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.view.View;

import com.lannofen.life.R;
import com.lannofen.life.lbs.area.AreaList;
import com.lannofen.life.util.HttpClient2;
import com.lannofen.life.util.StringUtils;

import org.json.JSONObject;

/**
 * 加载系统的区域列表
 */
public class AreaTask extends AsyncTask<String, Integer, AreaList> {
	final LbsActivity activity;
	public AreaTask(LbsActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * The params are ignored. A null return means parsing failed.
	 */
	protected AreaList loadAreas(String... params) {
		StringBuilder url = new StringBuilder();
		url.append("https://api.example/").append("api/available_areas?");
		JSONObject json = HttpClient2.getJson(activity, url.toString());
		AreaList list = new AreaList();
		list.setJson(json);

		if (!list.parse()) {
			return null;
		}
		return list;
	}

	public void showAreas(AreaList ret) {
		if (ret != null) {
			activity.items = ret.areas;
			activity.listView.setAdapter(ret.areas);
			for (ContentValues v : ret.areas) {
				String areaName = v.getAsString("name");
				if (!StringUtils.isEmpty(activity.locationName.getText()
						.toString())) {
					String location = activity.locationName.getText()
							.toString();
					// Splitting on "市" gives ["AB", "CD"] for "AB市CD", but gives ["AB"] for "AB市"
					// because trailing empty strings are dropped, so that case uses the plain
					// contains check below.
					String[] matches = location.split("市");
					
					if(matches.length == 2) {
						String city = matches[0];
						String district = matches[1];
						// The district is checked before the city. Every matching area is marked
						// selected, so the last match in list order decides selectedId and
						// selectedName.
						if (district.contains(areaName)) {
							v.put("selected", true);
							activity.selectedId = v.getAsString("id");
							activity.selectedName = v.getAsString("name");
							activity.located = true;
						} else if(city.contains(areaName)) {
							v.put("selected", true);
							activity.selectedId = v.getAsString("id");
							activity.selectedName = v.getAsString("name");
							activity.located = true;
						}
					} else if(location.contains(areaName)) {
						v.put("selected", true);
						activity.selectedId = v.getAsString("id");
						activity.selectedName = v.getAsString("name");
						activity.located = true;
					}
					
					activity.listView.refresh();
				}
			}
		}

		// The loading view is hidden even when the result is null, so the spinner also stops after
		// a failed load.
		activity.findViewById(R.id.loading).setVisibility(View.GONE);
	}

	@Override
	protected AreaList doInBackground(String... params) {
		return this.loadAreas(params);
	}

	@Override
	public void onPostExecute(AreaList ret) {
		this.showAreas(ret);
	}

}
