/*
 * Turns a "type/id" link string into an activity launch. A "news" type with a non-empty id opens
 * the article detail screen, passing the id as "article_id". Any other type with at least two
 * segments opens MainActivity, and openProfile opens a profile screen for a uin.
 */
package com.lannofen.life.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lannofen.life.MainActivity;
import com.lannofen.life.detail.NewsDetailActivity;
import com.lannofen.life.me.ShowProfileActivity;

public class LinkRouter {
    
    public static void openLink(Context context, String link) {
        if (link == null) return;
        // String.split drops trailing empty strings. So "news/42" gives ["news","42"], while
        // "news/" and "news" each give one element, and nothing happens.
        String[] arr = link.split("/");
        if (arr.length > 1) {
            String type = arr[0];
            String id = arr[1];
            // "news//x" yields an empty id and opens nothing. "/42" has an empty type and falls
            // through to MainActivity.
            if ("news".equals(type)) {
                if (!TextUtils.isEmpty(id)) {
                    Intent intent = new Intent(context, NewsDetailActivity.class);
                    intent.putExtra("article_id", id);
                    context.startActivity(intent);
                }
            } else {
                context.startActivity(new Intent(context, MainActivity.class));
            }
        }
    }
    
    public static void openProfile(Context context, String uin) {
        // A null or empty uin opens nothing.
        if (!TextUtils.isEmpty(uin)) {
            Intent show = new Intent(context, ShowProfileActivity.class);
            show.putExtra("intent_uin", uin);
            context.startActivity(show);
        }
    }
}
