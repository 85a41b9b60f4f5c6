/*
 * Feedback screen: reuses the about-screen setup, overriding only the layout resource and the
 * title.
 */
package com.dradalio.xiaoxin.myself;

import com.dradalio.xiaoxin.R;

/**
 * 意见反馈: 与"关于"页一样只有标题栏, 换了布局与标题
 */
public class SetFeedbackActivity extends SetAboutXiaoXinActivity {

	@Override
	protected int layout() {
		return R.layout.set_feedback;
	}

	@Override
	protected String title() {
		return "意见反馈";
	}
}
