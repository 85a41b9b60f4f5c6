/*
 * Request of type 1021 for a terminal's white list, carrying user key, user id and terminal id set
 * once in the constructor.
 */
package com.selravan.kids.extra.net;

/**
 * 1021 查询白名单
 */
public class QueryWhiteListParams extends Params {
	private String userkey;
	private String userid;
	private String terminalid;

	public QueryWhiteListParams(String userkey, String userid, String terminalid) {
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return 1021;
	}
}
