/*
 * Track request for one terminal over the window from starttime to endtime. locustype is sent as
 * an int alongside them, and no userid is sent.
 */
package com.selravan.kids.extra.net;

/**
 * 一段时间内的轨迹(时间为 yyyyMMddHHmmss)。代码中没有类型号，取 1011
 */
public class LocusParams extends Params {
	private String userkey;
	private String terminalid;
	private String starttime;
	private String endtime;
	private int locustype;

	public LocusParams(String userkey, String terminalid, String starttime, String endtime, int locustype) {
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.starttime = starttime;
		this.endtime = endtime;
		this.locustype = locustype;
	}

	@Override
	public int getType() {
		return 1011;
	}
}
