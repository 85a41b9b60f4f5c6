/*
 * Inserts the tapped emoticon's name into the comment box at the cursor.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.view.View;
import android.widget.AdapterView;

/**
 * 旧评论页面点一个表情: 把它的名字(facenames 中同一位置)插到输入框的光标处。
 */
public class FaceItemClickListener implements AdapterView.OnItemClickListener {

	private CommentActivity activity;

	public FaceItemClickListener(CommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions past the end of faceNames, such as extra grid cells, are ignored.
		if (position >= activity.faceNames.length) {
			return;
		}
		// getSelectionStart returns -1 when the box has no cursor. Clamping to 0 puts the name at
		// the start instead of throwing.
		int start = Math.max(activity.commentInput.getSelectionStart(), 0);
		activity.commentInput.getText().insert(start, activity.faceNames[position]);
	}
}
