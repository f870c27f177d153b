/*
 * Reads a conversation info response. After the base parse, it copies the remaining time,
 * conversation id, duration and image URL from the "data" object. Only when the conversation id is
 * "unknown" does it fill member from the members entry whose uin differs from the current
 * account's.
 */
package com.lannofen.life.conversation;

import com.lannofen.life.App;
import com.lannofen.life.base.ApiResponse;
import com.lannofen.life.me.model.Gender;
import com.lannofen.life.me.model.Profile;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConversationInfoResult extends ApiResponse {
	public long	timeRemain = 0;
	public String convId = "";
	public int duration = 0;
	public Profile member = new Profile();
	public String imageUrl = "";

	@Override
	public boolean parse() {
		boolean success = super.parse();
		try {
			JSONObject data = this.json.optJSONObject("data");
			if (data != null) {
				this.timeRemain = data.optLong("time_remain");
				this.convId = data.optString("conv_id", "");
				// Falls back to 720 when "duration" is absent or not a number.
				this.duration = data.optInt("duration", 720);
				this.imageUrl = data.optString("img", "");

				// 会话标识未知时，从成员列表中读取对方（非当前用户）的信息
				if ("unknown".equals(this.convId)) {
					JSONArray members = data.optJSONArray("members");
					// Every non-self entry is copied into the same member object, so if there are
					// several, the last one wins.
					for (int i = 0; i < members.length(); i++) {
						JSONObject jsonMember = members.getJSONObject(i);
						if (jsonMember != null) {
							String uin = jsonMember.optString("uin", "");
							if (uin.equals(App.getInstance().getAccount().getUin()))
								continue;

							this.member.setGender(Gender.fromString(jsonMember.optString("gender")));
							this.member.setUin(uin);
							this.member.setAvatarUrl(jsonMember.optString("avatar"));
							this.member.setName(jsonMember.optString("nickname"));
							this.member.setTitle(jsonMember.optString("title"));
							this.member.setAddress(jsonMember.optString("location"));
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception while reading data sets the error code to -2, yet the method still
			// returns the base parse's result.
			this.setErrorCode(-2);
		}
		return success;
	}
}
