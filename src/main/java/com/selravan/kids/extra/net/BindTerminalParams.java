/*
 * Request that binds a watch by imei to this user with a relation label; its fields become JSON
 * keys through Params.getParams.
 */
package com.selravan.kids.extra.net;

/**
 * 按 imei 添加手表：无管理员时成为管理员(返回码 0)，否则向管理员发出授权申请(返回码 9)。代码中没有类型号，取 1003
 */
public class BindTerminalParams extends Params {
	private String userkey;
	private String userid;
	private String imei;
	private String relation;

	public BindTerminalParams(String userkey, String userid, String imei, String relation) {
		this.userkey = userkey;
		this.userid = userid;
		this.imei = imei;
		this.relation = relation;
	}

	@Override
	public int getType() {
		return 1003;
	}
}
