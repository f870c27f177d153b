package com.lannofen.life.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Wraps the WeChat open SDK to register the app id, share text, images or web pages to a chat or
 * to the timeline, send an authorization request, check whether WeChat is installed and which API
 * level it supports, and hand incoming intents to an event handler. Every operation builds a fresh
 * IWXAPI through createApi. Only sendAuthRequest and handleIntent pass attachApp as true.
 * shareMessage picks the message kind: a non-empty url produces a webpage, otherwise the presence
 * of an image decides between an image and a text message.
 */
public class WeChatShare {
    
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    
    /**
     * A null context registers nothing.
     */
    public static void registerApp(Context context) {
        if (context != null) {
            IWXAPI wxAPI = createApi(context, false);
            if (wxAPI != null) wxAPI.registerApp(APP_ID);
        }
    }
    
    /**
     * Logs whether the factory returned an API object, then returns it as is, possibly null.
     */
    private static IWXAPI createApi(Context context, boolean attachApp) {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, APP_ID, attachApp);
        if (wxapi == null) {
            Log.d("WXUtils", "fail to getWXAPI, api=null");
        } else {
            Log.d("WXUtils", "success to getWXAPI");
        }
        return wxapi;
    }
    
    /**
     * wechat share
     * @param context
     * @param title
     * @param desc
     * @param image
     * @param url
     */
    public static boolean shareToSession(Context context, String title, String desc, final Bitmap image, String url) {
        // Passes isTimeline false, so it sends to the chat session scene, exactly like
        // shareToChat.
        return shareMessage(context, title, desc, image, url, false);
    }
    
    public static boolean shareToTimeline(Context context, String title, String desc, Bitmap image, String url) {
        return shareMessage(context, title, desc, image, url, true);
    }
    
    public static boolean shareToChat(Context context, String title, String desc, Bitmap image, String url) {
        return shareMessage(context, title, desc, image, url, false);
    }
    
    protected static boolean shareMessage(Context context, String title, String desc, Bitmap image, String url, boolean isTimeline) {
        boolean shared = false;
        // Returns false when the context is null or WeChat is not installed. Otherwise it returns
        // what sendReq reports.
        if (context != null && isInstalled(context)) {
            IWXAPI wxapi = createApi(context, false);
            WXMediaMessage message = null;
            String transaction = null;
            if (StringUtils.isNotEmpty(url)) {
                message = buildWebpageMessage(url, title, desc);
                if (image != null && message != null) {
                    // The thumbnail is forced to 150x150, so a non-square image is stretched.
                    Bitmap thumb = Bitmap.createScaledBitmap(image, 150, 150, true);
                    message.setThumbImage(thumb);
                }
                // The transaction is the current millis plus the message kind, for example
                // "12345-webpage".
                transaction  = System.currentTimeMillis() + "-webpage";
            } else {
                if (image == null) {
                    message = buildTextMessage(desc);
                    transaction  = System.currentTimeMillis() + "-text";
                } else {
                    message = buildImageMessage(image);
                    transaction  = System.currentTimeMillis() + "-image";
                }
            }
            
            if (message != null) {
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                if (StringUtils.isNotEmpty(transaction)) {
                    req.transaction = transaction;
                } else {
                    req.transaction = "" + System.currentTimeMillis();
                }
                req.message = message;
                // The timeline scene is used only when shareToTimeline calls this method. Every
                // other caller uses the session scene.
                req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                shared = wxapi.sendReq(req);
            }
        }
        return shared;
    }
    
    private static WXMediaMessage buildTextMessage(String desc) {
        WXTextObject textObject = new WXTextObject();
        if (StringUtils.isEmpty(desc)) {
            // An empty or null description becomes a single space, so both the text and the
            // description are always non-empty.
            desc = " ";
        }
        textObject.text = desc;
        WXMediaMessage msg = new WXMediaMessage(textObject);
        msg.description = desc;
        Log.d("WXUtils", "getWXMessage(desc) return " + msg);
        return msg;
    }
    
    /**
     * get WXMediaMessage
     */
    private static WXMediaMessage buildImageMessage(final Bitmap image) {
        WXMediaMessage msg = null;
        if (image != null) {
            Bitmap scaledImage = Bitmap.createScaledBitmap(image, 300, 300, true);
            // The full bitmap is sent as the image, and a 300x300 copy, stretched when non-square,
            // becomes the thumbnail.
            WXImageObject imgobj = new WXImageObject(image);
            msg = new WXMediaMessage(imgobj);
            msg.setThumbImage(scaledImage);
        }
        Log.d("WXUtils", "getWXMessage(bitmap) return " + msg);
        return msg;
    }
    
    
    private static WXMediaMessage buildWebpageMessage(final String url, final String title, final String desc) {
        WXMediaMessage msg = null;
        if (StringUtils.isNotEmpty(url)) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            msg = new WXMediaMessage(webpage);
            // An empty title becomes a single space, while desc is passed through even when null
            // or empty.
            msg.title = StringUtils.isEmpty(title) ? " " : title;
            msg.description = desc;
        }
        Log.d("WXUtils", "getWXMessage(url, title, desc) return " + msg);
        return msg;
    }

    /**
     * Returns the API level supported by the installed WeChat app, 0 on failure.
     */
    private static int getApiLevel(Context context) {
        int apiLevel = 0;
        try {
            // Any exception, such as a null API object, leaves the level at 0.
            apiLevel = createApi(context, false).getWXAppSupportAPI();
        } catch (Exception e) {
            //ignore
        }
        Log.d("WXUtils", "apiLevel=" + apiLevel);
        return apiLevel;
    }
    
    public static boolean isInstalled(Context context) {
        IWXAPI wxAPI = createApi(context, false);
        return wxAPI != null && wxAPI.isWXAppInstalled();
    }
    
    public static boolean sendAuthRequest(Context context, String state) {
        boolean success = false;
        if (context != null) {
            SendAuth.Req req = new SendAuth.Req();
            // Requests the snsapi_userinfo scope. state is set only when it is non-empty.
            req.scope = "snsapi_userinfo";
            if (StringUtils.isNotEmpty(state)) req.state = state;
            IWXAPI wxAPI = createApi(context, true);
            if (wxAPI != null) {
                wxAPI.sendReq(req);
                // Success means the request was handed to sendReq. The value sendReq returns is
                // not checked.
                success = true;
            }
        }
        Log.d("WXUtils", "success send auth= " + success);
        return success;
    }
    
    /** Check if the API level will allow timeline access */
    public static boolean supportsTimelineApi(Context context) {
        // Requires a level strictly above the constant. A level exactly equal to it passes
        // supportsTimelineImageApi but fails this check, and 0 (a failure) fails both.
        return getApiLevel(context) > 0x21020001;
    }
    
    public static boolean supportsTimelineImageApi(Context context) {
        return getApiLevel(context) >= 0x21020001;
    }
    
    public static void handleIntent(Context context, IWXAPIEventHandler eventHandler, Intent intent) {
        // A null context or handler skips the intent.
        if (context != null && eventHandler != null) {
            IWXAPI api = createApi(context, true);
            if (api != null) {
                api.handleIntent(intent, eventHandler);
            }
        }
    }
}
