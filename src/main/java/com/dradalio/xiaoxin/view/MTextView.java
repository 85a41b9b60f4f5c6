/*
 * TextView whose setMText and setContent both pass their text straight to setText, so spans in the
 * CharSequence, such as emoji images, show as given.
 */
package com.dradalio.xiaoxin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示图文混排内容（带表情图片的评论等）的 TextView。
 */
public class MTextView extends TextView {

	public MTextView(Context context) {
		super(context);
	}

	public MTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 设置图文内容（表情以图片 span 给出） */
	public void setMText(CharSequence text) {
		setText(text);
	}

	/** 同 setMText */
	public void setContent(CharSequence text) {
		setMText(text);
	}
}
