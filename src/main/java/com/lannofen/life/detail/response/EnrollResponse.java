package com.lannofen.life.detail.response;

import com.lannofen.life.base.ApiResponse;

import org.json.JSONObject;

public class EnrollResponse extends ApiResponse {
	
	public String enrollToken;
	/** 报名ID */
	public String enrollId;
    public String enrollStatus;
	
	@Override
	public boolean parse() {
		boolean parsed = false;

		if (super.parse()) {
			try {
				JSONObject data = json.optJSONObject("data");
                if(data != null) {
                    enrollId = data.optString("id");
                }
				parsed = true;
			} catch (Exception e) {
				setErrorCode(-2);
			}
		}
		
        return parsed;
	}
	
}
