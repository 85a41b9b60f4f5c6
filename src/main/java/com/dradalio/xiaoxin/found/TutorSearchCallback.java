/*
 * Turns a nearby-tutor search reply into the activity's list. On success it rebuilds nearbyList
 * from the JSON array, leaving out the current user. It then has the activity compute distances
 * and sort into sortedList, and puts a new NearbyAdapter on the list view. On failure it shows the
 * network error message instead. The progress dialog is dismissed in both cases.
 */
package com.dradalio.xiaoxin.found;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.NearbyAdapter;
import com.dradalio.xiaoxin.model.PhotoItem;
import com.dradalio.xiaoxin.util.DialogUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索附近导师(api/v2/users/{uid}/searchTutors)的回调。应答为
 * [{"userId","fullName","userName","userImageUrl","tutorInfo","latitude","longitude"}…];
 * 算出每人与本机的距离, 由近到远显示在列表里。
 */
public class TutorSearchCallback extends AsyncHttpResponseHandler {

	private PeopleNearActivity activity;

	public TutorSearchCallback(PeopleNearActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, String content) {
		DialogUtil.dismissProgressDialog();
		// Cleared first, so a repeated search replaces the earlier results instead of adding to
		// them.
		activity.nearbyList.clear();
		try {
			JSONArray array = new JSONArray(content);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				PhotoItem item = new PhotoItem();
				item.userId = o.optString("userId");
				item.fullName = o.optString("fullName");
				item.userName = o.optString("userName");
				item.userImageUrl = o.optString("userImageUrl");
				item.tutorInfo = o.optString("tutorInfo");
				item.latitude = o.optString("latitude");
				item.longitude = o.optString("longitude");
				// 自己不算在附近的人里
				if (!item.userId.equals(activity.userId)) {
					activity.nearbyList.add(item);
				}
			}
		} catch (JSONException e) {
			// On malformed JSON, the entries parsed before the error stay in nearbyList and are
			// still shown.
			e.printStackTrace();
		}
		activity.sortedList.clear();
		activity.computeDistances(activity.nearbyList);
		activity.sortByDistance(activity.sortedList);
		// A fresh adapter is built on each reply rather than the old one being refreshed.
		activity.adapter = new NearbyAdapter(activity, activity.sortedList);
		activity.listView.setAdapter(activity.adapter);
	}

	@Override
	public void onFailure(int statusCode, Throwable error, String content) {
		DialogUtil.dismissProgressDialog();
		DialogUtil.showMessage(activity, activity.getResources().getString(R.string.network_bug));
	}
}
