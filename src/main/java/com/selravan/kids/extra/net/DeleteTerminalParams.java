/*
 * Request that removes terminalid from this user's terminals; the three fields become JSON keys
 * beside type.
 */
package com.selravan.kids.extra.net;

/**
 * 1007 删除(解除绑定)终端
 */
public class DeleteTerminalParams extends Params {
	private String userkey;
	private String userid;
	private String terminalid;

	public DeleteTerminalParams(String userkey, String userid, String terminalid) {
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return 1007;
	}
}
