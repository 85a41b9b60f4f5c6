package com.prinotro.www;

import com.dradalio.xiaoxin.MainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;

import com.loopj.android.http.test.WPLTwitterRestClient;

import constant.Constants;
import stubs.server.gps.GpsServer;

/**
 * Starts the GPS server stand-in on a free port and points Constants.SERVER_ADDRESS at it.
 */
public abstract class GpsTestBase {

	protected GpsServer server;

	@Before
	public void startServer() throws Exception {
		server = GpsServer.start(0);
		Constants.SERVER_ADDRESS = "http://127.0.0.1:" + server.getPort();
		PrinoTroGlobal.setLoginResult(null);
	}

	@After
	public void stopServer() {
		// a request still on its way must not reach the next test's server
		WPLTwitterRestClient.getClient().cancelAllRequests(true);
		server.stop();
	}

	public interface Condition {
		boolean holds();
	}

	/** Runs the main looper until the condition holds (loopj answers from its own thread). */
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

	/** Registers the user and logs in as the app's entry does (from a worker thread, synchronously). */
	protected void login(final String phone) throws InterruptedException {
		server.addUser(phone, phone, "Zhou");
		Thread t = new Thread() {
			public void run() {
				PrinoTroAppInterface.loginPrinoTroApp(RuntimeEnvironment.getApplication(), phone, phone);
			}
		};
		t.start();
		t.join(10000);
	}

	/**
	 * Picks a photo for the screen as a user does: the photo button's popup, the gallery, then the
	 * crop (each answered with what that app would send back). Returns the cropped picture.
	 */
	protected android.graphics.Bitmap pickPhoto(android.app.Activity screen, android.view.View photoButton) {
		photoButton.performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(com.galverex.mytools.utils.ResourceUtil.getId(screen, "selectpic_popupmenu_button_pick_photo"))
				.performClick();
		android.content.Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(gallery, android.app.Activity.RESULT_OK,
				new android.content.Intent().setData(android.net.Uri.parse("content://media/external/images/media/7")));
		android.content.Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
		android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff3a7bc8);
		shadowOf(screen).receiveResult(crop, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("data", photo));
		return photo;
	}

	/**
	 * Runs the main looper one task at a time until the progress dialog shows (a request's onStart),
	 * so that the request's later callbacks stay queued.
	 */
	protected android.app.Dialog progressShown() {
		org.robolectric.shadows.ShadowPausedLooper looper =
				(org.robolectric.shadows.ShadowPausedLooper) shadowOf(android.os.Looper.getMainLooper());
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			if (d instanceof com.galverex.mytools.CustomDialog.CustomProgressDialog && d.isShowing()) {
				return d;
			}
			if (!looper.isIdle()) {
				looper.runOneTask();
			}
		}
		throw new AssertionError("timed out");
	}

	/** Moves the main looper's clock on, so that timers (MyTimer) due in that time fire. */
	protected void advance(long millis) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		settle();
	}

	/** Lets pending requests answer and their callbacks run. */
	protected void settle() throws InterruptedException {
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			MainLooper.run(20);
		}
	}
}
