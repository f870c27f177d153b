/*
 * Parses a likes reply into its LikeInfo. Each element of data.likes adds its avatar URL, and
 * liked and like_id are read from data. Any exception sets error code -2 and returns false, while
 * a reply without data still reports parsed.
 */
package com.lannofen.life.detail.response;

import com.lannofen.life.base.ApiResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class LikesResponse extends ApiResponse {
	
	/** 返回的点赞信息 */
	public LikeInfo likeInfo = new LikeInfo(this);
	
	@Override
	public boolean parse() {
		boolean parsed = false;
		if (super.parse()) {
			try {
				JSONObject data = json.optJSONObject("data");

				if (data != null) {
					JSONArray likes = data.optJSONArray("likes");
					
                    for (int i = 0; i < likes.length(); ++i) {
                        String avatar = likes.optJSONObject(i).optString("avatar");
                        // Avatars are appended, and the list is never reset here, so a second
                        // parse adds to the first.
                        likeInfo.avatars.add(avatar);
                    }
                    
                    likeInfo.liked = data.optBoolean("liked");
					likeInfo.likeId = data.optString("like_id");
				}
				
				parsed = true;
			} catch (Exception e) {
				setErrorCode(-2);
			}
		}
		
		return parsed;
	}

}
