/*
 * Request for the application log of one terminal, sent with the user's key and id.
 */
package com.selravan.kids.extra.net;

/**
 * 管理员的授权申请记录(含处理状态)。代码中没有类型号，取 1046
 */
public class GetOwnerLogParams extends Params {
	private String userkey;
	private String userid;
	private String terminalid;

	public GetOwnerLogParams(String userkey, String userid, String terminalid) {
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return 1046;
	}
}
