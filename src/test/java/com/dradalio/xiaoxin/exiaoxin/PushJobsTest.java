package com.dradalio.xiaoxin.exiaoxin;

import static com.dradalio.xiaoxin.ChatSupport.waitFor;
import static org.junit.Assert.assertEquals;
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
		Intent i = new Intent(action).addCategory(chat.app.getPackageName()).putExtras(extras);
		chat.app.sendBroadcast(i);
		ChatSupport.idle(100);
	}

	private void notice(String alert, String extra) throws InterruptedException {
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, new Intent().putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7)
				.putExtra(JPushInterface.EXTRA_ALERT, alert).putExtra(JPushInterface.EXTRA_EXTRA, extra));
	}

	@Test
	public void registrationGoesToServerAndEachNoticeIsStoredCountedAndShownAsSet() throws Exception {
		final IndexActivity main = chat.openMain(chat.loginMeByScreen());
		push(JPushInterface.ACTION_REGISTRATION_ID, new Intent().putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-42"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "reg-42".equals(chat.server.getPushRegId(chat.me));
			}
		});
		ShadowNotificationManager nm = shadowOf(
				(NotificationManager) chat.app.getSystemService(Context.NOTIFICATION_SERVICE));

		notice("孩子离开了学校", "{\"from\":\"1\",\"type\":\"1\",\"id\":\"\",\"data\":\"{}\"}");
		HisMsg h = HisMsgManager.getInstance(chat.app).getOneHisMsg(chat.me, "3");
		assertEquals("孩子离开了学校", h.msgText);
		assertEquals("4", h.chatType);
		assertNotNull(nm.getNotification(100));
		assertEquals("1", ((TextView) main.findViewById(R.id.tv_msg_count)).getText().toString());

		notice("今天的作业: 第三课", "{\"from\":\"8\",\"type\":\"1\",\"id\":\"" + classId + "\",\"data\":\"{}\"}");
		assertEquals("8", HisMsgManager.getInstance(chat.app).getOneHisMsg(chat.me, "2").chatType);
		assertNotNull(nm.getNotification(102));

		// switched off: stored and counted, not shown
		notice("系统维护", "{\"from\":\"13\",\"type\":\"\",\"id\":\"\",\"data\":\"{}\"}");
		assertEquals("系统维护", HisMsgManager.getInstance(chat.app).getOneHisMsg(chat.me, "7").msgText);
		assertNull(nm.getNotification(107));
		assertEquals(Integer.valueOf(1), Global.UpdateMsg.get("7"));
		assertEquals("3", ((TextView) main.findViewById(R.id.tv_msg_count)).getText().toString());

		// the school blocks the class: marked and its room left
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Global.mucs.containsKey(classId);
			}
		});
		notice("", "{\"from\":\"7\",\"type\":\"0\",\"id\":\"" + classId + "\",\"data\":\"{}\"}");
		assertEquals("true", ClazzListManager.getInstance(chat.app).getOneClazz(chat.me, classId).classBlocked);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !Global.mucs.containsKey(classId);
			}
		});
	}
}
