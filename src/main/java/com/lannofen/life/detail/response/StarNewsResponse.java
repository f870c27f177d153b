/*
 * Parses the author news page used by LoadStarTask into the brief counts and a list of small
 * Articles holding only id, title, tag and image URLs. Unlike the other responses it has no catch.
 * news stays null when the reply has no news array, and LoadStarTask checks for that.
 */
package com.lannofen.life.detail.response;

import com.lannofen.life.base.ApiResponse;
import com.lannofen.life.home.model.Article;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StarNewsResponse extends ApiResponse {
	private int newsCount = 0;
	private int viewCount = 0;
	private List<Article> news = null;
	
	@Override
	public boolean parse() {
		boolean parsed = super.parse();
		if (parsed) {
			// Data
			JSONObject dataJsonObject = getJson().optJSONObject("data");
			if (dataJsonObject != null) {
				// Brief
				JSONObject brief = dataJsonObject.optJSONObject("brief");
				if (brief != null) {
					// Counts default to 0 when brief or its keys are missing; with both at 0 the
					// panel hides the numbers row.
					newsCount = brief.optInt("news_count", 0);
					viewCount = brief.optInt("view_count", 0);
				}
				
				// News
				JSONArray newsArray = dataJsonObject.optJSONArray("news");
				if (newsArray != null) {
					news = new ArrayList<Article>();
					int newsArrayLen = newsArray.length();
					for (int i = 0; i < newsArrayLen; i++) {
						JSONObject anewsObject = newsArray.optJSONObject(i);
						// Entries that are not objects are skipped, so the list can be shorter
						// than the array.
						if (anewsObject != null) {
							JSONObject articleJSON = anewsObject.optJSONObject("article");
							Article article = new Article();
							article.id = articleJSON.optString("id");
							article.title = articleJSON.optString("title");
							article.tag = articleJSON.optString("tag");
							// Articles from this parser always get a non-null imgs list, which
							// stays empty when imgs is absent.
							article.imgs = new ArrayList<String>();
							JSONArray imgsArray = articleJSON.optJSONArray("imgs");
							if (imgsArray != null) {
								int imgsArrayLen = imgsArray.length();
								for (int j = 0; j < imgsArrayLen; j++) {
									article.imgs.add(imgsArray.optString(j));
								}
							}
							news.add(article);
						}
					}
				}
			}
		}
		
		return parsed;
	}
	
	public int getNewsCount() {
		return newsCount;
	}
	
	public int getViewCount() {
		return viewCount;
	}

	public List<Article> getNews() {
		return news;
	}

}
