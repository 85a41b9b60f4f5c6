/*
 * Request that removes the quiet period silenceid from one terminal; unlike most requests here, it
 * sends no userid.
 */
package com.selravan.kids.extra.net;

/**
 * 删除静默时段。代码中没有类型号，取 1033
 */
public class DeleteSilenceParams extends Params {
	private String userkey;
	private String terminalid;
	private String silenceid;

	public DeleteSilenceParams(String userkey, String terminalid, String silenceid) {
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.silenceid = silenceid;
	}

	@Override
	public int getType() {
		return 1033;
	}
}
