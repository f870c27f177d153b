/*
 * Receives a location fix, writes the city and district into the activity's location text and then
 * starts AreaTask to load and match areas.
 */
package com.lannofen.life.lbs;

import com.baidu.location.BDLocation;
import com.lannofen.life.util.StringUtils;

class LocationListener implements LocationCallback {
	final LbsActivity activity;

	LocationListener(LbsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLocation(BDLocation location) {
		String city = location.getCity();
		String district = location.getDistrict();
		// A fix missing either part is dropped, leaving the text and list unchanged.
		if (StringUtils.isEmpty(city) || StringUtils.isEmpty(district)) {
			return;
		}
		activity.locationName.setText(location.getCity() + location.getDistrict());
		// The text is set first because AreaTask.showAreas reads it to preselect a matching area.
		activity.areaTask = new AreaTask(activity).execute();
	}
}
