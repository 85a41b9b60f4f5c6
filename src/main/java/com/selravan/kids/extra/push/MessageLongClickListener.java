package com.selravan.kids.extra.push;

import android.view.View;
import android.widget.AdapterView;

import com.selravan.kids.activity.LogItem;

class MessageLongClickListener implements AdapterView.OnItemLongClickListener {
	final PushMessageFragment fragment;

	MessageLongClickListener(PushMessageFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// List positions are one ahead of the messages index.
		final LogItem log = fragment.messages.get(position - 1);
		// Date headers get no dialog. Returning true consumes the long press.
		if (log.type != 8) {
			MessageActionDialog deleteDialog = new MessageActionDialog(
					fragment, fragment.getActivity(), log);
			deleteDialog.show();
		}
		return true;
	}
}
