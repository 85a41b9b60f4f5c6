/*
 * Drives the contest and PK screens reachable from Discover against a seeded school server, and
 * starts every flow from the education menu on the Discover page. The tests seed contests, teams
 * and results, then click through the list, detail, entry, player and mine screens. They follow
 * each screen that is started and wait for the server's replies before asserting. The last test
 * starts with no contests and checks the empty state, pull-to-refresh and loading an older page.
 */
package com.dradalio.xiaoxin.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.exiaoxin.NewsJobs;
import com.dradalio.xiaoxin.fragment.FoundFragment;
import com.dradalio.xiaoxin.view.CustomListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Contests and PKs from Discover: the lists, a contest's detail, entering a result, mine, the video screens. */
@RunWith(RobolectricTestRunner.class)
public class MatchTest extends FoundTestBase {

	/**
	 * Builds the Discover page in a host activity, taps its entry with id six and returns the
	 * EducationsActivity that the tap starts.
	 */
	private EducationsActivity educations() {
		FoundFragment page = new FoundFragment();
		FragmentActivity host = host(page);
		page.getView().findViewById(R.id.six).performClick();
		return follow(host, EducationsActivity.class);
	}

	@Test
	public void aContestIsEnteredAndShowsInMine() throws Exception {
		String contest = server.seedContest("2", "春季跳绳大赛", "一分钟跳绳", schoolId);
		server.seedTeam(contest, "T1", "三年级二班跳绳队", me);
		// The seeded result, a score of 160 with a video id, is what the ranking row, the player's
		// score text and the video URL check later.
		server.seedResult(contest, me, "160", "XMTAxMDAwMDAw");
		EducationsActivity menu = educations();
		menu.findViewById(R.id.fl_1).performClick();
		MatchActivity contests = follow(menu, MatchActivity.class);
		final ListView list = (ListView) contests.findViewById(R.id.lv_matches);
		waitUntil(() -> shown(list).contains("春季跳绳大赛"));
		assertTrue(shown(list).contains("春季跳绳大赛"));

		// 详情: 排名和报名
		list.performItemClick(null, 1, 0);
		MatchDetailActivity detail = follow(contests, MatchDetailActivity.class);
		final ListView ranking = (ListView) detail.findViewById(R.id.lv_ranking);
		// Before the new entry is submitted, the ranking holds only the one seeded result.
		waitUntil(() -> ranking.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_submit).getVisibility());
		detail.findViewById(R.id.btn_submit).performClick();
		PublishMatchActivity enter = follow(detail, PublishMatchActivity.class);
		// The team label is the seeded team name followed by the member's name in parentheses.
		assertEquals("三年级二班跳绳队(李明)", ((TextView) enter.findViewById(R.id.tv_team)).getText().toString());
		((EditText) enter.findViewById(R.id.et_score)).setText("172");
		enter.findViewById(R.id.btn_submit).performClick();
		// A successful submit closes the entry screen, which ends this wait; the toast then
		// confirms the entry.
		waitUntil(() -> enter.isFinishing());
		assertTrue(toasted("报名成功!"));

		// 排名里的一条: 成绩和视频
		ranking.performItemClick(null, 0, 0);
		MatchPlayerActivity player = follow(detail, MatchPlayerActivity.class);
		// The score shown comes from the seeded result, not from the 172 just entered.
		assertEquals("分数:160", ((TextView) player.findViewById(R.id.score)).getText().toString());
		player.findViewById(R.id.img_video).performClick();
		PkYouKuVideoWebViewPlayer video = follow(player, PkYouKuVideoWebViewPlayer.class);
		WebView web = video.mWebView;
		// The player loads the seeded video id under /embed/ on the seeded server's port.
		assertEquals("http://127.0.0.1:" + server.getPort() + "/embed/XMTAxMDAwMDAw", shadowOf(web).getLastLoadedUrl());

		// 我的: 报过名的大赛, 排名里有新成绩
		contests.findViewById(R.id.header_right_button).performClick();
		MyMatchPkActivity mine = follow(contests, MyMatchPkActivity.class);
		final ListView myList = (ListView) mine.findViewById(R.id.lv_matches);
		waitUntil(() -> shown(myList).contains("春季跳绳大赛"));
		myList.performItemClick(null, 1, 0);
		MyMatchDetailActivity myDetail = follow(mine, MyMatchDetailActivity.class);
		// When 172 appears here, the score entered above has reached the server and is listed in
		// my contest's ranking.
		waitUntil(() -> shown((ListView) myDetail.findViewById(R.id.lv_ranking)).contains("172"));
		assertTrue(shown((ListView) myDetail.findViewById(R.id.lv_ranking)).contains("172"));
	}

	@Test
	public void aPkShowsItsDetail() throws Exception {
		// The PK is seeded through the same call as a contest, with a different first argument,
		// and is expected in the PK list.
		String pk = server.seedContest("1", "跳远PK", "立定跳远", schoolId);
		server.seedTeam(pk, "T2", "三年级二班跳远队", me);
		EducationsActivity menu = educations();
		menu.findViewById(R.id.fl_2).performClick();
		PkActivity pks = follow(menu, PkActivity.class);
		final ListView list = (ListView) pks.findViewById(R.id.lv_matches);
		waitUntil(() -> shown(list).contains("跳远PK"));
		list.performItemClick(null, 1, 0);
		PkDetailActivity detail = follow(pks, PkDetailActivity.class);
		waitUntil(() -> detail.findViewById(R.id.btn_submit).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_submit).getVisibility());
	}

	@Test
	public void anEmptyContestListFillsOnRefreshAndPagesOn() throws Exception {
		EducationsActivity menu = educations();
		menu.findViewById(R.id.fl_1).performClick();
		MatchActivity contests = follow(menu, MatchActivity.class);
		// With nothing seeded, the list comes back empty, which shows the toast and the no-data
		// view.
		waitUntil(() -> toasted("暂无数据!"));
		assertEquals(View.VISIBLE, contests.findViewById(R.id.no_data).getVisibility());

		// 下拉刷新: 新的大赛出现, 不再显示暂无数据
		for (int i = 1; i <= 12; i++) {
			server.seedContest("2", "第" + i + "场", "", schoolId);
		}
		final CustomListView list = (CustomListView) contests.findViewById(R.id.lv_matches);
		NewsJobs.pull(list);
		waitUntil(() -> shown(list).contains("第12场"));
		// Once rows arrive, the no-data view must be hidden again.
		assertEquals(View.GONE, contests.findViewById(R.id.no_data).getVisibility());

		// 再刷出十场; 滑到底加载更早的两场, 加载中点到底部那一行
		for (int i = 13; i <= 22; i++) {
			// Ten more contests make 22 in all; the step's comment expects the refresh to leave
			// out only the two oldest, the first and the second, until the list pages on.
			server.seedContest("2", "第" + i + "场", "", schoolId);
		}
		NewsJobs.pull(list);
		waitUntil(() -> shown(list).contains("第22场"));
		NewsJobs.scrollToEnd(list);
		// The last position is the bottom row; clicking it while the older page is loading must
		// not stop that page from arriving.
		list.performItemClick(null, list.getCount() - 1, 0);
		waitUntil(() -> shown(list).contains("第1场"));
		assertTrue(shown(list).contains("第2场"));
	}
}
