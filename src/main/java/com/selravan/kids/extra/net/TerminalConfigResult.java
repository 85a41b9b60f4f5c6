/*
 * Result of 1005 holding only the terminal's imei string.
 */
package com.selravan.kids.extra.net;

/**
 * 1005 的 result
 */
public class TerminalConfigResult {
	public String imei;
}
