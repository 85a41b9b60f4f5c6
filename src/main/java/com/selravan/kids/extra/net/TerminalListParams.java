/*
 * Request of type 1004 listing the user's terminals; it needs only the user key and user id.
 */
package com.selravan.kids.extra.net;

/**
 * 1004 当前用户的终端列表
 */
public class TerminalListParams extends Params {
	private String userkey;
	private String userid;

	public TerminalListParams(String userkey, String userid) {
		this.userkey = userkey;
		this.userid = userid;
	}

	@Override
	public int getType() {
		return 1004;
	}
}
