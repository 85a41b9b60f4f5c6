package com.dradalio.xiaoxin.exiaoxin;

/**
 * 通知详情: 显示列表中点中的一条(extras title、text、class_name、item)的标题、班级、时间和正文。
 */
public class ClassInfoDetailActivity extends ClassHomeworkDetailActivity {

	@Override
	protected String title() {
		return "通知详情";
	}
}
