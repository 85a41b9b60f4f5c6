/*
 * Tap handler for the class popup on the class-events page. It marks the tapped row, and for a
 * different class it resets all paging state and loads that class from its cache first.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.view.View;
import android.widget.AdapterView;

import com.dradalio.xiaoxin.adapter.ClassNameAdapter;

/**
 * 旧班级时光页面的班级弹出列表: 选中另一个班级时清空列表, 从这个班级的缓存重新加载。
 */
public class ClassPopupItemClickListener implements AdapterView.OnItemClickListener {

	private ClassTimeActivity activity;
	private ClassNameAdapter adapter;

	public ClassPopupItemClickListener(ClassTimeActivity activity, ClassNameAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Runs before the early return, so tapping the current class still keeps its row marked.
		adapter.setSelectedIndex(position);
		if (activity.classPopup != null) {
			activity.classPopup.dismiss();
		}
		// Tapping the class already shown only closes the popup and keeps the list and paging as
		// they are.
		if (position == activity.selectedClassIndex) {
			return;
		}
		activity.selectedClassIndex = position;
		activity.classId = activity.classList.get(position).classId;
		activity.classNameText.setText(activity.classList.get(position).className);
		activity.eventList.clear();
		activity.eventAdapter.notifyDataSetChanged();
		// Clears the old class's detail, sets pageNumber back to 1 and eventOffset to 0, and
		// resets the list view, so nothing from the previous class carries into the new load.
		activity.currentClassInfo = null;
		activity.pageNumber = 1;
		activity.eventOffset = 0;
		activity.eventListView.reset();
		activity.loadClassInfo(activity.classId);
	}
}
