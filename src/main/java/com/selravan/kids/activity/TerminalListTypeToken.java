/*
 * Gson type token for List<TerminalListResult>, built as a subclass so the generic element type
 * survives erasure.
 */
package com.selravan.kids.activity;

import com.google.gson.reflect.TypeToken;
import com.selravan.kids.extra.net.TerminalListResult;

import java.util.List;

class TerminalListTypeToken extends TypeToken<List<TerminalListResult>> {
	final MyMainActivity activity;

	TerminalListTypeToken(MyMainActivity activity) {
		this.activity = activity;
	}
}
