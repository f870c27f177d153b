/*
 * Static string helpers for null-safe emptiness tests, url and path prefix checks, defaults, UTF-8
 * url encoding and joining. isNotEmpty, isValidUrl and isLocalPath all build on isEmpty, so each
 * of them treats null like "".
 */
package com.lannofen.life.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Iterator;

/**
 * 字符串工具
 */
public final class StringUtils {

	private StringUtils() {
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * http:// 或 https:// 开头的地址
	 */
	public static boolean isValidUrl(String url) {
		if (isEmpty(url)) {
			return false;
		}
		String lower = url.trim().toLowerCase(java.util.Locale.US);
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	/**
	 * 本地文件的绝对路径
	 */
	public static boolean isLocalPath(String path) {
		return isNotEmpty(path) && path.startsWith("/");
	}

	/**
	 * str 为 null 时返回 defaultStr
	 */
	public static String defaultString(String str, String defaultStr) {
		return str == null ? defaultStr : str;
	}

	/**
	 * UTF-8 编码，失败时返回 defaultValue
	 */
	public static String encodeParam(String value, String defaultValue) {
		try {
			// A null value throws NullPointerException. Spaces become "+", so "a b" encodes as
			// "a+b".
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return defaultValue;
		}
	}

	public static String join(Object[] items, String separator) {
		// Wraps the array as a list and uses the Iterable version, so an empty array gives "" and
		// a null array gives null.
		return items == null ? null : join(Arrays.asList(items), separator);
	}

	/**
	 * ["a","b"] 以 "," 连接为 "a,b"，null 返回 null
	 */
	public static String join(Iterable<?> items, String separator) {
		if (items == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		Iterator<?> it = items.iterator();
		while (it.hasNext()) {
			// StringBuilder.append writes a null element as "null".
			builder.append(it.next());
			// The separator goes only between items, never after the last one.
			if (it.hasNext()) {
				builder.append(separator);
			}
		}
		return builder.toString();
	}
}
