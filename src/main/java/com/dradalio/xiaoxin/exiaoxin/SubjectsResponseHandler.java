/*
 * Builds two parallel arrays from the JSON array, ids in SubjectItem objects and display names as
 * strings, so a list position picks both.
 */
package com.dradalio.xiaoxin.exiaoxin;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import com.dradalio.xiaoxin.model.SubjectItem;

/**
 * 科目列表(GET api/v2/subjects)的回复: [{"subjectId","subjectName"}…], 存为可选的科目及其名称。
 */
public class SubjectsResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	private AddCourseActivity activity;

	public SubjectsResponseHandler(AddCourseActivity activity) {
		this.activity = activity;
	}

	@Override
	@Deprecated
	public void onSuccess(int statusCode, Header[] headers, String content) {
		try {
			JSONArray array = new JSONArray(content);
			// Both arrays share one index; entry i of each comes from JSON element i.
			SubjectItem[] items = new SubjectItem[array.length()];
			String[] names = new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				items[i] = new SubjectItem();
				// optString gives "" for a missing key, so an entry without an id or a name still
				// takes its slot.
				items[i].subjectId = o.optString("subjectId");
				items[i].subjectName = o.optString("subjectName");
				names[i] = items[i].subjectName;
			}
			activity.subjectTypeBeans = items;
			activity.subject2Array = names;
		} catch (Exception e) {
			e.printStackTrace();
			// On a parse error only the names are reset to empty; subjectTypeBeans keeps whatever
			// it held before.
			activity.subject2Array = new String[0];
		}
	}

	@Override
	@Deprecated
	public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
		// An empty names array gives the picker nothing to show.
		activity.subject2Array = new String[0];
	}
}
