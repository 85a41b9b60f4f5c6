/*
 * Runs the watch part's login flow under Robolectric against the test server from GpsTestBase,
 * seeding a user or not and then starting a login either from FindActivity or through
 * PrinoTroAppInterface.loginPrinoTroApp. The login finishes off the test thread, so
 * PrinoTroGlobal.getLoginResult() is the shared state the tests read to tell whether a login went
 * through. Appstart is then built, from FindActivity's intent or bare, and each test checks how it
 * ends: opening SlideMenuMain, finishing, or staying with the failure toast. Checks that depend on
 * the login or on Appstart's delayed work come after waitFor, settle or an idled main looper,
 * never straight after the call.
 */
package com.prinotro.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.fragment.FindActivity;
import com.dradalio.xiaoxin.util.UserPreference;
import com.prinotro.www.act.Appstart;
import com.prinotro.www.act.SlideMenuMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GpsLoginTest extends GpsTestBase {

	@Test
	public void findActivityLogsInAndEntersTheWatchPart() throws Exception {
		final String userid = server.addUser("13800000001", "13800000001", "Li");
		// Stored before the activity is built, because FindActivity logs in as soon as it opens.
		UserPreference.getInstance(RuntimeEnvironment.getApplication()).storePhoneNo("13800000001");
		// the main app's watch page logs in (from the main thread: asynchronously) as it opens
		FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();
		// The login result is set asynchronously, so the test holds off until it is non-null
		// before comparing ids.
		waitFor(new Condition() {
			public boolean holds() {
				return PrinoTroGlobal.getLoginResult() != null;
			}
		});
		assertEquals(userid, PrinoTroGlobal.getLoginResult().getUserid());
		// Tapping three1 does not launch Appstart here; the shadow only records the intent, which
		// is read back on the next line.
		find.findViewById(R.id.three1).performClick();
		Intent enter = shadowOf(find).getNextStartedActivity();
		assertEquals(Appstart.class.getName(), enter.getComponent().getClassName());
		// Built from the recorded intent so Appstart receives whatever extras FindActivity put on
		// it.
		final Appstart act = Robolectric.buildActivity(Appstart.class, enter).setup().get();
		// Moves the main looper clock on by one second and runs the tasks due by then, so
		// Appstart's delayed work starts before the wait.
		ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
		waitFor(new Condition() {
			public boolean holds() {
				return act.isFinishing();
			}
		});
		// Finishing alone does not show where Appstart went; the next started activity must be
		// SlideMenuMain.
		assertEquals(SlideMenuMain.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void appstartRegistersMissingUserThenOpensMain() throws Exception {
		PrinoTroAppInterface.loginPrinoTroApp(RuntimeEnvironment.getApplication(), "13800000003", "13800000003");
		settle();
		assertEquals(null, PrinoTroGlobal.getLoginResult());
		final Appstart act = Robolectric.buildActivity(Appstart.class).create().start().resume().get();
		ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
		// The wait ends on whichever comes first, a started activity or finishing; the checks
		// below then need the user registered on the server, a login result and Appstart
		// finishing.
		waitFor(new Condition() {
			public boolean holds() {
				return shadowOf(act).getNextStartedActivity() != null || act.isFinishing();
			}
		});
		assertNotNull(server.getUserName("13800000003"));
		assertNotNull(PrinoTroGlobal.getLoginResult());
		assertTrue(act.isFinishing());
	}

	@Test
	public void appstartRegistersMissingUserWithItsPasswordThenOpensMain() throws Exception {
		// Unlike the previous test the password is not the phone number; only the path to
		// SlideMenuMain is checked.
		PrinoTroAppInterface.loginPrinoTroApp(RuntimeEnvironment.getApplication(), "13800000006", "secret6");
		settle();
		final Appstart act = Robolectric.buildActivity(Appstart.class).create().start().resume().get();
		ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
		waitFor(new Condition() {
			public boolean holds() {
				return act.isFinishing();
			}
		});
		assertEquals(SlideMenuMain.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void appstartWrongPasswordShowsFailToast() throws Exception {
		server.addUser("13800000004", "other", "Zhao");
		PrinoTroAppInterface.loginPrinoTroApp(RuntimeEnvironment.getApplication(), "13800000004", "13800000004");
		settle();
		final Appstart act = Robolectric.buildActivity(Appstart.class).create().start().resume().get();
		ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
		waitFor(new Condition() {
			public boolean holds() {
				// Any toast ends the wait; the next lines then require it to be the login failure
				// text, with no activity started.
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertTrue(ShadowToast.showedToast("登录失败"));
		assertEquals(null, shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void appstartWithoutNetworkShowsFailToastAndCloses() throws Exception {
		server.addUser("13800000005", "13800000005", "Wu");
		PrinoTroAppInterface.loginPrinoTroApp(RuntimeEnvironment.getApplication(), "13800000005", "13800000005");
		settle();
		// Stopped only after the first login has settled, so only Appstart's own login meets the
		// stopped server.
		server.stop(); // no network from here on
		final Appstart act = Robolectric.buildActivity(Appstart.class).create().start().resume().get();
		ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
		waitFor(new Condition() {
			public boolean holds() {
				return act.isFinishing();
			}
		});
		// Unlike the wrong-password case, Appstart here both shows the failure toast and finishes.
		assertTrue(ShadowToast.showedToast("登录失败"));
	}
}
