/*
 * Request that identifies the terminal by both terminalid and imei, with phone as the new
 * administrator; each field is serialized under its own name.
 */
package com.selravan.kids.extra.net;

/**
 * 1038 移交管理员给 phone
 */
public class ChangeTerminalOwnerParams extends Params {
	private String userkey;
	private String userid;
	private String terminalid;
	private String imei;
	private String phone;

	public ChangeTerminalOwnerParams(String userkey, String userid, String terminalid, String imei, String phone) {
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.imei = imei;
		this.phone = phone;
	}

	@Override
	public int getType() {
		return 1038;
	}
}
