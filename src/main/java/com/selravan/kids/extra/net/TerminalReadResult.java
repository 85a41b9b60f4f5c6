/*
 * Result of 1042: one terminal's id and name with four event lists, one per nested class, each
 * entry carrying its own time string.
 */
package com.selravan.kids.extra.net;

import java.util.ArrayList;
import java.util.List;

/**
 * 1042 的 result：一个终端的事件。时间为 yyyy-MM-dd HH:mm:ss，坐标为度
 */
public class TerminalReadResult {
	public String terminalid;
	public String userterminalname;
	/**
	 * The lists start empty, so a newly built instance has no null lists.
	 */
	public List<IsChager> ischager = new ArrayList<IsChager>();
	public List<IsLowbat> islowbat = new ArrayList<IsLowbat>();
	public List<PushFencing> pushfencing = new ArrayList<PushFencing>();
	public List<Sosmsg> sosmsg = new ArrayList<Sosmsg>();

	public static class IsChager {
		public boolean ischager;
		public String time;
	}

	public static class IsLowbat {
		public boolean islowbat;
		public String time;
	}

	/** 进出安全区域；notice 1 进入，2 离开 */
	public static class PushFencing {
		public String time;
		// 经纬度乘以 1e6 的整数，与安全区域(fencingdesc)一样
		public int origilng;
		public int origilat;
		public String fencingid;
		public String fencingname;
		public int notice;
		public String pushdesc;
	}

	/**
	 * Sosmsg carries int coordinates like PushFencing, but no fence id, fence name or notice.
	 */
	public static class Sosmsg {
		public int origilng;
		public int origilat;
		public String pushdesc;
		public String time;
	}
}
