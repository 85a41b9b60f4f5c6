/*
 * Request listing one terminal's quiet periods; only userkey and terminalid are sent besides type.
 */
package com.selravan.kids.extra.net;

/**
 * 静默时段列表。代码中没有类型号，取 1030
 */
public class QuerySilenceParams extends Params {
	private String userkey;
	private String terminalid;

	public QuerySilenceParams(String userkey, String terminalid) {
		this.userkey = userkey;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return 1030;
	}
}
