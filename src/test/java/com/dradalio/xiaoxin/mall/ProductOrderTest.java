/*
 * Covers buying a product found from the find-child page. The tests seed a second and a third
 * watch with stock in two colours, open the third watch's page, choose the second colour and two
 * items, and add an address through AddAddressActivity, whose result is fed back to the checkout
 * screen by hand. The order is then paid from the balance with the pay password, or tried through
 * the SDK channels. watchThird must run before checkout, which builds on it, and both need the
 * server seeded before FindActivity opens.
 */
package com.dradalio.xiaoxin.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.fragment.FindActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A product from the find-child page, then checkout with an address: from the balance, or unpaid through the SDKs. */
@RunWith(RobolectricTestRunner.class)
public class ProductOrderTest extends MallTestBase {

	/**
	 * Product ids for the second and third watch on the find page; the tests open only the third.
	 */
	private static final String WATCH = "03746372-dcc8-4f95-9cc5-2307b4d55f70";
	private static final String WATCH_THIRD = "03746372-dcc8-4f95-9cc5-2307b4d55f71";

	/** From the watch page, the third watch's page (two colours in stock). */
	private MaterialObjectDescActivity watchThird() throws Exception {
		server.seedProduct(WATCH, "儿童手表", "199", "定位通话");
		server.seedProduct(WATCH_THIRD, "学生手表", "150", "计步");
		// Stock of 10 with the classification "颜色:红,蓝" gives the two colours the chooser lists.
		server.seedProductStock(WATCH_THIRD, 10, "颜色:红,蓝");
		final FindActivity find = open(FindActivity.class, new Intent());
		waitFor(new Condition() {
			public boolean holds() {
				// The seeded price of "150" appears as ￥150 once the find page has loaded its
				// products.
				return "￥150".contentEquals(((TextView) find.findViewById(R.id.watch_price_third)).getText());
			}
		});
		find.findViewById(R.id.layout_watchthird).performClick();
		return open(MaterialObjectDescActivity.class, shadowOf(find).getNextStartedActivity());
	}

	/** From the watch page: the product, its colour and two of it, an address; the checkout page. */
	private PayFromActivity checkout() throws Exception {
		MaterialObjectDescActivity desc = watchThird();
		assertEquals("库存10件", ((TextView) desc.findViewById(R.id.remain)).getText().toString());
		desc.findViewById(R.id.buy).performClick();
		View choose = popup();
		GridView colours = (GridView) choose.findViewById(R.id.category);
		assertEquals(2, colours.getAdapter().getCount());
		// Picking index 1 chooses the second colour, which the next intent must carry as
		// classifyvalue.
		colours.performItemClick(colours.getAdapter().getView(1, null, colours), 1, 1);
		assertEquals("1", ((TextView) choose.findViewById(R.id.new_count_pay)).getText().toString());
		// The add button raises the count from 1 to 2, so the total below is 150 × 2 = ￥300.0.
		choose.findViewById(R.id.new_add_pay_layout).performClick();
		choose.findViewById(R.id.sure).performClick();
		Intent next = shadowOf(desc).getNextStartedActivity();
		assertEquals("蓝", next.getStringExtra("classifyvalue"));
		final PayFromActivity pay = open(PayFromActivity.class, next);
		// the balance is asked for as the screen opens: wait for it while the request is fresh
		waitFor(new Condition() {
			public boolean holds() {
				return ((TextView) pay.findViewById(R.id.balance)).getText().length() > 0;
			}
		});
		// the account state is asked for beside the balance and shows nothing: give it a moment
		settle();
		assertEquals("￥300.0", ((TextView) pay.findViewById(R.id.count_pay_textview)).getText().toString());

		pay.findViewById(R.id.layout_address).performClick();
		Intent addressIntent = shadowOf(pay).getNextStartedActivity();
		AddAddressActivity address = open(AddAddressActivity.class, addressIntent);
		((EditText) address.findViewById(R.id.address_edit)).setText("北京市海淀区中关村大街1号");
		((EditText) address.findViewById(R.id.name_edit)).setText("王芳");
		((EditText) address.findViewById(R.id.phone_edit)).setText(phone);
		((EditText) address.findViewById(R.id.postcode_edit)).setText("100080");
		address.findViewById(R.id.save_address).performClick();
		// The address screen's result code and intent are handed to the checkout screen by hand,
		// and it must then show the saved address.
		shadowOf(pay).receiveResult(addressIntent, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
		assertEquals("北京市海淀区中关村大街1号", ((TextView) pay.findViewById(R.id.address_textview)).getText().toString());
		return pay;
	}

	@Test
	public void paidFromTheBalance() throws Exception {
		server.seedMoney(uid, 500);
		server.seedPayPassword(uid, "135790");
		PayFromActivity pay = checkout();
		// The balance is the chosen way to pay, so the submit button asks for the pay password
		// before ordering.
		pay.findViewById(R.id.set_setting_exit_btn).performClick();
		waitClosed(typePassword("135790"));
		waitForToast("订单提交成功！");
		// 500 seeded minus the 300 order leaves 200; the server records the order as the product
		// id, the count and the address.
		assertEquals(200.0, server.getMoney(uid), 0.001);
		assertEquals(Arrays.asList(WATCH_THIRD + " x2 北京市海淀区中关村大街1号"), server.getOrders(uid));
	}

	@Test
	public void tooSmallABalanceAndTheSdksDoNotPay() throws Exception {
		server.seedMoney(uid, 100);
		server.seedPayPassword(uid, "135790");
		PayFromActivity pay = checkout();
		pay.findViewById(R.id.set_setting_exit_btn).performClick();
		// 100 is less than the 300 total, so the balance way is refused at once with no pad.
		assertTrue(ShadowToast.showedToast("余额不足"));
		pay.findViewById(R.id.pay_layout2).performClick();
		pay.findViewById(R.id.set_setting_exit_btn).performClick();
		// The second channel's failure arrives through the looper and is waited for, while the
		// third is refused on the click.
		waitForToast("支付失败");
		pay.findViewById(R.id.pay_layout3).performClick();
		pay.findViewById(R.id.set_setting_exit_btn).performClick();
		assertTrue(ShadowToast.showedToast("微信支付不可用"));
		assertEquals(100.0, server.getMoney(uid), 0.001);
		assertTrue(server.getOrders(uid).isEmpty());
	}

	@Test
	public void aColourTappedAgainIsNoLongerChosen() throws Exception {
		MaterialObjectDescActivity desc = watchThird();
		desc.findViewById(R.id.buy).performClick();
		View choose = popup();
		GridView colours = (GridView) choose.findViewById(R.id.category);
		colours.performItemClick(colours.getAdapter().getView(1, null, colours), 1, 1);
		// A second tap on the same colour clears the choice, so confirming brings a toast asking
		// for a colour and no screen is started.
		colours.performItemClick(colours.getAdapter().getView(1, null, colours), 1, 1);
		choose.findViewById(R.id.sure).performClick();
		assertTrue(ShadowToast.showedToast("请选择颜色分类"));
		assertEquals(null, shadowOf(desc).getNextStartedActivity());
	}
}
