/*
 * Tests the school news screens under Robolectric against a SchoolServer that NewsJobs.start
 * starts for each test. setUp seeds one school with a parent user and class, and news of a second
 * school that must not appear. It then logs in through the login screen, so every test starts
 * logged in. Tests seed news of different kinds and times, build an activity, and poll its visible
 * titles with shows until background replies reach the main looper. NewsJobs.pull and scrollToEnd
 * imitate the refresh and load-more gestures on CustomListView.
 */
package com.dradalio.xiaoxin.exiaoxin;

import static com.dradalio.xiaoxin.exiaoxin.NewsJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.view.CustomListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.server.school.SchoolServer;

/** News by day, history, school and system notices, against the school stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

	/**
	 * The seeded user's credentials; setUp seeds them and then logs in with the same values.
	 */
	static final String PHONE = "13800000011";
	static final String PWD = "pw1234";
	private SchoolServer server;
	/**
	 * Id of the user's school; news seeded under it is what the screens are expected to show.
	 */
	private String schoolId;

	@Before
	public void setUp() throws Exception {
		server = NewsJobs.start();
		schoolId = server.seedSchool("实验小学", "");
		String uid = server.seedUser(PHONE, PWD, "王芳", "110000", "110100", "110108");
		// Makes the user a parent in a class of this school, which ties the login to schoolId.
		server.seedParent(uid, server.seedClass(schoolId, "三年级二班"), "李明");
		// another school's news is not the user's
		server.seedNews("校信资讯", server.seedSchool("别的学校", ""), "别校新闻", "2026-12-13 09:00:00", "");
		// Login comes after all seeding, since it stores the token, chat and classes it gets from
		// the server.
		NewsJobs.login(PHONE, PWD);
	}

	@After
	public void tearDown() {
		NewsJobs.stop(server);
	}

	/** The titles the list shows, row by row (headers and footers left out). */
	static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		// Walks the adapter positions between headers and footers. With one header, two items and
		// one footer, getCount is 4 and i runs from 1 to 2.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Each row is built fresh by getView, so this works before any layout; every row
			// layout read here must contain tv_title.
			out.add(((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		}
		return out;
	}

	private static boolean shows(final ListView list, final int rows) throws Exception {
		// Counts titles rather than the adapter size, so a row without tv_title throws instead of
		// being counted.
		return waitFor(() -> titles(list).size() == rows);
	}

	@Test
	public void newsByDayShowsTheSchoolsNewsThenCacheAndNewerAfterALocalDelete() throws Exception {
		server.seedNews("校信资讯", schoolId, "运动会", "2026-12-10 09:00:00", "");
		// The returned code is what the article intent must carry as newsCode.
		String code = server.seedNews("校信资讯", schoolId, "家长会", "2026-12-12 10:00:00", "");
		XxnewsActivity news = Robolectric.buildActivity(XxnewsActivity.class).setup().get();
		ListView list = (ListView) news.findViewById(R.id.lv_news);
		assertTrue(shows(list, 2));
		// Newest day first.
		assertEquals("[家长会, 运动会]", titles(list).toString());

		// a tap opens the article
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The tap at position 0 must start DetailNewsActivity with the newest item's code.
		Intent article = shadowOf(news).getNextStartedActivity();
		assertEquals(DetailNewsActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(code, article.getStringExtra("newsCode"));

		// a long press deletes the day here only
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		// The long press opens a dialog whose right button confirms. The older day then leaves the
		// list at once, with no wait for a reply.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_right).performClick();
		assertEquals("[家长会]", titles(list).toString());

		// again: the cached news, and from the server only what is newer than the newest seen
		server.seedNews("校信资讯", schoolId, "期末考试", "2026-12-16 08:00:00", "");
		// A new screen shows the remaining cached day and asks the server only for news newer than
		// the newest seen, so the deleted day does not come back.
		XxnewsActivity again = Robolectric.buildActivity(XxnewsActivity.class).setup().get();
		ListView list2 = (ListView) again.findViewById(R.id.lv_news);
		assertTrue(shows(list2, 2));
		assertEquals("[期末考试, 家长会]", titles(list2).toString());
	}

	@Test
	public void newsByDayShowsTheCachedNewsWhenOffline() throws Exception {
		server.seedNews("校信资讯", schoolId, "家长会", "2026-12-12 10:00:00", "");
		XxnewsActivity news = Robolectric.buildActivity(XxnewsActivity.class).setup().get();
		assertTrue(shows((ListView) news.findViewById(R.id.lv_news), 1));

		// Goes offline after one online load, so the second screen can only fill from what the
		// first one cached.
		ConnectivityManager net = (ConnectivityManager) NewsJobs.ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(net).setActiveNetworkInfo(null);
		XxnewsActivity again = Robolectric.buildActivity(XxnewsActivity.class).setup().get();
		ListView list = (ListView) again.findViewById(R.id.lv_news);
		assertTrue(shows(list, 1));
		assertEquals("[家长会]", titles(list).toString());
	}

	@Test
	public void historyPagesEarlierFromTheServerAndRefreshesLater() throws Exception {
		// Twelve days of news, more than the page of 10 the first screen shows; %02d pads the day
		// to two digits.
		for (int day = 1; day <= 12; day++) {
			server.seedNews("校信资讯", schoolId, "资讯" + day, String.format("2026-12-%02d 09:00:00", day), "");
		}
		XxnewsActivity news = Robolectric.buildActivity(XxnewsActivity.class).setup().get();
		assertTrue(shows((ListView) news.findViewById(R.id.lv_news), 10));
		// The history button's started intent is used to build HistoryXxnewsActivity.
		news.findViewById(R.id.history).performClick();
		Intent next = shadowOf(news).getNextStartedActivity();
		HistoryXxnewsActivity history = Robolectric.buildActivity(HistoryXxnewsActivity.class, next).setup().get();
		final CustomListView list = (CustomListView) history.findViewById(R.id.lv_historyxxnews);
		// the cached page (one page of 10), then nothing newer
		assertTrue(shows(list, 10));
		assertEquals("资讯12", titles(list).get(0));

		// earlier: past the cache, the page before the oldest shown
		NewsJobs.scrollToEnd(list);
		// Load-more asks for the page before the oldest shown, which adds the remaining two and
		// ends with the oldest item.
		assertTrue(shows(list, 12));
		assertEquals("资讯1", titles(list).get(11));

		// later: what came after the newest seen
		server.seedNews("校信资讯", schoolId, "资讯13", "2026-12-13 09:00:00", "");
		NewsJobs.pull(list);
		assertTrue(shows(list, 13));
		assertEquals("资讯13", titles(list).get(0));
		// again: only what came since the last pull
		server.seedNews("校信资讯", schoolId, "资讯14", "2026-12-14 09:00:00", "");
		// The second pull asks only from the newest item after the first pull. Just one row is
		// added, and the previous newest moves to row 1.
		NewsJobs.pull(list);
		assertTrue(shows(list, 14));
		assertEquals("资讯13", titles(list).get(1));
	}

	@Test
	public void schoolNoticesAndSystemNoticesShowTheirOwnKind() throws Exception {
		// One item of each kind: each screen must show only its own kind. The system notice has no
		// school id.
		server.seedNews("校园资讯", schoolId, "下周一升旗", "2026-12-14 08:00:00", "请穿校服");
		server.seedNews("校信资讯", schoolId, "家长会", "2026-12-12 10:00:00", "");
		server.seedNews("系统通知", "", "新版本发布", "2026-12-13 10:00:00", "请升级");

		SchoolNewsActivity notices = Robolectric.buildActivity(SchoolNewsActivity.class).setup().get();
		CustomListView list = (CustomListView) notices.findViewById(R.id.lv_schoolnews);
		// Only the school notice appears here, not the news or the system notice.
		assertTrue(shows(list, 1));
		assertEquals("[下周一升旗]", titles(list).toString());

		SchoolAdsActivity ads = Robolectric.buildActivity(SchoolAdsActivity.class).setup().get();
		CustomListView adsList = (CustomListView) ads.findViewById(R.id.lv_schoolads);
		assertTrue(shows(adsList, 1));
		assertEquals("[新版本发布]", titles(adsList).toString());
	}

	@Test
	public void systemNoticesPulledIntoAnEmptyListHideTheNoDataLabel() throws Exception {
		// An empty list must first show the no-data label once the empty reply has arrived.
		SchoolAdsActivity ads = Robolectric.buildActivity(SchoolAdsActivity.class).setup().get();
		CustomListView list = (CustomListView) ads.findViewById(R.id.lv_schoolads);
		View noData = ads.findViewById(R.id.no_data);
		assertTrue(waitFor(() -> noData.getVisibility() == View.VISIBLE));

		server.seedNews("系统通知", "", "新版本发布", "2026-12-13 10:00:00", "请升级");
		NewsJobs.pull(list);
		assertTrue(shows(list, 1));
		// A pull that brings rows must hide the label again.
		assertEquals(View.GONE, noData.getVisibility());
	}

	@Test
	public void articleLoadsItsPageAndCountsTheView() throws Exception {
		String code = server.seedNews("校园资讯", schoolId, "下周一升旗", "2026-12-14 08:00:00", "请穿校服");
		SchoolNewsActivity notices = Robolectric.buildActivity(SchoolNewsActivity.class).setup().get();
		CustomListView list = (CustomListView) notices.findViewById(R.id.lv_schoolnews);
		assertTrue(shows(list, 1));
		list.performItemClick(null, 1, 1);
		// The click on the list item must start the article screen, which is built from that
		// intent.
		Intent next = shadowOf(notices).getNextStartedActivity();
		DetailNewsActivity article = Robolectric.buildActivity(DetailNewsActivity.class, next).setup().get();

		// The web view's last loaded URL is fetched again here, to check that its page contains
		// the notice title.
		String url = shadowOf(article.mWebView).getLastLoadedUrl();
		assertTrue(JsonUtil.jsonDataGet(url, null, null).contains("下周一升旗"));
		// Opening the article must raise the server's view count for that code to exactly 1.
		assertTrue(waitFor(() -> server.getViews(code) == 1));
	}

	@Test
	public void schoolSiteFromSearchShowsTheSchoolsPage() throws Exception {
		// Opened with the school id and name as extras, as the search opens it.
		Intent open = new Intent(NewsJobs.ctx(), ESchoolActivity.class).putExtra("schoolId", schoolId)
				.putExtra("schoolName", "实验小学");
		ESchoolActivity site = Robolectric.buildActivity(ESchoolActivity.class, open).setup().get();
		// No view id is used for the web view, so it is found by walking the view tree.
		android.webkit.WebView web = find(site.getWindow().getDecorView());
		String url = shadowOf(web).getLastLoadedUrl();
		// The page must come from the server address that NewsJobs.start set.
		assertTrue(url.startsWith(Global.UrlApi));
		assertTrue(JsonUtil.jsonDataGet(url, null, null).contains("实验小学"));
	}

	/**
	 * Depth-first search that returns the first WebView found, or null when the tree has none.
	 */
	private static android.webkit.WebView find(View v) {
		if (v instanceof android.webkit.WebView) {
			return (android.webkit.WebView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.webkit.WebView w = find(((android.view.ViewGroup) v).getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}
}
