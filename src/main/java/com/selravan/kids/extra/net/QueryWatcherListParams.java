/*
 * Request of type 1058 carrying the user key, user id and terminal id, all fixed at construction;
 * getType returns the number.
 */
package com.selravan.kids.extra.net;

/**
 * 1058 查询监护人(家庭成员)列表
 */
public class QueryWatcherListParams extends Params {
	private String userkey;
	private String userid;
	private String terminalid;

	public QueryWatcherListParams(String userkey, String userid, String terminalid) {
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return 1058;
	}
}
