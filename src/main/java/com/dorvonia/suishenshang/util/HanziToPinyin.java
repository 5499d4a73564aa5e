/*
 * Splits a string into tokens with pinyin4j. Each character that has a pinyin reading becomes its
 * own PINYIN token, carrying its first reading in lowercase without tone. Runs of other characters
 * are grouped into LATIN tokens for chars below 128, and UNKNOWN tokens otherwise. A lazily
 * created singleton holds the shared output format.
 */
package com.dorvonia.suishenshang.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import java.util.ArrayList;

/**
 * 将汉字串切分成拼音、拉丁字母和其它字符的片段
 */
public class HanziToPinyin {

	private static HanziToPinyin instance;
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	public static class Token {
		public static final String SEPARATOR = " ";
		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		public static final int UNKNOWN = 3;

		public int type;
		public String source;
		public String target;

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	private HanziToPinyin() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static synchronized HanziToPinyin getInstance() {
		if (instance == null) {
			instance = new HanziToPinyin();
		}
		return instance;
	}

	/**
	 * 每个汉字一个拼音片段，连续的拉丁字母或其它字符各成一个片段
	 */
	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null) {
			return tokens;
		}
		StringBuilder run = new StringBuilder();
		// 0 matches no token type, so the first non-pinyin character always starts a new run.
		int runType = 0;
		for (char c : input.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
				// A character that pinyin4j cannot convert falls through to the run logic instead
				// of aborting the whole string.
				pinyin = null;
			}
			if (pinyin != null && pinyin.length > 0) {
				addRun(tokens, run, runType);
				// The pending run is flushed first so tokens keep input order. A character with
				// several readings keeps only the first.
				tokens.add(new Token(Token.PINYIN, String.valueOf(c), pinyin[0]));
				continue;
			}
			// For example, "ab中1" yields LATIN "ab", then PINYIN "中" with target "zhong", then
			// LATIN "1".
			int type = c < 128 ? Token.LATIN : Token.UNKNOWN;
			if (type != runType) {
				addRun(tokens, run, runType);
				runType = type;
			}
			run.append(c);
		}
		addRun(tokens, run, runType);
		return tokens;
	}

	private void addRun(ArrayList<Token> tokens, StringBuilder run, int type) {
		if (run.length() > 0) {
			// For non-pinyin runs, source and target hold the same text.
			tokens.add(new Token(type, run.toString(), run.toString()));
			run.setLength(0);
		}
	}
}
