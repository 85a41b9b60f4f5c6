/*
 * Tests the contact page against a school server started for each test and a chat server on the
 * local machine. The first test makes two users chat friends of the logged-in user and logs in
 * through the login screen, so the app receives and stores the friend list. It expects the contact
 * page to list both friends after its header, ordered by pinyin, and the local database to hold
 * them. The second test stores classes that include a duplicate and expects the class group screen
 * to list each class once.
 */
package com.dradalio.xiaoxin.fragment;

import com.dradalio.xiaoxin.MainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.AppConfig;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.contact.GroupActivity;
import com.dradalio.xiaoxin.db.DbHelper;
import com.dradalio.xiaoxin.manager.ClazzListManager;
import com.dradalio.xiaoxin.manager.XmppConnectionManager;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.model.PhotoItem;
import com.dradalio.xiaoxin.splash.LoginActivity;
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

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.RosterPacket;

import stubs.server.school.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {

	private SchoolServer server;
	private String uid;
	/**
	 * User ids of the two seeded friends, in the order they were seeded.
	 */
	private String[] friends;

	@Before
	public void setUp() throws Exception {
		// each test has a new app: the preference singletons would keep an earlier one's file
		for (Class<?> c : new Class<?>[] { UserPreference.class, UserPrefs.class }) {
			java.lang.reflect.Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// The server is started on port 0, and its actual port is read back for the app's base
		// URL.
		server = SchoolServer.start(0);
		Global.UrlApi = "http://127.0.0.1:" + server.getPort() + "/";
		uid = server.seedUser("13800000001", "pw1", "王老师", "", "", "");
		String u2 = server.seedUser("13800000002", "pw2", "张三", "", "", "");
		String u3 = server.seedUser("13800000003", "pw3", "李四", "", "", "");
		friends = new String[] { u2, u3 };
		UserPreference prefs = UserPreference.getInstance(RuntimeEnvironment.getApplication());
		prefs.storeUid(uid);
		// The logged-in user is the first seeded teacher, with a server login token stored as the
		// app would store it after login.
		prefs.storeToken(server.seedLogin(uid));
		// friendMap is static, so without clearing it would carry friends over from an earlier
		// test.
		AppConfig.friendMap.clear();
	}

	/** a and b add each other on the chat server, as two users of the app do (subscription "both") */
	private static void makeFriends(String a, String b) throws Exception {
		// Two separate logins, both closed in the finally block whether or not the friendship
		// forms.
		XMPPConnection ca = chatLogin(a), cb = chatLogin(b);
		try {
			ca.getRoster().createEntry(b + "@im.example", null, null);
			cb.getRoster().createEntry(a + "@im.example", null, null);
			// Polls up to 200 times, 25 ms apart (about five seconds), for the entry to reach
			// subscription both, and fails otherwise.
			for (int i = 0; i < 200; i++) {
				RosterEntry e = ca.getRoster().getEntry(b + "@im.example");
				if (e != null && e.getType() == RosterPacket.ItemType.both)
					return;
				Thread.sleep(25);
			}
			throw new AssertionError("no friendship " + a + " " + b);
		} finally {
			ca.disconnect();
			cb.disconnect();
		}
	}

	private static XMPPConnection chatLogin(String uid) throws Exception {
		// Uses the standard XMPP client port, with TLS required.
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "im.example");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		XMPPConnection c = new XMPPConnection(config);
		c.connect();
		// accept_all approves incoming subscription requests automatically, which turns the two
		// one-way requests into a mutual friendship.
		c.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
		c.login(uid, "XMPP_PASSWORD_PLACEHOLDER", "seed");
		return c;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private ContactFragment showContacts(FragmentActivity activity) {
		ContactFragment fragment = new ContactFragment();
		activity.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, fragment).commit();
		// Idling the main looper runs the commit, so the fragment's view exists on return.
		shadowOf(Looper.getMainLooper()).idle();
		return fragment;
	}

	// 等待 loopj 的回复回到主线程
	private void waitUntil(ListView list, int count) throws InterruptedException {
		// Runs at most 100 rounds and stops early once the adapter holds count rows; it does not
		// fail on timeout and leaves that to the assertion that follows.
		for (int i = 0; i < 100 && list.getAdapter().getCount() < count; i++) {
			MainLooper.run(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void listsTheChatFriendsByPinyinAfterLoginAndStoresThem() throws Exception {
		for (String friend : friends)
			makeFriends(uid, friend);
		// The login flow calls several endpoints and the chat host, so all of them point at the
		// local servers.
		Global.UrlApiFunction = Global.PushApi = Global.baseURL = Global.UrlApi;
		Global.IniUrl = Global.UrlApi + "ini";
		Global.hostUrl = Global.URL_IP = "127.0.0.1";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
		((EditText) login.findViewById(R.id.et_password)).setText("pw1");
		login.findViewById(R.id.btn_login).performClick();
		// 登录聊天时服务器送来的好友名单(roster)
		for (int i = 0; i < 600 && (shadowOf(login).peekNextStartedActivity() == null
				|| UserPreference.getInstance(login).getFriendUids().split(";").length < 2); i++) {
			MainLooper.run(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		XmppConnectionManager.getInstance().disconnect();
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class)
				.create().start().resume().get();
		ContactFragment fragment = showContacts(activity);
		ListView list = (ListView) fragment.getView().findViewById(R.id.contact_list);

		// The three rows are the header plus the two friends.
		waitUntil(list, 3);

		// 第 0 行是 Header; 李(l) 排在 张(z) 前
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("李四", ((PhotoItem) list.getItemAtPosition(1)).fullName);
		assertEquals("张三", ((PhotoItem) list.getItemAtPosition(2)).fullName);
		// Both friends were also written to the local database for this user.
		assertEquals(2, DbHelper.getInstance(activity).getFriends(uid, "2").size());
	}

	@Test
	public void groupEntryListsTheStoredClassesOnceEach() {
		ArrayList<Clazz> clazzs = new ArrayList<Clazz>();
		// Class c1 appears twice, so three stored rows should give two groups.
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
		// performClick returns true only when a click listener was set and ran.
		assertTrue(header.findViewById(R.id.contact_grouplistitem).performClick());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(GroupActivity.class.getName(), next.getComponent().getClassName());

		// The screen is built from the captured intent and only created, which is enough for its
		// group list to fill.
		GroupActivity group = Robolectric.buildActivity(GroupActivity.class, next).create().get();
		ListView groups = (ListView) group.findViewById(R.id.group_lv);
		assertEquals(2, groups.getAdapter().getCount());
	}
}
