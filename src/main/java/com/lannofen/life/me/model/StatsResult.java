/*
 * Extends the profile parse with counters read from the same "data" object, so one response yields
 * both a Profile and a Stats.
 */
package com.lannofen.life.me.model;

import org.json.JSONObject;

public class StatsResult extends ProfileResult {

    private Stats stats;

    @Override
    public boolean parse() {
        boolean ok = super.parse();
        if (ok) {
            JSONObject data = json.optJSONObject("data");
            // Stats stays null when parsing fails or data is missing. Each missing counter becomes
            // 0, and a missing title becomes empty text.
            if (data != null) {
                stats = new Stats();
                stats.setBlackboardCount(data.optInt("blackboard_count", 0));
                stats.setPoints(data.optInt("points", 0));
                stats.setTitle(data.optString("title", ""));
                stats.setRankIncr(data.optInt("rank_incr", 0));
                stats.setRank(data.optInt("rank", 0));
                stats.setReadCount(data.optInt("read_count", 0));
                stats.setReadCountIncr(data.optInt("read_count_incr", 0));
                stats.setInteractionCount(data.optInt("interaction_count", 0));
                stats.setPointsIncr(data.optInt("points_incr", 0));
            }
        }

        return ok;
    }

    public Stats getStats() {
        return stats;
    }
}
