/*
 * Drives the tracker page end to end against a TrackerServer started by the test. The watch page's
 * abd1 button opens the page, and its name label must show the seeded tracker. The fourth menu
 * item opens the tracker's area list, where one area is added by tapping the map and naming it.
 * The sixth menu item then cancels the binding. Each screen is opened from the Intent its
 * predecessor started, so the steps must run in this order. The server is held in a field that the
 * After method stops.
 */
package com.dradalio.xiaoxin.findchildutils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.appfindchild.AppFindChildAreaListActivity;
import com.dradalio.xiaoxin.appfindchild.AppFindChildSafetyAreaActivity;
import com.dradalio.xiaoxin.appfindchild.SetSafeRegionActivity;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.fragment.FindActivity;
import com.dradalio.xiaoxin.mall.MallTestBase;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.tracker.TrackerServer;

/** The tracker page from the watch page: the user's tracker in the menu, a safe area added for it, its binding cancelled. */
@RunWith(RobolectricTestRunner.class)
public class TrackerPageTest extends MallTestBase {

	/**
	 * Null until the test starts it. It is a field rather than a local so that stopPlatform can
	 * still stop it when an assertion fails partway through.
	 */
	private TrackerServer platform;

	@After
	public void stopPlatform() {
		// Covers a test that failed before TrackerServer.start returned, when there is nothing to
		// stop.
		if (platform != null) {
			platform.stop();
		}
	}

	@Test
	public void trackerShownFencedAndUnbound() throws Exception {
		// Port 0 is passed, and the port actually used is read back with getPort. The base URL on
		// the next line therefore has to be built after start.
		platform = TrackerServer.start(0);
		// Global.ASXUrlApi is static, so this redirect lasts for the rest of the process unless
		// something sets it again.
		Global.ASXUrlApi = "http://127.0.0.1:" + platform.getPort() + "/";
		// The returned id is checked twice below: as the area screen's userId extra, and as the
		// third field of the stored area.
		String trackerId = platform.addTracker(uid, "865000000000009", "小明", "13900000009", "2", phone);

		FindActivity find = open(FindActivity.class, new Intent());
		find.findViewById(R.id.abd1).performClick();
		// The page is opened from the Intent that abd1's click just started, so that click has to
		// come first.
		final FindChildActivityFragmentActivity page = open(FindChildActivityFragmentActivity.class,
				shadowOf(find).getNextStartedActivity());
		final TextView name = (TextView) page.findViewById(R.id.child_right_name);
		// The name arrives asynchronously, so the label is polled rather than read straight away.
		waitFor(new Condition() {
			public boolean holds() {
				return "小明".contentEquals(name.getText());
			}
		});

		// the fence item: the tracker's safe areas, one added on the map
		page.findViewById(R.id.right_meau_4).performClick();
		Intent fence = shadowOf(page).getNextStartedActivity();
		// The fourth menu item has to pass this tracker's id, not the user's, to the area list.
		assertEquals(trackerId, fence.getStringExtra("userId"));
		AppFindChildAreaListActivity list = open(AppFindChildAreaListActivity.class, fence);
		final ListView areas = (ListView) list.findViewById(R.id.listview_arealist);
		waitFor(new Condition() {
			public boolean holds() {
				return loaded();
			}
		});
		list.findViewById(R.id.add_area_layout).performClick();
		// The map screen is opened from the Intent that the add_area_layout click started in the
		// list.
		AppFindChildSafetyAreaActivity map = open(AppFindChildSafetyAreaActivity.class, shadowOf(list).getNextStartedActivity());
		View mapView = map.findViewById(R.id.safety_area_map);
		// Both events share one down time, and the up comes 50 ms after the down, at the same
		// point. The map therefore gets a short tap at its centre rather than a drag.
		long t = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, mapView.getWidth() / 2f, mapView.getHeight() / 2f, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, mapView.getWidth() / 2f, mapView.getHeight() / 2f, 0));
		map.findViewById(R.id.safety_area_next).performClick();
		SetSafeRegionActivity naming = open(SetSafeRegionActivity.class, shadowOf(map).getNextStartedActivity());
		((EditText) naming.findViewById(R.id.safe_region)).setText("学校");
		naming.findViewById(R.id.layout_in).performClick();
		naming.findViewById(R.id.more_btn).performClick();
		// The wait is on the list opened earlier. It passes once that list has reloaded with
		// exactly the one new area.
		waitFor(new Condition() {
			public boolean holds() {
				return areas.getAdapter().getCount() == 1;
			}
		});
		// Stored areas are space-separated strings, and field index 2 must equal the tracker id,
		// tying the area to this tracker.
		assertEquals(trackerId, server.getSafeAreas(uid).get(0).split(" ")[2]);

		// cancel the binding: the tracker leaves the platform and the menu
		page.findViewById(R.id.right_meau_6).performClick();
		// The confirmation is taken as the most recent dialog, and alert_right accepts it.
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.alert_right).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				return "未绑定!".contentEquals(name.getText());
			}
		});
		// The unbind has to reach both sides: the platform lists no trackers for the user, and the
		// page's own trackerList is empty.
		assertEquals(Collections.emptyList(), platform.getTrackerNames(uid));
		assertEquals(0, page.trackerList.size());
	}
}
