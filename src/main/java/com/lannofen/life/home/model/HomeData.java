/*
 * Parses the home main-page or news-page JSON into a headline Article and a list of news Articles.
 * The parse goes ahead only after the base ApiResponse parse succeeds. It then reads
 * data.headlines, data.weather, data.blackboard and data.news, each of them optional. Any
 * exception while reading sets error code -2 and makes parse return false, which PageLoadTask
 * turns into a null result.
 */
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
        // Stays false unless the base parse succeeds and the whole try block finishes.
        boolean parsed = false;
        if (super.parse()) {
            try {
                // weather
                Weather weather = new Weather();
                // blackboard
                List<BarrageComment> blackboard = new ArrayList();
                // Attached before filling, so once the base parse succeeds the headline has a
                // non-null Weather and comment list even if the response lacks those sections.
                headline.weather = weather;
                headline.blackboard = blackboard;
                JSONObject data = this.json.optJSONObject("data");
                if (data != null) {
                    // headline
                    JSONArray headlines = data.optJSONArray("headlines");
                    if (headlines != null && headlines.length() > 0) {
                        // Only the first headline is used; if it has no "article" object, the null
                        // result throws here and the parse ends with -2.
                        headline.id = headlines.optJSONObject(0).optJSONObject("article").optString("id");
                        headline.title = headlines.optJSONObject(0).optJSONObject("article").optString("title");
                        headline.viewCount = headlines.optJSONObject(0).optJSONObject("article").optInt("view");
                        headline.displayType = headlines.optJSONObject(0).optJSONObject("article").optInt("display_type");
                        headline.url = headlines.optJSONObject(0).optJSONObject("article").optString("url");
                    }
                    // weather
                    if (data.optJSONObject("weather") != null) {
                        weather.description = data.optJSONObject("weather").optString("desc");
                        weather.iconUrl = data.optJSONObject("weather").optString("icon");
                        weather.temperature = data.optJSONObject("weather").optString("temp");
                    }
                    // blackboard
                    if (data.optJSONObject("blackboard") != null) {
                        JSONArray messages = data.optJSONObject("blackboard").optJSONArray("messages");
                        if (messages != null) {
                            // Each message becomes a BarrageComment; a message without an id gets
                            // 0 from optLong, and a non-object element throws and ends the parse.
                            for (int i = 0; i < messages.length(); i++) {
                                String avatar = messages.optJSONObject(i).optString("avatar");
                                String text = messages.optJSONObject(i).optString("content");
                                long commentId = messages.optJSONObject(i).optLong("id");
                                blackboard.add(new BarrageComment(commentId, avatar, text));
                            }
                        }
                    }
                    // articles
                    JSONArray newsArray = data.optJSONArray("news");
                    Article cover;
                    if (newsArray != null) {
                        for (int i = 0; i < newsArray.length(); i++) {
                            JSONArray imgs;
                            cover = new Article();
                            // getJSONObject throws for a non-object element, ending the whole
                            // parse with -2; articles added before that point stay in the list.
                            cover.title = newsArray.getJSONObject(i).optJSONObject("article").optString("title");
                            cover.tag = newsArray.getJSONObject(i).optJSONObject("article").optString("tag");
                            cover.viewCount = newsArray.getJSONObject(i).optJSONObject("article").optInt("view");
                            cover.id = newsArray.getJSONObject(i).optJSONObject("article").optString("id");
                            cover.displayType = newsArray.getJSONObject(i).optJSONObject("article").optInt("display_type");
                            cover.brief = newsArray.getJSONObject(i).optJSONObject("article").optString("brief");

                            // only display types up to 6 are listed
                            if (cover.displayType <= 6) {
                                cover.url = newsArray.getJSONObject(i).optJSONObject("article").optString("url");
                                imgs = newsArray.getJSONObject(i).optJSONObject("article").optJSONArray("imgs");
                                for (int j = 0; imgs != null && j < imgs.length(); j++) {
                                    String thumb = imgs.getString(j);
                                    cover.imgs.add(thumb);
                                }
                                // Each kept item needs an "author" object; without one these lines
                                // throw and the parse fails with -2.
                                cover.level = newsArray.getJSONObject(i).optJSONObject("author").optString("title");
                                cover.location = newsArray.getJSONObject(i).optJSONObject("author").optString("location");
                                cover.avatar = newsArray.getJSONObject(i).optJSONObject("author").optString("avatar");
                                cover.authorName = newsArray.getJSONObject(i).optJSONObject("author").optString("name");
                                cover.gender = Gender.fromString(newsArray.getJSONObject(i).optJSONObject("author").optString("gender"));
                                articles.add(cover);
                            }
                        }
                    }
                }
                parsed = true;
            } catch (Exception e) {
                // -2 marks a response whose base parse succeeded but whose body could not be read.
                setErrorCode(-2);
            }
        }
        return parsed;
    }
}
