package com.dradalio.xiaoxin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.mall.MaterialObjectDescActivity;
import com.dradalio.xiaoxin.model.ProductDetail;
import com.dradalio.xiaoxin.util.UserPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.school.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class MySelfFragmentTest {

	private static final String WATCH = "03746372-dcc8-4f95-9cc5-2307b4d55f70";
	private static final String WATCH_THIRD = "03746372-dcc8-4f95-9cc5-2307b4d55f71";

	private SchoolServer server;

	@Before
	public void setUp() throws Exception {
		server = SchoolServer.start(0);
		Global.UrlApi = "http://127.0.0.1:" + server.getPort() + "/";
		server.seedUser("u1", "王老师", "13800000001", "pw1");
		UserPreference prefs = UserPreference.getInstance(RuntimeEnvironment.getApplication());
		prefs.storeUid("u1");
		prefs.storeToken("token-u1");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// 等待后台线程的回复回到主线程
	private interface Done {
		boolean done();
	}

	private void waitUntil(Done condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.done(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private GridView showMedals() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MySelfFragment fragment = new MySelfFragment();
		activity.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, fragment).commit();
		shadowOf(Looper.getMainLooper()).idle();
		final GridView grid = (GridView) fragment.getView().findViewById(R.id.xiaoxin_medal_layout);
		waitUntil(new Done() {
			public boolean done() {
				return grid.getAdapter() != null;
			}
		});
		return grid;
	}

	@Test
	public void meTabShowsTheMedalsTheServerHolds() throws Exception {
		server.seedMedal("u1", "m1", "三好学生", "10", "m1.png");
		server.seedMedal("u1", "m2", "劳动之星", "20", "m2.png");
		server.seedMedal("u1", "m3", "进步之星", "30", "m3.png");

		GridView grid = showMedals();

		assertEquals(3, grid.getAdapter().getCount());
		View root = (View) grid.getParent();
		assertEquals(View.GONE, root.findViewById(R.id.number).getVisibility());
	}

	@Test
	public void moreMedalsThanOneRowShowTheTotalAndFillOneRow() throws Exception {
		for (int i = 0; i < 40; i++) {
			server.seedMedal("u1", "m" + i, "勋章" + i, "10", "m.png");
		}

		GridView grid = showMedals();

		View root = (View) grid.getParent();
		TextView number = (TextView) root.findViewById(R.id.number);
		assertEquals(View.VISIBLE, number.getVisibility());
		assertEquals("40", number.getText().toString());
		// 只画一行: 格子数等于列数
		assertEquals(grid.getNumColumns(), grid.getAdapter().getCount());
		assertTrue(grid.getAdapter().getCount() < 40);
	}

	@Test
	public void watchPageShowsBothProductsAndOpensTheTappedOne() throws Exception {
		server.seedProduct(WATCH, "儿童手表", "定位通话", "199");
		server.seedProduct(WATCH_THIRD, "学生手表", "计步", "299");
		final FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();
		final TextView price = (TextView) find.findViewById(R.id.watch_price_third);
		waitUntil(new Done() {
			public boolean done() {
				return price.getText().length() > 0
						&& ((TextView) find.findViewById(R.id.watch_price)).getText().length() > 0;
			}
		});

		assertEquals("儿童手表", ((TextView) find.findViewById(R.id.watch_name)).getText().toString());
		assertEquals("￥199", ((TextView) find.findViewById(R.id.watch_price)).getText().toString());
		assertEquals("￥299", price.getText().toString());

		find.findViewById(R.id.layout_watchthird).performClick();
		Intent next = shadowOf(find).getNextStartedActivity();
		assertEquals(MaterialObjectDescActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(WATCH_THIRD, ((ProductDetail) next.getSerializableExtra("productDetail")).id);
	}

	@Test
	public void watchPageReportsAFailedProductRequest() throws Exception {
		server.seedProduct(WATCH, "儿童手表", "定位通话", "199");
		Robolectric.buildActivity(FindActivity.class).setup().get();
		waitUntil(new Done() {
			public boolean done() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});

		assertEquals("获取数据失败!", ShadowToast.getTextOfLatestToast());
	}
}
