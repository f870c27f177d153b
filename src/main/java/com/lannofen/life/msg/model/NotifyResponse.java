/*
 * Turns a notification API response into a list of NotifyItem. The base ApiResponse parse runs
 * first and decides success. Each object in the "data" array then becomes an item with defaults
 * for missing fields, and getItems returns the accumulated list.
 */
package com.lannofen.life.msg.model;

import com.lannofen.life.base.ApiResponse;
import com.lannofen.life.me.model.Gender;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotifyResponse extends ApiResponse {
    /**
     * Created once per instance and only appended to, so parsing the same instance twice adds
     * every entry again.
     */
    private List<NotifyItem> items = new ArrayList<NotifyItem>();

    @Override
    public boolean parse() {
        // The base result is returned unchanged; items are only read when it reports success.
        boolean success = super.parse();
        if (!success) {
            return success;
        }
        JSONArray array = json.optJSONArray("data");
        // A successful response without a "data" array still counts as success, with an empty item
        // list.
        if (array == null) {
            return success;
        }
        NotifyItem item;
        int len = array.length();
        for (int idx = 0; idx < len; idx++) {
            JSONObject obj = array.optJSONObject(idx);
            // Array entries that are not JSON objects are skipped without failing the parse.
            if (obj == null) {
                continue;
            }
            String authorId = obj.optString("author_id", "");
            String authorAvatar = obj.optString("author_avatar", "");
            String authorName = obj.optString("author_name", "");
            String content = obj.optString("content", "");
            String extra = "";
            // Only the exact value "like" maps to LIKE; any other value, or a missing type that
            // defaults to "comment", becomes REPLY.
            String type = obj.optString("type", "comment");
            // server sends seconds, stored as milliseconds
            long timestamp = (long) (obj.optLong("timestamp", 0L) * 1000.0);
            item = new NotifyItem(authorId, authorAvatar, authorName,
                    "like".equals(type) ? NotifyType.LIKE : NotifyType.REPLY, timestamp, content, extra);
            // org.json's optString without a default yields an empty string for missing keys, so
            // source, quote and the gender input are never null here.
            item.setSource(obj.optString("source"));
            item.setQuote(obj.optString("quote"));
            item.setAuthorGender(Gender.fromString(obj.optString("author_gender")));
            items.add(item);
        }
        return success;
    }

    public List<NotifyItem> getItems() {
        return items;
    }
}
