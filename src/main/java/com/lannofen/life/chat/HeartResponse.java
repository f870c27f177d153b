/*
 * Parses the send-heart response and reads data.remain_hearts only after the base parse succeeds;
 * the value stays 0 when data is absent and becomes -3 when data lacks the key.
 */
package com.lannofen.life.chat;

import com.lannofen.life.base.ApiResponse;

import org.json.JSONObject;

public class HeartResponse extends ApiResponse {

    private int remainHearts = 0;

    @Override
    public boolean parse() {
        boolean success = super.parse();
        if (success) {
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                remainHearts = data.optInt("remain_hearts", -3);
            }
        }
        return success;
    }

    public int getRemainHearts() {
        return remainHearts;
    }
}
