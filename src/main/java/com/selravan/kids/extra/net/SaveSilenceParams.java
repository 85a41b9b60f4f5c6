/*
 * Request of type 1031 that adds a silent period for a terminal, with begin and end time strings,
 * the isopen switch and the week value.
 */
package com.selravan.kids.extra.net;

/**
 * 添加静默时段。代码中没有类型号，取 1031
 */
public class SaveSilenceParams extends Params {
	private String userkey;
	private String terminalid;
	private String begintime;
	private String endtime;
	private int isopen;
	private int week;

	public SaveSilenceParams(String userkey, String terminalid, String begintime, String endtime, int isopen, int week) {
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.begintime = begintime;
		this.endtime = endtime;
		this.isopen = isopen;
		this.week = week;
	}

	@Override
	public int getType() {
		return 1031;
	}
}
