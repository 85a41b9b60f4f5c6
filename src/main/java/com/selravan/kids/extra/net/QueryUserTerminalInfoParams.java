/*
 * Request of type 1036 carrying a user key and the terminal ids to look up.
 */
package com.selravan.kids.extra.net;

/**
 * 1036 按 userterminalid 查询终端资料，结果与 id 顺序一致
 */
public class QueryUserTerminalInfoParams extends Params {
	private String userkey;
	private String[] userterminalids;

	public QueryUserTerminalInfoParams(String userkey, String[] userterminalids) {
		this.userkey = userkey;
		// Stored by reference, so later edits to the array change this request.
		this.userterminalids = userterminalids;
	}

	@Override
	public int getType() {
		return 1036;
	}
}
