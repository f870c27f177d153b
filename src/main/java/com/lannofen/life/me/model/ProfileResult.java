/*
 * Parses the "data" object of a successful API response into a Profile. parse runs the base
 * ApiResponse parse first, and the profile stays null when that fails or the object is absent.
 * StatsResult extends this class and reads the same object for its counters.
 */
package com.lannofen.life.me.model;

import java.util.ArrayList;
import java.util.List;

import com.lannofen.life.base.ApiResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileResult extends ApiResponse {

    private Profile profile;

    @Override
    public boolean parse() {
        boolean ok = super.parse();
        if (ok) {
            profile = parseProfile(json.optJSONObject("data"));
        }

        return ok;
    }

    /**
     * Create a {@link com.lannofen.life.me.model.Profile}
     *
     * @param data JSON object of the profile
     * @return Profile object, null for <code>data</code> is null
     */
    protected Profile parseProfile(JSONObject data) {
        Profile result = null;
        if (data != null) {
            result = new Profile();
            result.setUin(data.optString("uin"));
            result.setName(data.optString("nickname"));
            // optString without a fallback also yields empty text for a missing key. Only the
            // numeric fields carry explicit defaults, and these match Profile's.
            result.setAvatarUrl(data.optString("avatar", ""));
            result.setGender(Gender.fromString(data.optString("gender")));
            result.setTags(data.optString("tags"));
            result.setHeight(data.optInt("height", 170));
            result.setWeight(data.optInt("weight", 50));
            result.setOccupation(data.optString("occupation"));
            result.setSalary(data.optInt("salary", 5000));
            result.setAddress(data.optString("address"));
            // A missing birthday gives empty text, which Birthday.parse turns into the default
            // date.
            result.setBirthday(data.optString("birthday"));
            result.setTitle(data.optString("title"));
            result.setSign(data.optString("sign"));
            // The flag is inverted: a missing certificated key counts as certified, so
            // needsCertification becomes false.
            result.setNeedsCertification(!data.optBoolean("certificated", true));
            List<String> urls = new ArrayList<>();
            JSONArray imgs = data.optJSONArray("imgs");
            if (imgs != null) {
                int size = imgs.length();
                for (int i = 0; i < size; i++) {
                    // Each entry is kept as text, in array order.
                    urls.add(imgs.optString(i));
                }
            }

            result.setImgs(urls);
        }

        return result;
    }

    public Profile getProfile() {
        return profile;
    }

}
