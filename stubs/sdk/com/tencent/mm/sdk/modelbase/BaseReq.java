package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's request, to or from the WeChat app (none arrives: there is no
 * WeChat app): the id the sender gives it.
 */
public abstract class BaseReq {

	public String transaction;
}
