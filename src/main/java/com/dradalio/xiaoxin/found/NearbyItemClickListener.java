/*
 * Turns a tapped row into a detail screen for the matching entry of PeopleNearActivity.sortedList.
 */
package com.dradalio.xiaoxin.found;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.model.PhotoItem;

/**
 * 点附近的人: 打开 NearDetailActivity(参数 user, 以及是否已是好友 isFriend)。
 */
public class NearbyItemClickListener implements AdapterView.OnItemClickListener {

	private PeopleNearActivity activity;

	public NearbyItemClickListener(PeopleNearActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes sortedList, the same list TutorSearchCallback gives the adapter, so
		// rows and entries line up.
		PhotoItem item = activity.sortedList.get(position);
		Intent intent = new Intent(activity, NearDetailActivity.class);
		intent.putExtra("user", item);
		// Checked at click time: true only if the user id is already a key in Global.contacts.
		intent.putExtra("isFriend", Global.contacts.containsKey(item.userId));
		activity.startActivity(intent);
	}
}
