/*
 * Request for unread counts across all of a user's terminals, so no terminal id is sent.
 */
package com.selravan.kids.extra.net;

/**
 * 1044 各终端的未读推送条数
 */
public class GetPushNotificationParams extends Params {
	private String userkey;
	private String userid;

	public GetPushNotificationParams(String userkey, String userid) {
		this.userkey = userkey;
		this.userid = userid;
	}

	@Override
	public int getType() {
		return 1044;
	}
}
