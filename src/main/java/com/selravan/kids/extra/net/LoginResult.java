/*
 * Holds the userid and userkey that later request parameters carry.
 */
package com.selravan.kids.extra.net;

/**
 * 1066 的 result
 */
public class LoginResult {
	public String userid;
	public String userkey;
}
