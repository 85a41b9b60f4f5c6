/*
 * Request that removes the member identified by phone from terminalid, sent with the
 * administrator's userkey and userid.
 */
package com.selravan.kids.extra.net;

/**
 * 1051 管理员删除家庭成员 phone
 */
public class KickTermimalUserParams extends Params {
	private String phone;
	private String userkey;
	private String userid;
	private String terminalid;

	public KickTermimalUserParams(String phone, String userkey, String userid, String terminalid) {
		this.phone = phone;
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return 1051;
	}
}
