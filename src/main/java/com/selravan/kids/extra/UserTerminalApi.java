/*
 * Maps the terminal id through MetaDataUtil.getUserTerminalId, then posts a query for that single
 * id, and the reply goes to callback.
 */
package com.selravan.kids.extra;

import android.content.Context;

import com.selravan.kids.extra.net.QueryUserTerminalInfoParams;

/**
 * 查询一个终端的资料(1036)，结果交给callback
 */
public class UserTerminalApi {
	public static void queryUserTerminalInfo(BaseHandler callback, String userKey, String userId,
			String terminalId, Context context) {
		String userTerminalId = MetaDataUtil.getUserTerminalId(terminalId);
		NetUtils.postRequest(callback, new QueryUserTerminalInfoParams(userKey,
				new String[] { userTerminalId }), context);
	}
}
