/*
 * Tests the Me page's medal grid and the watch products page against a school server seeded for
 * each test. A shared wait helper runs the background replies and the main looper until a
 * condition holds or the rounds run out. The medal test measures the window before the reply is
 * handled, as on a device, then checks the grid. The watch test waits for both prices and checks
 * which product a tap opens.
 */
package com.dradalio.xiaoxin.fragment;

import com.dradalio.xiaoxin.MainLooper;
import static org.junit.Assert.assertEquals;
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
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.UserPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.school.SchoolServer;

/**
 * The me page's medals and the watch page's products (FindActivity), against the school stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MySelfFragmentTest {

	// the two products FindActivity asks for
	private static final String WATCH = "03746372-dcc8-4f95-9cc5-2307b4d55f70";
	private static final String WATCH_THIRD = "03746372-dcc8-4f95-9cc5-2307b4d55f71";

	private SchoolServer server;
	private String uid;

	@Before
	public void setUp() throws Exception {
		server = SchoolServer.start(0);
		Global.UrlApi = "http://127.0.0.1:" + server.getPort() + "/";
		uid = server.seedUser("13800000001", "pw1", "王老师", "", "", "");
		UserPreference prefs = UserPreference.getInstance(RuntimeEnvironment.getApplication());
		prefs.storeUid(uid);
		prefs.storeToken(server.seedLogin(uid));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// 等待后台线程的回复回到主线程
	private interface Done {
		/**
		 * The condition that waitUntil checks before each round.
		 */
		boolean done();
	}

	private void waitUntil(Done condition) throws InterruptedException {
		// Runs at most 100 rounds and returns quietly on timeout, so the assertions after it
		// report any failure.
		for (int i = 0; i < 100 && !condition.done(); i++) {
			MainLooper.run(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void meTabShowsTheMedalsTheServerHolds() throws Exception {
		server.seedMedal(uid, "三好学生", "10");
		server.seedMedal(uid, "劳动之星", "20");
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MySelfFragment fragment = new MySelfFragment();
		activity.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, fragment).commit();
		// executePendingTransactions creates the fragment's view without idling the main looper,
		// so the window is measured before the main looper has run anything else.
		activity.getSupportFragmentManager().executePendingTransactions();
		// 如在手机上: 第一次测量在服务器回复之前
		View decor = activity.getWindow().getDecorView();
		// Measures at the window's current size with exact specs, so the grid is laid out while it
		// is still empty.
		decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
		final GridView grid = (GridView) fragment.getView().findViewById(R.id.xiaoxin_medal_layout);
		waitUntil(new Done() {
			public boolean done() {
				return grid.getAdapter() != null;
			}
		});

		// Two seeded medals give two cells.
		assertEquals(2, grid.getAdapter().getCount());
		// 每个勋章格宽 15dp
		assertEquals(CommonTools.dip2px(activity, 15), grid.getAdapter().getView(0, null, grid).getLayoutParams().width);
		assertEquals(View.GONE, fragment.getView().findViewById(R.id.number).getVisibility());
	}

	@Test
	public void watchPageShowsBothProductsAndOpensTheTappedOne() throws Exception {
		server.seedProduct(WATCH, "儿童手表", "199", "定位通话");
		server.seedProduct(WATCH_THIRD, "学生手表", "299", "计步");
		final FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();
		final TextView price = (TextView) find.findViewById(R.id.watch_price);
		final TextView priceThird = (TextView) find.findViewById(R.id.watch_price_third);
		waitUntil(new Done() {
			public boolean done() {
				// Prices are the seeded 199 and 299 with a yuan sign in front, so both texts
				// matching means both product replies were handled.
				return "￥199".contentEquals(price.getText()) && "￥299".contentEquals(priceThird.getText());
			}
		});

		assertEquals("儿童手表", ((TextView) find.findViewById(R.id.watch_name)).getText().toString());
		assertEquals("￥299", priceThird.getText().toString());
		// Tapping the third watch's layout passes that product's detail, with id WATCH_THIRD, to
		// the product screen.
		find.findViewById(R.id.layout_watchthird).performClick();
		Intent next = shadowOf(find).getNextStartedActivity();
		assertEquals(MaterialObjectDescActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(WATCH_THIRD, ((ProductDetail) next.getSerializableExtra("productDetail")).id);
	}
}
