/*
 * Counts unread rows for one terminal in each push message table of MyContentProvider; every
 * package method is a fixed-URI call to count.
 */
package com.selravan.kids.extra.push;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

/**
 * 各类推送消息的未读条数，按终端统计
 */
class MessageCounter {

	/**
	 * Queries only _id and counts rows with isread 0 for the terminal; a null cursor counts as 0.
	 * Example: three unread and two read sosmsg rows for a terminal give 3. terminalId must not be
	 * null, since Android rejects null selection arguments with an exception.
	 */
	private static int count(ContentResolver cr, Uri uri, String terminalId) {
		int count = 0;
		Cursor cursor = cr.query(uri, new String[] { "_id" }, "isread = 0 and terminalid = ?",
				new String[] { terminalId }, null);
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	static int countUnreadOwnerChange(ContentResolver cr, String table, String terminalId) {
		return count(cr, MyContentProvider.OWNERCHANGE_URI, terminalId);
	}

	static int countUnreadChager(ContentResolver cr, String table, String terminalId) {
		return count(cr, MyContentProvider.ISCHAGER_URI, terminalId);
	}

	static int countUnreadLowbat(ContentResolver cr, String table, String terminalId) {
		return count(cr, MyContentProvider.ISLOWBAT_URI, terminalId);
	}

	static int countUnreadAuthPhone(ContentResolver cr, String table, String terminalId) {
		return count(cr, MyContentProvider.AUTHPHONE_URI, terminalId);
	}

	static int countUnreadFencing(ContentResolver cr, String table, String terminalId) {
		return count(cr, MyContentProvider.PUSHFENCING_URI, terminalId);
	}

	static int countUnreadSos(ContentResolver cr, String table, String terminalId) {
		return count(cr, MyContentProvider.SOSMSG_URI, terminalId);
	}
}
