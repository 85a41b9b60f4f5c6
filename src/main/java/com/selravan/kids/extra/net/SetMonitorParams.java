/*
 * Request of type 1012 carrying user key, user id, terminal id and the target phone number, all
 * fixed when constructed.
 */
package com.selravan.kids.extra.net;

/**
 * 监听：手表回拨 phone。代码中没有类型号，取 1012
 */
public class SetMonitorParams extends Params {
	private String userkey;
	private String userid;
	private String terminalid;
	private String phone;

	public SetMonitorParams(String userkey, String userid, String terminalid, String phone) {
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.phone = phone;
	}

	@Override
	public int getType() {
		return 1012;
	}
}
