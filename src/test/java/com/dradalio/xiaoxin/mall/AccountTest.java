/*
 * Drives the account screens under Robolectric against the SchoolServer that MallTestBase starts.
 * Each test seeds money, a pay password or a bank card on the server, opens a screen from the me
 * page or from an intent an earlier screen started, and clicks as a user would. It then checks the
 * screen's text and toasts as well as the money the server holds. Replies arrive on HTTP threads,
 * so the tests wait through waitFor and waitForToast, which pump the main looper. Every test
 * except the offline one starts with openAccount, because the later screens are opened from the
 * intents the account screen starts.
 */
package com.dradalio.xiaoxin.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.account.AccountActivity;
import com.dradalio.xiaoxin.account.AccountAddBankCardActivity;
import com.dradalio.xiaoxin.account.AccountBankCardManagerActivity;
import com.dradalio.xiaoxin.account.AccountIntoActivity;
import com.dradalio.xiaoxin.account.AccountTopUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account from the me page: balance and history, top up, withdraw, bank cards. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends MallTestBase {

	/**
	 * Opens the account screen by clicking my_accout on the me page. It returns only once the
	 * loading dialog has closed and the money field shows the expected text, for example "50.0"
	 * after 50 is seeded, so callers can read the page at once.
	 */
	private AccountActivity openAccount(final String balance) throws Exception {
		final AccountActivity account = open(AccountActivity.class, fromMePage(R.id.my_accout));
		waitFor(new Condition() {
			public boolean holds() {
				// contentEquals compares with the CharSequence that getText returns, without
				// building a String, and an empty field simply fails the check.
				return loaded() && balance.contentEquals(((TextView) account.findViewById(R.id.money)).getText());
			}
		});
		return account;
	}

	/** The user types into the field, which then has the focus. */
	private void type(android.app.Activity activity, EditText field, String text) {
		// Giving the field focus and also setting it as the shadow activity's current focus makes
		// getCurrentFocus on the screen return this field, as it would after real typing.
		field.requestFocus();
		shadowOf(activity).setCurrentFocus(field);
		field.setText(text);
	}

	@Test
	public void balanceAndItsHistory() throws Exception {
		// The one seeded deposit of 50 is expected to show as the balance and as the only history
		// row.
		server.seedMoney(uid, 50);
		AccountActivity account = openAccount("50.0");
		ListView list = (ListView) account.findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("充值50.0元", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.content))
				.getText().toString());
	}

	@Test
	public void offlineThePageDoesNotStayLoading() throws Exception {
		// With no active network info the screen is offline, and the test only needs the loading
		// dialog to be closed after one idle of the main looper.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		open(AccountActivity.class, fromMePage(R.id.my_accout));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(loaded());
	}

	@Test
	public void topUpThroughTheSdksStaysUnpaid() throws Exception {
		AccountActivity account = openAccount("0.0");
		account.findViewById(R.id.header_right_button).performClick();
		// The header button must start the top-up screen; the test then opens that exact intent.
		Intent next = shadowOf(account).getNextStartedActivity();
		assertEquals(AccountTopUpActivity.class.getName(), next.getComponent().getClassName());
		AccountTopUpActivity topUp = open(AccountTopUpActivity.class, next);
		EditText money = (EditText) topUp.findViewById(R.id.money);
		type(topUp, money, "20");
		topUp.findViewById(R.id.bangdingrequest).performClick();
		// The first channel answers through the main looper, so the payment-failed toast is waited
		// for, while the WeChat refusal below is checked at once because it appears on the click
		// itself.
		waitForToast("支付失败");
		topUp.findViewById(R.id.weixin).performClick();
		topUp.findViewById(R.id.bangdingrequest).performClick();
		assertTrue(ShadowToast.showedToast("微信支付不可用"));
		// Neither channel pays, so the seeded balance of 0 must be unchanged.
		assertEquals(0.0, server.getMoney(uid), 0.001);
	}

	@Test
	public void withdrawKeepsTheLimitsAndThePayPassword() throws Exception {
		server.seedMoney(uid, 50);
		server.seedPayPassword(uid, "135790");
		server.seedBankCard(uid, "6222020200112233", "王芳");
		AccountActivity account = openAccount("50.0");
		account.findViewById(R.id.into_button).performClick();
		final AccountIntoActivity into = open(AccountIntoActivity.class, shadowOf(account).getNextStartedActivity());
		waitFor(new Condition() {
			public boolean holds() {
				// The card row shows the last four digits of the seeded card number, 2233, which
				// tells the test the card list has arrived.
				return loaded() && "尾号2233".contentEquals(((TextView) into.findViewById(R.id.bankcard_number)).getText());
			}
		});
		assertEquals("10", ((TextView) into.findViewById(R.id.minmoney)).getText().toString());
		assertEquals("3", ((TextView) into.findViewById(R.id.remaincount)).getText().toString());
		// a tap on the page before anything has the focus, then a lone decimal point
		into.findViewById(R.id.page_layout).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		EditText money = (EditText) into.findViewById(R.id.money_edittext);
		// A lone "." is refused with the enter-an-amount toast, and 5 is refused as below the
		// minimum of 10 shown above.
		type(into, money, ".");
		into.findViewById(R.id.bangdingrequest).performClick();
		assertTrue(ShadowToast.showedToast("请输入提现金额"));
		type(into, money, "5");
		into.findViewById(R.id.bangdingrequest).performClick();
		assertTrue(ShadowToast.showedToast("提现金额最低10元"));
		// The field already has focus, so setText alone is enough here.
		money.setText("20");
		into.findViewById(R.id.bangdingrequest).performClick();
		// A wrong password closes the pad, the server refuses it, and the balance stays 50 until
		// the second try.
		waitClosed(typePassword("111111"));
		waitForToast("支付密码输入错误");
		into.findViewById(R.id.bangdingrequest).performClick();
		waitClosed(typePassword("135790"));
		waitForToast("申请成功！");
		// 50 seeded minus the 20 withdrawn leaves 30.
		assertEquals(30.0, server.getMoney(uid), 0.001);
	}

	@Test
	public void bankCardAddedWithTheBankListThenDeleted() throws Exception {
		AccountActivity account = openAccount("0.0");
		account.findViewById(R.id.management_button).performClick();
		final AccountBankCardManagerActivity cards = open(AccountBankCardManagerActivity.class,
				shadowOf(account).getNextStartedActivity());
		// With no card seeded, the manager screen first shows the no-card toast.
		waitForToast("您还没有添加银行卡");
		cards.findViewById(R.id.header_right_button).performClick();
		Intent add = shadowOf(cards).getNextStartedActivity();
		final AccountAddBankCardActivity adding = open(AccountAddBankCardActivity.class, add);
		waitFor(new Condition() {
			public boolean holds() {
				return loaded();
			}
		});
		((EditText) adding.findViewById(R.id.name_title)).setText("王芳");
		EditText number = (EditText) adding.findViewById(R.id.num_title);
		type(adding, number, "6222020200445566");
		// The bank field opens a dialog that lists five banks; the fourth one, at index 3, is
		// expected to fill in card_title.
		adding.findViewById(R.id.title_0).performClick();
		ListView banks = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.choice_list);
		assertEquals(5, banks.getAdapter().getCount());
		banks.performItemClick(banks.getAdapter().getView(3, null, banks), 3, 3);
		assertEquals("中国建设银行", ((TextView) adding.findViewById(R.id.card_title)).getText().toString());
		((EditText) adding.findViewById(R.id.bank_kh_title)).setText("海淀支行");
		adding.findViewById(R.id.bangdingrequest).performClick();
		// no pay password yet: it is set on the way, typed twice (closed once after the first entry)
		Condition confirming = new Condition() {
			public boolean holds() {
				// popup() always reads the newest popup window, so this condition follows the pad
				// that is reopened after the dismiss below.
				return ((TextView) popup().findViewById(R.id.pay_password_title)).getText().toString().equals("确认提现密码");
			}
		};
		typePassword("135790");
		waitFor(confirming);
		// Dismissing the pad after only the first entry abandons that password, and clicking the
		// button again starts a new pad.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		adding.findViewById(R.id.bangdingrequest).performClick();
		typePassword("246810");
		waitFor(confirming);
		typePassword("246810");
		waitForToast("添加成功");
		// Result code 11 is what the manager screen below is given back, and it makes that screen
		// reload its list.
		assertEquals(11, shadowOf(adding).getResultCode());

		shadowOf(cards).receiveResult(add, 11, null);
		final ListView list = (ListView) cards.findViewById(R.id.my_bankcard_listview);
		waitFor(new Condition() {
			public boolean holds() {
				return list.getAdapter().getCount() == 1;
			}
		});
		// A tap on the card row opens a popup with a delete action, and after the success toast
		// the list must be empty.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		popup().findViewById(R.id.item_popupwindows_delete).performClick();
		waitForToast("删除成功！");
		assertEquals(0, list.getAdapter().getCount());
	}
}
