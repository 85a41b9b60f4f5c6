/*
 * Tests what the scanner does with each kind of decoded text. It calls handleDecode directly on a
 * scan screen opened from Discover, then checks the toast or the next screen started. A friend's
 * phone code opens that friend, another user's code opens the add-friend screen, an unknown number
 * fails and a student code is refused from this entry.
 */
package com.dradalio.xiaoxin.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.app.FragmentActivity;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.contact.AddFriendDetailActivity;
import com.dradalio.xiaoxin.contact.FriendDetailActivity;
import com.dradalio.xiaoxin.fragment.FoundFragment;
import com.dradalio.xiaoxin.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Scan from Discover, given the text the decoder hands to CaptureActivity.handleDecode. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest extends FoundTestBase {

	@Before
	public void phoneIsOnSilent() {
		// 静音时扫描界面不放提示音
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
				.setRingerMode(AudioManager.RINGER_MODE_SILENT);
	}

	/**
	 * Taps Discover's entry with id two and returns the CaptureActivity that the tap starts.
	 */
	private CaptureActivity scanFromDiscover() {
		FoundFragment page = new FoundFragment();
		FragmentActivity host = host(page);
		page.getView().findViewById(R.id.two).performClick();
		return follow(host, CaptureActivity.class);
	}

	@Test
	public void aFriendsPhoneCodeOpensTheFriend() throws Exception {
		final CaptureActivity scan = scanFromDiscover();
		// A phone code is a phone number followed by #xiaoxin; the screen finishes once it has
		// handled the code.
		scan.handleDecode(friendPhone + "#xiaoxin");
		waitUntil(() -> scan.isFinishing());

		Intent next = shadowOf(scan).getNextStartedActivity();
		assertEquals(FriendDetailActivity.class.getName(), next.getComponent().getClassName());
		// The friend's user record is passed as a serializable extra named user.
		assertEquals("张老师", ((User) next.getSerializableExtra("user")).fullName);
	}

	@Test
	public void scanKinds() throws Exception {
		// 不是好友的手机号: 加好友
		String otherPhone = "136" + mePhone.substring(3);
		server.seedUser(otherPhone, "pw3", "赵强", "", "", "");
		final CaptureActivity scan = scanFromDiscover();
		scan.handleDecode(otherPhone + "#xiaoxin");
		waitUntil(() -> scan.isFinishing());
		Intent next = shadowOf(scan).getNextStartedActivity();
		assertEquals(AddFriendDetailActivity.class.getName(), next.getComponent().getClassName());

		// 没有这个手机号的用户: 扫描失败
		final CaptureActivity unknown = scanFromDiscover();
		unknown.handleDecode("13500000000#xiaoxin");
		waitUntil(() -> unknown.isFinishing());
		assertTrue(toasted("扫描失败"));
		// A failed scan starts no screen at all.
		assertEquals(null, shadowOf(unknown).getNextStartedActivity());

		// 学生码: 从发现页进来时(没有 errorKey)不认
		String code = "{\"key\":\"student\",\"value\":\"s-1\",\"phoneNumber\":\"" + mePhone + "\"}";
		CaptureActivity plain = scanFromDiscover();
		plain.handleDecode(code);
		assertTrue(toasted("请扫描正确二维码"));
	}
}
