package com.lannofen.life.testing;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import com.lannofen.life.App;
import com.lannofen.life.me.model.Profile;

import stub.backend.StubServer;

/**
 * Test helper for the backend stand-in (stubs/stub/backend): starts it, logs users in and drives
 * it through its real HTTP endpoints; the few settings and state reads go through its /stub/ paths,
 * so they reach the server that answers the app whichever test started it.
 */
public final class Backend {
	/** Area ids of the stand-in's fixed area list (names as the server sends them). */
	public static final String AREA_CHAOYANG = "110105"; // 朝阳区 (北京)
	public static final String AREA_XUHUI = "310104"; // 徐汇区 (上海)
	public static final String AREA_TIANHE = "440106"; // 天河区 (广州)
	public static final String AREA_HANGZHOU = "330100"; // 杭州市

	private Backend() {
	}

	/** Starts the stand-in once per JVM (http 80, https 443 on 127.0.0.1). */
	public static void start() {
		StubServer.ensureStarted();
	}

	/** Forgets users, posts, comments, likes, images, barrage messages, hearts, match times and the newer
	 * release (the areas stay; new uins keep counting up). */
	public static void reset() {
		post(null, "http://api.example/stub/reset");
	}

	/** Logs the WeChat user named by this code in: {uin, token}. The same code gives the same uin (the app's
	 * own user: login(WXAppStandIn.getDeviceUser(context))). */
	public static String[] login(String wechatCode) {
		JSONObject data = call("http://gw.example/appuser/login/" + wechatCode, null).optJSONObject("data");
		return new String[] { data.optString("uin"), data.optString("token") };
	}

	/** Logs this WeChat user in and makes it the app's account: {uin, token}. */
	public static String[] signIn(String wechatCode) {
		return signIn(login(wechatCode), null);
	}

	/** Makes the user ({uin, token}) the app's account with this name (may be null); a null user signs out.
	 * Returns the user. */
	public static String[] signIn(String[] user, String name) {
		Profile p = new Profile();
		if (user != null) {
			p.setUin(user[0]);
			p.setToken(user[1]);
			p.setName(name);
		}
		App.getInstance().setAccount(p);
		return user;
	}

	/** Stores profile fields of the user (nickname, sign, address, gender "男"/"女", birthday "yyyy-MM-dd",
	 * height, weight, salary, occupation, avatar, imgs); returns the PROFILE. */
	public static JSONObject updateProfile(String[] user, String... keyValues) {
		return post(user, "http://api.app.example/api/user/profile", keyValues).optJSONObject("data");
	}

	/** Stores the user's area as the app's area choice does. */
	public static void setArea(String[] user, String areaId) {
		post(user, "http://api.example/api/user/profile", "area_id", areaId);
	}

	/** A user with a full (certifiable) profile in an area, certified: {uin, token}. */
	public static String[] certifiedUser(String wechatCode, String nickname, String gender, String areaId) {
		String[] user = login(wechatCode);
		setArea(user, areaId);
		updateProfile(user, "nickname", nickname, "gender", gender, "birthday", "1990-05-01",
				"address", "朝阳区", "sign", "你好");
		post(user, "http://api.app.example/api/user/certificate");
		return user;
	}

	/** Publishes a post through the real news endpoint; displayType "4" selfie, "5" link (content =
	 * the link), "6" album; imgs comma-joined. Returns the new post's id. */
	public static String publish(String[] user, String areaId, String displayType, String title,
			String content, String imgs) {
		JSONObject r = post(user, "http://api.cityapp.example/api/area/" + areaId + "/news", "tags", "",
				"imgs", imgs, "title", title, "content", content, "display_type", displayType);
		return r.optJSONObject("data").optString("id");
	}

	/** Gives the server a newer release (checkUpdate.json answers it, its url downloads these bytes). */
	public static void newerRelease(int version, byte[] file) {
		post(null, "http://api.example/stub/release", "version", String.valueOf(version), "file",
				java.util.Base64.getEncoder().encodeToString(file));
	}

	/** Brings every area's next match to now + seconds (the server's clock). */
	public static void matchIn(int seconds) {
		post(null, "http://api.example/stub/match", "seconds", String.valueOf(seconds));
	}

	/** Stored state of a post: id, title, display_type, url, brief, imgs, likes, comment_count,
	 * shares, view, author_id, area_id, publish_time. */
	public static JSONObject post(String postId) {
		return call("http://api.example/stub/post/" + postId, null).optJSONObject("data");
	}

	public static int likes(String postId) {
		return post(postId).optInt("likes");
	}

	/** Stored state of a user: PROFILE fields plus area_id, hearts (left today), shared_today. */
	public static JSONObject user(String uin) {
		return call("http://api.example/stub/user/" + uin, null).optJSONObject("data");
	}

	public static String areaOf(String uin) {
		return user(uin).optString("area_id");
	}

	/** GET as the app does it (appends uin/token/uuid/mac/ver for the user; user may be null). */
	public static JSONObject get(String[] user, String url) {
		if (user != null) {
			url += (url.indexOf('?') < 0 ? "?" : "") + "&uin=" + user[0] + "&token=" + user[1]
					+ "&uuid=null&mac=00&ver=13";
		}
		return call(url, null);
	}

	/** POST form as the app does it (uin and token fields added for the user; user may be null). */
	public static JSONObject post(String[] user, String url, String... keyValues) {
		StringBuilder b = new StringBuilder();
		try {
			if (user != null) {
				b.append("uin=").append(user[0]).append("&token=").append(user[1]).append('&');
			}
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				b.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8")).append('&');
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return call(url, b.toString());
	}

	/** Paths of the requests that carried a token or a sign-in code over plain http. */
	public static String plainCredentials() {
		return call("https://api.example/stub/plain", null).optJSONArray("data").toString();
	}

	/** Over https, as the app sends its signed-in calls. */
	private static JSONObject call(String url, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url.replaceFirst("^http:", "https:")).openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(30000);
			if (form != null) {
				c.setDoOutput(true);
				c.setRequestMethod("POST");
				OutputStream o = c.getOutputStream();
				o.write(form.getBytes("UTF-8"));
				o.close();
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				bo.write(buf, 0, n);
			}
			in.close();
			return new JSONObject(new String(bo.toByteArray(), "UTF-8"));
		} catch (Exception e) {
			throw new RuntimeException(url, e);
		}
	}

	/** A member as a chat conversation's "members" attribute holds it (as the match makes them). */
	public static java.util.Map<String, Object> member(String uin, String name, String gender) {
		java.util.Map<String, Object> m = new java.util.LinkedHashMap<String, Object>();
		m.put("uin", Long.parseLong(uin));
		m.put("nickname", name);
		m.put("avatar", "http://app.example/img/avatar.png");
		m.put("gender", gender);
		return m;
	}
}
