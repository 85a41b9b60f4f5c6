/*
 * One white-list entry with its wlid, phone number and name, all plain public fields.
 */
package com.selravan.kids.extra.net;

/**
 * 1021 result 数组的一项
 */
public class QueryWhiteListResult {
	public String wlid;
	public String phone;
	public String name;
}
