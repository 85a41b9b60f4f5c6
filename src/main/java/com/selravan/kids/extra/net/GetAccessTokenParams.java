/*
 * Login request carrying phonenumber and channel, which the getters expose so the values can be
 * read back after the request is built.
 */
package com.selravan.kids.extra.net;

/**
 * 1066 用手机号和渠道换取 userkey/userid。isloading 只在本地标记请求是否在途，不发送。
 */
public class GetAccessTokenParams extends Params {
	private String phonenumber;
	private String channel;
	public transient boolean isloading;

	public GetAccessTokenParams(String phonenumber, String channel) {
		this.phonenumber = phonenumber;
		this.channel = channel;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public String getChannel() {
		return channel;
	}

	@Override
	public int getType() {
		return 1066;
	}
}
