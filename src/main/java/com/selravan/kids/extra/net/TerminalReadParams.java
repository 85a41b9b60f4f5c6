/*
 * Request parameters for message type 1042, holding the user key, user id and terminal id, with
 * getType returning 1042.
 */
package com.selravan.kids.extra.net;

/**
 * 1042 读取终端消息(充电、低电、围栏、SOS)
 */
public class TerminalReadParams extends Params {
	private String userkey;
	private String userid;
	private String terminalid;

	public TerminalReadParams(String userkey, String userid, String terminalid) {
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return 1042;
	}
}
