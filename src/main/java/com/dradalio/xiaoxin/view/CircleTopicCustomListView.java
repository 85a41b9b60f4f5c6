/*
 * Adds a topic header below the pull-to-refresh header the parent list already installs, and
 * narrows the listener types to nested interfaces of the same names.
 */
package com.dradalio.xiaoxin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.dradalio.xiaoxin.R;

/**
 * 话题详情的列表：CustomListView 的下拉刷新和加载更多，列表头 headView 是话题本身
 * (R.layout.circle_topicinfo_header)，下面是评论。
 */
public class CircleTopicCustomListView extends CustomListView {

	public interface OnRefreshListner extends CustomListView.OnRefreshListner {
	}

	public interface OnAddFootListener extends CustomListView.OnAddFootListener {
	}

	public interface OnFootLoadingListener extends CustomListView.OnFootLoadingListener {
	}

	/** 话题内容的头布局 */
	public View headView;

	public CircleTopicCustomListView(Context context) {
		super(context);
		init(context);
	}

	public CircleTopicCustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.circle_topicinfo_header, null);
		// The public headView field hides the parent's protected one, so here the name means the
		// topic header; it is added after the parent constructor, placing it below the refresh
		// header, and not selectable.
		addHeaderView(headView, null, false);
	}

	public void setOnRefreshListner(OnRefreshListner listener) {
		// These overload rather than override the parent setters because the parameter types
		// differ; a parent-typed listener still reaches the parent method.
		super.setOnRefreshListner(listener);
	}

	public void setOnAddFootListener(OnAddFootListener listener) {
		super.setOnAddFootListener(listener);
	}

	public void setOnFootLoadingListener(OnFootLoadingListener listener) {
		super.setOnFootLoadingListener(listener);
	}
}
