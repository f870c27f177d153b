/*
 * Parses the update-check reply: once the base class accepts it, fields are read from its "data"
 * object, and any missing key leaves that field at the optString or optInt default.
 */
package com.lannofen.life.update;

import com.lannofen.life.base.ApiResponse;

import org.json.JSONObject;

public class UpdateInfo extends ApiResponse {

	public String tips;
	public String content;
	public String md5;
	public String url;
	public int version;
	
	@Override
	public boolean parse() {
		if (super.parse()) {
			try {
				JSONObject data = json.optJSONObject("data");
				if (data != null) {
					this.tips = data.optString("tips");
					this.content = data.optString("content");
					this.md5 = data.optString("md5CheckSum");
					this.url = data.optString("url");
					this.version = data.optInt("version");
				}
				// Success is reported even when "data" is absent, leaving every field at its
				// default.
				return true;
			} catch (Exception e) {
				this.setErrorCode(-2);
			}
		}
		return false;
	}

}
