/*
 * Sorts users by pinyin. Empty pinyin becomes "" and comes first, then names starting with a Latin
 * letter (uppercase before lowercase), then the rest, which get a '{' prefix that sorts after 'z'.
 * Any exception makes the pair equal.
 */
package com.dradalio.xiaoxin.util;

import android.text.TextUtils;

import com.dradalio.xiaoxin.model.User;

import java.util.Comparator;

public class PinyinComparatorList implements Comparator<User> {

	@Override
	public int compare(User o1, User o2) {
		int ret = 0;
		try {
			String p1 = "";
			String p2 = "";
			if (!TextUtils.isEmpty(o1.pinyin)) {
				if (o1.pinyin.substring(0, 1).matches("[A-Z]|[a-z]")) {
					p1 = o1.pinyin;
				} else {
					p1 = "{" + o1.pinyin;
				}
			}
			if (!TextUtils.isEmpty(o2.pinyin)) {
				if (o2.pinyin.substring(0, 1).matches("[A-Z]|[a-z]")) {
					p2 = o2.pinyin;
				} else {
					p2 = "{" + o2.pinyin;
				}
			}
			ret = p1.compareTo(p2);
		} catch (Exception e) {
		}
		return ret;
	}

}
