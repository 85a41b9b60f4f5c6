package com.selravan.kids.extra.push;

import com.selravan.kids.extra.net.TerminalListResult;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Keeps List<TerminalListResult> available at runtime so the generic list can be parsed.
 */
class TerminalListTypeToken extends
		TypeToken<List<TerminalListResult>> {
	final MainServiceHandler handler;

	TerminalListTypeToken(MainServiceHandler handler) {
		this.handler = handler;
	}
}
