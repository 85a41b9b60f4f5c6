package com.dradalio.xiaoxin.findchildutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.mall.MallTestBase;
import com.dradalio.xiaoxin.pay.PayActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Ordering a watch: the area from the region picker, a coupon checked, the order stored, the pay page unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BuyWatchTest extends MallTestBase {

	/** Opens an area list screen and picks the row with the name once the list has loaded. */
	private Activity pick(Intent open, final String name) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(open.getComponent().getClassName());
		Activity picker = Robolectric.buildActivity(cls, open).setup().get();
		final ListView lv = (ListView) picker.findViewById(R.id.lv_area);
		waitFor(new Condition() {
			public boolean holds() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() > 0;
			}
		});
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			android.view.View row = lv.getAdapter().getView(i, null, lv);
			if (name.contentEquals(((TextView) row.findViewById(R.id.tv_area)).getText())) {
				lv.performItemClick(row, i, i);
				return picker;
			}
		}
		throw new AssertionError("no area " + name);
	}

	@Test
	public void watchOrderedWithACouponThenUnpaid() throws Exception {
		server.seedCoupon("YH100", "1", "1", "100");
		server.seedCoupon("OLD50", "1", "0", "50");
		BuyWatchActivity buy = open(BuyWatchActivity.class, new Intent(RuntimeEnvironment.getApplication(), BuyWatchActivity.class));
		buy.findViewById(R.id.ll_area).performClick();
		Activity list = pick(shadowOf(buy).getNextStartedActivity(), "北京市");
		list = pick(shadowOf(list).getNextStartedActivity(), "北京市");
		pick(shadowOf(list).getNextStartedActivity(), "海淀区");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("北京市-北京市-海淀区", ((TextView) buy.findViewById(R.id.area)).getText().toString());
		((EditText) buy.findViewById(R.id.name)).setText("王芳");
		((EditText) buy.findViewById(R.id.phone)).setText(phone);
		((EditText) buy.findViewById(R.id.zip_code)).setText("100080");
		((EditText) buy.findViewById(R.id.address)).setText("中关村大街1号");

		((EditText) buy.findViewById(R.id.yhcode)).setText("NONE1");
		buy.findViewById(R.id.make_sure).performClick();
		waitForToast("此优惠码不存在!");
		((EditText) buy.findViewById(R.id.yhcode)).setText("OLD50");
		buy.findViewById(R.id.make_sure).performClick();
		waitForToast("此优惠码已过期!");
		((EditText) buy.findViewById(R.id.yhcode)).setText("YH100");
		buy.findViewById(R.id.make_sure).performClick();
		final BuyWatchActivity b = buy;
		final Intent[] next = new Intent[1];
		waitFor(new Condition() {
			public boolean holds() {
				next[0] = shadowOf(b).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertEquals(Arrays.asList("20140903160004 699 王芳 北京市 北京市 海淀区 中关村大街1号 110000/110100/110108 false"),
				server.getShopOrders(uid));

		PayActivity pay = open(PayActivity.class, next[0]);
		assertEquals("应付：￥599.00", ((TextView) pay.findViewById(R.id.pay_money)).getText().toString());
		pay.findViewById(R.id.pay).performClick();
		waitForToast("支付失败");
		pay.findViewById(R.id.weixin).performClick();
		pay.findViewById(R.id.pay).performClick();
		assertTrue(ShadowToast.showedToast("微信支付不可用"));
		assertTrue(server.getShopOrders(uid).get(0).endsWith("false"));
	}
}
