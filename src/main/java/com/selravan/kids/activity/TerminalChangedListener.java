/*
 * For the index chosen in the side menu's terminal gallery, shows the terminal's name, or its id
 * when no profile is loaded. The red dot is shown only when the terminal's message count is
 * positive.
 */
package com.selravan.kids.activity;

import android.view.View;

import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.MetaDataUtil;
import com.selravan.kids.extra.chooseterminalgallery.ChooseTerminalGallery;

/**
 * 侧边菜单换了终端：显示它的名字和未读红点
 */
class TerminalChangedListener implements ChooseTerminalGallery.OnTerminalChangedListener {
	final MyMainActivity activity;

	TerminalChangedListener(MyMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTerminalChanged(int index) {
		// An index past the end of the shared terminal list is ignored, so the previous name and
		// dot stay on screen.
		if (index >= AppState.terminals.size())
			return;
		activity.personNameText.setText(MetaDataUtil.getTerminalName(AppState.terminals.get(index).terminalid));
		activity.menuRedPoint.setVisibility(AppState.terminals.get(index).msgCount > 0 ? View.VISIBLE
				: View.INVISIBLE);
	}
}
