package com.selravan.kids.extra.net;

/**
 * 授权申请记录的一项。status 0 未处理，1 已同意，2 已拒绝，3 已超时
 */
public class GetOwnerLogResult {
	public String logid;
	public int status;
	public String time;
	public String imei;
	public String phone;
	public String terminalid;
}
