/*
 * Converts text to pinyin with pinyin4j, one char at a time, in lowercase and without tone marks.
 * The private constructor leaves only the static method.
 */
package com.lannofen.life.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * 汉字转拼音，用作排序键和 A-Z 索引
 */
public final class PinyinUtils {

	private PinyinUtils() {
	}

	/**
	 * "朝阳" 转为 "chaoyang"，不是汉字的字符原样保留
	 */
	public static String toPinyin(String text) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder builder = new StringBuilder();
		// A null text throws NullPointerException here.
		for (char c : text.toCharArray()) {
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
				// 无法转换时保留原字符
			}
			// pinyins stays null when the char has no reading, such as a digit or a Latin letter,
			// or when the call throws; that char is appended as it is. When a char has several
			// readings, only the first is kept.
			if (pinyins != null && pinyins.length > 0) {
				builder.append(pinyins[0]);
			} else {
				builder.append(c);
			}
		}
		return builder.toString();
	}
}
