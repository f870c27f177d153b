package com.lannofen.life.lbs;

import android.view.View;
import android.widget.Toast;

import com.lannofen.life.App;
import com.lannofen.life.PushReceiver;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.util.SettingInfo;
import com.lannofen.life.util.SettingsStore;
import com.lannofen.life.util.StringUtils;

/**
 * Confirms the city choice. Empty location text means no location was found. located becomes true
 * only once a list entry matches or is tapped.
 */
class LocateClickListener implements View.OnClickListener {
	final LbsActivity activity;

	LocateClickListener(LbsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View arg0) {
		if (StringUtils.isEmpty(activity.locationName.getText().toString())) {
			Toast.makeText(activity, "定位失败，请手动选择所在地区", Toast.LENGTH_LONG)
					.show();
		} else if (activity.located) {
			// go to main
			SettingInfo info = SettingsStore.loadSettings(activity);
			String sessionId = App.getInstance().sessionId;
			// The push channel named after the previous sessionId is unsubscribed before sessionId
			// is replaced.
			if (StringUtils.isNotEmpty(sessionId)) {
				PushReceiver.unsubscribeChannel("_" + sessionId,
						true);
			}

			// DetailTask and ProfileTask later read sessionId as the area id.
			App.getInstance().sessionId = activity.selectedId;
			App.getInstance().sessionToken = activity.selectedName;
			info.areaId = activity.selectedId;
			info.areaName = activity.selectedName;
			SettingsStore.saveSettings(activity, info);

			Profile profile = App.getInstance().getAccount();
			// Without uin and token it goes straight to main. Otherwise ProfileTask opens main
			// when it completes.
			if (StringUtils.isEmpty(profile.getUin())
					|| StringUtils.isEmpty(profile.getToken())) {
				activity.goToMain();
			} else {
				activity.profileTask = new ProfileTask(activity);
				activity.profileTask.execute();
			}
		} else {
			Toast.makeText(activity, "抱歉,您所在地区还在开发中",
					Toast.LENGTH_LONG).show();
		}
	}

}
