/*
 * Calls the bound service offers; setKickListener and removeListener take a KickListener, so a
 * caller passes the instance it set in order to remove it.
 */
package com.selravan.kids.extra.push;

/**
 * MainService 绑定后交给界面的接口
 */
public interface PushServiceApi {
	void refreshTerminalConfigs();

	void setKickListener(KickListener callback);

	void loadMoreData(DoneCallback callback);

	void removeListener(KickListener callback);
}
