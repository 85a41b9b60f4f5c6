/*
 * Request that removes white-list entry wlid from a terminal; the fields are sent under their own
 * names beside the type number.
 */
package com.selravan.kids.extra.net;

/**
 * 1024 删除白名单号码
 */
public class DeleteWhiteListParams extends Params {
	private String userkey;
	private String userid;
	private String terminalid;
	private String wlid;

	public DeleteWhiteListParams(String userkey, String userid, String terminalid, String wlid) {
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.wlid = wlid;
	}

	@Override
	public int getType() {
		return 1024;
	}
}
