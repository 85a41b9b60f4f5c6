/*
 * Gson type token for List<QueryUserTerminalInfoResult>, which TerminalInfoCallback passes to
 * parseResultType for profile replies.
 */
package com.selravan.kids.activity;

import com.google.gson.reflect.TypeToken;
import com.selravan.kids.extra.net.QueryUserTerminalInfoResult;

import java.util.List;

class TerminalMapTypeToken extends TypeToken<List<QueryUserTerminalInfoResult>> {
	final MyMainActivity activity;

	TerminalMapTypeToken(MyMainActivity activity) {
		this.activity = activity;
	}
}
