/*
 * Builds a lowercase initials string by walking each char: ASCII letters and digits are kept, and
 * every other char is looked up by its two-byte GB2312 code in the table of letter boundaries.
 */
package com.dradalio.xiaoxin.util;

/**
 * 汉字转拼音首字母。
 * GB2312 一级汉字按拼音排序, 所以由一个汉字的 GB2312 编码落在哪个区间就能得到它拼音的首字母;
 * 字母和数字原样保留(转为小写), 其它字符(二级汉字、符号)不输出。
 */
public class PingYinUtil {

	// 各字母在 GB2312 一级汉字中的起始编码, 最后一个是一级汉字的结束
	private static final int[] BOUNDS = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2,
			0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA,
			0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };
	/**
	 * There are 23 letters and 24 bounds: letter i covers codes from BOUNDS[i] up to, but not
	 * including, BOUNDS[i+1], so the lookup loop never reads past the table.
	 */
	private static final char[] LETTERS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k',
			'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	/**
	 * 名字的拼音串: 每个汉字取拼音首字母, 如 "张三" 得 "zs", "Tom" 得 "tom"。
	 */
	public static String getPinYin(String inputString) {
		return converterToFirstSpell(inputString);
	}

	/**
	 * 每个字的拼音首字母(小写)。
	 */
	public static String converterToFirstSpell(String chines) {
		StringBuilder sb = new StringBuilder();
		if (chines == null) {
			return "";
		}
		for (int i = 0; i < chines.length(); i++) {
			char c = chines.charAt(i);
			// ASCII spaces and punctuation are dropped here without a lookup.
			if (c < 128) {
				if (Character.isLetterOrDigit(c)) {
					sb.append(Character.toLowerCase(c));
				}
				continue;
			}
			char letter = firstLetter(c);
			if (letter != 0) {
				sb.append(letter);
			}
		}
		return sb.toString();
	}

	private static char firstLetter(char c) {
		try {
			// A char with no two-byte GB2312 form, or with a code below the first bound or at or
			// above the last, yields 0 and the caller skips it; an encoding exception yields 0 as
			// well.
			byte[] b = String.valueOf(c).getBytes("GB2312");
			if (b.length != 2) {
				return 0;
			}
			// Java bytes are signed, so each is masked before combining. Example: bytes 0xB0 and
			// 0xA1 give code 0xB0A1, equal to BOUNDS[0], so the letter is 'a'.
			int code = ((b[0] & 0xff) << 8) | (b[1] & 0xff);
			for (int i = 0; i < LETTERS.length; i++) {
				if (code >= BOUNDS[i] && code < BOUNDS[i + 1]) {
					return LETTERS[i];
				}
			}
		} catch (Exception e) {
		}
		return 0;
	}
}
