/*
 * Adapter that renders PushMessageFragment's messages list directly, reading size and items from
 * the fragment on every call, so that list is the only store and changes show after
 * notifyDataSetChanged. Each row layout holds a date line, content, time, status text and agree
 * and refuse buttons; getView picks which to show from the item's type, and the buttons start an
 * auth request through sendAuth.
 */
package com.selravan.kids.extra.push;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.activity.LogItem;
import com.selravan.kids.activity.SecurityActivity;
import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.net.AuthPhoneParams;

/**
 * 消息列表：type 8 为日期头；type 2 (关注申请) 未处理时可同意或拒绝，结果由 RefreshHandler(1035) 处理
 */
class PushMessageAdapter extends BaseAdapter {
	final PushMessageFragment fragment;

	PushMessageAdapter(PushMessageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		return fragment.messages.size();
	}

	@Override
	public Object getItem(int position) {
		return fragment.messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(fragment.getActivity()).inflate(
					R.layout.selravan_item_push_message, parent, false);
		}
		final LogItem log = fragment.messages.get(position);
		TextView dateText = (TextView) view.findViewById(R.id.push_item_date_tv);
		TextView contentText = (TextView) view.findViewById(R.id.push_item_content_tv);
		TextView timeText = (TextView) view.findViewById(R.id.push_item_time_tv);
		TextView statusText = (TextView) view.findViewById(R.id.push_item_status_tv);
		Button agreeButton = (Button) view.findViewById(R.id.push_item_agree_btn);
		Button refuseButton = (Button) view.findViewById(R.id.push_item_refuse_btn);
		// Recycled rows keep their last visibility, so every optional view is hidden first and
		// only the ones this item needs are shown again.
		agreeButton.setVisibility(View.GONE);
		refuseButton.setVisibility(View.GONE);
		statusText.setVisibility(View.GONE);
		// A date header uses only the date line, filled from the item's time field.
		if (log.type == 8) {
			dateText.setVisibility(View.VISIBLE);
			dateText.setText(log.time);
			contentText.setVisibility(View.GONE);
			timeText.setVisibility(View.GONE);
			return view;
		}
		dateText.setVisibility(View.GONE);
		contentText.setVisibility(View.VISIBLE);
		timeText.setVisibility(View.VISIBLE);
		contentText.setText(log.content);
		timeText.setText(log.time);
		if (log.type == 2) {
			// authStatus 0 shows the agree and refuse buttons; 1 shows the agreed text, and any
			// other value shows the refused text.
			if (log.authStatus == 0) {
				agreeButton.setVisibility(View.VISIBLE);
				refuseButton.setVisibility(View.VISIBLE);
				// Listeners are set on each bind so the captured log is the item now in this row,
				// not one left from a recycled row.
				agreeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendAuth(log, 1);
					}
				});
				refuseButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendAuth(log, 0);
					}
				});
			} else {
				statusText.setVisibility(View.VISIBLE);
				statusText.setText(log.authStatus == 1 ? "已同意" : "已拒绝");
			}
		}
		return view;
	}

	/** 同意(1)或拒绝(0)关注申请 **/
	final void sendAuth(LogItem log, int state) {
		// Copies logId, imei and phone into the auth fields and records the item and state on the
		// fragment before posting, so both are in place when the reply is handled.
		log.authUserId = log.logId;
		log.authPhone = log.imei;
		log.authName = log.phone;
		fragment.selectedAuthPhone = log;
		fragment.authState = state;
		((SecurityActivity) fragment.getActivity()).showWaitDialog();
		NetUtils.postRequest(fragment.refreshHandler, new AuthPhoneParams(AppState.userKey,
				AppState.userId, log.logId, state), fragment.getActivity());
	}
}
