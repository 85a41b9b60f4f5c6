/*
 * One watcher entry; the phone number sits one level down, inside the nested Phone object, not in
 * a plain string field.
 */
package com.selravan.kids.extra.net;

/**
 * 1058 result 数组的一项：一位家庭成员(监护人)，isowner 1 为管理员
 */
public class QueryWatcherListResult {
	public Phone phone;
	public String relation;
	public int isowner;

	public static class Phone {
		public String phonenumber;
	}
}
