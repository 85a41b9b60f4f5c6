/*
 * Request whose only field is channel; no user key or id is sent.
 */
package com.selravan.kids.extra.net;

/**
 * 1065 取服务地址
 */
public class GetServiceIPParams extends Params {
	private String channel;

	public GetServiceIPParams(String channel) {
		this.channel = channel;
	}

	@Override
	public int getType() {
		return 1065;
	}
}
