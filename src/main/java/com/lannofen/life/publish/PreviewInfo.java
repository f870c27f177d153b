/*
 * Holds a web page preview parsed from an API reply: once the base parse succeeds, the images
 * string and brief text are read from its data object, and they stay null if that object is
 * missing.
 */
package com.lannofen.life.publish;

import com.lannofen.life.base.ApiResponse;

import org.json.JSONObject;

/**
 * 网页预览信息
 * 
 */
public class PreviewInfo extends ApiResponse {

	private String imgs;

	private String brief;

	@Override
	public boolean parse() {
		boolean success = super.parse();
		if (success) {
			JSONObject data = getJson().optJSONObject("data");
			if (data != null) {
				imgs = data.optString("imgs");
				brief = data.optString("brief");
			}
		}
		return success;
	}

	public String getImgs() {
		return imgs;
	}

	public String getBrief() {
		return brief;
	}

}
