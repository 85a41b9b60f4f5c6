/*
 * Request covering several terminals at once; terminalids serializes as a JSON array of strings.
 */
package com.selravan.kids.extra.net;

/**
 * 各终端的最新位置，结果为数组，顺序与 terminalids 一致。代码中没有类型号，取 1010
 */
public class LocationParamsPlus extends Params {
	private String userkey;
	private String[] terminalids;

	public LocationParamsPlus(String userkey, String[] terminalids) {
		this.userkey = userkey;
		this.terminalids = terminalids;
	}

	@Override
	public int getType() {
		return 1010;
	}
}
