/*
 * Tab strip for score pages: after the parent has built its tabs, every tab title of the form
 * "class;student" is split onto two lines by turning each ';' into a newline.
 */
package com.dradalio.xiaoxin.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 成绩页的顶部标签条：同 ConsumingPagerSlidingTabStrip，标题形如 "班级名;学生名"，分两行显示。
 */
public class ScorePagerSlidingTabStrip extends ConsumingPagerSlidingTabStrip {

	public ScorePagerSlidingTabStrip(Context context) {
		super(context);
	}

	public ScorePagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScorePagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setViewPager(ViewPager pager) {
		super.setViewPager(pager);
		// The tabs exist only after super.setViewPager, so the rewrite must follow it; child 0
		// must be the container holding one TextView per page.
		ViewGroup tabs = (ViewGroup) getChildAt(0);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			TextView tab = (TextView) tabs.getChildAt(i);
			// Single-line mode is switched off first, or the inserted newline would not show as a
			// second line.
			tab.setSingleLine(false);
			tab.setText(tab.getText().toString().replace(";", "\n"));
		}
	}
}
