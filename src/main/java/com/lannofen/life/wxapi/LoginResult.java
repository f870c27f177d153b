/*
 * Parses a login reply, taking uin and token from its data object after the base check.
 */
package com.lannofen.life.wxapi;

import com.lannofen.life.base.ApiResponse;

import org.json.JSONObject;

public class LoginResult extends ApiResponse {
	public String uin = "";
	public String token = "";

	@Override
	public boolean parse() {
		if (!super.parse()) {
			return false;
		}
		try {
			JSONObject data = json.optJSONObject("data");
			// Missing data still parses as success, with both fields left empty.
			if (data != null) {
				uin = data.optString("uin");
				token = data.optString("token");
			}
			return true;
		} catch (Exception e) {
			setErrorCode(-2);
		}
		return false;
	}
}
