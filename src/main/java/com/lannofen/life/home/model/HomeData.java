package com.lannofen.life.home.model;

import com.lannofen.life.base.ApiResponse;
import com.lannofen.life.common.ui.BarrageComment;
import com.lannofen.life.me.model.Gender;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeData extends ApiResponse {
    public Article headline;
    public List<Article> articles;

    public HomeData() {
        this.articles = new ArrayList();
        this.headline = new Article();
    }

    public boolean parse() {
        boolean z = false;
        if (super.parse()) {
            try {
                // weather
                Weather weather = new Weather();
                // blackboard
                List<BarrageComment> blackboard = new ArrayList();
                headline.weather = weather;
                headline.blackboard = blackboard;
                JSONObject data = this.json.optJSONObject("data");
                if (data != null) {
                    // headline
                    JSONArray array4 = data.optJSONArray("headlines");
                    if (array4 != null && array4.length() > 0) {
                        headline.id = array4.optJSONObject(0).optJSONObject("article").optString("id");
                        headline.title = array4.optJSONObject(0).optJSONObject("article").optString("title");
                        headline.viewCount = array4.optJSONObject(0).optJSONObject("article").optInt("view");
                        headline.displayType = array4.optJSONObject(0).optJSONObject("article").optInt("display_type");
                        headline.url = array4.optJSONObject(0).optJSONObject("article").optString("url");
                    }
                    // weather
                    if (data.optJSONObject("weather") != null) {
                        weather.description = data.optJSONObject("weather").optString("desc");
                        weather.iconUrl = data.optJSONObject("weather").optString("icon");
                        weather.temperature = data.optJSONObject("weather").optString("temp");
                    }
                    // blackboard
                    if (data.optJSONObject("blackboard") != null) {
                        JSONArray array3 = data.optJSONObject("blackboard").optJSONArray("messages");
                        if (array3 != null) {
                            for (int i = 0; i < array3.length(); i++) {
                                String avatar = array3.optJSONObject(i).optString("avatar");
                                String text = array3.optJSONObject(i).optString("content");
                                long commentId = array3.optJSONObject(i).optLong("id");
                                blackboard.add(new BarrageComment(commentId, avatar, text));
                            }
                        }
                    }
                    // articles
                    JSONArray photos = data.optJSONArray("news");
                    Article cover;
                    if (photos != null) {
                        for (int i = 0; i < photos.length(); i++) {
                            JSONArray array6;
                            cover = new Article();
                            cover.title = photos.getJSONObject(i).optJSONObject("article").optString("title");
                            cover.tag = photos.getJSONObject(i).optJSONObject("article").optString("tag");
                            cover.viewCount = photos.getJSONObject(i).optJSONObject("article").optInt("view");
                            cover.id = photos.getJSONObject(i).optJSONObject("article").optString("id");
                            cover.displayType = photos.getJSONObject(i).optJSONObject("article").optInt("display_type");
                            cover.brief = photos.getJSONObject(i).optJSONObject("article").optString("brief");

                            // only display types up to 6 are listed
                            if (cover.displayType <= 6) {
                                cover.url = photos.getJSONObject(i).optJSONObject("article").optString("url");
                                array6 = photos.getJSONObject(i).optJSONObject("article").optJSONArray("imgs");
                                for (int j = 0; array6 != null && j < array6.length(); j++) {
                                    String thumb = array6.getString(j);
                                    cover.imgs.add(thumb);
                                }
                                cover.level = photos.getJSONObject(i).optJSONObject("author").optString("title");
                                cover.location = photos.getJSONObject(i).optJSONObject("author").optString("location");
                                cover.avatar = photos.getJSONObject(i).optJSONObject("author").optString("avatar");
                                cover.authorName = photos.getJSONObject(i).optJSONObject("author").optString("name");
                                cover.gender = Gender.fromString(photos.getJSONObject(i).optJSONObject("author").optString("gender"));
                                articles.add(cover);
                            }
                        }
                    }
                }
                z = true;
            } catch (Exception e) {
                setErrorCode(-2);
            }
        }
        return z;
    }
}
