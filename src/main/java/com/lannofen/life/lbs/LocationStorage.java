/*
 * Persists an LbsLocation's address fields and a save timestamp in private SharedPreferences.
 * Automatically detected and user-chosen locations go to separate preference files, selected by
 * isCustom.
 */
package com.lannofen.life.lbs;

import android.content.Context;
import android.content.SharedPreferences;

public class LocationStorage {

    public static void saveLocation(Context context, LbsLocation location, boolean isCustom) {

        // A null context or location skips the save without any error.
        if (location == null || context == null) {
            return;
        }

        SharedPreferences.Editor editor;

        if (!isCustom) {
            SharedPreferences preferences = context.getSharedPreferences("com.lannofen.life.location",
                    Context.MODE_PRIVATE);
            editor = preferences.edit();
        } else {
            SharedPreferences customPreferences = context.getSharedPreferences("com.lannofen.life.location.custom",
                    Context.MODE_PRIVATE);
            editor = customPreferences.edit();
        }

        editor.putString("m_coutry", location.country);
        editor.putString("m_city", location.city);
        editor.putString("m_street", location.street);
        editor.putString("m_province", location.province);
        editor.putString("m_desc", location.desc);

        editor.putLong("m_time", System.currentTimeMillis());

        // Only these five address fields and the time are stored. commit writes them synchronously
        // on the calling thread, replacing the previous values under the same keys.
        editor.commit();
    }

}
