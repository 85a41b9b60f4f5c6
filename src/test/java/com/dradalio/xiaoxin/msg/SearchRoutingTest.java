/*
 * Tests the conversation search screen against the static message state in Global. Each test fills
 * Global.hismsg, and for routing also Global.UpdateMsg and Global.msg_Count, then builds
 * SearchActivity. It then types a query into et_search and inspects the filtered msg_lv list. The
 * routing test taps the one matching row and checks both the screen started and the unread
 * bookkeeping. The deletion test removes a row through its item_right button and checks that a new
 * query does not bring it back.
 */
package com.dradalio.xiaoxin.msg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.model.HisMsg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The conversation search opens each kind of conversation (chatType) on its own screen and clears its unread count. */
@RunWith(RobolectricTestRunner.class)
public class SearchRoutingTest {

	/**
	 * Both annotations run the same clearing around every test, because the Global maps and
	 * counter are static and would otherwise carry entries between tests.
	 */
	@Before
	@After
	public void reset() {
		Global.hismsg.clear();
		Global.UpdateMsg.clear();
		Global.msg_Count = 0;
	}

	@Test
	public void eachChatTypeOpensItsScreen() {
		// Pairs of chatType and the expected activity class name relative to com.dradalio.xiaoxin;
		// the assertion adds the package prefix.
		String[][] kinds = { { "3", "exiaoxin.SchoolAdsActivity" }, { "4", "exiaoxin.AntiLostActivity" },
				{ "5", "exiaoxin.AttendanceActivity" }, { "6", "exiaoxin.SchoolNewsActivity" },
				{ "7", "exiaoxin.XxnewsActivity" }, { "8", "exiaoxin.HomeworkActivity" },
				{ "9", "exiaoxin.ClassInformActivity" }, { "10", "cricle.CircleTopicFragmentActivity" },
				{ "100", "fragment.FindActivity" }, { "102", "exiaoxin.SignInActivity" },
				{ "103", "found.RedPackageActivity" }, { "104", "cricle.CricleTopicMsgInfoActivity" },
				{ "105", "mall.MyGiftActivity" } };
		// Titles end in 号 so that each query matches exactly one row: 会话10号 is not contained in
		// 会话100号 or 会话102号. Each of the 13 kinds gets 2 unread messages, so msg_Count starts at
		// 26.
		for (String[] k : kinds) {
			HisMsg h = new HisMsg();
			h.fromId = "id" + k[0];
			h.chatType = k[0];
			h.msgTitle = "会话" + k[0] + "号";
			h.msgText = "内容";
			h.msgTime = "2026-01-01 08:00:00";
			Global.hismsg.put(h.fromId, h);
			Global.UpdateMsg.put(h.fromId, 2);
			Global.msg_Count += 2;
		}
		// setup() runs the activity through create, start and resume, so the list and search field
		// exist before they are looked up.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView lv = (ListView) search.findViewById(R.id.msg_lv);
		EditText text = (EditText) search.findViewById(R.id.et_search);
		for (String[] k : kinds) {
			text.setText("会话" + k[0] + "号");
			// Header rows are subtracted so only conversation rows are counted; the chatType is
			// the failure message.
			assertEquals(k[0], 1, lv.getAdapter().getCount() - lv.getHeaderViewsCount());
			// performItemClick with a null view calls the list's item click listener directly, as
			// a tap on a row would.
			lv.performItemClick(null, 2, 2);
			Intent next = shadowOf(search).getNextStartedActivity();
			assertEquals(k[0], "com.dradalio.xiaoxin." + k[1], next.getComponent().getClassName());
			// A null lookup means no unread entry is left for this conversation once it has been
			// opened.
			assertEquals(null, Global.UpdateMsg.get("id" + k[0]));
		}
		// After all 13 conversations are opened, the 26 unread messages counted at the start have
		// all been subtracted.
		assertEquals(0, Global.msg_Count);
	}

	@Test
	public void swipeDeletedConversationStaysGoneWhenTheSearchChanges() {
		// Both conversations are chatType 5 with titles starting 考勤, so the query 考勤 lists both;
		// no unread counts are set here.
		for (String id : new String[] { "a", "b" }) {
			HisMsg h = new HisMsg();
			h.fromId = id;
			h.chatType = "5";
			h.msgTitle = "考勤" + id;
			h.msgText = "内容";
			h.msgTime = "2026-01-01 08:00:00";
			Global.hismsg.put(id, h);
		}
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView lv = (ListView) search.findViewById(R.id.msg_lv);
		EditText text = (EditText) search.findViewById(R.id.et_search);
		text.setText("考勤");
		assertEquals(2, lv.getAdapter().getCount() - lv.getHeaderViewsCount());
		// swipe the first row and tap its delete button
		lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.item_right).performClick();
		// The deleted row is gone from the result on screen.
		assertEquals(1, lv.getAdapter().getCount() - lv.getHeaderViewsCount());
		// The shorter query 考 matches both titles. A count of one therefore shows that the deleted
		// conversation stays out of results computed for a new query.
		text.setText("考");
		assertEquals(1, lv.getAdapter().getCount() - lv.getHeaderViewsCount());
	}
}
