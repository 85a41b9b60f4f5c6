/*
 * Request of type 1022 adding a phone number and name to a terminal's white list; it differs from
 * UpdateWhiteListParams only by lacking wlid.
 */
package com.selravan.kids.extra.net;

/**
 * 1022 添加白名单号码
 */
public class SaveWhiteListParams extends Params {
	private String userkey;
	private String userid;
	private String terminalid;
	private String phone;
	private String name;

	public SaveWhiteListParams(String userkey, String userid, String terminalid, String phone, String name) {
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.phone = phone;
		this.name = name;
	}

	@Override
	public int getType() {
		return 1022;
	}
}
