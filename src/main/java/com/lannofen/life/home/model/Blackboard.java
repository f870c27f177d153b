/*
 * Response wrapper for a blackboard post that pulls out the id of the first returned message.
 * messageId stays -1 unless data.messages[0] is present. If that message has no id, the current
 * time in milliseconds is used. parse returns the base class result whether or not an id was
 * found.
 */
package com.lannofen.life.home.model;

import com.lannofen.life.base.ApiResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class Blackboard extends ApiResponse {
    private long messageId;

    public Blackboard() {
        this.messageId = -1;
    }

    public boolean parse() {
        boolean isSuccess = super.parse();
        JSONObject jsonObj = getJson();
        if (jsonObj != null) {
            JSONObject data = jsonObj.optJSONObject("data");
            if (data != null) {
                JSONArray array = data.optJSONArray("messages");
                if (array != null && array.length() > 0) {
                    JSONObject message = array.optJSONObject(0);
                    if (message != null) {
                        this.messageId = message.optLong("id", System.currentTimeMillis());
                    }
                }
            }
        }
        return isSuccess;
    }

    public long getMessageId() {
        return this.messageId;
    }
}
