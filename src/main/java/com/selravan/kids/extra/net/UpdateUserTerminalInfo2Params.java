/*
 * Request of type 1063 carrying user key, terminal id, the member's phone and the new relation;
 * among these requests it alone exposes getters, for terminalid and relation.
 */
package com.selravan.kids.extra.net;

/**
 * 1063 修改家庭成员 phone 与孩子的关系(称呼)
 */
public class UpdateUserTerminalInfo2Params extends Params {
	private String userkey;
	private String terminalid;
	private String phone;
	private String relation;

	public UpdateUserTerminalInfo2Params(String userkey, String terminalid, String phone, String relation) {
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.phone = phone;
		this.relation = relation;
	}

	public String getTerminalid() {
		return terminalid;
	}

	public String getRelation() {
		return relation;
	}

	@Override
	public int getType() {
		return 1063;
	}
}
