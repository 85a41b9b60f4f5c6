/*
 * Orders contacts by the first-letter spelling of fullName, with keys that do not start with a
 * letter placed last.
 */
package com.dradalio.xiaoxin.util;

import com.dradalio.xiaoxin.model.PhotoItem;

import java.util.Comparator;

/**
 * 通讯录好友排序: 按名字的拼音首字母, 不以字母开头的排在最后(与 PinyinComparatorList 相同)。
 */
public class FriendComparator implements Comparator<PhotoItem> {

	@Override
	public int compare(PhotoItem o1, PhotoItem o2) {
		return key(o1).compareTo(key(o2));
	}

	private String key(PhotoItem item) {
		String spell = PingYinUtil.converterToFirstSpell(item.fullName);
		if (spell.length() == 0 || !Character.isLetter(spell.charAt(0))) {
			// '{' comes right after 'z' in char order, so "{8a" sorts after any key starting with
			// an ASCII letter of either case; an empty spelling becomes "{" and also goes last.
			return "{" + spell;
		}
		return spell;
	}
}
