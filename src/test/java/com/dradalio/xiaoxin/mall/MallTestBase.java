package com.dradalio.xiaoxin.mall;

import com.dradalio.xiaoxin.MainLooper;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.PopupWindow;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.fragment.MySelfFragment;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.school.SchoolServer;

/**
 * Starts the school stand-in on a free port, points every base address at it and logs in a user
 * with a fresh phone; helpers to open a screen from the me page and to wait for replies.
 */
public abstract class MallTestBase {

	protected SchoolServer server;
	protected String uid;
	protected String phone;

	@Before
	public void startServer() throws Exception {
		// each test has a new app: the preference singletons would keep an earlier one's file
		for (Class<?> c : new Class<?>[] { UserPreference.class, UserPrefs.class }) {
			java.lang.reflect.Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		server = SchoolServer.start(0);
		String api = "http://127.0.0.1:" + server.getPort() + "/";
		Global.UrlApi = api;
		Global.ChengLongApi = api;
		Global.UrlApiFunction = api;
		Global.TestApi = api;
		Global.PushApi = api;
		Global.baseURL = api;
		Global.baseNormal = api;
		phone = "139" + String.format("%08d", (int) (Math.random() * 100000000));
		uid = server.seedUser(phone, "pw1", "王芳", "110000", "110100", "110108");
		UserPreference prefs = UserPreference.getInstance(RuntimeEnvironment.getApplication());
		prefs.storeUid(uid);
		prefs.storeToken(server.seedLogin(uid));
		prefs.storePhoneNo(phone);
	}

	@After
	public void stopServer() {
		AsyncHttpClientTools.getInstance().getAsyncHttpClient().cancelRequests(RuntimeEnvironment.getApplication(), true);
		server.stop();
	}

	public interface Condition {
		boolean holds();
	}

	/** Runs the main looper until the condition holds (replies come from other threads). */
	protected void waitFor(Condition c) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (c.holds()) {
				return;
			}
			MainLooper.run(20);
		}
		throw new AssertionError("timed out");
	}

	/** Whether the loading dialog shown last has closed (a screen closes it when all its first requests have answered). */
	protected boolean loaded() {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing();
	}

	/** Clicks the view of the me page and returns the screen it opens. */
	protected Intent fromMePage(int viewId) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MySelfFragment fragment = new MySelfFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		fragment.getView().findViewById(viewId).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}

	/** Starts the screen of the intent. */
	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static final int[] KEYS = { R.id.pay_key_0, R.id.pay_key_1, R.id.pay_key_2, R.id.pay_key_3,
			R.id.pay_key_4, R.id.pay_key_5, R.id.pay_key_6, R.id.pay_key_7, R.id.pay_key_8, R.id.pay_key_9 };

	/** Types the digits on the pay password pad shown last; returns its window. */
	protected PopupWindow typePassword(String digits) {
		PopupWindow pad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		for (char c : digits.toCharArray()) {
			pad.getContentView().findViewById(KEYS[c - '0']).performClick();
		}
		return pad;
	}

	/** Waits until the window has closed (the screens close the pad a moment after the password). */
	protected void waitClosed(final PopupWindow w) throws InterruptedException {
		waitFor(new Condition() {
			public boolean holds() {
				return !w.isShowing();
			}
		});
	}

	protected void waitForToast(final String text) throws InterruptedException {
		waitFor(new Condition() {
			public boolean holds() {
				return org.robolectric.shadows.ShadowToast.showedToast(text);
			}
		});
	}

	/** Requests a screen sends when it opens and shows nothing of: gives them a moment. */
	protected void settle() throws InterruptedException {
		MainLooper.run(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The content of the popup window shown last. */
	protected View popup() {
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return w == null ? null : w.getContentView();
	}
}
