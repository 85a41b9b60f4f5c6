/*
 * Serves every silence request and tells them apart by msg.what. Any message other than the list
 * query is treated as a toggle or delete result. The list reply ends the loading state and the
 * pull-to-refresh with a timestamp before it checks the JSON, so the spinner stops even when the
 * request failed.
 */
package com.selravan.kids.activity;

import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.selravan.kids.extra.BaseHandler;
import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.ToastUtil;
import com.selravan.kids.extra.net.QuerySilenceResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 1030 静默时段列表；1032 开关、1033 删除的结果，成功后重新查询
 */
class SilenceQueryCallback extends BaseHandler {
	final SilenceActivity activity;

	SilenceQueryCallback(SilenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (cancelled)
			return;
		String json = (String) msg.obj;
		// A successful toggle or delete leaves the wait dialog open and starts a new query. Only a
		// failure closes it here, with a toast.
		if (msg.what != 1030) {
			if (json != null && NetUtils.parseResultCode(json) == 0) {
				activity.querySilence();
			} else {
				activity.waitDialog.dismiss();
				ToastUtil.show(activity.getApplicationContext(), json == null ? "请检查网络连接" : "操作失败");
			}
			return;
		}
		activity.waitDialog.dismiss();
		activity.isLoading = false;
		activity.alarmListView.onRefreshComplete("最近更新:"
				+ new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date()));
		if (json == null) {
			ToastUtil.show(activity.getApplicationContext(), "请检查网络连接");
			return;
		}
		// A non-zero code keeps the previous list and count on screen and shows no message.
		if (NetUtils.parseResultCode(json) != 0)
			return;
		activity.silenceList = NetUtils.parseResultType(new TypeToken<List<QuerySilenceResult>>() {
		}.getType(), json);
		activity.countText.setText(String.valueOf(activity.silenceList.size()));
		activity.silenceAdapter.notifyDataSetChanged();
	}
}
