package com.lannofen.life.lbs.area;

import android.content.ContentValues;

import com.lannofen.life.base.ApiResponse;
import com.lannofen.life.util.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaList extends ApiResponse {

    public List<ContentValues> areas = new ArrayList<ContentValues>();

    @Override
    public boolean parse() {

        if (super.parse()) {

            try {

                JSONObject data = json.optJSONObject("data");
                
                if (data != null) {
                
                    JSONArray activeAreas = data.optJSONArray("active_areas");
    
                    for (int i = 0; i < activeAreas.length(); i++) {
                        ContentValues contentValues = new ContentValues();
    
                        String id = activeAreas.optJSONObject(i).optString("area_id");
                        String name = activeAreas.optJSONObject(i).optString("area_name");
    
                        if (name.length() > 2) {
                            name = name.replace("市", "").replace("县", "");
                        }
    
                        contentValues.put("name", name);
    
                        contentValues.put("id", id);
    
                        contentValues.put("selected", false);
                        contentValues.put("sort_key", PinyinUtils.toPinyin(name).toUpperCase());
    
                        areas.add(contentValues);
                    }
    
                    Collections.sort(areas, new ActiveAreaComparator(this));

                }
                    
                return true;
            } catch (Exception e) {
                setErrorCode(-2);
            }
        }

        return false;
    }

}
