/*
 * Downloads one terminal's icon, stores its path under the key userTerminalId + "icon" only when
 * downloadImage returns 101, and always posts message 4 so MainHandler can count down the pending
 * downloads.
 */
package com.selravan.kids.activity;

import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.PrefsUtil;

/**
 * 从图片服务下载一个终端的头像，成功后记下路径；完成后通知 MainHandler(4)
 */
class IconDownloadTask implements Runnable {
	final String userTerminalId;
	final String iconPath;
	final MyMainActivity activity;

	IconDownloadTask(String userTerminalId, String iconPath, MyMainActivity activity) {
		this.userTerminalId = userTerminalId;
		this.iconPath = iconPath;
		this.activity = activity;
	}

	@Override
	public void run() {
		if (NetUtils.downloadImage(userTerminalId, AppState.userId, iconPath) == 101) {
			PrefsUtil.putString(activity.getApplicationContext(), userTerminalId + "icon", iconPath);
		}
		activity.getMainHandler().sendEmptyMessage(4);
	}
}
