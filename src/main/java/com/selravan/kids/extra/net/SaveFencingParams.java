/*
 * Request of type 1027 that adds a safe area for a terminal: its name, fencingtype, the area
 * description string and the notice setting, all fixed at construction.
 */
package com.selravan.kids.extra.net;

/**
 * 添加安全区域(删除用 cmd deletefencingrelation)。代码中没有类型号，取 1027
 */
public class SaveFencingParams extends Params {
	private String userkey;
	private String terminalid;
	private String fencingname;
	private int fencingtype;
	private String fencingdesc;
	private int notice;

	public SaveFencingParams(String userkey, String terminalid, String fencingname, int fencingtype, String fencingdesc, int notice) {
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.fencingname = fencingname;
		this.fencingtype = fencingtype;
		this.fencingdesc = fencingdesc;
		this.notice = notice;
	}

	@Override
	public int getType() {
		return 1027;
	}
}
