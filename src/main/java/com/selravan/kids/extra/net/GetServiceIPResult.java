/*
 * The inner Address holds the host and port read from the reply's result object.
 */
package com.selravan.kids.extra.net;

/**
 * 1065 的整条回复：{"code":0,"result":{"ip":...,"port":...}}
 */
public class GetServiceIPResult extends Result {
	public Address result;

	public static class Address {
		public String ip;
		public int port;
	}
}
