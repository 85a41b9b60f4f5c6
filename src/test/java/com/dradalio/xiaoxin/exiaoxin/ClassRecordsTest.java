/*
 * Checks three record screens after seeding the ClassArea server. Attendance shows only the
 * logged-in user's check-ins from today. The score report shows the latest exam with its rank and
 * class figures, then the history list and one older exam. Sign-in is allowed once a day and adds
 * points. Every test gets a fresh ClassArea in setUp, stopped in tearDown. Screens are built with
 * Robolectric, and views that fill later are awaited through ClassArea.waitFor, wrapped by
 * waitText and attendance.
 */
package com.dradalio.xiaoxin.exiaoxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.fragment.FoundFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Attendance, scores and sign-in against the school stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassRecordsTest {

	private ClassArea area;
	/**
	 * Today's date as yyyy-MM-dd, taken when the test instance is built; the seeded check-in times
	 * start with it, and so do the times expected on screen.
	 */
	private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	@Before
	public void setUp() throws Exception {
		area = new ClassArea();
	}

	@After
	public void tearDown() {
		area.stop();
	}

	/**
	 * Waits until view id on a exists and reads exactly text; the null check lets the wait go on
	 * while findViewById finds nothing.
	 */
	private static boolean waitText(final Activity a, final int id, final String text) throws InterruptedException {
		return ClassArea.waitFor(new ClassArea.Check() {
			public boolean ok() {
				TextView v = (TextView) a.findViewById(id);
				return v != null && text.equals(v.getText().toString());
			}
		});
	}

	/**
	 * Reads without waiting, so callers use it only for views that a wait has already seen filled,
	 * or that setup filled.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The attendance screen's list once the day's records have come (the title reads 考勤记录: from the start). */
	private static ListView attendance() throws Exception {
		AttendanceActivity screen = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.attendance_lv);
		assertTrue(ClassArea.waitFor(new ClassArea.Check() {
			public boolean ok() {
				return list.getAdapter().getCount() > 0;
			}
		}));
		assertEquals("考勤记录:", text(screen, R.id.tv_title));
		return list;
	}

	/**
	 * Renders row i through the adapter with no convertView and reads TextView id from it, so the
	 * check covers what the adapter binds rather than a row on screen.
	 */
	private static String row(ListView list, int i, int id) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void attendanceShowsTodaysCardCheckInsOfThePupil() throws Exception {
		// Four check-ins: the pupil today in (1) and out (2), the pupil on another day, and the
		// teacher today; the parent must see just the first two, with 1 shown as 进校 and 2 as 出校.
		area.server.seedCheckIn(area.pupil, today + " 07:45:00", "1");
		area.server.seedCheckIn(area.pupil, today + " 16:30:00", "2");
		area.server.seedCheckIn(area.pupil, "2020-01-02 07:50:00", "1");
		area.server.seedCheckIn(area.teacher, today + " 07:30:00", "1");
		area.login(ClassArea.PARENT_PHONE);

		ListView list = attendance();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("进校", row(list, 0, R.id.tv_type));
		// Seconds are dropped on screen: 07:45:00 shows as 07:45.
		assertEquals(today + " 07:45", row(list, 0, R.id.tv_time));
		assertEquals("出校", row(list, 1, R.id.tv_type));
	}

	@Test
	public void teacherSeesOwnCheckInsNotThePupils() throws Exception {
		area.server.seedCheckIn(area.pupil, today + " 07:45:00", "1");
		area.server.seedCheckIn(area.teacher, today + " 07:30:00", "1");
		area.login(ClassArea.TEACHER_PHONE);

		ListView list = attendance();
		// Only the teacher's own 07:30 check-in is listed; the pupil's 07:45 one is not.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(today + " 07:30", row(list, 0, R.id.tv_time));
	}

	@Test
	public void scoresShowTheLatestExamHistoryAndOneExam() throws Exception {
		// A second parent in the same class; getStudentId turns that parent and class into the
		// classmate's id used for scores.
		String other = area.server.seedUser("13900000003", ClassArea.PWD, "赵强", "110000", "110100", "110108");
		area.server.seedParent(other, area.classId, "赵小雨");
		String classmate = area.server.getStudentId(other, area.classId);
		// Mid-term: the pupil has 92 + 88 = 180 and the classmate 95 + 95 = 190, so the average is
		// 185, the top is 190 and the pupil ranks 2. Its date is later than the monthly exam's, so
		// it is the latest.
		String mid = area.server.seedExam(area.classId, "期中考试", "2026-11-10");
		area.server.seedScore(mid, area.pupil, "语文", 92);
		area.server.seedScore(mid, area.pupil, "数学", 88);
		area.server.seedScore(mid, classmate, "语文", 95);
		area.server.seedScore(mid, classmate, "数学", 95);
		String month = area.server.seedExam(area.classId, "月考", "2026-10-08");
		area.server.seedScore(month, area.pupil, "语文", 90);
		area.server.seedScore(month, classmate, "语文", 80);
		area.login(ClassArea.PARENT_PHONE);

		// Discover -> score report: the latest exam
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FoundFragment found = new FoundFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, found).commit();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(found.getView().findViewById(R.id.four).performClick());
		ScoreReportActivity report = Robolectric.buildActivity(ScoreReportActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		// 180 is the pupil's mid-term sum, 92 + 88.
		assertTrue(waitText(report, R.id.score, "180"));
		assertEquals("2", text(report, R.id.rank));
		assertEquals("全班2人，平均185分，最高分190", text(report, R.id.classdesc));
		assertEquals("2026年11月10日期中考试", text(report, R.id.examname));

		// history, newest first, and the older exam's detail
		assertTrue(report.findViewById(R.id.complete).performClick());
		// The report's complete button opens the history list.
		HistoryScoreActivity history = Robolectric.buildActivity(HistoryScoreActivity.class,
				shadowOf(report).getNextStartedActivity()).setup().get();
		final ListView exams = (ListView) history.findViewById(R.id.list);
		assertTrue(ClassArea.waitFor(new ClassArea.Check() {
			public boolean ok() {
				// Two exams once the header views are left out.
				return exams.getAdapter().getCount() - exams.getHeaderViewsCount() == 2;
			}
		}));
		// The first exam row's position, just past the header views.
		int first = exams.getHeaderViewsCount();
		assertEquals("2026年11月10日期中考试", row(exams, first, R.id.name));
		assertEquals("2026年10月8日月考", row(exams, first + 1, R.id.name));
		// Opens the older monthly exam, the second data row.
		exams.performItemClick(exams.getAdapter().getView(first + 1, null, exams), first + 1, first + 1);
		HistoryScoreDescActivity one = Robolectric.buildActivity(HistoryScoreDescActivity.class,
				shadowOf(history).getNextStartedActivity()).setup().get();
		// Monthly exam: the pupil has 90 and the classmate 80, so the average is 85, the top is 90
		// and the pupil ranks 1.
		assertTrue(waitText(one, R.id.score, "90"));
		assertEquals("1", text(one, R.id.rank));
		assertEquals("全班2人，平均85分，最高分90", text(one, R.id.classdesc));
	}

	@Test
	public void signInOncePerDayAddsPoints() throws Exception {
		area.login(ClassArea.PARENT_PHONE);
		// Both screens are opened before any sign-in, so the second one still offers the button
		// after the first has signed in.
		SignInActivity first = Robolectric.buildActivity(SignInActivity.class).setup().get();
		SignInActivity second = Robolectric.buildActivity(SignInActivity.class).setup().get();
		assertTrue(waitText(first, R.id.sign_in_btn, "我要签到"));
		assertTrue(waitText(second, R.id.sign_in_btn, "我要签到"));
		assertEquals("0", text(first, R.id.continuous_sign_count));

		assertTrue(first.findViewById(R.id.sign_in_btn).performClick());
		assertTrue(waitText(first, R.id.sign_in_btn, "今日已签到"));
		assertEquals("1", text(first, R.id.continuous_sign_count));
		assertEquals("1", text(first, R.id.month_sign_count));
		// two points a day, one more for the first day in a row
		assertEquals(3, area.server.getScore(area.parent));

		// a second sign-in the same day (from the screen opened before) is refused
		assertTrue(second.findViewById(R.id.sign_in_btn).performClick());
		// The server's refusal shows as this toast.
		assertTrue(ClassArea.waitFor(new ClassArea.Check() {
			public boolean ok() {
				return ShadowToast.showedToast("签到失败!");
			}
		}));
		// The refused sign-in adds no points.
		assertEquals(3, area.server.getScore(area.parent));

		// a new screen: signed today, the button does nothing
		SignInActivity again = Robolectric.buildActivity(SignInActivity.class).setup().get();
		assertTrue(waitText(again, R.id.continuous_sign_count, "1"));
		again.findViewById(R.id.sign_in_btn).performClick();
		// nothing is sent: wait as long as a reply could take
		ClassArea.idle(1500);
		// The count still reads 1 and the points stay at 3, so the click changed nothing.
		assertEquals("1", text(again, R.id.continuous_sign_count));
		assertEquals(3, area.server.getScore(area.parent));
	}
}
