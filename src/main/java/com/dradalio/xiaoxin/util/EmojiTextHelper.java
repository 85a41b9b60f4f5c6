/*
 * Wraps one SmileyParser built from the given context and returns the text with emoji names
 * replaced; null text is passed on as "".
 */
package com.dradalio.xiaoxin.util;

import android.content.Context;

/**
 * 把文字中的表情名换成表情图片, 与 SmileyParser 相同。
 */
public class EmojiTextHelper {

	private SmileyParser parser;

	public EmojiTextHelper(Context context) {
		parser = new SmileyParser(context);
	}

	public CharSequence parseEmoji(String text) {
		return parser.replace(text == null ? "" : text);
	}
}
