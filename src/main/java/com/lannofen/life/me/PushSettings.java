package com.lannofen.life.me;

/**
 * 推送设置：地区推送与配对通知两个开关
 */
public class PushSettings {
	private boolean pushEnabled = true;
	private boolean matchEnabled = true;

	public boolean isPushEnabled() {
		return pushEnabled;
	}

	public void setPushEnabled(boolean pushEnabled) {
		this.pushEnabled = pushEnabled;
	}

	public boolean isMatchEnabled() {
		return matchEnabled;
	}

	public void setMatchEnabled(boolean matchEnabled) {
		this.matchEnabled = matchEnabled;
	}
}
