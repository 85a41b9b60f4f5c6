/*
 * Drives the points mall from the me page on to its history screen and its rules screen, checking
 * each against points seeded on the fake server. Each test opens the mall with openMall, clicks
 * one button, and builds the next screen from the intent the mall queued. The history test expects
 * a header row holding the balance, then the entries newest first. The rules test reads each rule
 * as its label and its value joined by one space, through rule.
 */
package com.dradalio.xiaoxin.mall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the mall: the points history and the rules to earn points. */
@RunWith(RobolectricTestRunner.class)
public class ScoreHistoryTest extends MallTestBase {

	/**
	 * Both tests seed totals that leave 40 points, so a balance of "40" means the mall's data has
	 * arrived before any button is clicked.
	 */
	private ScoreMallActivity openMall() throws Exception {
		final ScoreMallActivity mall = open(ScoreMallActivity.class, fromMePage(R.id.rl_score));
		waitFor(new Condition() {
			public boolean holds() {
				return "40".contentEquals(((TextView) mall.findViewById(R.id.score)).getText());
			}
		});
		return mall;
	}

	@Test
	public void historyListsEarnedAndSpentPoints() throws Exception {
		server.seedPoints(uid, 100);
		// The product costs 60, and one exchange of it leaves 100 − 60 = 40, the balance openMall
		// waits for; it is also the "-60" row below.
		server.seedExchange(uid, server.seedMallProduct("故事书", 60, 0, -1), 1);
		ScoreMallActivity mall = openMall();
		mall.findViewById(R.id.detail).performClick();
		// Robolectric does not launch the started activity, so the queued intent is taken here and
		// handed to open to build the history screen.
		Intent next = shadowOf(mall).getNextStartedActivity();
		ScoreDetailActivity detail = open(ScoreDetailActivity.class, next);
		final ListView list = (ListView) detail.findViewById(R.id.list);
		// The list fills after its data loads. Three rows means the header plus the two entries:
		// the grant of 100 and the exchange of 60.
		waitFor(new Condition() {
			public boolean holds() {
				return list.getAdapter().getCount() == 3;
			}
		});
		// header, then newest first
		assertEquals("40", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.score)).getText().toString());
		// The exchange was made after the grant, so it comes first at position 1, and the +100
		// grant follows at position 2.
		View spent = list.getAdapter().getView(1, null, list);
		assertEquals("兑换商品", ((TextView) spent.findViewById(R.id.type)).getText().toString());
		assertEquals("-60", ((TextView) spent.findViewById(R.id.score)).getText().toString());
		assertEquals("+100", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.score)).getText().toString());
	}

	@Test
	public void rulesShowThePointsOfEachWay() throws Exception {
		server.seedPoints(uid, 40);
		ScoreMallActivity mall = openMall();
		mall.findViewById(R.id.get_score).performClick();
		final GetScoreActivity rules = open(GetScoreActivity.class, shadowOf(mall).getNextStartedActivity());
		// An empty t8 means the rules have not loaded yet, so the test waits until it has text
		// before reading any row.
		waitFor(new Condition() {
			public boolean holds() {
				return ((TextView) rules.findViewById(R.id.t8)).getText().length() > 0;
			}
		});
		// what earns each value; the streak rewards are those the sign-in gives on top of two a day
		assertEquals("当月累计签到满20天奖励 +10", rule(rules, R.id.t8));
		assertEquals("发布作业 +5", rule(rules, R.id.t11));
		assertEquals("连续签到1天奖励 +1", rule(rules, R.id.t5));
		assertEquals("连续签到7天奖励 +5", rule(rules, R.id.tv54));
	}

	/** The label before a value of the rules screen, and the value. */
	private static String rule(GetScoreActivity rules, int id) {
		// The id may name either view of a row; its parent's first child is taken as the label and
		// its second child as the value.
		ViewGroup row = (ViewGroup) rules.findViewById(id).getParent();
		return ((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText();
	}
}
