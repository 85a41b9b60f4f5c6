/*
 * Maps each smiley text from the string array to the drawable named f plus its 1-based position
 * padded to three digits, and compiles all the texts into one alternation pattern. replace()
 * copies the input into a SpannableStringBuilder and lays an ImageSpan over each match, so the
 * characters stay in the text beneath the images.
 */
package com.dradalio.xiaoxin.util;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.dradalio.xiaoxin.R;

/**
 * 把文字中的表情文字(R.array.default_smiley_texts)换成表情图片。
 * 第 i 个表情文字对应图片 f001、f002…(与表情面板的 getFaceID 相同)。
 */
public class SmileyParser {

	private final Context mContext;
	private final String[] mSmileyTexts;
	private final HashMap<String, Integer> mSmileyToRes;
	private final Pattern mPattern;

	public SmileyParser(Context context) {
		mContext = context;
		mSmileyTexts = context.getResources().getStringArray(R.array.default_smiley_texts);
		mSmileyToRes = new HashMap<String, Integer>();
		StringBuilder patternString = new StringBuilder(mSmileyTexts.length * 3);
		patternString.append('(');
		for (int i = 0; i < mSmileyTexts.length; i++) {
			// Example: the first text (i = 0) maps to "f001" and the twelfth to "f012". A text
			// whose drawable is missing stays in the pattern but gets no map entry.
			String name = String.format("f%03d", i + 1);
			int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			if (resId != 0) {
				mSmileyToRes.put(mSmileyTexts[i], resId);
			}
			// Quoting makes regex characters in a smiley text, such as '[' or ')', match
			// literally.
			patternString.append(Pattern.quote(mSmileyTexts[i]));
			patternString.append('|');
		}
		// Turns the trailing '|' into the closing parenthesis.
		patternString.replace(patternString.length() - 1, patternString.length(), ")");
		mPattern = Pattern.compile(patternString.toString());
	}

	/** 返回表情文字已换成图片的文字 */
	public CharSequence replace(CharSequence text) {
		if (text == null) {
			return "";
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = mPattern.matcher(text);
		// Alternatives are tried in array order at each position, so when one text is a prefix of
		// another, the one listed first wins.
		while (matcher.find()) {
			Integer resId = mSmileyToRes.get(matcher.group());
			if (resId != null) {
				builder.setSpan(new ImageSpan(mContext, resId), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		// With no match the result still holds the same characters, as a spannable copy.
		return builder;
	}
}
