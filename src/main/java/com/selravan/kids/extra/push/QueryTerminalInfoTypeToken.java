package com.selravan.kids.extra.push;

import com.selravan.kids.extra.net.QueryUserTerminalInfoResult;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Keeps List<QueryUserTerminalInfoResult> available at runtime for parsing the generic list.
 */
class QueryTerminalInfoTypeToken extends
		TypeToken<List<QueryUserTerminalInfoResult>> {
	final MainServiceHandler handler;

	QueryTerminalInfoTypeToken(MainServiceHandler handler) {
		this.handler = handler;
	}
}
