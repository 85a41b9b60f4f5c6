/*
 * Input filter that runs on every edit. It cleans the inserted slice and then trims it to the room
 * left; returning an empty string rejects the edit.
 */
package com.selravan.kids.extra.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 昵称输入：去掉换行，长度不超过16
 */
public class PhoneNumberFilter implements InputFilter {
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
			int dend) {
		String s = source.subSequence(start, end).toString().replaceAll("[\\r\\n]", "");
		// Room left once the replaced range is removed: 14 chars with 2 selected leaves 16 - 12 =
		// 4.
		int keep = 16 - (dest.length() - (dend - dstart));
		if (keep <= 0)
			return "";
		return s.length() > keep ? s.substring(0, keep) : s;
	}
}
