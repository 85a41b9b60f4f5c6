package com.selravan.kids.extra.push;

import android.os.Message;

import com.selravan.kids.activity.SecurityActivity;
import com.selravan.kids.extra.BaseHandler;
import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

class RefreshHandler extends BaseHandler {
	final PushMessageFragment fragment;

	RefreshHandler(PushMessageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			String refreshTime = "最近更新:"
					+ new SimpleDateFormat("MM-dd HH:mm:ss")
							.format(new Date());
			// Reached only through LoadMoreCallback, which checks the destroyed flag first.
			fragment.listView.onRefreshComplete(refreshTime);
			break;
		// Reply to an auth-phone action. It uses selectedAuthPhone and authState, which must be
		// set before the request.
		case 1035:
			((SecurityActivity) fragment.getActivity()).dissmissWaitDialog();
			String response = (String) msg.obj;

			if (response != null) {
				int code = NetUtils.parseResultCode(response);
				// Code 7 shows a timeout toast. Every non-zero code stores state 3 locally.
				if (code == 0) {
					ToastUtil.show(fragment.getActivity(), "操作成功");
					((SecurityActivity) fragment.getActivity())
							.processLocalAuthPhoneData(
									fragment.selectedAuthPhone.authUserId,
									fragment.selectedAuthPhone.authPhone,
									fragment.selectedAuthPhone.authName,
									fragment.authState);
				} else if (code == 7) {
					ToastUtil.show(fragment.getActivity(), "操作失败,该消息已超时");
					((SecurityActivity) fragment.getActivity())
					.processLocalAuthPhoneData(
							fragment.selectedAuthPhone.authUserId,
							fragment.selectedAuthPhone.authPhone,
							fragment.selectedAuthPhone.authName,
							3);
				} else {
					((SecurityActivity) fragment.getActivity())
					.processLocalAuthPhoneData(
							fragment.selectedAuthPhone.authUserId,
							fragment.selectedAuthPhone.authPhone,
							fragment.selectedAuthPhone.authName,
							3);
				}
			} else {
				// With no response, only a toast is shown and local data stays unchanged.
				ToastUtil.show(fragment.getActivity(), "请检查网络连接");
			}
			break;
		case 1045:
			((SecurityActivity) fragment.getActivity()).dissmissWaitDialog();
			String deleteResponse = (String) msg.obj;
			if (deleteResponse != null) {
				int deleteCode = NetUtils.parseResultCode(deleteResponse);
				// On success, the provider row with pendingAuthPhone's id is deleted and that same
				// object is removed from messages.
				if (deleteCode == 0) {
					ToastUtil.show(fragment.getActivity(), "操作成功");
					fragment.getActivity()
							.getContentResolver()
							.delete(MyContentProvider.AUTHPHONE_URI,
									"_id = ?",
									new String[] { fragment.pendingAuthPhone.id });
					fragment.messages.remove(fragment.pendingAuthPhone);
					fragment.adapter.notifyDataSetChanged();

				}
			} else {
				ToastUtil.show(fragment.getActivity(), "请检查网络连接");
			}
			break;
		}
	}
}
