/*
 * Lookup helpers that read the shared AppState maps and lists, a content provider and the package
 * manager. The name and icon helpers fall back to defaults when no profile is loaded.
 * getUserTerminalId scans the terminal list in order, getUnreadCount counts matching rows, and
 * getMetaValue reads application meta-data, returning null on any miss.
 */
package com.selravan.kids.extra;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.selravan.kids.extra.net.QueryUserTerminalInfoResult;
import com.selravan.kids.extra.net.TerminalListResult;

/**
 * 终端名称、头像、未读数和应用meta-data的读取
 */
public class MetaDataUtil {

	/** 终端的名字，没有资料时用终端ID **/
	public static String getTerminalName(String terminalId) {
		QueryUserTerminalInfoResult info = AppState.terminalInfos.get(terminalId);
		// Also falls back to the id when a profile exists but its name is null.
		if (info == null || info.name == null)
			return terminalId;
		return info.name;
	}

	/** 信息窗上显示的名字 **/
	public static String getDisplayName(String terminalId) {
		return getTerminalName(terminalId);
	}

	/** 按性别选默认头像：1男 2女 **/
	public static String getDefaultIcon(String terminalId) {
		QueryUserTerminalInfoResult info = AppState.terminalInfos.get(terminalId);
		// Any other gender value, or no profile at all, gives the neutral default path.
		if (info != null && info.gender == 1)
			return AppState.defaultIconBoyPath;
		if (info != null && info.gender == 2)
			return AppState.defaultIconGirlPath;
		return AppState.defaultIconPath;
	}

	public static String getUserTerminalId(String terminalId) {
		for (TerminalListResult terminal : AppState.terminals) {
			// Returns the first match in list order, or null when no entry matches.
			if (terminal.terminalid.equals(terminalId))
				return terminal.userterminalid;
		}
		return null;
	}

	/** 某个终端在某张消息表中的未读条数 **/
	public static int getUnreadCount(Context context, String terminalId, Uri uri) {
		int count = 0;
		// Only _id is requested because just the row count is used. String.valueOf turns a null
		// userId into the text "null".
		Cursor cursor = context.getContentResolver().query(uri, new String[] { "_id" },
				"isread = 0 and terminalid = ? and userid = ?",
				new String[] { terminalId, String.valueOf(AppState.userId) }, null);
		// A null cursor from the provider counts as 0 unread.
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	/** 读取AndroidManifest中application的meta-data **/
	public static String getMetaValue(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				Object value = ai.metaData.get(key);
				// Non-string meta-data values, such as integers, are returned through toString.
				return value == null ? null : value.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package is printed and falls through to null, the same result as absent
			// meta-data.
			e.printStackTrace();
		}
		return null;
	}
}
