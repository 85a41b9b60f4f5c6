/*
 * Drives the homework and class-notice screens end to end under Robolectric, against the local
 * school server that ClassArea starts in setUp and stops in tearDown. Each test seeds homework or
 * notices on that server, then logs in as parent or teacher through ClassArea and builds the
 * screen. It then polls the list with waitRows until replies posted back to the main looper have
 * filled it. The feed and menu helpers reach the teacher's class feed through the class list and
 * its menu entries, and publish drives the publish screen's dialogs. Each login switches the user,
 * so a screen shows the data of whoever logged in last before it was built.
 */
package com.dradalio.xiaoxin.exiaoxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.contact.GroupActivity;
import com.dradalio.xiaoxin.model.ClazzDyna;
import com.dradalio.xiaoxin.view.CustomListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Homework and notices: the parent's lists, marking homework finished, the teacher's report and
 * who finished, publishing from the feed's menu, deleting; against the school stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeworkNoticeTest {

	/**
	 * Replaced before every test. It exposes the server, the teacher and class id the tests seed
	 * under, the login step and the shared waiting and confirm helpers.
	 */
	private ClassArea area;

	@Before
	public void setUp() throws Exception {
		// A new ClassArea per test, so no test reuses another's server or login.
		area = new ClassArea();
	}

	@After
	public void tearDown() {
		// JUnit runs this after every test, failed ones included, so what setUp started never
		// outlives its test.
		area.stop();
	}

	/** The class's feed tab, from the class list. */
	private ClassDynamicFragment feed() throws Exception {
		// The class list opens first. Clicking its row goes through the list's own item-click
		// handling, and the intent that click starts is then used to build ClassActivity.
		GroupActivity groups = Robolectric.buildActivity(GroupActivity.class).setup().get();
		ListView list = (ListView) groups.findViewById(R.id.group_lv);
		// getView(0, ...) makes a fresh row view instead of using a laid-out child, so the click
		// works even though the list was never drawn; row 0 is taken to be the one seeded class.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent next = shadowOf(groups).getNextStartedActivity();
		// The first fragment is taken as the feed tab; the cast throws at once if ClassActivity's
		// first fragment is another kind.
		return (ClassDynamicFragment) Robolectric.buildActivity(ClassActivity.class, next).setup().get().fragments.get(0);
	}

	/** The screen that an entry of the feed's menu opens. */
	private Intent menu(ClassDynamicFragment feed, int entry) {
		// performClick returns false when the view has no click listener, so the assert catches a
		// menu entry that is not wired for the current user.
		assertTrue(feed.getView().findViewById(entry).performClick());
		// Only the intent is returned; the caller builds the target activity with it, as the
		// report and publish steps do.
		return shadowOf(feed.getActivity()).getNextStartedActivity();
	}

	/**
	 * Polls instead of asserting at once, because rows arrive from HTTP replies that are posted to
	 * the main looper later.
	 */
	private static boolean waitRows(final ListView list, final int n) throws InterruptedException {
		return ClassArea.waitFor(new ClassArea.Check() {
			public boolean ok() {
				return rows(list) == n;
			}
		});
	}

	private static int rows(ListView list) {
		// Counts data rows only. With one header, one footer and two items, the adapter count is
		// 4, and 4 - 1 - 1 gives 2.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View row(ListView list, int i) {
		// Index i counts data rows, so it is shifted past the headers: with one header, row(list,
		// 0) asks the adapter for position 1. Each call builds a new view.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void parentMarksHomeworkFinishedAndTheTeacherSeesWhoFinished() throws Exception {
		// Two homeworks seeded at different times. The later one is expected first below, so the
		// list must order newest first.
		area.server.seedHomework(area.teacher, area.classId, "抄写生字", "2026-10-01 16:00:00");
		area.server.seedHomework(area.teacher, area.classId, "背诵古诗", "2026-10-02 16:00:00");
		area.login(ClassArea.PARENT_PHONE);
		HomeworkActivity homework = Robolectric.buildActivity(HomeworkActivity.class).setup().get();
		final ListView list = (ListView) homework.findViewById(R.id.listhomework);
		assertTrue(waitRows(list, 2));
		// The item at the header count is the first data item, so this checks that the newer
		// homework leads the list.
		assertEquals("背诵古诗", ((ClazzDyna) list.getAdapter().getItem(list.getHeaderViewsCount())).hwInfo);
		final View newest = row(list, 0);
		assertEquals("李明的语文作业", text(newest, R.id.childname));
		assertEquals("未完成", text(newest, R.id.isfinish));
		// Tapping the status area of the newest row starts the finish action for the logged-in
		// parent.
		assertTrue(newest.findViewById(R.id.isfinish_layout).performClick());
		// The tap only asks for confirmation; ClassArea.confirm accepts that dialog, and nothing
		// changes without it.
		ClassArea.confirm();
		// The check reads the same row view that was tapped, so it passes only if the finish
		// handling rewrites that view's status text after the reply, not just the list data.
		assertTrue(ClassArea.waitFor(new ClassArea.Check() {
			public boolean ok() {
				return "已完成".equals(text(newest, R.id.isfinish));
			}
		}));

		// the teacher's report: one of one finished the newest, none the other
		area.login(ClassArea.TEACHER_PHONE);
		// As the teacher, the report is reached through the feed menu's detail entry, and the
		// report activity is built with the exact intent that entry started.
		HomeworkFinishActivity report = Robolectric.buildActivity(HomeworkFinishActivity.class,
				menu(feed(), R.id.composer_tv_detail)).setup().get();
		ListView works = (ListView) report.findViewById(R.id.listhomework);
		assertTrue(waitRows(works, 2));
		// Row 0 is the newer homework: one child finished and none still working. Row 1, the older
		// one, has zero finished.
		assertEquals("1", text(row(works, 0), R.id.completenumber));
		assertEquals("0", text(row(works, 0), R.id.workingnumber));
		assertEquals("0", text(row(works, 1), R.id.completenumber));

		// who finished the newest
		assertTrue(row(works, 0).findViewById(R.id.layout_all).performClick());
		// The tap on row 0's whole layout starts the finish-detail screen, which is built here
		// from the report's next started intent.
		FinishDetailActivity detail = Robolectric.buildActivity(FinishDetailActivity.class,
				shadowOf(report).getNextStartedActivity()).setup().get();
		ListView students = (ListView) detail.findViewById(R.id.allstudent);
		assertTrue(waitRows(students, 1));
		assertEquals("李明", text(row(students, 0), R.id.student_name));
		// Only the start of the state text is checked; whatever follows the space is not asserted.
		assertTrue(text(row(students, 0), R.id.student_state).startsWith("已完成 "));

		// the teacher deletes the older homework
		assertTrue(row(works, 1).findViewById(R.id.delete).performClick());
		// Confirms the delete that the older row's button asked for. The report list must then
		// drop to one row, the newer homework.
		ClassArea.confirm();
		assertTrue(waitRows(works, 1));
		// The report's items are WorkDetail objects, not the ClazzDyna items of the parent's list.
		assertEquals("背诵古诗", ((com.dradalio.xiaoxin.model.WorkDetail) works.getAdapter()
				.getItem(works.getHeaderViewsCount())).content);
	}

	/** Publishes on the publish screen the intent opens: type, class, text, send. */
	private void publish(Intent open, int typeIndex, String content) throws Exception {
		// The concrete class is read from the intent, so the same helper drives whichever
		// PublishClazzActivity subclass the homework or notice entry opens. The unchecked cast
		// relies on that.
		final PublishClazzActivity publish = (PublishClazzActivity) Robolectric.buildActivity(
				(Class<? extends PublishClazzActivity>) Class.forName(open.getComponent().getClassName()), open)
				.setup().get();
		assertTrue(publish.findViewById(R.id.typeLayout).performClick());
		// typeIndex picks an item in the type dialog that typeLayout opens; the tests pass 0 with
		// the homework entry and 1 with the notice entry.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(typeIndex);
		assertTrue(publish.findViewById(R.id.targetLayout).performClick());
		AlertDialog classes = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 is the class to publish to; the positive button then applies the choice.
		shadowOf(classes).clickOnItem(0);
		assertTrue(classes.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		// Idling lets what the dialog's button posted reach targetText before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("三年级二班", ((TextView) publish.findViewById(R.id.targetText)).getText().toString());
		((EditText) publish.findViewById(R.id.contentEdit)).setText(content);
		// The screen finishes only after the send completes, so isFinishing is polled rather than
		// checked at once.
		assertTrue(publish.findViewById(R.id.btnConfirm).performClick());
		assertTrue(ClassArea.waitFor(new ClassArea.Check() {
			public boolean ok() {
				return publish.isFinishing();
			}
		}));
		assertEquals(30, shadowOf(publish).getResultCode());
	}

	@Test
	public void teacherPublishesHomeworkAndNoticeThatTheParentGets() throws Exception {
		area.login(ClassArea.TEACHER_PHONE);
		ClassDynamicFragment feed = feed();
		// Both publishes go through the same feed fragment, so its menu must still start screens
		// after the first publish screen has finished.
		publish(menu(feed, R.id.composer_tv_publish_homework), 0, "预习第三课");
		publish(menu(feed, R.id.composer_tv_publish_notice), 1, "明天穿校服");

		// The parent sees each item in its own list: the homework in HomeworkActivity and the
		// notice in ClassInformActivity, one row each.
		area.login(ClassArea.PARENT_PHONE);
		ListView homework = (ListView) Robolectric.buildActivity(HomeworkActivity.class).setup().get()
				.findViewById(R.id.listhomework);
		assertTrue(waitRows(homework, 1));
		assertEquals("预习第三课", ((ClazzDyna) homework.getAdapter().getItem(homework.getHeaderViewsCount())).hwInfo);
		ListView notices = (ListView) Robolectric.buildActivity(ClassInformActivity.class).setup().get()
				.findViewById(R.id.class_info_list);
		assertTrue(waitRows(notices, 1));
		assertEquals("明天穿校服",
				((ClazzDyna) notices.getAdapter().getItem(notices.getHeaderViewsCount())).noticContent);
	}

	@Test
	public void parentReadsNoticesAndTheTeacherDeletesOwn() throws Exception {
		area.server.seedNotice(area.teacher, area.classId, "周五开家长会", "2026-10-01 12:00:00");
		area.server.seedNotice(area.teacher, area.classId, "下周一升旗", "2026-10-02 12:00:00");
		area.login(ClassArea.PARENT_PHONE);
		ListView notices = (ListView) Robolectric.buildActivity(ClassInformActivity.class).setup().get()
				.findViewById(R.id.class_info_list);
		assertTrue(waitRows(notices, 2));
		// The title is the class name followed by a notice suffix; row 0 holds the newer notice.
		assertEquals("三年级二班——通知", text(row(notices, 0), R.id.class_info_title));
		assertEquals("下周一升旗",
				((ClazzDyna) notices.getAdapter().getItem(notices.getHeaderViewsCount())).noticContent);
		// a parent cannot delete
		assertEquals(View.GONE, row(notices, 0).findViewById(R.id.delete).getVisibility());

		// The same list is rebuilt for the teacher. Deleting row 0, the newer notice, must leave
		// only the older one.
		area.login(ClassArea.TEACHER_PHONE);
		notices = (ListView) Robolectric.buildActivity(ClassInformActivity.class).setup().get()
				.findViewById(R.id.class_info_list);
		assertTrue(waitRows(notices, 2));
		assertTrue(row(notices, 0).findViewById(R.id.delete).performClick());
		ClassArea.confirm();
		assertTrue(waitRows(notices, 1));
		assertEquals("周五开家长会",
				((ClazzDyna) notices.getAdapter().getItem(notices.getHeaderViewsCount())).noticContent);
	}

	@Test
	public void parentScrollsOfflineNoticesToTheEndThenPullsThemOnline() throws Exception {
		area.server.seedNotice(area.teacher, area.classId, "周五开家长会", "2026-10-01 12:00:00");
		area.login(ClassArea.PARENT_PHONE);
		// The shadow of the app context's ConnectivityManager is changed; a null active network
		// makes the screen see no connection.
		ConnectivityManager net = (ConnectivityManager) NewsJobs.ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the same network can be restored after the offline scroll.
		NetworkInfo online = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		CustomListView notices = (CustomListView) Robolectric.buildActivity(ClassInformActivity.class).setup().get()
				.findViewById(R.id.class_info_list);
		// Scrolling to the end while offline must not leave the list stuck; the later online pull
		// must still fill it with the one notice.
		NewsJobs.scrollToEnd(notices);
		shadowOf(net).setActiveNetworkInfo(online);
		NewsJobs.pull(notices);
		assertTrue(waitRows(notices, 1));
	}

	@Test
	public void parentRefreshesFewNewNoticesThenStillLoadsOlderOnes() throws Exception {
		// Eleven notices on consecutive days, so a first page of 10 leaves the oldest unloaded.
		for (int day = 10; day <= 20; day++) {
			area.server.seedNotice(area.teacher, area.classId, "通知" + day, "2026-10-" + day + " 12:00:00");
		}
		area.login(ClassArea.PARENT_PHONE);
		CustomListView notices = (CustomListView) Robolectric.buildActivity(ClassInformActivity.class).setup().get()
				.findViewById(R.id.class_info_list);
		// The first load shows one page of 10 rows.
		assertTrue(waitRows(notices, 10));
		// One newer notice. The pull must add only it, giving 11, and must not stop the later
		// load-more from fetching the oldest notice, giving 12.
		area.server.seedNotice(area.teacher, area.classId, "新通知", "2026-10-21 12:00:00");
		NewsJobs.pull(notices);
		assertTrue(waitRows(notices, 11));
		NewsJobs.scrollToEnd(notices);
		assertTrue(waitRows(notices, 12));
	}
}
