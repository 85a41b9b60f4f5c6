/*
 * Checks the red packet screen's two tabs, cash first and coupons second, against packets seeded
 * for the logged-in user. Each test waits until a tab's list holds a data row past its header
 * views, builds that first row with getView and clicks it directly. It then waits for the row, a
 * dialog or a newly started screen to change. The opened state is kept on the server, so a freshly
 * built screen shows an opened packet as opened.
 */
package com.dradalio.xiaoxin.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.fragment.MySelfFragment;
import com.dradalio.xiaoxin.mall.MaterialObjectDescActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Red packets, from the Me page: the cash and coupon tabs, a packet's progress, opening one. */
@RunWith(RobolectricTestRunner.class)
public class RedPackageTest extends FoundTestBase {

	@Test
	public void mePageOpensPacketsAndACashPacketOpens() throws Exception {
		server.seedPacket(me, "300001", "开学红包", "5.00", "0", 0, 0, "");
		// The coupon is seeded with progress 1 of 3, which the dialog later shows as (1/3).
		server.seedPacket(me, "300002", "文具优惠券", "10.00", "2", 1, 3, "");
		MySelfFragment page = new MySelfFragment();
		FragmentActivity host = host(page);
		// The Me page's entry with id my_jifen opens the packet screen.
		page.getView().findViewById(R.id.my_jifen).performClick();
		RedPackageActivity packets = follow(host, RedPackageActivity.class);

		final ListView cash = (ListView) packets.fragments.get(0).getView().findViewById(R.id.redpackage_list);
		waitUntil(() -> cash.getAdapter().getCount() > cash.getHeaderViewsCount());
		// The row is built fresh from the adapter rather than taken from the screen, so the click
		// handlers must change this very view; layout_red2 turning visible marks it as opened.
		View row = cash.getAdapter().getView(cash.getHeaderViewsCount(), null, cash);
		row.findViewById(R.id.receive_layout).performClick();
		waitUntil(() -> row.findViewById(R.id.layout_red2).getVisibility() == View.VISIBLE);
		// The seeded amount 5.00 is shown with a yuan sign in front.
		assertEquals("￥5.00", ((TextView) row.findViewById(R.id.tv_price1)).getText().toString());

		// 优惠红包: 任务没做完时显示进度
		packets.mViewPager.setCurrentItem(1);
		settle();
		final ListView coupons = (ListView) packets.fragments.get(1).getView().findViewById(R.id.redpackage_list);
		waitUntil(() -> coupons.getAdapter().getCount() > coupons.getHeaderViewsCount());
		View couponRow = coupons.getAdapter().getView(coupons.getHeaderViewsCount(), null, coupons);
		// Tapping a coupon whose task is unfinished shows a dialog with the task's progress
		// instead of opening the coupon.
		couponRow.findViewById(R.id.layout_red2).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("(1/3)"));
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("(1/3)"));
	}

	@Test
	public void aCouponPacketOpensItsProduct() throws Exception {
		server.seedProduct("6c0d3a51-0000-4000-8000-00000000a001", "文具套装", "39", "铅笔和橡皮");
		server.seedPacket(me, "300002", "文具优惠券", "10.00", "0", 0, 0, "6c0d3a51-0000-4000-8000-00000000a001");
		// The screen is built directly, without going through the Me page, because only the coupon
		// flow is under test.
		RedPackageActivity packets = org.robolectric.Robolectric.buildActivity(RedPackageActivity.class).setup().get();
		packets.mViewPager.setCurrentItem(1);
		settle();
		final ListView coupons = (ListView) packets.fragments.get(1).getView().findViewById(R.id.redpackage_list);
		waitUntil(() -> coupons.getAdapter().getCount() > coupons.getHeaderViewsCount());
		coupons.getAdapter().getView(coupons.getHeaderViewsCount(), null, coupons).findViewById(R.id.layout_red2).performClick();
		MaterialObjectDescActivity product = follow(packets, MaterialObjectDescActivity.class);
		final TextView name = (TextView) product.findViewById(R.id.name);
		// The wait also ends if the product screen finishes, so a failed load shows at once as a
		// wrong name.
		waitUntil(() -> "文具套装".contentEquals(name.getText()) || product.isFinishing());
		assertEquals("文具套装", name.getText().toString());
	}

	@Test
	public void anOpenedPacketCannotBeOpenedAgain() throws Exception {
		server.seedPacket(me, "300001", "开学红包", "5.00", "0", 0, 0, "");
		RedPackageActivity packets = org.robolectric.Robolectric.buildActivity(RedPackageActivity.class).setup().get();
		final ListView cash = (ListView) packets.fragments.get(0).getView().findViewById(R.id.redpackage_list);
		waitUntil(() -> cash.getAdapter().getCount() > cash.getHeaderViewsCount());
		View row = cash.getAdapter().getView(cash.getHeaderViewsCount(), null, cash);
		row.findViewById(R.id.receive_layout).performClick();
		waitUntil(() -> row.findViewById(R.id.layout_red2).getVisibility() == View.VISIBLE);

		// 再开一个新界面: 服务器记得已打开, 行显示为已打开
		RedPackageActivity again = org.robolectric.Robolectric.buildActivity(RedPackageActivity.class).setup().get();
		final ListView list = (ListView) again.fragments.get(0).getView().findViewById(R.id.redpackage_list);
		waitUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
		View shown = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals(View.VISIBLE, shown.findViewById(R.id.layout_red2).getVisibility());
	}
}
