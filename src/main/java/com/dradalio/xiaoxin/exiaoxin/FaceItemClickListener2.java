/*
 * Appends the tapped emoticon's text to the end of the publish screen's content box, whatever the
 * cursor position.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.view.View;
import android.widget.AdapterView;

/**
 * 发布页面点表情: 把第 position 个表情的文字(R.array.faceText, 与表情图片 f001… 同序)加到输入框。
 */
public class FaceItemClickListener2 implements AdapterView.OnItemClickListener {

	private PublishClazzActivity activity;

	public FaceItemClickListener2(PublishClazzActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps on cells beyond the length of faceTexts do nothing.
		if (position < activity.faceTexts.length) {
			activity.contentEdit.append(activity.faceTexts[position]);
		}
	}
}
