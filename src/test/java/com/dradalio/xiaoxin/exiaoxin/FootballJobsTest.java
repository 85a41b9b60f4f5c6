/*
 * Exercises the football screen, which opens from Discover's R.id.seven row. The news tab pages by
 * twenty with the newest item in its header, the next two tabs show their own items, the
 * three-in-one tab opens a detail for each row, and the task tab shows score, rank, the user's
 * tasks, one task's detail and a newly published task. setUp starts a SchoolServer through
 * NewsJobs, seeds a school, a class and a parent with one child, and logs in; tearDown stops the
 * server. Tabs are switched through the static FootBallActivity.mViewPager, and every wait polls
 * with NewsJobs.waitFor.
 */
package com.dradalio.xiaoxin.exiaoxin;

import static com.dradalio.xiaoxin.exiaoxin.NewsJobs.waitFor;
import static com.dradalio.xiaoxin.exiaoxin.NewsJobsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.fragment.FoundFragment;
import com.dradalio.xiaoxin.view.CustomListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.school.SchoolServer;

/** School football from Discover, against the school stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FootballJobsTest {

	static final String PHONE = "13800000013";
	static final String PWD = "pw1234";
	private SchoolServer server;
	/**
	 * uid is the logged-in parent and classId the child's class; both are reused when tasks are
	 * seeded.
	 */
	private String uid, classId;

	@Before
	public void setUp() throws Exception {
		server = NewsJobs.start();
		// seedSchool returns the school id that seedClass needs.
		classId = server.seedClass(server.seedSchool("实验小学", ""), "三年级二班");
		uid = server.seedUser(PHONE, PWD, "王芳", "110000", "110100", "110108");
		server.seedParent(uid, classId, "李明");
		NewsJobs.login(PHONE, PWD);
	}

	@After
	public void tearDown() {
		NewsJobs.stop(server);
	}

	/** Discover's football row opens the football screen. */
	private FootBallActivity openFromDiscover() {
		// The fragment is committed to a bare host and the looper idled, so its view exists before
		// the row click; the intent that click starts builds FootBallActivity.
		FoundFragment found = new FoundFragment();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, found).commit();
		shadowOf(Looper.getMainLooper()).idle();
		found.getView().findViewById(R.id.seven).performClick();
		Intent next = shadowOf(host).getNextStartedActivity();
		return Robolectric.buildActivity(FootBallActivity.class, next).setup().get();
	}

	/** The user swipes to the tab. */
	private static void show(FootBallActivity football, int tab) {
		// Sets the page through the static pager, then idles the main looper so the page change
		// and its fragment settle.
		FootBallActivity.mViewPager.setCurrentItem(tab);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static CustomListView list(Fragment f) {
		return (CustomListView) f.getView().findViewById(R.id.lv_news);
	}

	private static String header(Fragment f) {
		return ((TextView) f.getView().findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void newsTeachingAndStarListsWithPaging() throws Exception {
		// 21 news items, one a day from the 1st to the 21st. A page of 20 puts the newest, 足球新闻21,
		// in the header and 19 rows in the list; the next page adds the oldest, 足球新闻1, as the 20th
		// row.
		for (int day = 1; day <= 21; day++) {
			server.seedFootball("10000085", "足球新闻" + day, String.format("2026-12-%02d 15:00:00", day));
		}
		// One item under each of two more codes, expected as the headers of tabs 1 and 2.
		server.seedFootball("10000086", "颠球入门", "2026-12-11 15:00:00");
		server.seedFootball("10000087", "球星小明", "2026-12-11 15:00:00");
		final FootBallActivity football = openFromDiscover();

		// news: a page of 20, the newest in the header, then the page before it
		final Fragment news = football.fragments.get(0);
		assertTrue(waitFor(() -> titles(list(news)).size() == 19));
		assertEquals("足球新闻21", header(news));
		// Scrolling to the end brings up the footer row; the next page is awaited below.
		NewsJobs.scrollToEnd(list(news));
		// a tap on the loading footer opens nothing
		list(news).performItemClick(null, list(news).getCount() - 1, 0);
		assertTrue(waitFor(() -> titles(list(news)).size() == 20));
		assertEquals("足球新闻1", titles(list(news)).get(19));

		// With the pager on page 2, its neighbour page 1 is also built, so both headers can be
		// awaited.
		show(football, 2);
		assertTrue(waitFor(() -> football.fragments.get(1).getView() != null
				&& "颠球入门".equals(header(football.fragments.get(1)))));
		assertTrue(waitFor(() -> football.fragments.get(2).getView() != null
				&& "球星小明".equals(header(football.fragments.get(2)))));
	}

	@Test
	public void threeInOneOpensEachOfItsLists() throws Exception {
		server.seedFootball("10000089", "大课间颠球", "2026-12-10 15:00:00");
		server.seedFootball("10000090", "体育课传球", "2026-12-10 15:00:00");
		server.seedFootball("10000091", "班级联赛决赛", "2026-12-10 15:00:00");
		FootBallActivity football = openFromDiscover();
		show(football, 3);
		Fragment threeOne = football.fragments.get(3);
		// The rows and the expected titles are parallel: row i's detail must show expected[i].
		int[] rows = { R.id.rl_bigclass, R.id.rl_footballclass, R.id.rl_classmatch };
		String[] expected = { "大课间颠球", "体育课传球", "班级联赛决赛" };
		for (int i = 0; i < rows.length; i++) {
			// Each click starts a detail activity, built from that click's intent before the next
			// row is clicked.
			threeOne.getView().findViewById(rows[i]).performClick();
			Intent next = shadowOf(football).getNextStartedActivity();
			final ThreeOneDetailActivity detail = Robolectric.buildActivity(ThreeOneDetailActivity.class, next)
					.setup().get();
			final String title = expected[i];
			assertTrue(waitFor(() -> title.equals(((TextView) detail.findViewById(R.id.tv_title)).getText()
					.toString())));
		}
	}

	@Test
	public void taskTabShowsScoreRankMyTasksAndATasksDetail() throws Exception {
		String other = server.seedUser("13800000014", "pw1234", "赵强", "110000", "110100", "110108");
		server.seedParent(other, classId, "赵小雨");
		server.seedFootballTask(other, classId, "传球练习", "");
		server.seedFootballTask(other, classId, "射门练习", "");
		// The image list ends in a separator, and the detail still counts two pictures, shown as
		// (共2张).
		server.seedFootballTask(uid, classId, "颠球练习", "a.png;b.png;");
		final FootBallActivity football = openFromDiscover();
		show(football, 4);
		final Fragment tasks = football.fragments.get(4);
		assertTrue(waitFor(() -> tasks.getView() != null && titles(list(tasks)).size() == 3));
		// one task against the other pupil's two: 10 points, second
		assertEquals("我的积分：10", text(tasks, R.id.tv_jifen));
		assertEquals("我的排名：2", text(tasks, R.id.tv_rank));

		// the header: my tasks
		list(tasks).performItemClick(null, 1, 1);
		// The intent from the header click builds MyFootTaskActivity, which shows the user's
		// single task.
		Intent mine = shadowOf(football).getNextStartedActivity();
		final MyFootTaskActivity my = Robolectric.buildActivity(MyFootTaskActivity.class, mine).setup().get();
		assertTrue(waitFor(() -> "颠球练习".equals(((TextView) my.findViewById(R.id.tv_title)).getText().toString())));

		// a row: the task's detail
		int row = titles(list(tasks)).indexOf("颠球练习");
		list(tasks).performItemClick(null, row + 2, row + 2);
		Intent one = shadowOf(football).getNextStartedActivity();
		FootTaskDetailActivity detail = Robolectric.buildActivity(FootTaskDetailActivity.class, one).setup().get();
		assertEquals("颠球练习", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		// The name shown is the child seeded in setUp, not the parent.
		assertEquals("李明", ((TextView) detail.findViewById(R.id.name)).getText().toString());
		assertEquals("(共2张)", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
	}

	@Test
	public void tappingTheTaskListsLoadingRowOpensNothing() throws Exception {
		// Ten tasks for the user, so the list has rows and then a loading row at its end.
		for (int i = 1; i <= 10; i++) {
			server.seedFootballTask(uid, classId, "颠球练习" + i, "");
		}
		final FootBallActivity football = openFromDiscover();
		show(football, 4);
		final Fragment tasks = football.fragments.get(4);
		assertTrue(waitFor(() -> tasks.getView() != null && titles(list(tasks)).size() == 10));
		CustomListView list = list(tasks);
		NewsJobs.scrollToEnd(list);
		// After scrolling, the last adapter position is the loading row.
		int last = list.getCount() - 1;
		list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
		// Nothing was started, so a tap on that row has no effect.
		assertNull(shadowOf(football).getNextStartedActivity());
	}

	private static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	@Test
	public void publishedTaskAppearsInTheTaskTab() throws Exception {
		final FootBallActivity football = openFromDiscover();
		show(football, 4);
		final Fragment tasks = football.fragments.get(4);
		// The tab starts empty, so its no_data view must be visible before anything is published.
		assertTrue(waitFor(() -> tasks.getView() != null
				&& tasks.getView().findViewById(R.id.no_data).getVisibility() == android.view.View.VISIBLE));

		// The header's msg_more button opens the publish screen.
		football.findViewById(R.id.msg_more).performClick();
		Intent open = shadowOf(football).getNextStartedActivity();
		org.robolectric.android.controller.ActivityController<PublishFootBallActivity> controller = Robolectric
				.buildActivity(PublishFootBallActivity.class, open).setup();
		final PublishFootBallActivity publish = controller.get();
		// the child
		publish.findViewById(R.id.rl_target).performClick();
		// The child picker is the latest dialog; its first entry is chosen.
		android.widget.ListView children = (android.widget.ListView) org.robolectric.shadows.ShadowDialog
				.getLatestDialog().findViewById(R.id.choice_list);
		children.performItemClick(null, 0, 0);
		((android.widget.EditText) publish.findViewById(R.id.title)).setText("颠球练习");
		((android.widget.EditText) publish.findViewById(R.id.content)).setText("颠了一百下");
		// a picture from the camera (the phone has its storage mounted)
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		((android.widget.GridView) publish.findViewById(R.id.grid)).performItemClick(null, 0, 0);
		// The camera item of the popup starts the camera intent read next.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_camera).performClick();
		Intent camera = shadowOf(publish).getNextStartedActivity();
		// AntiLostJobsTest.takePicture is handed the camera intent before its result is delivered.
		AntiLostJobsTest.takePicture(camera);
		// The result is delivered while publish is stopped, and then publish restarts, the order
		// of a return from the camera.
		controller.pause().stop();
		shadowOf(publish).receiveResult(camera, android.app.Activity.RESULT_OK, null);
		controller.restart().start().resume();
		// One picture must be decoded into Bimp before submitting.
		assertTrue(waitFor(() -> com.dradalio.xiaoxin.util.Bimp.bmp.size() == 1));

		// Submits; the publish is done once the activity is finishing.
		publish.findViewById(R.id.header_right_button).performClick();
		assertTrue(waitFor(() -> publish.isFinishing()));
		// the task tab hears of it and reads the list again
		assertTrue(waitFor(() -> titles(list(tasks)).contains("颠球练习")));
		// No other pupil has tasks in this test, so the user's single task ranks first.
		assertEquals("我的排名：1", text(tasks, R.id.tv_rank));
	}
}
