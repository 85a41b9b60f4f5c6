/*
 * Builds the selected week's schedule from the semester's course list. A course with no "weeks"
 * array runs every week; otherwise it is kept only if its list contains the selected week. Kept
 * courses have their day number converted and are appended to activity.courses. The schedule view
 * then gets that list and a click listener. On failure the view still receives the current list.
 */
package com.dradalio.xiaoxin.exiaoxin;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import com.dradalio.xiaoxin.model.CourseInfo;
import com.dradalio.xiaoxin.util.DialogUtil;

/**
 * 学期内课程(POST classes/{classId}/curriculumdetails/searchDetail)的回复:
 * [{"subjectId","subjectName","teacherId","teacherName","dayOfWeek"(1 为周日 … 7 为周六),"position","duration","weeks":[1,2…]}…]。
 * 只留下在所显示的周上课的课程, 星期换成课程表的 1 为周一 … 7 为周日, 画到课程表上; 点课程打开课程详情。
 */
public class DetailsResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	private ClassInfoActivity activity;

	public DetailsResponseHandler(ClassInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	@Deprecated
	public void onSuccess(int statusCode, Header[] headers, String content) {
		DialogUtil.dismissProgressDialog();
		// selectedWeekIndex is 0-based, while the server's week numbers start at 1.
		int week = activity.selectedWeekIndex + 1;
		try {
			JSONArray array = new JSONArray(content);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				JSONArray weeks = o.optJSONArray("weeks");
				boolean inWeek = weeks == null;
				for (int j = 0; weeks != null && j < weeks.length(); j++) {
					if (weeks.optInt(j) == week) {
						inWeek = true;
						break;
					}
				}
				if (!inWeek) {
					continue;
				}
				CourseInfo course = new CourseInfo();
				course.setSubjectId(o.optString("subjectId"));
				course.setSubjectName(o.optString("subjectName"));
				course.setTeacherId(o.optString("teacherId"));
				course.setTeacherName(o.optString("teacherName"));
				course.setLocation(o.optString("teacherName"));
				// A missing dayOfWeek defaults to 2 (Monday), and a missing position or duration
				// defaults to 1.
				int day = o.optInt("dayOfWeek", 2);
				// Example: 1 (Sunday) becomes 7, 2 (Monday) becomes 1 and 7 (Saturday) becomes 6.
				course.setDayOfWeek(day == 1 ? 7 : day - 1);
				course.setPosition(o.optInt("position", 1));
				course.setDuration(o.optInt("duration", 1));
				activity.courses.add(course);
			}
		} catch (Exception e) {
			// A parse error stops the loop, but courses added before it are still shown.
			e.printStackTrace();
		}
		activity.scheduleView.setListener(new CourseClickListener(activity));
		activity.scheduleView.setCourses(activity.courses);
	}

	@Override
	@Deprecated
	public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
		DialogUtil.dismissProgressDialog();
		activity.scheduleView.setCourses(activity.courses);
		DialogUtil.showToast(activity, "获取课程失败!");
	}
}
