/*
 * Request sent when the administrator answers one application, identified by logid;
 * Params.getParams serializes these fields beside the type.
 */
package com.selravan.kids.extra.net;

/**
 * 1035 管理员处理授权申请：status 1 同意，0 拒绝；返回码 7 表示申请已超时
 */
public class AuthPhoneParams extends Params {
	private String userkey;
	private String userid;
	private String logid;
	private int status;

	public AuthPhoneParams(String userkey, String userid, String logid, int status) {
		this.userkey = userkey;
		this.userid = userid;
		this.logid = logid;
		this.status = status;
	}

	@Override
	public int getType() {
		return 1035;
	}
}
