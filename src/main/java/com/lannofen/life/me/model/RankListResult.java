/*
 * Parses a ranking response into three parts: the total user count, the current user's own entry
 * with its change figures, and the list of top entries. parse runs the base ApiResponse parse
 * first and reads the "data" object only when that succeeds. The current user's uin comes from the
 * app's account rather than the response, while top entries take theirs from the JSON.
 */
package com.lannofen.life.me.model;

import com.lannofen.life.App;
import com.lannofen.life.base.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankListResult extends ApiResponse {

    /**
     * Null when the response has no user object.
     */
    private RankEntry myEntry;
    private int pointsIncr = 0;
    private boolean rankUp = false;
    private int pointsGap = 0;
    private int userCounts = 0;
    /**
     * Starts empty and is appended to by parse, so repeated parse calls add more entries.
     */
    private List<RankEntry> tops = new ArrayList<>();

    @Override
    public boolean parse() {
        boolean ok = super.parse();
        if (ok) {
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                userCounts = data.optInt("user_counts", 0);

                // my rank entry
                JSONObject me = data.optJSONObject("user");
                if (me != null) {
                    pointsIncr = me.optInt("points_incr", 0);
                    // Only the sign of rank_incr is kept: any positive value marks a rise, and
                    // zero or negative does not.
                    rankUp = me.optInt("rank_incr", 0) > 0;
                    pointsGap = me.optInt("points_gap", 0);
                    int rank = me.optInt("rank", 0);
                    String name = me.optString("nickname");
                    String address = me.optString("address");
                    String title = me.optString("title");
                    String uin = App.getInstance().getAccount().getUin();
                    String avatar = me.optString("avatar");
                    int points = me.optInt("points", 0);
                    myEntry = new RankEntry(rank, uin, name, avatar, address, title,
                            points);
                    myEntry.setGender(Gender.fromString(me.optString("gender")));
                }

                // top entries
                JSONArray topArray = data.optJSONArray("tops");
                if (topArray != null) {
                    int len = topArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject top = topArray.optJSONObject(i);
                        int rank = top.optInt("rank", 0);
                        String nickname = top.optString("nickname");
                        String address = top.optString("address");
                        String title = top.optString("title");
                        // Here uin is read as a number and then turned into text, so a missing or
                        // non-numeric uin becomes "0".
                        int uin = top.optInt("uin");
                        String avatar = top.optString("avatar");
                        int points = top.optInt("points", 0);
                        RankEntry entry = new RankEntry(rank, "" + uin, nickname,
                                avatar, address, title, points);
                        entry.setGender(Gender.fromString(top.optString("gender")));
                        // Entries keep the array order; they are not sorted here.
                        tops.add(entry);
                    }
                }
            }
        }

        return ok;
    }

    public RankEntry getMyEntry() {
        return myEntry;
    }

    public int getPointsIncr() {
        return pointsIncr;
    }

    public int getPointsGap() {
        return pointsGap;
    }

    public boolean isRankUp() {
        return rankUp;
    }

    public List<RankEntry> getTops() {
        return tops;
    }

    public int getUserCounts() {
        return userCounts;
    }

}
