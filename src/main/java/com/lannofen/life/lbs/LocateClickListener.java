/*
 * Confirms the city pick. With no location text it shows a toast, and with text but no match it
 * reports that the area is unsupported. Otherwise it moves the push subscription, saves the
 * selected area id and name in App and in settings, and goes to the main screen, first posting the
 * profile through ProfileTask when the account has a uin and token.
 */
package com.lannofen.life.lbs;

import android.view.View;
import android.widget.Toast;

import com.lannofen.life.App;
import com.lannofen.life.PushReceiver;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.util.SettingInfo;
import com.lannofen.life.util.SettingsStore;
import com.lannofen.life.util.StringUtils;

class LocateClickListener implements View.OnClickListener {
	final LbsActivity activity;

	LocateClickListener(LbsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Empty text is checked before located, so a failed lookup shows the manual-pick message.
		if (StringUtils.isEmpty(activity.locationName.getText().toString())) {
			Toast.makeText(activity, "定位失败，请手动选择所在地区", Toast.LENGTH_LONG)
					.show();
		} else if (activity.located) {
			// go to main
			SettingInfo info = SettingsStore.loadSettings(activity);
			String areaId = App.getInstance().areaId;
			// The push channel named after the previous areaId is unsubscribed before areaId
			// is replaced.
			if (StringUtils.isNotEmpty(areaId)) {
				PushReceiver.unsubscribeChannel("_" + areaId,
						true);
			}

			// DetailTask and ProfileTask later read the area id from here.
			App.getInstance().areaId = activity.selectedId;
			App.getInstance().areaName = activity.selectedName;
			info.areaId = activity.selectedId;
			info.areaName = activity.selectedName;
			SettingsStore.saveSettings(activity, info);

			// Without credentials no profile call is made, and the user goes straight to the main
			// screen.
			Profile profile = App.getInstance().getAccount();
			if (StringUtils.isEmpty(profile.getUin())
					|| StringUtils.isEmpty(profile.getToken())) {
				activity.goToMain();
			} else {
				activity.profileTask = new ProfileTask(activity);
				activity.profileTask.execute();
			}
		} else {
			// The text is present but no area matched and none was tapped.
			Toast.makeText(activity, "抱歉,您所在地区还在开发中",
					Toast.LENGTH_LONG).show();
		}
	}

}
