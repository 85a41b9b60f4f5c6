/*
 * Tests buying mall points. Each test opens the points mall from the me page, waits for the score
 * and the balance, and types a number of points on the buy page. It then pays from the balance
 * with the pay password, tries the SDK channels, or first sets a pay password with a code the
 * server sent. Afterwards it checks the server's score and money. The two tests that pay from the
 * balance fit 100 points per yuan: 1500 points take 15 of a balance of 20 and leave 5.
 */
package com.dradalio.xiaoxin.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.myself.SetUpdatePayPasswordsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Buying points from the mall: from the balance with the pay password, or through the payment SDKs. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest extends MallTestBase {

	/** The mall's "buy points" button, then the points to buy. */
	private RechargeActivity openRecharge(String points, final String balance) throws Exception {
		final ScoreMallActivity mall = open(ScoreMallActivity.class, fromMePage(R.id.rl_score));
		waitFor(new Condition() {
			public boolean holds() {
				// No points are seeded, so a score of "0" shows that the mall has loaded.
				return "0".contentEquals(((TextView) mall.findViewById(R.id.score)).getText());
			}
		});
		mall.findViewById(R.id.recharge).performClick();
		final RechargeActivity recharge = open(RechargeActivity.class, shadowOf(mall).getNextStartedActivity());
		waitFor(new Condition() {
			public boolean holds() {
				// The buy page is ready once the balance line reads "可用余额：<balance>元" and the
				// money field reads "10元".
				return ("可用余额：" + balance + "元").contentEquals(((TextView) recharge.findViewById(R.id.remain)).getText())
						&& "10元".contentEquals(((TextView) recharge.findViewById(R.id.money)).getText());
			}
		});
		// the pay password state shows nothing
		settle();
		((EditText) recharge.findViewById(R.id.score)).setText(points);
		return recharge;
	}

	@Test
	public void pointsBoughtFromTheBalance() throws Exception {
		server.seedMoney(uid, 20);
		server.seedPayPassword(uid, "135790");
		RechargeActivity recharge = openRecharge("1500", "20.0");
		assertEquals("可用余额：20.0元", ((TextView) recharge.findViewById(R.id.remain)).getText().toString());
		recharge.findViewById(R.id.next).performClick();
		waitClosed(typePassword("135790"));
		waitForToast("购买成功!");
		assertEquals(1500, server.getScore(uid));
		assertEquals(5.0, server.getMoney(uid), 0.001);
	}

	@Test
	public void wrongPayPasswordAndTooSmallBalanceAreRefused() throws Exception {
		server.seedMoney(uid, 12);
		server.seedPayPassword(uid, "135790");
		RechargeActivity recharge = openRecharge("1000", "12.0");
		recharge.findViewById(R.id.next).performClick();
		waitClosed(typePassword("111111"));
		// A wrong password is refused by the server and leaves both the score and the money as
		// they were.
		waitForToast("提现密码输入错误！");
		((EditText) recharge.findViewById(R.id.score)).setText("1300");
		// 1300 points would cost 13, more than the 12 seeded, so the balance way is refused before
		// any pad appears.
		recharge.findViewById(R.id.next).performClick();
		assertTrue(ShadowToast.showedToast("余额不足，请选择其他支付方式"));
		assertEquals(0, server.getScore(uid));
		assertEquals(12.0, server.getMoney(uid), 0.001);
	}

	@Test
	public void paymentSdksAnswerUnpaidAndNothingIsRecorded() throws Exception {
		RechargeActivity recharge = openRecharge("1000", "0.0");
		recharge.findViewById(R.id.zhifubao).performClick();
		recharge.findViewById(R.id.next).performClick();
		waitForToast("支付失败");
		recharge.findViewById(R.id.weixin).performClick();
		recharge.findViewById(R.id.next).performClick();
		// The zhifubao answer arrives later and is waited for, while the weixin refusal shows on
		// the click itself.
		assertTrue(ShadowToast.showedToast("微信支付不可用"));
		assertEquals(0, server.getScore(uid));
	}

	@Test
	public void withoutPayPasswordOneIsSetByCode() throws Exception {
		final RechargeActivity recharge = openRecharge("1000", "0.0");
		recharge.findViewById(R.id.next).performClick();
		// With no pay password seeded, the next button opens a dialog, and its right button leads
		// to the screen that sets the password.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_right).performClick();
		Intent next = shadowOf(recharge).getNextStartedActivity();
		assertEquals(SetUpdatePayPasswordsActivity.class.getName(), next.getComponent().getClassName());
		final SetUpdatePayPasswordsActivity set = open(SetUpdatePayPasswordsActivity.class, next);
		// The set-password screen fills in the phone stored by MallTestBase.
		assertEquals(phone, ((TextView) set.findViewById(R.id.phone)).getText().toString());
		set.findViewById(R.id.update_into_code_btn).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				// to_obtain_layout becomes visible once the code request has been sent.
				return set.findViewById(R.id.to_obtain_layout).getVisibility() == View.VISIBLE;
			}
		});
		((EditText) set.findViewById(R.id.new_password)).setText("246810");
		((EditText) set.findViewById(R.id.confirm_password)).setText("246810");
		((EditText) set.findViewById(R.id.code_edittext)).setText("000000x");
		set.findViewById(R.id.sure).performClick();
		// A wrong code is refused with a toast that the test checks without waiting.
		assertTrue(ShadowToast.showedToast("验证码错误！"));
		((EditText) set.findViewById(R.id.code_edittext)).setText(server.getLastCode(phone));
		set.findViewById(R.id.sure).performClick();
		waitForToast("设置成功");
		// the mall's buy page heard it: the balance way now asks for the password
		recharge.findViewById(R.id.next).performClick();
		// With the password now set, the balance of 0 gets the insufficient-balance toast rather
		// than the set-password dialog.
		assertTrue(ShadowToast.showedToast("余额不足，请选择其他支付方式"));
	}

	@Test
	public void offlineTheBuyPageDoesNotStayLoading() throws Exception {
		final ScoreMallActivity mall = open(ScoreMallActivity.class, fromMePage(R.id.rl_score));
		waitFor(() -> loaded() && "0".contentEquals(((TextView) mall.findViewById(R.id.score)).getText()));
		mall.findViewById(R.id.recharge).performClick();
		Intent next = shadowOf(mall).getNextStartedActivity();
		// the network goes before the buy page opens
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is cut only after the mall has loaded, so only the buy page opens offline;
		// it must close its loading dialog and show the useless_network string.
		shadowOf(cm).setActiveNetworkInfo(null);
		open(RechargeActivity.class, next);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(loaded());
		assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.useless_network)));
	}
}
