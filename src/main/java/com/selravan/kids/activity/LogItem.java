/*
 * Plain public-field record with no methods; time comes both as a string and as a long date, and
 * coordinates as ints.
 */
package com.selravan.kids.activity;

/**
 * 信息中心的一条消息。type：1审核结果 2关注申请 3成为管理员 4充电 5低电 6围栏 7SOS 8日期头
 */
public class LogItem {
	public int type;
	public String id;
	public int isRead;
	public int authStatus;
	public String content;
	public String time;
	public long date;
	public String logId;
	public String imei;
	public String phone;
	public String fencingId;
	public int latitude;
	public int longitude;
	public int notice;
	public String desc;
	public String authUserId;
	public String authPhone;
	public String authName;
}
