/*
 * Holds parsed like state: liker avatars, a like id and a liked flag, with a reference to the
 * owning LikesResponse. It starts unliked with an empty avatar list.
 */
package com.lannofen.life.detail.response;

import java.util.ArrayList;
import java.util.List;

public class LikeInfo {
	
	public List<String> 	avatars;
	public String 			likeId;
	public boolean 			liked;
	
	final LikesResponse 	response;
	
	public LikeInfo(LikesResponse response) {
		this.response = response;
		this.liked 	= false;
		this.avatars 	= new ArrayList<String>();
	}
	
}
