/*
 * On the first touch of a gesture in the old comment screen's list, hides the soft keyboard. If
 * the emoticon grid is open, it also closes the grid and restores the toggle button's face icon.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dradalio.xiaoxin.R;

/**
 * 旧评论页面触到列表时收起键盘和表情格子(触摸照常交给列表)。
 */
public class ListTouchListener implements View.OnTouchListener {

	private CommentActivity activity;

	public ListTouchListener(CommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(CommentActivity.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(activity.commentInput.getWindowToken(), 0);
			}
			if (activity.faceVisible) {
				activity.faceVisible = false;
				activity.faceGrid.setVisibility(View.GONE);
				activity.faceToggleButton.setBackgroundResource(R.drawable.face_toggle_icon);
			}
		}
		// Returning false leaves the touch unconsumed, so the list still scrolls and handles item
		// taps.
		return false;
	}
}
