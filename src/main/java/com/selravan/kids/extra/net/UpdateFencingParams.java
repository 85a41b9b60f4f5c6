/*
 * Request of type 1028 that edits an existing safe area: the same fields as SaveFencingParams plus
 * fencingid, which picks the area to change.
 */
package com.selravan.kids.extra.net;

/**
 * 修改安全区域。代码中没有类型号，取 1028
 */
public class UpdateFencingParams extends Params {
	private String userkey;
	private String terminalid;
	private String fencingid;
	private String fencingname;
	private int fencingtype;
	private String fencingdesc;
	private int notice;

	public UpdateFencingParams(String userkey, String terminalid, String fencingid, String fencingname, int fencingtype, String fencingdesc, int notice) {
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.fencingid = fencingid;
		this.fencingname = fencingname;
		this.fencingtype = fencingtype;
		this.fencingdesc = fencingdesc;
		this.notice = notice;
	}

	@Override
	public int getType() {
		return 1028;
	}
}
