/*
 * Exercises the push receiver by broadcasting the intents the push SDK sends, for a user logged in
 * through the login screen by ChatSupport. setUp seeds a school and a class with the user as
 * parent, and turns off one kind of notification for that user. Each notice carries a JSON extra
 * with from, type, id and data fields. The tests check the stored conversation through
 * HisMsgManager, the unread counts in Global.UpdateMsg and msg_Count, and which notification ids
 * the NotificationManager shadow holds.
 */
package com.dradalio.xiaoxin.exiaoxin;

import static com.dradalio.xiaoxin.ChatSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dradalio.xiaoxin.ChatSupport;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.fragment.IndexActivity;
import com.dradalio.xiaoxin.manager.ClazzListManager;
import com.dradalio.xiaoxin.manager.HisMsgManager;
import com.dradalio.xiaoxin.model.HisMsg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;

/** Push (MyReceiver) through the intents the push service sends, for a user logged in on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

	/**
	 * Holds the local server, the app and the user id me; started in setUp and stopped in
	 * tearDown.
	 */
	private ChatSupport chat;
	private String classId;

	@Before
	public void setUp() throws Exception {
		chat = new ChatSupport().start();
		String school = chat.server.seedSchool("实验小学", "");
		classId = chat.server.seedClass(school, "一年级一班");
		chat.server.seedParent(chat.me, classId, "王小明");
		// the user has switched off the system notices' notifications
		chat.server.seedFunctionShown(chat.me, "7", false);
	}

	@After
	public void tearDown() {
		chat.stop();
	}

	/** What the push service broadcasts to the app. */
	private void push(String action, Intent extras) throws InterruptedException {
		// Adds the app's package name as a category and copies the extras. Idling 100 ms
		// afterwards lets the receiver and whatever it posts run before the asserts.
		Intent i = new Intent(action).addCategory(chat.app.getPackageName()).putExtras(extras);
		chat.app.sendBroadcast(i);
		ChatSupport.idle(100);
	}

	private void notice(String alert, String extra) throws InterruptedException {
		// Every notice uses the same incoming notification id. alert becomes the stored text, and
		// extra is the JSON the receiver routes on.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, new Intent().putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7)
				.putExtra(JPushInterface.EXTRA_ALERT, alert).putExtra(JPushInterface.EXTRA_EXTRA, extra));
	}

	@Test
	public void registrationGoesToServerAndEachNoticeIsStoredCountedAndShownAsSet() throws Exception {
		final IndexActivity main = chat.openMain(chat.loginMeByScreen());
		// The registration id must reach the server for this user; this is waited for because the
		// upload does not finish inside push.
		push(JPushInterface.ACTION_REGISTRATION_ID, new Intent().putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-42"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "reg-42".equals(chat.server.getPushRegId(chat.me));
			}
		});
		ShadowNotificationManager nm = shadowOf(
				(NotificationManager) chat.app.getSystemService(Context.NOTIFICATION_SERVICE));

		// from 1 with an empty id must be stored in conversation 3 with chatType 4, be shown, and
		// put 1 on the main screen's badge.
		notice("孩子离开了学校", "{\"from\":\"1\",\"type\":\"1\",\"id\":\"\",\"data\":\"{}\"}");
		HisMsg h = HisMsgManager.getInstance(chat.app).getOneHisMsg(chat.me, "3");
		assertEquals("孩子离开了学校", h.msgText);
		assertEquals("4", h.chatType);
		assertNotNull(nm.getNotification(100));
		assertEquals("1", ((TextView) main.findViewById(R.id.tv_msg_count)).getText().toString());

		// This class notice carries the class id and must be stored in conversation 2 with
		// chatType 8.
		notice("今天的作业: 第三课", "{\"from\":\"8\",\"type\":\"1\",\"id\":\"" + classId + "\",\"data\":\"{}\"}");
		assertEquals("8", HisMsgManager.getInstance(chat.app).getOneHisMsg(chat.me, "2").chatType);
		assertNotNull(nm.getNotification(102));

		// switched off: stored and counted, not shown
		notice("系统维护", "{\"from\":\"13\",\"type\":\"\",\"id\":\"\",\"data\":\"{}\"}");
		// The turned-off kind is still stored, but no notification with its id is shown.
		assertEquals("系统维护", HisMsgManager.getInstance(chat.app).getOneHisMsg(chat.me, "7").msgText);
		assertNull(nm.getNotification(107));
		assertEquals(Integer.valueOf(1), Global.UpdateMsg.get("7"));
		// The badge is 3, one for each notice so far, including the one that was not shown.
		assertEquals("3", ((TextView) main.findViewById(R.id.tv_msg_count)).getText().toString());

		// the school blocks the class: marked and its room left
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Global.mucs.containsKey(classId);
			}
		});
		// The class room must be joined before the block arrives, so the test waits for it and
		// keeps the room object to check later.
		org.jivesoftware.smackx.muc.MultiUserChat room = Global.mucs.get(classId);
		notice("", "{\"from\":\"7\",\"type\":\"0\",\"id\":\"" + classId + "\",\"data\":\"{}\"}");
		// The block marks the stored class at once, while leaving the room is waited for
		// separately.
		assertEquals("true", ClazzListManager.getInstance(chat.app).getOneClazz(chat.me, classId).classBlocked);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !Global.mucs.containsKey(classId);
			}
		});
		// The kept room object itself must no longer report being joined.
		assertFalse(room.isJoined());
	}

	@Test
	public void eachKindOfNoticeGoesToItsConversationAndNotification() throws Exception {
		chat.loginMeByScreen();
		ShadowNotificationManager nm = shadowOf(
				(NotificationManager) chat.app.getSystemService(Context.NOTIFICATION_SERVICE));
		// from, type, id, data -> conversation id, chatType, notification id
		String[][] kinds = { { "3", "1", "", "{}", "4", "5", "101" },
				{ "9", "1", classId, "{\\\"userId\\\":\\\"t1\\\"}", "10", "9", "103" },
				{ "5", "1", "", "{}", "1", "7", "105" }, { "6", "1", "", "{}", "9", "6", "106" },
				{ "11", "1", "", "{\\\"img\\\":\\\"\\\",\\\"topicID\\\":\\\"tp1\\\",\\\"topicName\\\":\\\"读书会\\\"}", "tp1", "104", "109" },
				{ "12", "1", "", "{}", "105", "105", "110" } };
		// Each row gives the notice's from, type, id and data, then the expected conversation id,
		// chatType and notification id. For example, from 3 goes to conversation 4 with chatType 5
		// and notification 101. The data values are escaped twice because they sit as strings
		// inside the JSON.
		for (String[] k : kinds) {
			notice("内容" + k[0], "{\"from\":\"" + k[0] + "\",\"type\":\"" + k[1] + "\",\"id\":\"" + k[2]
					+ "\",\"data\":\"" + k[3] + "\"}");
			HisMsg h = HisMsgManager.getInstance(chat.app).getOneHisMsg(chat.me, k[4]);
			// The from value is the assertion message, so a failure names the kind that broke.
			assertEquals(k[0], "内容" + k[0], h.msgText);
			assertEquals(k[0], k[5], h.chatType);
			// A count of exactly 1 per conversation requires every row of the table to use a
			// different conversation id.
			assertEquals(k[0], Integer.valueOf(1), Global.UpdateMsg.get(k[4]));
			assertNotNull(k[0], nm.getNotification(Integer.parseInt(k[6])));
		}
		// the fence alert counts under "106"; a class dynamic by someone else under the class
		notice("离开围栏", "{\"from\":\"18\",\"type\":\"1\",\"id\":\"\",\"data\":\"{}\"}");
		// This kind counts under a fixed key rather than its own conversation id.
		assertEquals(Integer.valueOf(1), Global.UpdateMsg.get("106"));
		assertNotNull(nm.getNotification(118));
		notice("新动态", "{\"from\":\"10\",\"type\":\"1\",\"id\":\"" + classId
				+ "\",\"data\":\"{\\\"userId\\\":\\\"t1\\\"}\"}");
		// A class dynamic by another user counts under the class id itself.
		assertEquals(Integer.valueOf(1), Global.UpdateMsg.get(classId));
		assertNotNull(nm.getNotification(104));
		// The total is the six table rows plus the two notices above, one each.
		assertEquals(kinds.length + 2, Global.msg_Count);
	}
}
