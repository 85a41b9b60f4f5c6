/*
 * Request of type 1032 that rewrites an existing silent period picked by silenceid; it repeats
 * every SaveSilenceParams field, so even a switch of isopen must resend begin, end and week.
 */
package com.selravan.kids.extra.net;

/**
 * 修改静默时段(也用于开关)。代码中没有类型号，取 1032
 */
public class UpdateSilenceParams extends Params {
	private String userkey;
	private String terminalid;
	private String silenceid;
	private String begintime;
	private String endtime;
	private int isopen;
	private int week;

	public UpdateSilenceParams(String userkey, String terminalid, String silenceid, String begintime, String endtime, int isopen, int week) {
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.silenceid = silenceid;
		this.begintime = begintime;
		this.endtime = endtime;
		this.isopen = isopen;
		this.week = week;
	}

	@Override
	public int getType() {
		return 1032;
	}
}
