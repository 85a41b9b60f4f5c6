/*
 * Walks one safe area through its life across four screens, starting from the list opened with the
 * child's id: add it on the map and naming screens, change its notice, rename it, then delete it.
 * After each step it checks both the same list screen, which is never reopened, and the records
 * the school server stores for the user. Each screen is built from the intent the previous screen
 * started, and MallTestBase supplies the opening, waiting and server helpers.
 */
package com.dradalio.xiaoxin.appfindchild;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.mall.MallTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A child's safe areas, as the watch map opens their list: add one on the map, change its notice, rename it, delete it. */
@RunWith(RobolectricTestRunner.class)
public class SafeAreaTest extends MallTestBase {

	private Intent next(final Activity a) throws InterruptedException {
		// The array carries the intent out of the anonymous condition; getNextStartedActivity
		// takes each intent off the queue, so an intent is returned only once.
		final Intent[] next = new Intent[1];
		waitFor(new Condition() {
			public boolean holds() {
				next[0] = shadowOf(a).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	private void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart, in the view's own coordinates.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void safeAreaAddedChangedAndDeleted() throws Exception {
		Intent fromMap = new Intent(RuntimeEnvironment.getApplication(), AppFindChildAreaListActivity.class);
		// The child id given here reappears as a field of the stored record checked below.
		fromMap.putExtra("userId", "4711");
		AppFindChildAreaListActivity list = open(AppFindChildAreaListActivity.class, fromMap);
		final ListView areas = (ListView) list.findViewById(R.id.listview_arealist);
		waitFor(new Condition() {
			public boolean holds() {
				return loaded();
			}
		});
		assertEquals(0, areas.getAdapter().getCount());

		// add: the centre tapped on the map, then a name and a notice
		list.findViewById(R.id.add_area_layout).performClick();
		AppFindChildSafetyAreaActivity map = open(AppFindChildSafetyAreaActivity.class, shadowOf(list).getNextStartedActivity());
		View mapView = map.findViewById(R.id.safety_area_map);
		// Taps the middle of the map view to pick the centre.
		tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f);
		map.findViewById(R.id.safety_area_next).performClick();
		SetSafeRegionActivity naming = open(SetSafeRegionActivity.class, shadowOf(map).getNextStartedActivity());
		((EditText) naming.findViewById(R.id.safe_region)).setText("学校");
		naming.findViewById(R.id.layout_in).performClick();
		naming.findViewById(R.id.more_btn).performClick();
		waitForToast("添加成功");
		waitFor(new Condition() {
			public boolean holds() {
				return areas.getAdapter().getCount() == 1;
			}
		});
		assertEquals("学校", ((TextView) areas.getAdapter().getView(0, null, areas).findViewById(R.id.area_name_text))
				.getText().toString());

		// the notice: leaving the area only
		areas.performItemClick(areas.getAdapter().getView(0, null, areas), 0, 0);
		final AppFindChildSafetyAreaActivity shown = open(AppFindChildSafetyAreaActivity.class, shadowOf(list).getNextStartedActivity());
		waitFor(new Condition() {
			public boolean holds() {
				return loaded();
			}
		});
		shown.findViewById(R.id.safety_area_remind).performClick();
		ModifyRemindActivity remind = open(ModifyRemindActivity.class, shadowOf(shown).getNextStartedActivity());
		remind.findViewById(R.id.three).performClick();
		remind.findViewById(R.id.submit).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				return loaded();
			}
		});
		// Index 3 is the last of the record's four space-separated fields, the notice; the third
		// option is stored as 2.
		assertEquals("2", server.getSafeAreas(uid).get(0).split(" ")[3]);

		// renamed
		shown.findViewById(R.id.safety_area_next).performClick();
		SetSafeRegionActivity renaming = open(SetSafeRegionActivity.class, shadowOf(shown).getNextStartedActivity());
		((EditText) renaming.findViewById(R.id.safe_region)).setText("奶奶家");
		// Renaming also picks a different notice option, stored as 3 below.
		renaming.findViewById(R.id.layout_in_out).performClick();
		renaming.findViewById(R.id.more_btn).performClick();
		waitForToast("修改成功");
		waitFor(new Condition() {
			public boolean holds() {
				return "奶奶家".contentEquals(((TextView) areas.getAdapter().getView(0, null, areas)
						.findViewById(R.id.area_name_text)).getText());
			}
		});
		// Still one record, so renaming changes the area in place rather than adding one.
		assertEquals(1, server.getSafeAreas(uid).size());
		// The regex drops the one comma-joined field with a space on each side, e.g. "n a,b,c 4711
		// 3" becomes "n 4711 3", leaving name, child id and notice.
		assertEquals("奶奶家 4711 3", server.getSafeAreas(uid).get(0).replaceAll(" [^ ]*,[^ ]*,[^ ]* ", " "));

		// deleted
		shown.findViewById(R.id.safety_area_delete).performClick();
		// Deleting on the map screen empties the list screen, which was opened before it.
		waitFor(new Condition() {
			public boolean holds() {
				return areas.getAdapter().getCount() == 0;
			}
		});
		assertEquals(0, server.getSafeAreas(uid).size());
	}
}
