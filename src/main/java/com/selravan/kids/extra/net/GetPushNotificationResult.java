/*
 * Unread counts for each terminal. The list starts out as an empty ArrayList rather than null.
 */
package com.selravan.kids.extra.net;

import java.util.ArrayList;
import java.util.List;

/**
 * 1044 的 result：每个终端的个人未读条数和终端未读条数
 */
public class GetPushNotificationResult {
	public List<MessageCount> terminallist = new ArrayList<MessageCount>();

	public static class MessageCount {
		public String terminalid;
		public int usercount;
		public int terminalcount;
	}
}
