/*
 * Tests the points mall opened from the me page against a seeded fake server. They cover listing
 * medals and items, an exchange with enough points and with too few, a refusal after the points
 * were spent elsewhere, paging at the bottom of the scroll, and starting offline. openMall checks
 * that the me page entry targets the mall, waits for the data, then settles. row builds a grid
 * cell so its exchange button can be clicked. Each exchange goes through a popup whose confirm
 * button either sends the exchange or, when the points are too few, starts the recharge screen.
 */
package com.dradalio.xiaoxin.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.view.BottomLoadingScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The points mall from the me page: medals, items, the user's points, an exchange. */
@RunWith(RobolectricTestRunner.class)
public class ScoreMallTest extends MallTestBase {

	private ScoreMallActivity openMall() throws Exception {
		Intent intent = fromMePage(R.id.rl_score);
		assertEquals(ScoreMallActivity.class.getName(), intent.getComponent().getClassName());
		final ScoreMallActivity mall = open(ScoreMallActivity.class, intent);
		final GridView items = (GridView) mall.findViewById(R.id.exchange_gridview);
		waitFor(new Condition() {
			public boolean holds() {
				// The tests that call this seed two products with third argument 1, which show in
				// the medal grid, and two with 0, which fill this grid; so a count of 2 plus a
				// non-empty balance means both loads are done.
				return loaded() && items.getAdapter().getCount() == 2 && !"".contentEquals(((TextView) mall.findViewById(R.id.score)).getText());
			}
		});
		// the account state shows nothing
		settle();
		return mall;
	}

	private View row(ScoreMallActivity mall, int gridId, int position) {
		GridView grid = (GridView) mall.findViewById(gridId);
		// A null convertView makes the adapter build a fresh cell, so clicking its exchange button
		// runs the adapter's listener for that position.
		return grid.getAdapter().getView(position, null, grid);
	}

