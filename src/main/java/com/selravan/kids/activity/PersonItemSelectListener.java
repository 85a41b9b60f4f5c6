/*
 * Maps a tap in the child list to a terminal choice after closing the panel.
 */
package com.selravan.kids.activity;

import android.view.View;
import android.widget.AdapterView;

import com.selravan.kids.extra.AppState;

/**
 * 选择一个孩子(第0行是下拉头)；最后一行“所有人”清除选择并显示全部位置
 */
class PersonItemSelectListener implements AdapterView.OnItemClickListener {
	final MyMainActivity activity;

	PersonItemSelectListener(MyMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header. With 3 terminals, positions 1 to 3 select indexes 0 to 2, and
		// position 4 clears the selection and shows everyone.
		int index = position - 1;
		activity.closeSelectPerson();
		if (index < 0)
			return;
		if (index >= AppState.terminals.size()) {
			activity.clearSelectedTerminal();
			activity.updateTitleBar("所有人");
			activity.mapController.stopPlayback();
			activity.requestLocations();
		} else {
			activity.selectTerminal(index);
		}
	}
}
