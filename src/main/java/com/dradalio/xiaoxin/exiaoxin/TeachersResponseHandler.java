/*
 * Builds parallel arrays of PhotoItem records and display names from the JSON array, so a list
 * position picks the teacher and the name shown for that teacher.
 */
package com.dradalio.xiaoxin.exiaoxin;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import com.dradalio.xiaoxin.model.PhotoItem;

/**
 * 班级老师(GET classes/{cid}/teachers)的回复: [{"userId","fullName","userName","userImageUrl"}…],
 * 存为可选的老师及其名称(没有姓名时用用户名)。
 */
public class TeachersResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	private AddCourseActivity activity;

	public TeachersResponseHandler(AddCourseActivity activity) {
		this.activity = activity;
	}

	@Override
	@Deprecated
	public void onSuccess(int statusCode, Header[] headers, String content) {
		try {
			JSONArray array = new JSONArray(content);
			PhotoItem[] items = new PhotoItem[array.length()];
			String[] names = new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				items[i] = new PhotoItem();
				// optString gives "" for missing keys, which the name choice below relies on.
				items[i].userId = o.optString("userId");
				items[i].fullName = o.optString("fullName");
				items[i].userName = o.optString("userName");
				items[i].userImageUrl = o.optString("userImageUrl");
				// An empty fullName falls back to userName: fullName "" with userName "u01" shows
				// "u01".
				names[i] = items[i].fullName.equals("") ? items[i].userName : items[i].fullName;
			}
			activity.teacherBeans = items;
			activity.teacherArray = names;
		} catch (Exception e) {
			e.printStackTrace();
			// On a parse error only the names are reset to empty; teacherBeans keeps its earlier
			// value.
			activity.teacherArray = new String[0];
		}
	}

	@Override
	@Deprecated
	public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
		activity.teacherArray = new String[0];
	}
}
