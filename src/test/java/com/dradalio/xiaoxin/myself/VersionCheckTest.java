/*
 * Checks the version prompt of SetInSettingActivity against a SchoolServer that NewsJobs starts
 * and seeds, with a user logged in before each test. The test sets the server's latest version
 * before building each screen. With a newer version, the update badge appears and tapping the
 * version row shows an offer dialog. With an equal version, a toast says the app is current and no
 * dialog shows.
 */
package com.dradalio.xiaoxin.myself;

import static com.dradalio.xiaoxin.exiaoxin.NewsJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.exiaoxin.NewsJobs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.school.SchoolServer;

/** Version check from Me → settings: the app is 1.0.0 (manifest). */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

	private SchoolServer server;

	@Before
	public void setUp() throws Exception {
		server = NewsJobs.start();
		server.seedUser("13800000012", "pw1234", "王芳", "110000", "110100", "110108");
		NewsJobs.login("13800000012", "pw1234");
	}

	@After
	public void tearDown() {
		NewsJobs.stop(server);
	}

	@Test
	public void newerVersionIsOfferedEqualIsNot() throws Exception {
		server.setLatestVersion("1.0.1", "1.0.0");
		final SetInSettingActivity newer = Robolectric.buildActivity(SetInSettingActivity.class).setup().get();
		final View badge = newer.findViewById(R.id.set_setting_version_update_weidu);
		// The badge is set by the screen's own check, so waitFor polls for it; its result is
		// asserted, so a check that never finishes fails the test.
		assertTrue(waitFor(() -> badge.getVisibility() == View.VISIBLE));
		newer.findViewById(R.id.set_setting_version_update).performClick();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("有新版本1.0.1可升级", ((TextView) offer.findViewById(R.id.alert_content)).getText().toString());
		// alert_left closes the offer, so a dialog still showing at the end could only come from
		// the equal-version case.
		offer.findViewById(R.id.alert_left).performClick();

		server.setLatestVersion("1.0.0", "1.0.0");
		final SetInSettingActivity equal = Robolectric.buildActivity(SetInSettingActivity.class).setup().get();
		equal.findViewById(R.id.set_setting_version_update).performClick();
		assertTrue(waitFor(() -> ShadowToast.showedToast("亲，已经是最新版本哦")));
		// getLatestDialog still returns the closed offer unless the equal case opened another
		// dialog, so this shows that no offer is up.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}
}
