/*
 * Tests gifting and the points that come back from a gift. Each test seeds points for the user, a
 * friend, and two mall products, opens the points mall from the me page, and then drives the mall,
 * the friend chooser and the my-gifts tabs by clicks. Finally it compares the server's gift lists
 * ("received", "given", "held") and the score with the expected values. The friend field is set by
 * openMall and read by the tests afterwards, so openMall has to run before any friend check.
 */
package com.dradalio.xiaoxin.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.util.UserPreference;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Giving a gift to a friend from the mall, and my gifts turned back into points. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest extends MallTestBase {

	/**
	 * Uid of the seeded friend; it is set by openMall.
	 */
	private String friend;

	private ScoreMallActivity openMall() throws Exception {
		// The friend's phone keeps the user's eight random digits but uses a different prefix, so
		// it never clashes with the logged-in user's number.
		friend = server.seedUser("137" + phone.substring(3), "pw2", "张三", "", "", "");
		// Storing the friend's uid locally is what makes the chooser list exactly one friend.
		UserPreference.getInstance(RuntimeEnvironment.getApplication()).storeFriendUids(friend);
		server.seedMallProduct("彩色铅笔", 30, 0, 100);
		server.seedMallProduct("故事书", 60, 0, 20);
		final ScoreMallActivity mall = open(ScoreMallActivity.class, fromMePage(R.id.rl_score));
		final GridView items = (GridView) mall.findViewById(R.id.exchange_gridview);
		waitFor(new Condition() {
			public boolean holds() {
				// A non-empty score means the points request has answered as well as the product
				// list.
				return loaded() && items.getAdapter().getCount() == 2
						&& !"".contentEquals(((TextView) mall.findViewById(R.id.score)).getText());
			}
		});
		// the account state shows nothing
		settle();
		return mall;
	}

	@Test
	public void aGiftFromTheMallReachesTheFriend() throws Exception {
		// 100 points are seeded; the 30-point pencils given away must leave 70.
		server.seedPoints(uid, 100);
		ScoreMallActivity mall = openMall();
		GridView items = (GridView) mall.findViewById(R.id.exchange_gridview);
		// The first product's send button opens a confirm popup, and confirming it starts the
		// friend chooser.
		items.getAdapter().getView(0, null, items).findViewById(R.id.send).performClick();
		popup().findViewById(R.id.sure).performClick();
		Intent choose = shadowOf(mall).getNextStartedActivity();
		assertEquals(ChooseFriendActivity.class.getName(), choose.getComponent().getClassName());

		final ChooseFriendActivity chooser = open(ChooseFriendActivity.class, choose);
		final ListView friends = (ListView) chooser.findViewById(R.id.list);
		waitFor(new Condition() {
			public boolean holds() {
				return friends.getAdapter().getCount() == 1;
			}
		});
		friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
		chooser.findViewById(R.id.complete).performClick();
		// Picking the friend and completing leads to a popup that names the chosen friend before
		// the gift is sent.
		assertEquals("赠送给：张三", ((TextView) popup().findViewById(R.id.desc)).getText().toString());
		popup().findViewById(R.id.success).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				return chooser.isFinishing();
			}
		});
		// Result code 60 is what the chooser finishes with after sending, and it is also passed
		// back to the mall below.
		assertEquals(60, shadowOf(chooser).getResultCode());
		assertEquals(Arrays.asList("彩色铅笔x1"), server.getGifts(friend, "received"));
		assertEquals(Arrays.asList("彩色铅笔x1"), server.getGifts(uid, "given"));
		assertEquals(70, server.getScore(uid));

		// The mall is handed the chooser's result code and intent, and the newest popup must still
		// name the same friend.
		shadowOf(mall).receiveResult(choose, 60, shadowOf(chooser).getResultIntent());
		assertEquals("赠送给：张三", ((TextView) popup().findViewById(R.id.desc)).getText().toString());
	}

	@Test
	public void myGiftTurnsBackIntoPoints() throws Exception {
		server.seedPoints(uid, 100);
		ScoreMallActivity mall = openMall();
		// The exchange is seeded after the mall has opened, so the my-gifts list loads it when
		// that screen starts.
		server.seedExchange(uid, server.seedMallProduct("跳绳", 40, 0, -1), 2);
		mall.findViewById(R.id.complete).performClick();
		Intent gifts = shadowOf(mall).getNextStartedActivity();
		assertEquals("true", gifts.getStringExtra("isAvailable"));
		MyGiftActivity activity = open(MyGiftActivity.class, gifts);
		// the first tab: what I got in the mall
		final ListView list = (ListView) activity.fragments.get(0).getView().findViewById(R.id.listview);
		waitFor(new Condition() {
			public boolean holds() {
				// The count has to exceed one before a gift row can appear, so rows of other kinds
				// are not the only ones.
				return list.getAdapter().getCount() > 1;
			}
		});
		View row = null;
		// Builds rows until it finds the first one with an exchange button; the row == null test
		// ends the loop at that match.
		for (int i = 0; i < list.getAdapter().getCount() && row == null; i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (v.findViewById(R.id.exchange) != null) {
				row = v;
			}
		}
		assertEquals("跳绳", ((TextView) row.findViewById(R.id.desc)).getText().toString());
		assertEquals("数量：2", ((TextView) row.findViewById(R.id.count)).getText().toString());
		row.findViewById(R.id.exchange).performClick();
		popup().findViewById(R.id.sure).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				return ShadowToast.showedToast("兑换成功");
			}
		});
		// The test expects 60 points here: the 100 seeded, minus 2 × 40 for the seeded exchange,
		// plus 40 for the one gift turned back.
		assertEquals(60, server.getScore(uid));
		// Of the two seeded gifts, one remains held and none appears as received.
		assertEquals(Arrays.asList("跳绳x1"), server.getGifts(uid, "held"));
		assertTrue(server.getGifts(uid, "received").isEmpty());
	}

	@Test
	public void aGiftFromMyGiftsReachesTheFriend() throws Exception {
		server.seedPoints(uid, 100);
		ScoreMallActivity mall = openMall();
		server.seedExchange(uid, server.seedMallProduct("跳绳", 40, 0, -1), 2);
		mall.findViewById(R.id.complete).performClick();
		MyGiftActivity activity = open(MyGiftActivity.class, shadowOf(mall).getNextStartedActivity());
		final ListView list = (ListView) activity.fragments.get(0).getView().findViewById(R.id.listview);
		waitFor(new Condition() {
			public boolean holds() {
				return list.getAdapter().getCount() > 1;
			}
		});
		View row = null;
		for (int i = 0; i < list.getAdapter().getCount() && row == null; i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (v.findViewById(R.id.give) != null) {
				row = v;
			}
		}
		row.findViewById(R.id.give).performClick();
		popup().findViewById(R.id.sure).performClick();
		Intent choose = shadowOf(activity).getNextStartedActivity();
		// Gifting from my gifts starts the chooser with type 2, and the getIntExtra default of 0
		// would fail this check.
		assertEquals(2, choose.getIntExtra("type", 0));
		final ChooseFriendActivity chooser = open(ChooseFriendActivity.class, choose);
		final ListView friends = (ListView) chooser.findViewById(R.id.list);
		waitFor(new Condition() {
			public boolean holds() {
				return friends.getAdapter().getCount() == 1;
			}
		});
		friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
		chooser.findViewById(R.id.complete).performClick();
		popup().findViewById(R.id.success).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				return chooser.isFinishing();
			}
		});
		assertEquals(Arrays.asList("跳绳x1"), server.getGifts(friend, "received"));
		assertEquals(Arrays.asList("跳绳x1"), server.getGifts(uid, "held"));
		// Giving away a held gift does not change the score: it stays at 20, the 100 seeded less 2
		// × 40.
		assertEquals(20, server.getScore(uid));

		// 我赠送的: 这件礼物和收到的人, 看得见
		MyGiftActivity.mViewPager.setCurrentItem(2);
		// Tab index 2 lists the gifts given. Its row at index 1 is read only after the count
		// exceeds one, so that index exists.
		final ListView given = (ListView) activity.fragments.get(2).getView().findViewById(R.id.listview);
		waitFor(() -> given.getAdapter().getCount() > 1);
		View gift = given.getAdapter().getView(1, null, given);
		assertEquals("赠予人：张三", ((TextView) gift.findViewById(R.id.name)).getText().toString());
		View shown = gift.findViewById(R.id.desc);
		assertEquals("跳绳", ((TextView) shown).getText().toString());
		// Walks up from the description through its parents while each one is visible. Only if
		// every ancestor is visible does the walk reach null, which the assertion requires.
		while (shown != null && shown.getVisibility() == View.VISIBLE) {
			shown = (View) shown.getParent();
		}
		assertEquals(null, shown);
	}
}
