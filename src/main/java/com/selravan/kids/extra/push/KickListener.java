/*
 * Callback registered through PushServiceApi.setKickListener, receiving a terminal id and an imei.
 */
package com.selravan.kids.extra.push;

public interface KickListener {
	void onKickUser(String terminalId, String imei);
}
