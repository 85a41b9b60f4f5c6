/*
 * Request of type 1005 for one terminal's configuration, needing only the user key and the
 * terminal id.
 */
package com.selravan.kids.extra.net;

/**
 * 1005 终端配置(imei)
 */
public class TerminalConfigParams extends Params {
	private String userkey;
	private String terminalid;

	public TerminalConfigParams(String userkey, String terminalid) {
		this.userkey = userkey;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return 1005;
	}
}
