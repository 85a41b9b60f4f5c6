package com.dradalio.xiaoxin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.AppConfig;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.contact.GroupActivity;
import com.dradalio.xiaoxin.db.DbHelper;
import com.dradalio.xiaoxin.manager.ClazzListManager;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.model.PhotoItem;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stubs.server.school.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {

	private SchoolServer server;
	private String uid;

	@Before
	public void setUp() throws Exception {
		// each test has a new app: the preference singletons would keep an earlier one's file
		for (Class<?> c : new Class<?>[] { UserPreference.class, UserPrefs.class }) {
			java.lang.reflect.Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		server = SchoolServer.start(0);
		Global.UrlApi = "http://127.0.0.1:" + server.getPort() + "/";
		uid = server.seedUser("13800000001", "pw1", "王老师", "", "", "");
		String u2 = server.seedUser("13800000002", "pw2", "张三", "", "", "");
		String u3 = server.seedUser("13800000003", "pw3", "李四", "", "", "");
		UserPreference prefs = UserPreference.getInstance(RuntimeEnvironment.getApplication());
		prefs.storeUid(uid);
		prefs.storeToken(server.seedLogin(uid));
		prefs.storeFriendUids(u2 + ";" + u3);
		AppConfig.friendMap.clear();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private ContactFragment showContacts(FragmentActivity activity) {
		ContactFragment fragment = new ContactFragment();
		activity.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, fragment).commit();
		shadowOf(Looper.getMainLooper()).idle();
		return fragment;
	}

	// 等待 loopj 的回复回到主线程
	private void waitUntil(ListView list, int count) throws InterruptedException {
		for (int i = 0; i < 100 && list.getAdapter().getCount() < count; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void listsTheFriendsTheServerReturnsByPinyinAndStoresThem() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class)
				.create().start().resume().get();
		ContactFragment fragment = showContacts(activity);
		ListView list = (ListView) fragment.getView().findViewById(R.id.contact_list);

		waitUntil(list, 3);

		// 第 0 行是 Header; 李(l) 排在 张(z) 前
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("李四", ((PhotoItem) list.getItemAtPosition(1)).fullName);
		assertEquals("张三", ((PhotoItem) list.getItemAtPosition(2)).fullName);
		assertEquals(2, DbHelper.getInstance(activity).getFriends(uid, "2").size());
	}

	@Test
	public void groupEntryListsTheStoredClassesOnceEach() {
		ArrayList<Clazz> clazzs = new ArrayList<Clazz>();
		String[][] rows = { { "c1", "一班" }, { "c2", "二班" }, { "c1", "一班" } };
		for (String[] row : rows) {
			Clazz clazz = new Clazz();
			clazz.classId = row[0];
			clazz.className = row[1];
			clazzs.add(clazz);
		}
		ClazzListManager.getInstance(RuntimeEnvironment.getApplication())
				.insertAllClazzs(clazzs, uid, "1");
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class)
				.create().start().resume().get();
		ContactFragment fragment = showContacts(activity);

		ListView list = (ListView) fragment.getView().findViewById(R.id.contact_list);
		// 第 0 行是 Header, 其中有"我的班级群"
		View header = list.getAdapter().getView(0, null, list);
		assertTrue(header.findViewById(R.id.contact_grouplistitem).performClick());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(GroupActivity.class.getName(), next.getComponent().getClassName());

		GroupActivity group = Robolectric.buildActivity(GroupActivity.class, next).create().get();
		ListView groups = (ListView) group.findViewById(R.id.group_lv);
		assertEquals(2, groups.getAdapter().getCount());
	}
}
