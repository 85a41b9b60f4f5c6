/*
 * Request carrying the logid of the application record to remove, along with the user's key and
 * id.
 */
package com.selravan.kids.extra.net;

/**
 * 1045 删除一条授权申请记录
 */
public class DeleteAuthPhoneParams extends Params {
	private String userkey;
	private String userid;
	private String logid;

	public DeleteAuthPhoneParams(String userkey, String userid, String logid) {
		this.userkey = userkey;
		this.userid = userid;
		this.logid = logid;
	}

	@Override
	public int getType() {
		return 1045;
	}
}
