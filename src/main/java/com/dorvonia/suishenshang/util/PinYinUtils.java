/*
 * Converts strings to pinyin with HanziToPinyin tokens. Both methods return the input unchanged
 * when the platform has no Chinese collator locale or tokenizing yields no tokens.
 */
package com.dorvonia.suishenshang.util;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class PinYinUtils {
	/**
	 * 获取一个汉字串的全拼字符串，非拼音部分保持原样；
	 * 系统不支持中文排序或无法转换时返回原字符串
	 */
	public String getFullPinYin(String str) {
		// HanziToPinyin is only consulted when Locale.CHINA is among the collator locales.
		if (!Arrays.asList(Collator.getAvailableLocales()).contains(Locale.CHINA))
			return str;
		ArrayList<HanziToPinyin.Token> list_token = HanziToPinyin.getInstance().get(str);
		if (list_token == null || list_token.size() == 0)
			return str;
		StringBuffer sb = new StringBuffer();
		for (HanziToPinyin.Token token : list_token) {
			// 类型2为拼音
			if (token.type == HanziToPinyin.Token.PINYIN) {
				// Syllables are joined with no separator, and non-pinyin tokens are copied through
				// as they are.
				sb.append(token.target);
			} else {
				sb.append(token.source);
			}
		}
		return sb.toString();
	}

	/**
	 * 获取一个汉字串的拼音首字母串，非拼音部分以#代替
	 * 
	 * @param str
	 *            字符串或者汉字组成的字符串
	 * @return 字符+字符+字符··· 例：str:中国 返回：zg
	 */
	public String getFirstPinYin(String str) {
		if (!Arrays.asList(Collator.getAvailableLocales()).contains(Locale.CHINA))
			return str;
		ArrayList<HanziToPinyin.Token> list_token = HanziToPinyin.getInstance().get(str);
		if (list_token == null || list_token.size() == 0)
			return str;
		StringBuffer sb = new StringBuffer();
		for (HanziToPinyin.Token token : list_token) {
			// 类型2为拼音
			if (token.type == HanziToPinyin.Token.PINYIN) {
				// A non-pinyin token adds a single '#', whatever its length, so the output has one
				// character per token.
				sb.append(token.target.charAt(0));
			} else {
				sb.append('#');
			}
		}
		return sb.toString();
	}
}
