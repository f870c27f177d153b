/*
 * Sends a named event to logcat and to both the AVAnalytics and StatService trackers. The
 * analytics label can be prefixed with the signed-in user's uin and area id. The shorter overloads
 * default the label to "" and include the identity.
 */
package com.lannofen.life.util;

import android.util.Log;

import com.avos.avoscloud.AVAnalytics;
import com.tencent.stat.StatService;
import com.lannofen.life.App;
import com.lannofen.life.me.model.Profile;

public class EventLogger {
    
    public static void logEvent(String event) {
        logEvent(event, "");
    }
    
    public static void logEvent(String event, String label) {
        logEvent(event, label, true);
    }
    
    public static void logEvent(String event, String label, boolean withIdentity) {
        App app = App.getInstance();
        StringBuilder builder = new StringBuilder();
        if (withIdentity) {
            String areaId = app.areaId;
            Profile profile = app.getAccount();
            // For example, uin "1001", areaId "5" and label "open" produce "1001@5 open". With no
            // account the result is "-@5 open".
            builder.append(profile != null ? profile.getUin() : "-").append("@")
                .append(areaId).append(" ");
        }
        builder.append(label);
        // Logcat receives only the raw label, using the event name as the tag, without the
        // identity prefix.
        Log.d(event, label);
        AVAnalytics.onEvent(app, event, builder.toString());
        StatService.trackCustomEvent(app, event, builder.toString());
    }
}
