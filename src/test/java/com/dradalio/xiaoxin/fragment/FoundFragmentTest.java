/*
 * Tests the Discover page's entries and the circle tab against a school server seeded for each
 * test. Fragments are hosted in a plain activity. The entry tests click a row and compare the
 * class of the activity it starts, and the circle test waits for the first hot circle to arrive
 * from the server.
 */
package com.dradalio.xiaoxin.fragment;

import com.dradalio.xiaoxin.MainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.cricle.CircleAndTopicModel;
import com.dradalio.xiaoxin.cricle.CircleClassFragment;
import com.dradalio.xiaoxin.found.CaptureActivity;
import com.dradalio.xiaoxin.found.FriendsCircleActivity;
import com.dradalio.xiaoxin.util.UserPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.school.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class FoundFragmentTest {

	private SchoolServer server;
	private String uid;

	@Before
	public void setUp() throws Exception {
		server = SchoolServer.start(0);
		Global.UrlApi = "http://127.0.0.1:" + server.getPort() + "/";
		// Circle requests use their own base URL, so it is pointed at the same server.
		Global.UrlApiCircle = Global.UrlApi;
		uid = server.seedUser("13800000001", "pw1", "王老师", "", "", "");
		UserPreference prefs = UserPreference.getInstance(RuntimeEnvironment.getApplication());
		prefs.storeUid(uid);
		prefs.storeToken(server.seedLogin(uid));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private FragmentActivity host(Fragment fragment) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, fragment).commit();
		// Idling the main looper commits the fragment, so its view is ready on return.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private String opened(FragmentActivity activity, Fragment fragment, int rowId) {
		assertTrue(fragment.getView().findViewById(rowId).performClick());
		// getNextStartedActivity removes the intent it returns, so each call here sees only the
		// screen that the latest click started.
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next.getComponent().getClassName();
	}

	@Test
	public void discoverEntriesOpenTheirScreens() {
		FoundFragment fragment = new FoundFragment();
		FragmentActivity activity = host(fragment);

		assertEquals(FriendsCircleActivity.class.getName(), opened(activity, fragment, R.id.one));
		assertEquals(CaptureActivity.class.getName(), opened(activity, fragment, R.id.two));
	}

	@Test
	public void circleTabShowsTheHotCirclesTheServerReturns() throws Exception {
		// This one seeded circle is the only circle the server can return as hot.
		server.seedCircle(uid, "足球圈", "踢球", 39.9, 116.4);
		CircleClassFragment fragment = new CircleClassFragment();
		host(fragment);

		// 第一页: 热门的圈子
		ListView list = (ListView) CircleClassFragment.fragments.get(0).getView()
				.findViewById(R.id.listview_nearcricle);
		// Data rows start after the header views, so the first circle sits at this index.
		int first = list.getHeaderViewsCount();
		// 等后台线程的回复回到主线程
		for (int i = 0; i < 100 && list.getCount() <= first; i++) {
			MainLooper.run(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("足球圈", ((CircleAndTopicModel) list.getItemAtPosition(first)).groupName);
	}
}