	@Test
	public void exchangingAMedalSpendsPointsAndNotifies() throws Exception {
		server.seedMallProduct("文明之星", 50, 1, -1);
		server.seedMallProduct("进步之星", 80, 1, -1);
		server.seedMallProduct("彩色铅笔", 30, 0, 100);
		server.seedMallProduct("故事书", 60, 0, 20);
		// 60 points cover the first medal's 50, so the exchange goes through and leaves 60 − 50 =
		// 10.
		server.seedPoints(uid, 60);
		final ScoreMallActivity mall = openMall();
		assertEquals("60", ((TextView) mall.findViewById(R.id.score)).getText().toString());
		View medal = row(mall, R.id.medal_gridview, 0);
		assertEquals("文明之星", ((TextView) medal.findViewById(R.id.name)).getText().toString());
		assertEquals("故事书", ((TextView) row(mall, R.id.exchange_gridview, 1).findViewById(R.id.name)).getText().toString());

		medal.findViewById(R.id.exchange).performClick();
		// The popup states the medal's price of 50 before the exchange is confirmed.
		assertEquals("所需积分50分", ((TextView) popup().findViewById(R.id.desc)).getText().toString());
		popup().findViewById(R.id.sure).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				// The shown balance changes only after the exchange returns; 10 is the 60 − 50
				// from above, and the server must agree.
				return "10".contentEquals(((TextView) mall.findViewById(R.id.score)).getText());
			}
		});
		assertEquals(10, server.getScore(uid));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification posted with id 108 is the sign the exchange was announced.
		assertNotNull(shadowOf(nm).getNotification(108));
	}

	@Test
	public void tooFewPointsLeadToBuyingPoints() throws Exception {
		server.seedMallProduct("文明之星", 50, 1, -1);
		server.seedMallProduct("进步之星", 80, 1, -1);
		server.seedMallProduct("彩色铅笔", 30, 0, 100);
		server.seedMallProduct("故事书", 60, 0, 20);
		// 40 points are short of the 60 the book at position 1 costs, so the popup refuses and its
		// confirm button offers a recharge.
		server.seedPoints(uid, 40);
		ScoreMallActivity mall = openMall();
		row(mall, R.id.exchange_gridview, 1).findViewById(R.id.exchange).performClick();
		assertEquals("积分不足，不能兑换", ((TextView) popup().findViewById(R.id.desc)).getText().toString());
		popup().findViewById(R.id.sure).performClick();
		assertEquals(RechargeActivity.class.getName(),
				shadowOf(mall).getNextStartedActivity().getComponent().getClassName());
		// The balance on the server is unchanged, so nothing was spent on the refused exchange.
		assertEquals(40, server.getScore(uid));
	}

	@Test
	public void pointsSpentElsewhereMakeTheServerRefuse() throws Exception {
		server.seedMallProduct("文明之星", 50, 1, -1);
		server.seedMallProduct("进步之星", 80, 1, -1);
		// The pencil's id is kept so it can be exchanged behind the mall's back once the mall is
		// open.
		String pencil = server.seedMallProduct("彩色铅笔", 30, 0, 100);
		server.seedMallProduct("故事书", 60, 0, 20);
		server.seedPoints(uid, 60);
		ScoreMallActivity mall = openMall();
		// meanwhile, on another phone, 30 of the 60 points go
		server.seedExchange(uid, pencil, 1);
		row(mall, R.id.medal_gridview, 0).findViewById(R.id.exchange).performClick();
		popup().findViewById(R.id.sure).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				return org.robolectric.shadows.ShadowToast.showedToast("兑换失败");
			}
		});
		// The server has 60 − 30 = 30 left, below the medal's 50, so it refuses. The mall still
		// shows the 60 it loaded, since the failure does not reload the balance.
		assertEquals(30, server.getScore(uid));
		assertEquals("60", ((TextView) mall.findViewById(R.id.score)).getText().toString());
	}

	@Test
	public void aLastFullPageStopsLoadingAtTheBottom() throws Exception {
		// Ten items exactly fill the first page, so the mall cannot tell from the first answer
		// whether more exist.
		for (int i = 0; i < 10; i++) {
			server.seedMallProduct("铅笔" + i, 30, 0, 100);
		}
		final ScoreMallActivity mall = open(ScoreMallActivity.class, fromMePage(R.id.rl_score));
		final GridView items = (GridView) mall.findViewById(R.id.exchange_gridview);
		waitFor(() -> loaded() && items.getAdapter().getCount() == 10);
		BottomLoadingScrollView scroll = (BottomLoadingScrollView) mall.findViewById(R.id.scrollview);
		final LinearLayout content = (LinearLayout) scroll.getChildAt(0);
		final int shown = content.getChildCount();
		// at the bottom the footer asks for the next page, which the server has not
		scroll.scrollTo(0, content.getHeight());
		// Reaching the bottom adds the loading footer as one more child of the content.
		assertEquals(shown + 1, content.getChildCount());
		// The empty second page removes the footer again, and the grid keeps its ten items.
		waitFor(() -> content.getChildCount() == shown);
		assertEquals(10, items.getAdapter().getCount());
	}

	@Test
	public void afterAnExchangeTheNextPagesStillLoad() throws Exception {
		// 24 items make two full pages of ten and a last page of four.
		for (int i = 0; i < 24; i++) {
			server.seedMallProduct("铅笔" + i, 30, 0, 100);
		}
		server.seedPoints(uid, 100);
		final ScoreMallActivity mall = open(ScoreMallActivity.class, fromMePage(R.id.rl_score));
		final GridView items = (GridView) mall.findViewById(R.id.exchange_gridview);
		waitFor(() -> loaded() && items.getAdapter().getCount() == 10);
		final BottomLoadingScrollView scroll = (BottomLoadingScrollView) mall.findViewById(R.id.scrollview);
		// Scrolling to the content's height reaches the bottom and loads the second page, giving
		// 20.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		waitFor(() -> items.getAdapter().getCount() == 20);
		settle();
		// Exchanging item 0 for 30 of the 100 points leaves 70, and the mall then reloads, which
		// loaded() waits for.
		row(mall, R.id.exchange_gridview, 0).findViewById(R.id.exchange).performClick();
		popup().findViewById(R.id.sure).performClick();
		waitFor(() -> "70".contentEquals(((TextView) mall.findViewById(R.id.score)).getText()) && loaded());
		settle();
		// Going back to the top first makes the next scroll a new arrival at the bottom. After the
		// reload this must still fetch the third page, for 10 + 10 + 4 = 24.
		scroll.scrollTo(0, 0);
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		waitFor(() -> items.getAdapter().getCount() == 24);
	}

	@Test
	public void offlineTheMallDoesNotStayLoading() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline before the mall opens.
		shadowOf(cm).setActiveNetworkInfo(null);
		open(ScoreMallActivity.class, fromMePage(R.id.rl_score));
		// Running the main looper's pending work lets the offline path finish, after which
		// loaded() must report the loading state over.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(loaded());
	}
}
