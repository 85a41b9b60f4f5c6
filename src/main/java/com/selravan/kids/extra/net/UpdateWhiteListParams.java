/*
 * Request of type 1023 editing one white-list entry, picked by wlid, with its new phone and name;
 * the other fields match SaveWhiteListParams.
 */
package com.selravan.kids.extra.net;

/**
 * 1023 修改白名单号码
 */
public class UpdateWhiteListParams extends Params {
	private String userkey;
	private String userid;
	private String terminalid;
	private String phone;
	private String name;
	private String wlid;

	public UpdateWhiteListParams(String userkey, String userid, String terminalid, String phone, String name, String wlid) {
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.phone = phone;
		this.name = name;
		this.wlid = wlid;
	}

	@Override
	public int getType() {
		return 1023;
	}
}
