package com.selravan.kids.extra.push;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.selravan.kids.activity.LogItem;
import com.selravan.kids.activity.PushMsgDetailActivity;
import com.selravan.kids.activity.SecurityActivity;

class MessageClickListener implements AdapterView.OnItemClickListener {
	final PushMessageFragment fragment;

	MessageClickListener(PushMessageFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are one ahead of the messages index.
		final LogItem log = fragment.messages.get(position - 1);
		Intent intent = null;
		// Only types 6 and 7 open details. Headers and other types do nothing.
		switch (log.type) {
		case 6:
			// notice 1 (arrival) opens the detail as type 61, and any other value as 62. Both send
			// the same extras.
			if (log.notice == 1) {
				intent = new Intent(fragment.getActivity(),
						PushMsgDetailActivity.class);
				intent.putExtra("terminalid", ((SecurityActivity) fragment
						.getActivity()).getTerminalid());
				intent.putExtra("type", 61);
				intent.putExtra("time", log.time);
				intent.putExtra("origilng", log.longitude);
				intent.putExtra("origilat", log.latitude);
				intent.putExtra("fencingid", log.fencingId);
				intent.putExtra("desc", log.desc);
				fragment.startActivity(intent);
			} else {
				intent = new Intent(fragment.getActivity(),
						PushMsgDetailActivity.class);
				intent.putExtra("terminalid", ((SecurityActivity) fragment
						.getActivity()).getTerminalid());
				intent.putExtra("type", 62);
				intent.putExtra("time", log.time);
				intent.putExtra("origilng", log.longitude);
				intent.putExtra("origilat", log.latitude);
				intent.putExtra("fencingid", log.fencingId);
				intent.putExtra("desc", log.desc);
				fragment.startActivity(intent);
			}
			break;
		case 7:
			intent = new Intent(fragment.getActivity(),
					PushMsgDetailActivity.class);
			intent.putExtra("terminalid", ((SecurityActivity) fragment
					.getActivity()).getTerminalid());
			// Unlike type 6, no fencingid is passed.
			intent.putExtra("type", 7);
			intent.putExtra("time", log.time);
			intent.putExtra("origilng", log.longitude);
			intent.putExtra("origilat", log.latitude);
			intent.putExtra("desc", log.desc);
			fragment.startActivity(intent);
			break;
		default:
			break;
		}
	}
}
