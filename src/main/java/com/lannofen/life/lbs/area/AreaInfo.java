/*
 * Parses an API response whose data.detail array holds area names into ContentValues rows. Each
 * row has the name, selected set to false and an uppercase pinyin sort_key, and the rows are
 * sorted by that key. The method returns true on success or when data is absent. If the base parse
 * fails, or anything throws (for example a missing detail array), it returns false, and a throw
 * also sets error code -2.
 */
package com.lannofen.life.lbs.area;

import android.content.ContentValues;

import com.lannofen.life.base.ApiResponse;
import com.lannofen.life.util.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaInfo extends ApiResponse {

    public List<ContentValues> items = new ArrayList<ContentValues>();

    @Override
    public boolean parse() {

        if (super.parse()) {

            try {

                JSONObject data = json.optJSONObject("data");

                if (data != null) {

                    JSONArray details = data.optJSONArray("detail");

                    for (int i = 0; i < details.length(); i++) {
                        String detail = details.optString(i);

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("name", detail);
                        contentValues.put("selected", false);
                        // Uppercasing keeps the keys consistent, because the comparator uses
                        // case-sensitive compareTo.
                        contentValues.put("sort_key", PinyinUtils.toPinyin(detail).toUpperCase());

                        items.add(contentValues);
                    }

                    Collections.sort(items, new AreaInfoComparator(this));

                }

                return true;
            } catch (Exception e) {
                setErrorCode(-2);
            }
        }

        return false;
    }

}
