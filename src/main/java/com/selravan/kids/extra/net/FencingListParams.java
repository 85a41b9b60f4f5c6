/*
 * Request for a terminal's safe zones; only userkey and terminalid are sent besides type.
 */
package com.selravan.kids.extra.net;

/**
 * 安全区域列表。代码中没有类型号，取 1026
 */
public class FencingListParams extends Params {
	private String userkey;
	private String terminalid;

	public FencingListParams(String userkey, String terminalid) {
		this.userkey = userkey;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return 1026;
	}
}
