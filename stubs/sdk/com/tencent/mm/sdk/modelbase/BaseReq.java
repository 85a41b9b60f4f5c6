package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's request to the WeChat app: the id the sender gives it.
 */
public abstract class BaseReq {

	public String transaction;
}
