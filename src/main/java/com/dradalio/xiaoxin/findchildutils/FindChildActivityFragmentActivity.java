/*
 * Hosts the menu and map fragments, which share state through the public trackerList and childId
 * fields.
 */
package com.dradalio.xiaoxin.findchildutils;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.model.TrackerObjectEntity;

import java.util.ArrayList;

/**
 * 手表找孩子。trackerList 是绑定的手表, childId 是选中的那个(从 1 起, 0 为没有选中);
 * 右边的菜单碎片(RightFragment)读它们, 放在 R.id.findchild_right 里。
 * 地图碎片(FindChildMapFragment, 没有界面)从手表平台读 trackerList, 并做菜单的围栏报警和取消绑定。
 */
public class FindChildActivityFragmentActivity extends FragmentActivity {

	/**
	 * The map fragment fills this list and the menu reads it.
	 */
	public ArrayList<TrackerObjectEntity> trackerList = new ArrayList<TrackerObjectEntity>();
	/**
	 * A 1-based index into trackerList.
	 */
	public int childId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_findchild);
		// Fragments are added only on a fresh start; after recreation the fragment manager
		// restores them, and adding again would make duplicates.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.findchild_right, new RightFragment())
					.add(new FindChildMapFragment(), "map")
					.commit();
		}
	}
}
