/*
 * Receives the location fix, stores it on PeopleNearActivity, then starts the position upload and
 * the tutor search one after the other.
 */
package com.dradalio.xiaoxin.found;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.util.DialogUtil;

/**
 * 附近找人的定位回调: 记下本机经纬度, 上传自己的位置, 再搜索附近的导师。
 */
public class NearbyLocationListener implements BDLocationListener {

	private PeopleNearActivity activity;

	public NearbyLocationListener(PeopleNearActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// A null fix ends the flow: the progress dialog closes, a network error is shown, and
		// nothing is uploaded or searched.
		if (location == null) {
			DialogUtil.dismissProgressDialog();
			DialogUtil.showMessage(activity, activity.getResources().getString(R.string.network_bug));
			return;
		}
		activity.latitude = location.getLatitude();
		activity.longitude = location.getLongitude();
		activity.uploadPosition(activity.longitude, activity.latitude);
		// The search gets the coordinates as strings made by concatenation, longitude first, with
		// an empty third argument.
		activity.searchTutors(activity.longitude + "", activity.latitude + "", "");
	}
}
