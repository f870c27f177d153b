/*
 * Static HTTP helper over HttpURLConnection: GET with optional account parameters, form POST, JSON
 * POST and an image upload path. Every request goes through applyConnectionSettings, reads a UTF-8
 * body, unwraps gzip when the server reports it, and closes its streams and disconnects in
 * finally. Failures during the exchange are logged and surface as null results rather than
 * exceptions. uploadImageWithProgress decodes, rotates and compresses an image, then uploadBytes
 * wraps it as a Base64 attachment and sends it through postJson.
 */
package com.lannofen.life.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.lannofen.life.App;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.me.model.UploadImageResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpClient2 {
	private static final String tag = HttpClient2.class.getSimpleName();

	private static final String[] avatarUrls = {
			"http://qzonestyle.gtimg.cn/ac/qzone_v5/avatar/50/5001.jpg",
			"http://qzonestyle.gtimg.cn/ac/qzone_v5/avatar/50/3012.jpg",
			"http://qzonestyle.gtimg.cn/ac/qzone_v5/avatar/50/3011.jpg" };

	/**
	 * Only static members; the class is not instantiated.
	 */
	private HttpClient2() {
	}

	static {
		// Turns off HTTP keep-alive on Froyo and older, where reusing pooled HttpURLConnection
		// connections is known to misbehave.
		if (Integer.parseInt(Build.VERSION.SDK) <= Build.VERSION_CODES.FROYO)
			System.setProperty("http.keepAlive", "false");
	}

	public static UploadImageResult uploadImage(Context context, Uri imageUri) {
		return uploadImageWithProgress(context, imageUri, null);
	}

	/**
	 * Reports 0 at the start, 30 after decoding, 40 after the orientation fix and 80 after
	 * compression, then 100 on a successful upload or -1 otherwise; a null URI reports 0, then -1,
	 * and returns null. Upload exceptions are logged and recorded with EventLogger instead of
	 * being thrown.
	 */
	public static UploadImageResult uploadImageWithProgress(Context context,
			Uri imageUri, ProgressListener listener) {
		if (listener != null) {
			listener.onProgress(0);
		}
		UploadImageResult ret = null;
		if (imageUri != null) {
			byte[] data = null;
			Bitmap bitmap = null;

			String path = FileUtil.getFilePath(context, imageUri);

			// read bitmap
			Log.d(tag, "read image " + path);
			ContentResolver resolver = context.getContentResolver();
			// Decodes a down-sampled bitmap rather than the full image; a null result skips
			// compression and upload.
			bitmap = ImageUtils.decodeSampledBitmap(resolver, imageUri, 640);
			if (listener != null) {
				listener.onProgress(30);
			}

			// rotate bitmap if needed
			String imgPath = FileUtil.getFilePath(context, imageUri);
			bitmap = ImageUtils.fixOrientation(bitmap, imgPath);
			if (listener != null) {
				listener.onProgress(40);
			}

			// convert to byte[]
			Log.d(tag, "convert bytes " + path);
			if (bitmap != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// JPEG at quality 80; the bitmap is recycled straight after, so it must not be
				// used past this point.
				bitmap.compress(CompressFormat.JPEG, 80, baos);
				bitmap.recycle();
				data = baos.toByteArray();
				IoUtils.closeQuietly(baos);
				if (listener != null) {
					listener.onProgress(80);
				}
			}

			// upload data
			Log.d(tag, "uploading " + path);
			try {
				if (data != null) {
					ret = uploadBytes(context, data);
				}
			} catch (Exception e) {
				e.printStackTrace();
				EventLogger.logEvent("uploadImage", e.getMessage());
			} finally {
				if (listener != null) {
					// A null result covers every failure path, including a failed decode, so the
					// listener ends at either 100 or -1.
					if (ret == null || !ret.isSuccess()) {
						listener.onProgress(-1);
					} else {
						listener.onProgress(100);
					}
				}
			}

		} else {
			if (listener != null) {
				listener.onProgress(-1);
			}
		}
		return ret;
	}

	/**
	 * Builds {"_attachments": {name: {"content_type": "image/jpg", "data": base64}}} with a
	 * timestamped .jpg name, posts it with postJson, and lets UploadImageResult parse the reply
	 * together with that name. Base64.CRLF breaks the encoded text into CRLF-terminated lines. A
	 * null array returns null, and JSON building errors propagate as JSONException.
	 */
	public static UploadImageResult uploadBytes(Context context, byte[] bytes)
			throws JSONException {
		UploadImageResult ret = null;
		if (bytes != null) {
			byte[] bs = Base64.encode(bytes, Base64.CRLF);
			String s = new String(bs);
			JSONObject attachmentCouchHolder = new JSONObject();
			attachmentCouchHolder.put("content_type", "image/jpg");
			attachmentCouchHolder.put("data", s);
			JSONObject attachmentHolder = new JSONObject();
			String fileName = "yzqy" + System.currentTimeMillis() + ".jpg";
			attachmentHolder.put(fileName, attachmentCouchHolder);
			JSONObject paramsHolder = new JSONObject();
			paramsHolder.put("_attachments", attachmentHolder);
			JSONObject result = postJson(context,
					"http://res.example/chat", paramsHolder);
			ret = new UploadImageResult(fileName);
			ret.parseResponse(result);
		}
		return ret;
	}

	/**
	 * Form POST with no proxy; the chain below turns gzip and retry on.
	 */
	private static String postForm(Context context, String url,
			List<? extends NameValuePair> paramList, String referer) throws MalformedURLException {
		return postFormViaProxy(context, url, paramList, referer, null);
	}

	private static String postFormViaProxy(Context context, String url,
			List<? extends NameValuePair> paramList, String referer, Proxy proxy) throws MalformedURLException {
		return postFormFull(context, url, paramList, referer, proxy, true, true);
	}

	/**
	 * Encodes each pair with StringUtils.encodeParam into the request body and reads the UTF-8
	 * reply. Errors during the exchange are logged and give null; an unparseable URL throws
	 * MalformedURLException before the try block.
	 */
	private static String postFormFull(Context context, String url,
			List<? extends NameValuePair> paramList, String referer, Proxy proxy,
			boolean useGZip, boolean retry) throws MalformedURLException {
		String result = null;
		Log.d(tag, ">>> url: " + url);
		Log.d(tag, "queryStr: " + (paramList == null ? "null" : paramList.toString()));

		long start = System.nanoTime();
		byte[] postData = null;
		long postDataLength = 0;
		postDataLength = url.getBytes().length;

		URL u = new URL(url);
		String path = u.getPath();
		HttpURLConnection conn = null;

		OutputStream output = null;
		InputStream input = null;
		try {
			if (proxy != null)
				conn = (HttpURLConnection) u.openConnection(proxy);
			else
				conn = (HttpURLConnection) u.openConnection();

			conn = applyConnectionSettings(conn);

			if (referer != null) {
				conn.addRequestProperty("Referer", referer);
			}

			if (useGZip) {
				conn.addRequestProperty("accept-encoding", "gzip,deflate");
			}

			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");

			// Every pair is followed by "&": pairs a=1 and b=2 give "a=1&b=2&", and an empty list
			// sends no body.
			StringBuilder queryString = new StringBuilder();
			for (NameValuePair pair : paramList) {
				String text = StringUtils.encodeParam(pair.getName(), "") + "="
						+ StringUtils.encodeParam(String.valueOf(pair.getValue()), "");
				queryString.append(text);
				queryString.append("&");
			}
			if (queryString.length() > 0) {
				postData = queryString.toString().getBytes("utf-8");
			}

			conn.connect();
			output = conn.getOutputStream();
			postDataLength += (postData == null ? 0 : postData.length);

			if (postData != null && (postData != null && postData.length > 0))
				output.write(postData);

			output.close();
			// For an error status the following getInputStream throws, which ends in a null
			// result.
			conn.getResponseCode();
			input = conn.getInputStream();
			String contentEncoding = conn.getContentEncoding();
			// Only a "gzip" encoding is unwrapped; any other value is read as is.
			if (contentEncoding != null && contentEncoding.equals("gzip")) {
				input = new GZIPInputStream(input);
			}

			if (input != null)
				result = IoUtils.readString(input, "utf-8");
			if (result != null) {
				int resultLength = result.getBytes().length;
			}

		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					Log.e(tag, e.getMessage(), e);
				}
			}

			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					Log.e(tag, e.getMessage(), e);
				}
			}

			if (conn != null) {
				conn.disconnect();
			}
		}

		Log.d(tag, "result: " + (result == null ? "null" : result));

		long end = System.nanoTime();
		// Nanoseconds divided by 1,000,000 give milliseconds, so 250,000,000 ns logs 250 ms.
		long cost = (end - start) / 1000000;
		Log.d(tag, "<<< cost: " + cost + " ms");
		return result;
	}

	public static String httpGet(Context context, String url, boolean withAccount) throws MalformedURLException {
		InputStream input = null;
		String result = null;
		long start = System.nanoTime();
		long receivedLength = 0;

		// the logged form of the url hides the account token
		String logUrl = url;
		if (withAccount) {
			if (url.indexOf("?") < 0) {
				url = url + "?";
			}
			Profile account = App.getInstance().getAccount();
			url += "&uin=" + account.getUin()
					+ "&token=" + account.getToken()
					+ "&uuid=" + App.getInstance().deviceId
					+ "&mac=" + App.getInstance().macAddress
					+ "&ver=" + DeviceUtils.getVersionCode(context);
			logUrl = url.replace("&token=" + account.getToken(), "&token=***");
		}

		Log.i(tag, ">>> url: " + logUrl);
		long getDataLength = 0;
		getDataLength = url.getBytes().length;

		URL u = new URL(url);
		String path = u.getPath();
		HttpURLConnection conn = null;

		try {
			conn = (HttpURLConnection) u.openConnection();
			conn = applyConnectionSettings(conn);
			// Opening the input stream sends the request; an error status throws here and yields
			// null.
			input = conn.getInputStream();
			conn.getResponseCode();
			if (input != null) {
				String contentEncoding = conn.getContentEncoding();
				if (contentEncoding != null && contentEncoding.equals("gzip")) {
					input = new GZIPInputStream(input);
				}
				result = IoUtils.readString(input, "utf-8");
				if (result != null) {
					receivedLength += result.getBytes().length;
				}
			}
		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					Log.e(tag, e.getMessage(), e);
				}
			}

			if (conn != null) {
				conn.disconnect();
			}
		}

		Log.d(tag, "result: " + (result == null ? "null" : result));

		return result;
	}

	/**
	 * Sets a 15 s connect timeout, a 40 s read timeout and an explicit Host header; on a cmwap
	 * network the host is also sent as X-Online-Host for the WAP gateway. Returns the same
	 * connection, and a null connection passes through unchanged.
	 */
	public static HttpURLConnection applyConnectionSettings(
			HttpURLConnection conn) {
		if (conn != null) {
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(40 * 1000);

			boolean isCmwap = DeviceUtils.getNetworkType() != null ? DeviceUtils.getNetworkType().equals("cmwap") : false;
			String host = conn.getURL().getHost();
			conn.addRequestProperty("Host", host);
			if (isCmwap) {
				conn.addRequestProperty("X-Online-Host", host);
			}
		}
		return conn;
	}

	/**
	 * Always adds account parameters. Returns null when the request fails or the body is not a
	 * JSON object, since both cases throw inside the try.
	 */
	public static JSONObject getJson(Context context, String api)
	{
		JSONObject json = null;
		try {
			String jsonString = HttpClient2.httpGet(context, api, true);
			json = new JSONObject(jsonString);
		} catch (Exception e) {
			Log.e(tag, "getJson " + api, e);
		}
		return json;
	}
	
	/**
	 * Form POST without account parameters; gives null on failure or a non-JSON reply.
	 */
	public static JSONObject postFormForJson(Context context, String api, List<? extends NameValuePair> params) {
		JSONObject json = null;
		try {
			String response = postForm(context, api, params, null);
			json = new JSONObject(response);
		} catch (Exception e) {
			Log.d("e", e.toString());
		}
		return json;
	}

	/**
	 * Sends params.toString() as a UTF-8 JSON body and parses the reply as a JSONObject. Any
	 * failure, including null params or a non-JSON reply, is logged and gives null.
	 */
	public static JSONObject postJson(Context context, String url,
			JSONObject params) {
		JSONObject result = null;

		Log.d(tag, ">>> url: " + url);
		Log.d(tag, "queryJSON: " + (params == null ? "null" : params.toString()));
		long start = System.nanoTime();

		byte[] postData = null;
		long postDataLength = 0;
		postDataLength = url.getBytes().length;

		OutputStream output = null;
		InputStream input = null;
		HttpURLConnection conn = null;

		try {
			URL u = new URL(url);
			String path = u.getPath();
			conn = (HttpURLConnection) u.openConnection();
			// Request headers are set before connect, because they cannot be changed once the
			// connection is open.
			conn.setRequestProperty("content-type", "application/json");
			conn = applyConnectionSettings(conn);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setUseCaches(false);

			postData = params.toString().getBytes("utf-8");
			if (postData != null) {
				postDataLength += postData.length;
				conn.connect();
				output = conn.getOutputStream();
				output.write(postData);
			}
			output.close();
			input = conn.getInputStream();
			conn.getResponseCode();
			String contentEncoding = conn.getContentEncoding();
			if (contentEncoding != null && contentEncoding.equals("gzip")) {
				input = new GZIPInputStream(input);

			}

			if (input != null) {
				String response = IoUtils.readString(input, "utf-8");
				if (response != null) {
					int responseLength = response.getBytes().length;
				}

				Log.d(tag, "result: " + (response == null ? "null" : response));
				result = new JSONObject(response);
			}

		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					Log.e(tag, e.getMessage(), e);
				}
			}

			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					Log.e(tag, e.getMessage(), e);
				}
			}

			if (conn != null) {
				conn.disconnect();
			}
		}

		long end = System.nanoTime();
		long cost = (end - start) / 1000000;
		Log.d(tag, "<<< cost: " + cost + " ms");

		return result;
	}
}
