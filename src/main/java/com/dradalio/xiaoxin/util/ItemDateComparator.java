/*
 * Sorts notices newest first by comparing their createDate strings in reverse.
 */
package com.dradalio.xiaoxin.util;

import java.util.Comparator;

import com.dradalio.xiaoxin.model.NoticeItem;

/**
 * 作业 / 通知按日期排序, 新的在前("yyyy-MM-dd HH:mm:ss" 按字符串比较; 没有日期的排在最后)。
 */
public class ItemDateComparator implements Comparator<NoticeItem> {

	@Override
	public int compare(NoticeItem a, NoticeItem b) {
		String da = a.createDate == null ? "" : a.createDate;
		String db = b.createDate == null ? "" : b.createDate;
		// The arguments are swapped to give descending order. Fixed-width "yyyy-MM-dd HH:mm:ss"
		// text sorts the same as the times it holds. A null date becomes "", which is the smallest
		// string, so it ends up last.
		return db.compareTo(da);
	}
}
