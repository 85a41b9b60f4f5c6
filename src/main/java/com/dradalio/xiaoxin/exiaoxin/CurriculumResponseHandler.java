/*
 * Turns a class's semester settings reply into the week range of the schedule. It accepts a single
 * object, or an array whose first object is used. A missing start or end date means there is no
 * semester, and it stops early. The start date is moved back to Monday and the end date forward to
 * Sunday. The activity then counts the weeks, builds the list of dates, and today's week is found
 * from today's position in that list. That week is shown, or week 1 when today falls outside the
 * range.
 */
package com.dradalio.xiaoxin.exiaoxin;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import android.view.View;

import com.dradalio.xiaoxin.util.DialogUtil;

/**
 * 课程表设置(GET classes/{classId}/curriculumsettings)的回复:
 * {"id","classId","className","name","startTime":"yyyy-MM-dd","endTime":"yyyy-MM-dd","maxClassNumber"}
 * (也可为只含一个这样对象的数组; 班级还没有设置时为空)。
 * 填好页面的学期设置, 把学期按周一到周日分成若干周, 显示今天所在的周(不在学期内时显示第 1 周), 再加载课程。
 */
public class CurriculumResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	private ClassInfoActivity activity;

	public CurriculumResponseHandler(ClassInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	@Deprecated
	public void onSuccess(int statusCode, Header[] headers, String content) {
		// Class id and name are copied first, so they are set whatever the reply holds.
		activity.userSettings.classId = activity.currentClass == null ? "" : activity.currentClass.classId;
		activity.userSettings.className = activity.currentClass == null ? "" : activity.currentClass.className;
		JSONObject o = null;
		try {
			String body = content == null ? "" : content.trim();
			// Any other body, including a null or empty one, leaves o null and leads into the
			// no-semester branch.
			if (body.startsWith("[")) {
				JSONArray array = new JSONArray(body);
				o = array.length() > 0 ? array.getJSONObject(0) : null;
			} else if (body.startsWith("{")) {
				o = new JSONObject(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (o == null || o.optString("startTime").equals("") || o.optString("endTime").equals("")) {
			// 还没有学期设置: 没有周可选, 课程表为空
			ClassInfoActivity.weekCount = 0;
			activity.weekPopupEnabled = false;
			activity.weekText.setText("未设置学期");
			DialogUtil.dismissProgressDialog();
			return;
		}
		activity.userSettings.id = o.optString("id");
		activity.userSettings.name = o.optString("name");
		activity.userSettings.startTime = o.optString("startTime");
		activity.userSettings.endTime = o.optString("endTime");
		activity.userSettings.maxClasses = o.optString("maxClassNumber");

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Calendar start = Calendar.getInstance();
			start.setTime(sdf.parse(activity.userSettings.startTime));
			Calendar end = Calendar.getInstance();
			end.setTime(sdf.parse(activity.userSettings.endTime));
			// 周一为一周的第一天: 开始日期往前补到周一, 结束日期往后补到周日
			activity.startOffset = (start.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			// Example: a Friday end (6) gives 6 - 4 = 2 days forward to Sunday. A Sunday end (1)
			// gives 6 - 6 = 0.
			activity.endOffset = 6 - (end.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			start.add(Calendar.DAY_OF_MONTH, -activity.startOffset);
			end.add(Calendar.DAY_OF_MONTH, activity.endOffset);
			activity.startDate = sdf.format(start.getTime());
			activity.endDate = sdf.format(end.getTime());
		} catch (Exception e) {
			e.printStackTrace();
			DialogUtil.dismissProgressDialog();
			return;
		}
		ClassInfoActivity.weekCount = activity.countWeeksBetween(activity.startDate, activity.endDate);
		activity.buildDateRange(activity.startDate, activity.endDate);

		// 今天所在的周
		activity.currentWeek = 0;
		String today = sdf.format(new Date());
		// The week arithmetic assumes dates holds one entry per day, starting at startDate.
		// Example: index 9 gives 9 / 7 + 1 = week 2.
		for (int i = 0; activity.dates != null && i < activity.dates.length; i++) {
			if (today.equals(activity.dates[i])) {
				activity.currentWeek = i / 7 + 1;
				break;
			}
		}
		activity.weekPopupEnabled = ClassInfoActivity.weekCount > 0;
		activity.weekText.setVisibility(View.VISIBLE);
		// showWeek takes a 0-based index, hence currentWeek - 1. A currentWeek of 0, meaning today
		// was not found, shows the first week.
		WeekItemClickListener.showWeek(activity, activity.currentWeek > 0 ? activity.currentWeek - 1 : 0);
	}

	@Override
	@Deprecated
	public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
		DialogUtil.dismissProgressDialog();
		activity.userSettings.classId = activity.currentClass == null ? "" : activity.currentClass.classId;
		activity.userSettings.className = activity.currentClass == null ? "" : activity.currentClass.className;
		DialogUtil.showToast(activity, "获取学期设置失败!");
	}
}
