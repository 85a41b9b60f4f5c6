/*
 * Reads a step count string stored under "step" + userId + terminalId, returning "0" when none was
 * saved.
 */
package com.selravan.kids.extra.db;

import android.content.Context;

import com.selravan.kids.extra.PrefsUtil;

/**
 * 终端的计步数，按用户和终端保存
 */
public class StepDao {
	public static String getStepCount(Context context, String userId, String terminalId) {
		return PrefsUtil.getString(context, "step" + userId + terminalId, "0");
	}
}
