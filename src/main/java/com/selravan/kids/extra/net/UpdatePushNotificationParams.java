/*
 * Request of type 1040 carrying the push channel id and push user id next to the app's user key
 * and user id; PushReceiver's bind handling hands channelId and userId to MainService under this
 * same type.
 */
package com.selravan.kids.extra.net;

/**
 * 1040 上报推送通道；state 2 为注销，其余为绑定
 */
public class UpdatePushNotificationParams extends Params {
	private String userkey;
	private String userid;
	private String channelid;
	private String pushuserid;
	private int state;

	public UpdatePushNotificationParams(String userkey, String userid, String channelid, String pushuserid, int state) {
		this.userkey = userkey;
		this.userid = userid;
		this.channelid = channelid;
		this.pushuserid = pushuserid;
		this.state = state;
	}

	@Override
	public int getType() {
		return 1040;
	}
}
