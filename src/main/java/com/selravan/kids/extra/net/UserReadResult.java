/*
 * Result of 1041 for one terminal: three message lists, each of a nested class, plus AuthPass,
 * which has no list here and is what AuthPassAdapter displays.
 */
package com.selravan.kids.extra.net;

import java.util.ArrayList;
import java.util.List;

/**
 * 1041 的 result：一个终端下发给本人的消息。时间为 yyyy-MM-dd HH:mm:ss
 */
public class UserReadResult {
	public String terminalid;
	/**
	 * Lists start empty, so a new instance has no null lists.
	 */
	public List<AuthPhone> authphone = new ArrayList<AuthPhone>();
	public List<OwnerChange> ownerchange = new ArrayList<OwnerChange>();
	public List<KickUser> kickuser = new ArrayList<KickUser>();

	/** 有人申请关注该手表，等待管理员处理 */
	public static class AuthPhone {
		public String imei;
		public String time;
		public String logid;
		public String phone;
	}

	/** 本人成为该手表的管理员 */
	public static class OwnerChange {
		public String imei;
		public String time;
	}

	/** 本人被管理员删除 */
	public static class KickUser {
		public String imei;
		public String terminalid;
	}

	/** 本人的关注申请的处理结果 */
	public static class AuthPass {
		public String imei;
		public String time;
		public boolean ispass;
	}
}
