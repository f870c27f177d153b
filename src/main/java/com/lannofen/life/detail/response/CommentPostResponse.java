package com.lannofen.life.detail.response;

import com.lannofen.life.base.ApiResponse;

import org.json.JSONObject;

public class CommentPostResponse extends ApiResponse {
	
	public String parentId;
	/** 新评论的ID */
	public String commentId;
    public String content;
	
	@Override
	public boolean parse() {
		boolean parsed = false;

		if (super.parse()) {
			try {
				JSONObject data = json.optJSONObject("data");
                if(data != null) {
                    commentId = data.optString("id");
                }
				parsed = true;
			} catch (Exception e) {
				setErrorCode(-2);
			}
		}
		
        return parsed;
	}
	
}
