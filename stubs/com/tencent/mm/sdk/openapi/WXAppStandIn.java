// Stand-in for the WeChat app on this device: answers sign-in and share requests by starting the app's wxapi.WXEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class WXAppStandIn implements IWXAPI {
	/** A WeChat recent enough for timeline and image sharing. */
	public static final int DEFAULT_SUPPORT_API = 0x25000001;
	private static final String TAG = "WXAppStandIn";
	private static final String PREFS = "wechat_standin";
	private static final String KEY_USER = "wechat_user";

	private static volatile boolean installed = true;
	private static volatile int supportApi = DEFAULT_SUPPORT_API;
	private static volatile BaseReq lastReq;

	private final Context context;
	private final String appId;

	WXAppStandIn(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	/** Tests only: whether WeChat is installed on this device. */
	public static void setInstalled(boolean value) {
		installed = value;
	}

	/** Tests only: the API level the installed WeChat supports (an old WeChat has a low one). */
	public static void setSupportApi(int value) {
		supportApi = value;
	}

	/** Tests only: back to an installed, recent WeChat. */
	public static void reset() {
		installed = true;
		supportApi = DEFAULT_SUPPORT_API;
		lastReq = null;
	}

	/** Tests only: the last request WeChat accepted. */
	public static BaseReq getLastReq() {
		return lastReq;
	}

	/** The WeChat user signed in on this device: made once per install, then always the same. */
	public static String getDeviceUser(Context context) {
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String user = prefs.getString(KEY_USER, null);
		if (user == null) {
			user = "wx" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			prefs.edit().putString(KEY_USER, user).commit();
		}
		return user;
	}

	@Override
	public boolean registerApp(String id) {
		Log.d(TAG, "registerApp " + id);
		return installed;
	}

	@Override
	public boolean isWXAppInstalled() {
		return installed;
	}

	@Override
	public int getWXAppSupportAPI() {
		return installed ? supportApi : 0;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (!installed || req == null) {
			return false;
		}
		BaseResp resp;
		if (req instanceof SendAuth.Req) {
			SendAuth.Resp auth = new SendAuth.Resp();
			auth.code = getDeviceUser(context);
			auth.state = ((SendAuth.Req) req).state;
			resp = auth;
		} else if (req instanceof SendMessageToWX.Req) {
			if (((SendMessageToWX.Req) req).message == null) {
				return false;
			}
			resp = new SendMessageToWX.Resp();
		} else {
			return false;
		}
		lastReq = req;
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		resp.transaction = req.transaction;
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
		intent.putExtras(bundle);
		intent.putExtra("_wxapi_appid", appId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Log.d(TAG, "answering " + req.getClass().getSimpleName());
		context.startActivity(intent);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || handler == null || !intent.hasExtra("_wxapi_command_type")) {
			return false;
		}
		Bundle extras = intent.getExtras();
		int type = extras.getInt("_wxapi_command_type");
		if (type == SendAuth.TYPE) {
			handler.onResp(new SendAuth.Resp(extras));
			return true;
		} else if (type == SendMessageToWX.TYPE) {
			handler.onResp(new SendMessageToWX.Resp(extras));
			return true;
		}
		return false;
	}
}
