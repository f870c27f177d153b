package com.lannofen.life.lbs;

import com.baidu.location.d_2;
import com.lannofen.life.util.StringUtils;

class LocationListener implements LocationCallback {
	final LbsActivity activity;

	LocationListener(LbsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLocation(d_2 location) {
		String city = location.k();
		String district = location.o();
		// Both values must be non-empty, or the result is ignored and no area request starts. The
		// label is their concatenation.
		if (StringUtils.isEmpty(city) || StringUtils.isEmpty(district)) {
			return;
		}
		activity.locationName.setText(location.k() + location.o());
		activity.areaTask = new AreaTask(activity).execute();
	}
}
