package com.lannofen.life;

import com.avos.avoscloud.PushService;
import com.lannofen.life.me.PushSettings;
import com.lannofen.life.util.StringUtils;

/**
 * 推送频道：地区频道 "_<地区id>" 收地区推送，"_<地区id>_match" 收配对通知
 */
public class PushReceiver {

	private static final String MATCH_SUFFIX = "_match";

	/**
	 * 按推送设置订阅或退订当前地区的频道
	 */
	public static void syncUserChannels(PushSettings settings) {
		App app = App.getInstance();
		if (StringUtils.isEmpty(app.areaId)) {
			return;
		}
		String channel = "_" + app.areaId;
		if (settings.isPushEnabled()) {
			PushService.subscribe(app, channel, MainActivity.class);
		} else {
			PushService.unsubscribe(app, channel);
		}
		if (settings.isMatchEnabled()) {
			PushService.subscribe(app, channel + MATCH_SUFFIX, MainActivity.class);
		} else {
			PushService.unsubscribe(app, channel + MATCH_SUFFIX);
		}
	}

	/**
	 * 退订频道，withMatch 时连同它的配对通知频道
	 */
	public static void unsubscribeChannel(String channel, boolean withMatch) {
		PushService.unsubscribe(App.getInstance(), channel);
		if (withMatch) {
			PushService.unsubscribe(App.getInstance(), channel + MATCH_SUFFIX);
		}
	}
}
