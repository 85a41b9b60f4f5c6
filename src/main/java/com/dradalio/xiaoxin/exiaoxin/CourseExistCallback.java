/*
 * Parses the weeks a course runs in, keeps them in the activity's selectedWeeks and shows them as
 * a comma-separated label.
 */
package com.dradalio.xiaoxin.exiaoxin;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import com.dradalio.xiaoxin.util.DialogUtil;

/**
 * 查询这节课在哪些周上(classes/{classId}/subjects/{subjectId}/searchexisted)的回复: {"weeks":[1,2,3]}。
 * 周次存进 selectedWeeks(编辑、删除时提交), 并显示在课程详情的周次一栏。
 */
public class CourseExistCallback extends com.loopj.android.http.AsyncHttpResponseHandler {

	private CourseDetailActivity activity;

	public CourseExistCallback(CourseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	@Deprecated
	public void onSuccess(int statusCode, Header[] headers, String content) {
		DialogUtil.dismissProgress();
		try {
			JSONArray weeks = new JSONObject(content).optJSONArray("weeks");
			// A missing "weeks" key gives a count of 0, an empty array and an empty label.
			int count = weeks == null ? 0 : weeks.length();
			activity.selectedWeeks = new int[count];
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < count; i++) {
				activity.selectedWeeks[i] = weeks.getInt(i);
				if (i > 0) {
					sb.append(",");
				}
				sb.append(weeks.getInt(i));
			}
			// Example: weeks [1,3,5] give the label 第1,3,5周.
			activity.positionView.setText(count == 0 ? "" : "第" + sb + "周");
		} catch (Exception e) {
			e.printStackTrace();
			// On bad JSON or a week that is not an integer, selectedWeeks is reset to empty while
			// the label keeps its earlier text.
			activity.selectedWeeks = new int[0];
		}
	}

	@Override
	@Deprecated
	public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
		DialogUtil.dismissProgress();
		// Failure also sets an empty array, so selectedWeeks is non-null after any reply.
		activity.selectedWeeks = new int[0];
		DialogUtil.showToast(activity, "获取课程周次失败!");
	}
}
