/*
 * Drives the settings reached from the me page through a real login and real push handling. login
 * types the phone and password into LoginActivity and waits for IndexActivity; its reply carries
 * the function settings. openFunction walks from the me page through SetInSettingActivity and
 * FunctionActivity to the FunctionDetailActivity of one visible row. systemNoticeShows feeds
 * MyReceiver a JPush notification intent and reports whether NotificationManager holds the
 * resulting notification. phone, uid, open, fromMePage, waitFor and waitForToast are inherited,
 * not declared here.
 */
package com.dradalio.xiaoxin.myself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.exiaoxin.AntiLostActivity;
import com.dradalio.xiaoxin.exiaoxin.MyReceiver;
import com.dradalio.xiaoxin.fragment.IndexActivity;
import com.dradalio.xiaoxin.mall.MallTestBase;
import com.dradalio.xiaoxin.manager.FunctionListManager;
import com.dradalio.xiaoxin.manager.XmppConnectionManager;
import com.dradalio.xiaoxin.model.Function;
import com.dradalio.xiaoxin.splash.LoginActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Settings from the me page: the functions, a push switched off and on, stored and read back at the next login. */
@RunWith(RobolectricTestRunner.class)
public class FunctionSettingsTest extends MallTestBase {

	/**
	 * Closes the chat connection opened by login, so the shared XmppConnectionManager singleton
	 * does not carry a connection into the next test.
	 */
	@After
	public void disconnect() {
		XmppConnectionManager.getInstance().disconnect();
	}

	/** Logs in as the user does; the login reply brings the function settings. */
	private void login() throws Exception {
		// Disconnecting first lets login be called twice in one test, with each call starting
		// without a chat connection.
		XmppConnectionManager.getInstance().disconnect();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText("pw1");
		login.findViewById(R.id.btn_login).performClick();
		// A one-element array lets the anonymous Condition hand the found intent back, since it
		// can only capture final locals.
		final Intent[] next = new Intent[1];
		waitFor(new Condition() {
			public boolean holds() {
				// getNextStartedActivity removes the intent from the queue, so the intent is kept
				// as soon as it appears.
				next[0] = shadowOf(login).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertEquals(IndexActivity.class.getName(), next[0].getComponent().getClassName());
	}

	/** A system notice pushed to the phone; whether its notification shows. */
	private boolean systemNoticeShows() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling everything first keeps a notification from an earlier call from making this
		// check pass.
		nm.cancelAll();
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
		push.putExtra(JPushInterface.EXTRA_ALERT, "明天放假");
		push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"from\":\"13\",\"type\":\"0\",\"id\":\"1\",\"data\":\"{}\"}");
		// The receiver is called directly with the application context, as the push library would
		// deliver the broadcast.
		new MyReceiver().onReceive(RuntimeEnvironment.getApplication(), push);
		return shadowOf(nm).getNotification(107) != null;
	}

	/** Me → settings → 功能设置, the row of the named function (its name shown) → its detail. */
	private FunctionDetailActivity openFunction(String shown, String id) throws Exception {
		Intent settings = fromMePage(R.id.set_sets_layout);
		assertEquals(SetInSettingActivity.class.getName(), settings.getComponent().getClassName());
		SetInSettingActivity set = open(SetInSettingActivity.class, settings);
		set.findViewById(R.id.set_setting_gongneng).performClick();
		FunctionActivity functions = open(FunctionActivity.class, shadowOf(set).getNextStartedActivity());
		ListView list = (ListView) functions.findViewById(R.id.lv_function);
		// -1 means no visible row with the name was found, which fails the assertion below.
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name);
			// The walk climbs from the name view through its parents while each one is VISIBLE.
			// The row built by getView is detached, so v ends up null only if the whole chain is
			// visible. A hidden row with the same text is therefore skipped, and if several
			// visible rows match, the last one wins.
			View v = name;
			while (v != null && v.getVisibility() == View.VISIBLE) {
				v = (View) v.getParent();
			}
			if (shown.contentEquals(name.getText()) && v == null) {
				row = i;
			}
		}
		assertTrue(shown + " shown", row >= 0);
		// Position and id are both the row index, and the row view is passed so the click listener
		// gets a real item.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Intent detail = shadowOf(functions).getNextStartedActivity();
		// The detail screen receives the Function as a serializable extra; its functionId shows
		// which function the row opened, 7 for 系统通知 here.
		assertEquals(id, ((Function) detail.getSerializableExtra("function")).functionId);
		return open(FunctionDetailActivity.class, detail);
	}

	@Test
	public void pushSwitchedOffIsStoredAndHidesItsNotification() throws Exception {
		login();
		assertTrue(systemNoticeShows());
		FunctionDetailActivity detail = openFunction("系统通知", "7");
		// Each click on disturb toggles the push; the toast text shows which way it went.
		detail.findViewById(R.id.disturb).performClick();
		waitForToast("关闭了新消息推送");
		assertFalse(systemNoticeShows());

		// read back: the next login brings the stored setting
		FunctionListManager.getInstance(RuntimeEnvironment.getApplication()).deleteFunctions(uid);
		login();
		// value2 of function 7 holds the switch state, "0" after it was turned off.
		assertEquals("0", FunctionListManager.getInstance(RuntimeEnvironment.getApplication()).getOneFunction(uid, "7").value2);
		assertFalse(systemNoticeShows());

		// A fresh detail screen is opened after the second login; clicking disturb again turns the
		// push back on and brings the notification back.
		detail = openFunction("系统通知", "7");
		detail.findViewById(R.id.disturb).performClick();
		waitForToast("开启了新消息推送");
		assertTrue(systemNoticeShows());
	}

	@Test
	public void aFunctionRowShowsAndOpensItsScreen() throws Exception {
		login();
		FunctionDetailActivity detail = openFunction("防拐防丢", "3");
		// look_layout opens the function's own screen; for function 3 that is AntiLostActivity.
		detail.findViewById(R.id.look_layout).performClick();
		assertEquals(AntiLostActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}
}
