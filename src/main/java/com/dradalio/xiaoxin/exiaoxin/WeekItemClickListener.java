/*
 * Each constructor fills one pair of fields and leaves the other null, and onItemClick branches on
 * infoActivity. showWeek is also static, so other code can select a week on the timetable.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dradalio.xiaoxin.adapter.ClassNameAdapter;
import com.dradalio.xiaoxin.adapter.WeekGridAdapter;

/**
 * 周次的点击, 两处使用:
 * 课程表页面的周次弹出列表: 点中第几周就显示那一周(日期、月份、今天所在列)并重新加载课程;
 * 添加课程页面的周次网格: 点一格切换这一周选中与否(单周/双周/全部的按钮随之取消选中)。
 */
public class WeekItemClickListener implements AdapterView.OnItemClickListener {

	/**
	 * Set only by the timetable constructor; a non-null infoActivity selects that branch.
	 */
	private ClassInfoActivity infoActivity;
	private String[] names;
	private ClassNameAdapter nameAdapter;

	/**
	 * Set only by the add-course constructor.
	 */
	private AddCourseActivity courseActivity;
	private GridView gridView;

	public WeekItemClickListener(ClassInfoActivity activity, String[] names, ClassNameAdapter adapter) {
		this.infoActivity = activity;
		this.names = names;
		this.nameAdapter = adapter;
	}

	public WeekItemClickListener(AddCourseActivity activity, GridView gridView) {
		this.courseActivity = activity;
		this.gridView = gridView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (infoActivity != null) {
			nameAdapter.setSelectedPosition(position);
			if (infoActivity.weekPopup != null) {
				infoActivity.weekPopup.dismiss();
			}
			showWeek(infoActivity, position);
			infoActivity.weekText.setText(names[position]);
			return;
		}
		// Clicks beyond the end of cItemCode are ignored.
		if (position >= courseActivity.cItemCode.size()) {
			return;
		}
		// cItemCode holds one flag per week, and a click flips that week's flag.
		boolean selected = !courseActivity.cItemCode.get(position);
		courseActivity.cItemCode.set(position, selected);
		if (selected) {
			// selectweekss keys and values are the 1-based week number, so position 0 stores 1 to
			// 1.
			courseActivity.selectweekss.put(position + 1, position + 1);
		} else {
			courseActivity.selectweekss.remove(position + 1);
		}
		// Only singleBtn is null-checked; the other two buttons are assumed to exist along with
		// it.
		if (courseActivity.singleBtn != null) {
			courseActivity.singleBtn.setSelected(false);
			courseActivity.doubleBtn.setSelected(false);
			courseActivity.totalBtn.setSelected(false);
		}
		((WeekGridAdapter) gridView.getAdapter()).setData(courseActivity.cItemCode);
	}

	/**
	 * 课程表显示第 index+1 周: 这一周周一到周日的日期(weekLabels)、左上角的月份、今天所在的列, 然后加载课程。
	 */
	static void showWeek(ClassInfoActivity activity, int index) {
		// Remembers which week is showing before the labels are rebuilt.
		activity.selectedWeekIndex = index;
		String[] labels = new String[7];
		for (int i = 0; i < 7; i++) {
			// dates is a flat list of days, seven per week: index 2 reads dates[14] to dates[20],
			// and missing entries become "".
			int d = index * 7 + i;
			labels[i] = activity.dates != null && d < activity.dates.length ? activity.dates[d] : "";
		}
		ClassInfoActivity.weekLabels = labels;
		// Characters 5 and 6 of a yyyy-MM-dd label are the month, parsed to drop a leading zero,
		// so "03" gives "3月"; shorter labels leave it empty.
		ClassInfoActivity.pendingDate = labels[0].length() >= 7 ? Integer.parseInt(labels[0].substring(5, 7)) + "月" : "";
		// -1 means today is not in this week; otherwise it is the 1-based column of today.
		ClassInfoActivity.selectedWeek = -1;
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		for (int i = 0; i < 7; i++) {
			// Matching works only when dates use the same yyyy-MM-dd form as today.
			if (today.equals(labels[i])) {
				ClassInfoActivity.selectedWeek = i + 1;
			}
		}
		// currentWeek is 1-based, so index 4 is marked "(本周)" when currentWeek is 5.
		activity.weekText.setText("第" + (index + 1) + "周" + (activity.currentWeek == index + 1 ? "(本周)" : ""));
		// Courses load last, after the static labels and selectedWeek are set.
		activity.loadCourseDetails();
	}
}
