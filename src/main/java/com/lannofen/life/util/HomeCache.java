/*
 * Caches the home screen JSON in one SharedPreferences file, keyed by a prefix plus the current
 * App areaId, so each area keeps its own copy.
 */
package com.lannofen.life.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannofen.life.App;

public class HomeCache {

	private static String prefsName = "com.lannofen.life.json";
	private static String keyPrefix = "item_home_json";
	
	public static String getHomeJson(Context context) {
		String result = "";
		try {
			// Returns null for a null context, and an empty string when nothing is cached for the
			// area or reading throws.
			result = context == null ? null : context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(keyPrefix + App.getInstance().areaId, "");
		} catch (Exception e) {
			
		}
		return result;
	}
	
	public static void saveHomeJson(Context context, String val) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(keyPrefix + App.getInstance().areaId, val);
        editor.commit();
	}
}
