/*
 * Handles results posted back to the fencing list screen and ignores every message once the
 * activity is marked destroyed. A successful delete triggers a fresh list request, and an address
 * arrival only redraws the adapter.
 */
package com.selravan.kids.activity;

import android.os.Handler;
import android.os.Message;

import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.ToastUtil;

/**
 * 1：删除围栏的结果(obj 为回复)，成功后重新查询；2：某个围栏的地址到了，刷新列表
 */
class SafetyHandler extends Handler {
	final SafetyActivity activity;

	SafetyHandler(SafetyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.destroyed)
			return;
		switch (msg.what) {
		case 1:
			String json = (String) msg.obj;
			// On success the wait dialog stays up. Only the failure path closes it, with a network
			// toast for a null reply and a failure toast for a non-zero code.
			if (json != null && NetUtils.parseResultCode(json) == 0) {
				activity.requestFencingList();
			} else {
				activity.waitDialog.dismiss();
				ToastUtil.show(activity.getApplicationContext(), json == null ? "请检查网络连接" : "删除失败");
			}
			break;
		case 2:
			activity.fencingAdapter.notifyDataSetChanged();
			break;
		}
	}
}
