/*
 * Shows text that folds to six lines when longer, with a toggle label below. setDesc counts lines
 * after layout and reveals the toggle only when needed, and clicks on the toggle flip between full
 * and folded text.
 */
package com.dradalio.xiaoxin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;

/**
 * 可折叠的文字：超过 MAX_LINES 行时只显示前几行，点“全文”展开，点“收起”折叠。
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {

	/** 折叠时显示的行数 */
	private static final int MAX_LINES = 6;

	private TextView descView;
	private TextView opView;
	private boolean expanded = false;

	public CollapsibleTextView(Context context) {
		super(context);
		initViews(context);
	}

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.view_collapsible_text, this, true);
		descView = (TextView) findViewById(R.id.collapsible_desc);
		opView = (TextView) findViewById(R.id.collapsible_op);
		opView.setOnClickListener(this);
	}

	/** 设置文字，超出行数时折叠 */
	public void setDesc(CharSequence desc, TextView.BufferType type) {
		expanded = false;
		// Lines are unlimited first so getLineCount later reports the full length, not a count
		// capped by an earlier fold.
		descView.setMaxLines(Integer.MAX_VALUE);
		descView.setText(desc, type);
		opView.setVisibility(View.GONE);
		// 行数要等排版后才知道
		descView.post(new Runnable() {
			@Override
			public void run() {
				// Text of six lines or fewer leaves the toggle hidden and the text unlimited.
				if (descView.getLineCount() > MAX_LINES) {
					descView.setMaxLines(MAX_LINES);
					opView.setText(R.string.collapsible_expand);
					opView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The clicked view is not checked; opView is the only view this listener is registered on
		// here.
		expanded = !expanded;
		if (expanded) {
			descView.setMaxLines(Integer.MAX_VALUE);
			opView.setText(R.string.collapsible_collapse);
		} else {
			descView.setMaxLines(MAX_LINES);
			opView.setText(R.string.collapsible_expand);
		}
	}
}
