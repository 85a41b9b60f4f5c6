/*
 * Tap handler for the class-picker grid. It moves the selected mark to the tapped class, saves
 * that class as current, returns result code 20 and closes.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.view.View;
import android.widget.AdapterView;

import com.dradalio.xiaoxin.util.UserPrefs;

/**
 * 选择班级网格的点击: 点中的班级记为当前班级(UserPrefs), 以结果码 20 返回课程表页面, 课程表据此重新加载。
 */
public class ChoiceItemClickListener implements AdapterView.OnItemClickListener {

	private ChoiceClassActivity activity;

	public ChoiceItemClickListener(ChoiceClassActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores a tap when no list is loaded or the position lies past the end of the list.
		if (activity.classes == null || position >= activity.classes.size()) {
			return;
		}
		// selectedPosition is static and outlives one picker, so it is range-checked before the
		// old mark is cleared.
		if (ChoiceClassActivity.selectedPosition >= 0 && ChoiceClassActivity.selectedPosition < activity.classes.size()) {
			activity.classes.get(ChoiceClassActivity.selectedPosition).isSelected = false;
		}
		activity.classes.get(position).isSelected = true;
		ChoiceClassActivity.selectedPosition = position;
		// Redraws before finishing so the new mark is shown.
		activity.adapter.notifyDataSetChanged();
		UserPrefs.getInstance(activity).setCurrentClassId(activity.classes.get(position).classId);
		activity.setResult(20);
		activity.finish();
	}
}
