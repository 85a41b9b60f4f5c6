package com.dradalio.xiaoxin.exiaoxin;

import com.dradalio.xiaoxin.MainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.EditText;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.fragment.IndexActivity;
import com.dradalio.xiaoxin.manager.XmppConnectionManager;
import com.dradalio.xiaoxin.splash.LoginActivity;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.XxNewsTimePreference;
import com.dradalio.xiaoxin.view.CustomListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubs.server.school.SchoolServer;

/** Shared steps of the news, football and anti-lost tests: the stand-in's address, a login as the user does it, waiting. */
public final class NewsJobs {

	private NewsJobs() {
	}

	/** Starts the school stand-in and points the app's addresses at it; a new app has no preferences yet. */
	public static SchoolServer start() throws Exception {
		SchoolServer server = SchoolServer.start(0);
		String base = "http://127.0.0.1:" + server.getPort() + "/";
		Global.UrlApi = Global.UrlApiFunction = Global.PushApi = Global.baseURL = Global.FootBallApi = base;
		Global.UrlApiCircle = Global.ChengLongApi = base;
		Global.requestURL = base + "UploadServer/phone/upload";
		Global.IniUrl = base + "ini";
		Global.hostUrl = Global.URL_IP = "127.0.0.1";
		XmppConnectionManager.getInstance().disconnect();
		for (Class<?> c : new Class<?>[] { UserPreference.class, XxNewsTimePreference.class,
				com.dradalio.xiaoxin.util.AsyncHttpClientTools.class }) {
			for (java.lang.reflect.Field f : c.getDeclaredFields()) {
				if (f.getType() == c || f.getType() == com.loopj.android.http.AsyncHttpClient.class) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		return server;
	}

	public static void stop(SchoolServer server) {
		XmppConnectionManager.getInstance().disconnect();
		server.stop();
	}

	/** Logs in on the login screen (token, chat, classes stored) until the main screen is opened. */
	public static void login(String phone, String pwd) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText(pwd);
		login.findViewById(R.id.btn_login).performClick();
		Intent next = waitNext(login);
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
	}

	/** Runs the main looper until the activity has started another one. */
	public static Intent waitNext(Activity a) throws Exception {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(a).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			MainLooper.run(50);
		}
		return null;
	}

	/** Runs the main looper until the condition holds (background threads and replies post back); false after 15 s. */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			MainLooper.run(50);
		}
		return false;
	}

	/** The user pulls the list down from its top and lets go (refresh). */
	public static void pull(CustomListView list) {
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// the list has come to rest at its top (as scrollToEnd's rest at the end)
		list.onScroll(list, 0, list.getChildCount(), list.getCount());
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
		for (int y = 100; y <= 1500; y += 100) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 1600, MotionEvent.ACTION_UP, 10, 1500, 0));
	}

	/** The user scrolls the list to its end and stops there (load more). */
	public static void scrollToEnd(CustomListView list) {
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	public static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}
}
