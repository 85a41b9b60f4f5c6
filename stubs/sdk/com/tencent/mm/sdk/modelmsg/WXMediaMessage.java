package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's share message: the shared object, title and description.
 */
public class WXMediaMessage {

	public WXWebpageObject mediaObject;
	public String title;
	public String description;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
