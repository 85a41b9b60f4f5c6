/*
 * Static helpers over the kickuser table of MyContentProvider: read every row for a user as
 * KickUser objects, or delete all of them.
 */
package com.selravan.kids.extra.push;

import android.content.ContentResolver;
import android.database.Cursor;

import com.selravan.kids.extra.net.UserReadResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用不在前台时被踢出的记录(MainService 存入 KICKUSER_URI)
 */
public class KickUserStore {

	public static List<UserReadResult.KickUser> queryKickUsers(ContentResolver cr, String userId) {
		// String.valueOf turns a null userId into the text null instead of passing a null
		// argument.
		Cursor cursor = cr.query(MyContentProvider.KICKUSER_URI, new String[] { "imei", "terminalid" },
				"userid = ?", new String[] { String.valueOf(userId) }, null);
		// A null cursor yields null, while no matching rows yields an empty list.
		if (cursor == null)
			return null;
		List<UserReadResult.KickUser> list = new ArrayList<UserReadResult.KickUser>();
		while (cursor.moveToNext()) {
			UserReadResult.KickUser user = new UserReadResult.KickUser();
			user.imei = cursor.getString(0);
			user.terminalid = cursor.getString(1);
			list.add(user);
		}
		cursor.close();
		return list;
	}

	public static void deleteKickUsers(ContentResolver cr, String userId) {
		cr.delete(MyContentProvider.KICKUSER_URI, "userid = ?", new String[] { String.valueOf(userId) });
	}
}
