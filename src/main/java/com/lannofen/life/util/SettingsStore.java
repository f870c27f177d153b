/*
 * Persists SettingInfo, including the user Profile, in one private SharedPreferences file, and
 * keeps push settings in separate files named per account uin. loadSettings seeds default values
 * the first time, detected by the absence of "autoNtf". saveSettings writes synchronously with
 * commit. clearAccount blanks uin and token and removes the profile keys, but keeps area, address
 * and flag values. The push-settings methods pick their file from App's current account, so that
 * account must be set before they are called.
 */
package com.lannofen.life.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.lannofen.life.App;
import com.lannofen.life.me.PushSettings;
import com.lannofen.life.me.model.Gender;
import com.lannofen.life.me.model.Profile;

public class SettingsStore {
    
    private static final String PREF_NAME = "com.lannofen.life.settings_v1";
    
    /**
     * The full file name is this prefix plus the uin, for example "setting_ntf_1001". With no
     * account it is the bare prefix.
     */
    private static final String PREF_KEY_NOTIFY = "setting_ntf_";
    
    public static void saveSettings(Context ctx, SettingInfo setting) {
        // A null setting writes nothing.
        if (setting != null) {
            SharedPreferences prefs = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            Editor editor = prefs.edit();
            editor.putBoolean("autoNtf", setting.autoNotify);
            Profile user = setting.getUser();
            if (user == null) {
                // Either the setting's user or App's current account must be non-null, or the
                // getUin call below throws.
                user = App.getInstance().getAccount();
            }
            editor.putString("uin", user.getUin());
            editor.putString("token", user.getToken());
            editor.putString("avatar", user.getAvatarUrl());
            editor.putString("wxName", user.getName());
            // Any gender other than FEMALE is stored as the male text. loadSettings reads this
            // text back through Gender.fromString.
            editor.putString("gender", Gender.FEMALE == user.getGender() ? "女" : "男");
            editor.putBoolean("auth", user.needsCertification());
            editor.putString("tag", user.getTags());
            editor.putString("areaId", setting.areaId);
            editor.putString("areaName", setting.areaName);
            editor.putString("province", setting.province);
            editor.putString("city", setting.city);
            editor.putString("district", setting.district);
            editor.putString("address", setting.address);
            editor.putBoolean("first", setting.firstLaunch);
            // commit writes synchronously, so the values are on disk by the time this returns.
            editor.commit();
            Log.i("PER", "write:" + setting.toString());
        }
    }
    
    public static SettingInfo loadSettings(Context ctx) {
        try {
            // A null context, or any exception while reading, returns null.
            if (ctx != null) {
                SettingInfo info = new SettingInfo();
                SharedPreferences prefs = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                // The seed covers autoNtf, uin, token, tag, the area and address keys, and first.
                // wxName, avatar, gender and auth are not seeded and fall back to the defaults
                // below.
                if (!prefs.contains("autoNtf")) {
                    Editor editor = prefs.edit();
                    editor.putBoolean("autoNtf", true);
                    editor.putString("uin", "");
                    editor.putString("token", "");
                    editor.putString("areaId", "");
                    editor.putString("areaName", "");
                    editor.putString("province", "");
                    editor.putString("city", "");
                    editor.putString("district", "");
                    editor.putString("address", "");
                    editor.putBoolean("first", true);
                    editor.putString("tag", "");
                    editor.commit();
                }
                info.autoNotify = prefs.getBoolean("autoNtf", true);
                
                Profile user = new Profile();
                user.setUin(prefs.getString("uin", ""));
                user.setToken(prefs.getString("token", ""));
                user.setName(prefs.getString("wxName", ""));
                user.setAvatarUrl(prefs.getString("avatar", ""));
                // A missing gender reads as "男".
                user.setGender(Gender.fromString(prefs.getString("gender", "男")));
                // A missing "auth" key reads as needing certification. clearAccount removes that key, so a
                // cleared account loads back with auth true.
                user.setNeedsCertification(prefs.getBoolean("auth", true));
                user.setTags(prefs.getString("tag", ""));
                info.setUser(user);
                
                info.areaId = prefs.getString("areaId", "");
                info.areaName = prefs.getString("areaName", "");
                info.province = prefs.getString("province", "");
                info.city = prefs.getString("city", "");
                info.district = prefs.getString("district", "");
                info.address = prefs.getString("address", "");
                // A missing "first" reads as true.
                info.firstLaunch = prefs.getBoolean("first", true);
                
                Log.i("PER", "read:" + info.toString());
                return info;
            }
        } catch (Exception e) {
            
        }
        return null;
    }

    /**
     * "autoNtf" is kept, so loadSettings does not reseed. After clearing, uin and token read back
     * as "", and wxName and avatar read back as their "" defaults.
     */
    public static void clearAccount(Context ctx) {
        if (ctx != null) {
            SharedPreferences prefs = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            Editor editor = prefs.edit();
            editor.putString("uin", "");
            editor.putString("token", "");
            editor.remove("wxName");
            editor.remove("avatar");
            editor.remove("gender");
            editor.remove("auth");
            editor.commit();
        }
        
    }
    
    /**
     * 保存通知设置
     */
    public static void saveNotifySettings(Context ctx, PushSettings info) {
        Profile user = App.getInstance().getAccount();
        // The file is chosen from the current account's uin, so switching accounts switches which
        // push settings are written.
        SharedPreferences prefs = ctx.getSharedPreferences(PREF_KEY_NOTIFY + (user == null ? "" : user.getUin()), Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean("ntf", info.isPushEnabled());
        editor.putBoolean("ntf_match", info.isMatchEnabled());
        // Unlike saveSettings, apply writes asynchronously.
        editor.apply();
    }
    
    /**
     * 读取推送设置
     */
    public static PushSettings loadNotifySettings(Context ctx) {
        Profile user = App.getInstance().getAccount();
        SharedPreferences prefs = ctx.getSharedPreferences(PREF_KEY_NOTIFY + (user == null ? "" : user.getUin()), Context.MODE_PRIVATE);
        PushSettings settings = new PushSettings();
        // Both flags default to true for an account that has never saved them.
        settings.setPushEnabled(prefs.getBoolean("ntf", true));
        settings.setMatchEnabled(prefs.getBoolean("ntf_match", true));
        return settings;
    }
}
