/*
 * Turns the "data" array of an API response into articles grouped under a yyyy-MM-dd day key.
 * parse runs the base ApiResponse parse first and reads the array only when that succeeds.
 * getArticlesByDate then exposes the insertion-ordered map. A second parse call adds to the
 * existing map rather than clearing it.
 */
package com.lannofen.life.me.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lannofen.life.base.ApiResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Groups the parsed articles by their date
 */
public class ArticleListResult extends ApiResponse {

    /**
     * SimpleDateFormat formats in the device's default time zone, so the day an article lands
     * under depends on that zone.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private Map<String, List<Article>> articlesByDate = new LinkedHashMap<>();

    @Override
    public boolean parse() {
        boolean ok = super.parse();
        if (ok) {
            JSONArray data = json.optJSONArray("data");
            if (data != null) {
                int size = data.length();
                for (int i = 0; i < size; i++) {
                    JSONObject item = data.optJSONObject(i);
                    // Entries that are not JSON objects are skipped.
                    if (item != null) {
                        String content = item.optString("content", "");
                        String brief = item.optString("brief", "");
                        // The timestamp field is read as seconds, possibly fractional, and turned
                        // into milliseconds: for example, 1.5 becomes 1500. A missing field gives
                        // 0, the epoch.
                        long timestamp = (long) (item.optDouble("timestamp", 0) * 1000);
                        String date = dateFormat.format(new Date(timestamp));
                        Article article = new Article(content, brief, timestamp);
                        article.setSource(item.optString("source", ""));
                        List<Article> articles = null;
                        // Get or create the list for this day key. Within a day, articles keep the
                        // array order, and the days keep the order of their first article.
                        if (articlesByDate.containsKey(date)) {
                            articles = articlesByDate.get(date);
                        } else {
                            articles = new ArrayList<>();
                        }
                        articles.add(article);
                        // The put matters only for a new list. Re-putting an existing key keeps
                        // its original position in the LinkedHashMap.
                        articlesByDate.put(date, articles);
                    }
                }
            }
        }

        return ok;
    }

    public Map<String, List<Article>> getArticlesByDate() {
        return articlesByDate;
    }

}
