package com.selravan.kids.extra.net;

/**
 * 1036 result 数组的一项：孩子的名字、性别(1 男，2 女)和当前用户与孩子的关系
 */
public class QueryUserTerminalInfoResult {
	public String name;
	public int gender;
	public String relation;
}
