/*
 * Exercises the class screen reached from the contacts group list, with its feed, chat and members
 * tabs, and the post detail screen, against the SchoolServer that ClassArea seeds with one class,
 * a teacher and a parent. setUp builds a fresh ClassArea for every test and tearDown stops it.
 * Every test logs in through the login screen as one of the two phones, then calls openClass,
 * which clicks the first group row and builds ClassActivity from the recorded Intent. The helpers
 * count feed posts between headers and footers. They wait through ClassArea.waitFor, which idles
 * the main looper until a condition holds or 300 rounds pass.
 */
package com.dradalio.xiaoxin.exiaoxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.contact.GroupActivity;
import com.dradalio.xiaoxin.model.ClazzTime;
import com.dradalio.xiaoxin.model.Member;
import com.dradalio.xiaoxin.view.CustomListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The class screen and its feed and members tabs (GroupActivity -> ClassActivity), against the
 * school stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassFeedTest {

	private ClassArea area;

	@Before
	public void setUp() throws Exception {
		// The constructor resets the preference singletons, points Global's URLs at the new server
		// and seeds the class, so it must run before any activity is built.
		area = new ClassArea();
	}

	@After
	public void tearDown() {
		area.stop();
	}

	/** The class list of the contacts page, then the chosen class's screen. */
	private ClassActivity openClass(String curitem) throws Exception {
		GroupActivity groups = Robolectric.buildActivity(GroupActivity.class).setup().get();
		ListView list = (ListView) groups.findViewById(R.id.group_lv);
		// Row 0 is the only seeded class; its view is passed so the click handler gets a real row.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent next = shadowOf(groups).getNextStartedActivity();
		assertEquals(ClassActivity.class.getName(), next.getComponent().getClassName());
		// curitem is added only when given; null leaves the Intent exactly as GroupActivity built
		// it.
		if (curitem != null) {
			next.putExtra("curitem", curitem);
		}
		return Robolectric.buildActivity(ClassActivity.class, next).setup().get();
	}

	private static CustomListView feed(ClassActivity screen) {
		// fragments.get(0) is the feed tab, whose view exists once setup has run.
		return (CustomListView) screen.fragments.get(0).getView().findViewById(R.id.listview_topic);
	}

	private static ClazzTime post(ListView list, int i) {
		// The header count is added, so i counts posts from 0.
		return (ClazzTime) list.getAdapter().getItem(list.getHeaderViewsCount() + i);
	}

	private static int posts(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static boolean waitPosts(final ListView list, final int n) throws InterruptedException {
		return ClassArea.waitFor(new ClassArea.Check() {
			public boolean ok() {
				return posts(list) == n;
			}
		});
	}

	@Test
	public void classScreenHasFeedChatAndMembersTabs() throws Exception {
		area.login(ClassArea.PARENT_PHONE);
		ClassActivity screen = openClass("2");

		assertEquals("三年级二班", ((TextView) screen.findViewById(R.id.titleText)).getText().toString());
		// Three pages, titled feed, chat and members in that order.
		assertEquals(3, screen.adapter.getCount());
		assertEquals("班级动态", screen.adapter.getPageTitle(0));
		assertEquals("互动聊天", screen.adapter.getPageTitle(1));
		assertEquals("班内成员", screen.adapter.getPageTitle(2));
		// curitem "2" opens the second tab
		assertEquals(1, ClassActivity.mViewPager.getCurrentItem());
	}

	@Test
	public void feedListsNewestFirstAndPagesOlderByTime() throws Exception {
		for (int i = 1; i <= 12; i++) {
			// Timestamps rise with the number, so newest first runs from 动态12 down to 动态1.
			area.server.seedPost(area.teacher, area.classId, "动态" + i, String.format("2026-10-%02d 08:00:00", i));
		}
		area.login(ClassArea.PARENT_PHONE);
		CustomListView list = feed(openClass(null));

		// The first page holds ten posts, 动态12 through 动态3.
		assertTrue(waitPosts(list, 10));
		assertEquals("动态12", post(list, 0).eventInfo);
		assertEquals("动态3", post(list, 9).eventInfo);

		// scrolled to the end: the two older posts follow
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(waitPosts(list, 12));
		assertEquals("动态2", post(list, 10).eventInfo);
		assertEquals("动态1", post(list, 11).eventInfo);
	}

	@Test
	public void teacherDeletesOwnPostFromTheFeed() throws Exception {
		area.server.seedPost(area.teacher, area.classId, "明天春游", "2026-10-01 08:00:00");
		area.server.seedPost(area.parent, area.classId, "谢谢老师", "2026-10-02 08:00:00");
		area.login(ClassArea.TEACHER_PHONE);
		CustomListView list = feed(openClass(null));
		assertTrue(waitPosts(list, 2));

		// only the teacher's own post has a delete button
		View parentRow = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals(View.GONE, parentRow.findViewById(R.id.delete).getVisibility());
		View ownRow = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
		assertTrue(ownRow.findViewById(R.id.delete).performClick());
		// Deletion waits for the confirm dialog; without confirm() the post stays.
		ClassArea.confirm();

		assertTrue(waitPosts(list, 1));
		assertEquals("谢谢老师", post(list, 0).eventInfo);
		// gone at the server too: a new screen shows one post
		assertTrue(waitPosts(feed(openClass(null)), 1));
	}

	@Test
	public void membersTabListsTeachersAndParents() throws Exception {
		area.login(ClassArea.PARENT_PHONE);
		ClassActivity screen = openClass(null);
		// Selecting page 2 and idling lets the members fragment's view be created before it is
		// read.
		screen.mViewPager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = (ListView) screen.fragments.get(2).getView().findViewById(R.id.listview_memebers);

		assertTrue(ClassArea.waitFor(new ClassArea.Check() {
			public boolean ok() {
				// Exactly two members, the teacher first, then the parent.
				return list.getAdapter().getCount() == 2;
			}
		}));
		Member first = (Member) list.getAdapter().getItem(0), second = (Member) list.getAdapter().getItem(1);
		assertEquals("张老师", first.fullName);
		View row = list.getAdapter().getView(0, null, list);
		// The title joins the subject seeded with the teacher and the word for teacher; the
		// parent's title joins the pupil's seeded name and the word for parent.
		assertEquals("语文老师", ((TextView) row.findViewById(R.id.members_type_title)).getText().toString());
		assertEquals("王芳", second.fullName);
		row = list.getAdapter().getView(1, null, list);
		assertEquals("李明家长", ((TextView) row.findViewById(R.id.members_type_title)).getText().toString());
		// After loading, the screen title shows the member count in brackets.
		assertEquals("三年级二班(2人)", ((TextView) screen.findViewById(R.id.titleText)).getText().toString());
	}
	/** The post's detail screen, opened from its row in the feed. */
	private ClassDynamicDescActivity openPost(ClassActivity screen, ListView list, int i) throws Exception {
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
		// The click goes to the main area of a freshly made row view, and its listener starts the
		// detail screen from screen.
		assertTrue(row.findViewById(R.id.main).performClick());
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ClassDynamicDescActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ClassDynamicDescActivity.class, next).setup().get();
	}

	private static boolean waitText(final TextView view, final String text) throws InterruptedException {
		return ClassArea.waitFor(new ClassArea.Check() {
			public boolean ok() {
				return text.equals(view.getText().toString());
			}
		});
	}

	@Test
	public void postDetailLikesCommentsDeletesCommentAndOpensCommenter() throws Exception {
		// The post id links the seeded comment; the detail list counts the post as row 0, so one
		// comment makes 2 rows.
		String post = area.server.seedPost(area.teacher, area.classId, "明天春游", "2026-10-01 08:00:00");
		area.server.seedComment(area.teacher, post, "请带好水壶");
		area.login(ClassArea.PARENT_PHONE);
		ClassActivity screen = openClass(null);
		CustomListView feed = feed(screen);
		assertTrue(waitPosts(feed, 1));
		ClassDynamicDescActivity detail = openPost(screen, feed, 0);
		final ListView comments = (ListView) detail.findViewById(R.id.listview);
		TextView zan = (TextView) detail.findViewById(R.id.zan), count = (TextView) detail.findViewById(R.id.comment);
		assertTrue(ClassArea.waitFor(new ClassArea.Check() {
			public boolean ok() {
				return comments.getAdapter().getCount() == 2;
			}
		}));

		// like
		assertTrue(detail.findViewById(R.id.ll_zan).performClick());
		// The like count text goes from the post's seeded zero likes to 1.
		assertTrue(waitText(zan, "1"));
		// comment
		((android.widget.EditText) detail.findViewById(R.id.et_content)).setText("好的,谢谢老师");
		assertTrue(detail.findViewById(R.id.btn_send).performClick());
		// The comment count text rises to 2, and the list gains a third row.
		assertTrue(waitText(count, "2"));
		assertEquals(3, comments.getAdapter().getCount());
		// delete the own comment (row 2; row 0 is the post)
		comments.performItemClick(comments.getAdapter().getView(2, null, comments), 2, 2);
		ClassArea.confirm();
		assertTrue(ClassArea.waitFor(new ClassArea.Check() {
			public boolean ok() {
				return comments.getAdapter().getCount() == 2;
			}
		}));

		// the stored post: one like (the parent's) and the teacher's comment
		ClassDynamicDescActivity again = openPost(screen, feed, 0);
		assertTrue(waitText((TextView) again.findViewById(R.id.zan), "1"));
		assertTrue(waitText((TextView) again.findViewById(R.id.comment), "1"));

		// the commenter's profile: not a friend, so the add-friend page
		final ListView list = (ListView) again.findViewById(R.id.listview);
		assertTrue(ClassArea.waitFor(new ClassArea.Check() {
			public boolean ok() {
				return list.getAdapter().getCount() == 2;
			}
		}));
		// Row 1 is the teacher's comment; tapping its avatar opens that user's profile.
		assertTrue(list.getAdapter().getView(1, null, list).findViewById(R.id.icon).performClick());
		Intent profile = ClassArea.nextStarted(again);
		assertEquals(com.dradalio.xiaoxin.contact.AddFriendDetailActivity.class.getName(),
				profile.getComponent().getClassName());
		// The profile receives the commenter as a serialized User extra.
		assertEquals("张老师", ((com.dradalio.xiaoxin.model.User) profile.getSerializableExtra("user")).fullName);
	}

	@Test
	public void anEmptyFeedDropsItsNoPostsNoteWhenAPullBringsAPost() throws Exception {
		area.login(ClassArea.PARENT_PHONE);
		ClassActivity screen = openClass(null);
		final View nodata = screen.fragments.get(0).getView().findViewById(R.id.nodata_layout);
		// With no posts seeded, the feed shows its no-data note first.
		assertTrue(ClassArea.waitFor(() -> nodata.getVisibility() == View.VISIBLE));
		area.server.seedPost(area.teacher, area.classId, "明天春游", "2026-10-01 08:00:00");
		CustomListView list = feed(screen);
		// The post is seeded after the empty load, so only this pull can bring it in; the note
		// must then be GONE.
		NewsJobs.pull(list);
		assertTrue(waitPosts(list, 1));
		assertEquals(View.GONE, nodata.getVisibility());
	}
}
