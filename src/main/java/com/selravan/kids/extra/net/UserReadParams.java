/*
 * Request of type 1041 for the user's own messages about a terminal, carrying user key, user id
 * and terminal id.
 */
package com.selravan.kids.extra.net;

/**
 * 1041 读取个人消息(授权申请、管理员变更、被删除)
 */
public class UserReadParams extends Params {
	private String userkey;
	private String userid;
	private String terminalid;

	public UserReadParams(String userkey, String userid, String terminalid) {
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return 1041;
	}
}
