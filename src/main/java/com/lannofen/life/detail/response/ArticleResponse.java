/*
 * Parses an article detail reply into one Article, copying article fields from data.article and
 * author fields from data.author. Missing fields take the optX defaults. Any exception while
 * parsing sets error code -2 and returns false. A reply with no data object still counts as parsed
 * and leaves the article unfilled.
 */
package com.lannofen.life.detail.response;

import com.lannofen.life.base.ApiResponse;
import com.lannofen.life.home.model.Article;
import com.lannofen.life.me.model.Gender;
import com.lannofen.life.util.TaskUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleResponse extends ApiResponse {
	
	/** 文章获取的文章数据 */
	public Article article = new Article();
	
	@Override
	public boolean parse() {
		boolean parsed = false;
		if (super.parse()) {
			try {
				JSONObject data = json.optJSONObject("data");
				if (data != null) {
					JSONObject art = data.optJSONObject("article");
										
					article.title = art.optString("title");
					article.likeCount = art.optInt("likes");
					article.tag = art.optString("tag");
					article.viewCount = art.optInt("view");
					article.id = art.optString("id");
					// publish_time is in seconds and is multiplied by 1000 to give milliseconds
					// before formatting. A missing value becomes 0.
					article.publishTime = TaskUtils.formatTime(art.optLong("publish_time", 0) * 1000);
					article.displayType = art.optInt("display_type");
					article.commentCount = art.optInt("comment_count");
					article.shareCount = art.optInt("shares");
					article.content = art.optString("content");
					article.url = art.optString("url");
					JSONArray imgs = art.optJSONArray("imgs");
					for (int i = 0; i < imgs.length(); i++) {
						String img = imgs.getString(i);
						// Image URLs are appended to article.imgs one by one, in array order.
						article.imgs.add(img);
					}
					
					JSONObject auth = data.optJSONObject("author");
					article.level = auth.optString("title");//作者职位
					article.location = auth.optString("location");
					article.avatar = auth.optString("avatar");
					article.authorName = auth.optString("name");
					article.gender = Gender.fromString(auth.optString("gender"));
					article.authorUin = auth.optString("id");
					article.authorTag = auth.optString("tags");
					article.source = auth.optString("sign");//签名
				}
				parsed = true;
			} catch (Exception e) {
				setErrorCode(-2);
			}
		}
		return parsed;
	}
	
}
