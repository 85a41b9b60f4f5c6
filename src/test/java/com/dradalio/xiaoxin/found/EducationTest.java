/*
 * Robolectric tests that drive the Discover education menu into the star shows, star show ranking,
 * today's sports and social practice screens, all against the school server seeded by
 * FoundTestBase. Each test seeds entries with server.seedEducation, using the type string that
 * matches the screen it opens. It then reaches the menu through educations(), moves to each next
 * screen with follow or followWith, and polls with waitUntil until the background answers fill the
 * lists. The two publish tests share publishWithAPicture, which fills in a publish screen and
 * sends it.
 */
package com.dradalio.xiaoxin.found;

import com.dradalio.xiaoxin.MainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.fragment.FoundFragment;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** From Discover's education menu: star shows and their rank, today's sports, social practice. */
@RunWith(RobolectricTestRunner.class)
public class EducationTest extends FoundTestBase {

	@Before
	public void classes() {
		myClassesStoredAtLogin();
		// Every test in this class starts with external storage reported as mounted, before any
		// screen is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Hosts a FoundFragment, clicks its R.id.six entry and builds the EducationsActivity that
	 * click started; follow fails the test if the started intent names another class.
	 */
	private EducationsActivity educations() {
		FoundFragment page = new FoundFragment();
		FragmentActivity host = host(page);
		page.getView().findViewById(R.id.six).performClick();
		return follow(host, EducationsActivity.class);
	}

	@Test
	public void starShowsApplaudOnceAndRank() throws Exception {
		// The piano show is seeded before the dance show, and the check below expects the
		// later-seeded 街舞 to be listed above 钢琴独奏.
		server.seedEducation("3", me, "钢琴独奏", "", "XMTAxMDAwMDAw");
		server.seedEducation("3", me, "街舞", "", "XMTAxMDAwMDAx");
		EducationsActivity menu = educations();
		menu.findViewById(R.id.fl_3).performClick();
		StarShowsActivity shows = follow(menu, StarShowsActivity.class);
		final ListView list = (ListView) shows.findViewById(R.id.ranking_show_list);
		waitUntil(() -> shown(list).contains("钢琴独奏"));
		assertTrue(shown(list).indexOf("街舞") < shown(list).indexOf("钢琴独奏"));

		// 给钢琴独奏鼓掌: 计一次
		int piano = list.getHeaderViewsCount() + 1;
		// Adapter positions count header rows, so adding 1 to the header count skips the first
		// entry (街舞) and lands on 钢琴独奏; with one header row this is position 2.
		View row = list.getAdapter().getView(piano, null, list);
		row.findViewById(R.id.parsebtn).performClick();
		final TextView count = (TextView) row.findViewById(R.id.show_praise_textview);
		// The count is read from the same row view that was clicked, so the wait ends once that
		// view shows "1".
		waitUntil(() -> "1".contentEquals(count.getText()));
		assertTrue(toasted("鼓掌成功!"));
		// A fresh row view is built for the same position, and clicking it a second time must only
		// raise the already-applauded toast.
		row = list.getAdapter().getView(piano, null, list);
		row.findViewById(R.id.parsebtn).performClick();
		assertTrue(toasted("亲，你已经鼓过掌了!"));

		// 排行榜前 10 名: 掌声多的在前
		shows.findViewById(R.id.rank_layout).performClick();
		// Clicking rank_layout opens a popup window; the test takes Robolectric's latest popup and
		// clicks the first top-list entry in it.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.top_list_rank_satrshow_one).performClick();
		StarShowsRankActivity rank = follow(shows, StarShowsRankActivity.class);
		final ListView top = (ListView) rank.findViewById(R.id.ranking_show_list);
		waitUntil(() -> shown(top).contains("街舞"));
		// After one applause for the piano show, the ranking puts it above 街舞, the reverse of the
		// show list's order.
		assertTrue(shown(top).indexOf("钢琴独奏") < shown(top).indexOf("街舞"));
	}

	@Test
	public void starShowsRankPopupOpensForAUserWithoutClasses() throws Exception {
		// 张老师 has no class stored on this phone, so no school is chosen
		com.dradalio.xiaoxin.util.UserPreference prefs = com.dradalio.xiaoxin.util.UserPreference
				.getInstance(RuntimeEnvironment.getApplication());
		// Swaps the stored login for the friend, who has no class stored on this phone, so the
		// screens start with no school chosen.
		prefs.storeUid(friend);
		prefs.storeToken(server.seedLogin(friend));
		EducationsActivity menu = educations();
		menu.findViewById(R.id.fl_3).performClick();
		StarShowsActivity shows = follow(menu, StarShowsActivity.class);
		shows.findViewById(R.id.rank_layout).performClick();
		TextView school = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.tv_sendtime_schoolname);
		// With no school chosen, the popup's school label shows only its prefix.
		assertEquals("当前学校:", school.getText().toString());
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.top_list_rank_satrshow_one).performClick();
		StarShowsRankActivity rank = follow(shows, StarShowsRankActivity.class);
		// settle gives the rank screen's background callbacks time to reach the main thread before
		// the check.
		settle();
		// The rank screen must still be open and must not have finished itself for lack of a
		// school.
		assertTrue(!rank.isFinishing());
	}

	@Test
	public void todaysSportsShowRecordsAndAPublishedOne() throws Exception {
		server.seedEducation("1", me, "跑步1000米 4分10秒", "", "");
		EducationsActivity menu = educations();
		menu.findViewById(R.id.fl_4).performClick();
		// followWith returns the controller rather than the activity, so this screen can be paused
		// and resumed after publishing.
		ActivityController<TodaySportsActivity> sportsScreen = followWith(menu, TodaySportsActivity.class);
		TodaySportsActivity sports = sportsScreen.get();
		final GridView top = (GridView) sports.findViewById(R.id.today_stars);
		// The grid is waited on until it holds exactly one star, the child of the seeded record.
		waitUntil(() -> top.getAdapter() != null && top.getAdapter().getCount() == 1);

		// 孩子的体育记录
		top.performItemClick(null, 0, 0);
		SportsDetailActivity detail = follow(sports, SportsDetailActivity.class);
		final ListView records = (ListView) detail.findViewById(R.id.projects);
		waitUntil(() -> shown(records).contains("跑步1000米 4分10秒"));
		// Clicks position 2 of the records list; the record screen that opens must show the seeded
		// text.
		records.performItemClick(null, 2, 0);
		RecordActivity record = follow(detail, RecordActivity.class);
		assertEquals("跑步1000米 4分10秒", ((TextView) record.findViewById(R.id.content)).getText().toString());

		// 发布一条: 选孩子, 拍一张, 写内容
		sports.findViewById(R.id.publish).performClick();
		// The publish intent is built by hand with buildActivity so that publishWithAPicture gets
		// the controller it needs to pause and resume around the camera result.
		Intent publishIntent = shadowOf(sports).getNextStartedActivity();
		ActivityController<PublishSportsActivity> controller = Robolectric.buildActivity(PublishSportsActivity.class,
				publishIntent).setup();
		PublishSportsActivity publish = controller.get();
		publishWithAPicture(controller, publish, "跳绳 180 个");
		// The publish screen finishes itself after a successful publish, so the wait ends there.
		waitUntil(() -> publish.isFinishing());
		assertTrue(toasted(publish.getString(R.string.publish_success)));

		// 回到今天的运动: 重新取, 李明有两条记录
		sportsScreen.pause().resume();
		// Pausing and resuming the sports screen makes it fetch again; the grid still holds one
		// child, now with a "2" for the seeded record plus the published one.
		waitUntil(() -> top.getAdapter().getCount() == 1 && shown(top).contains("2"));
		assertTrue(shown(top).contains("2"));
	}

	@Test
	public void socialPracticeShowsTheClassesAndAPublishedOne() throws Exception {
		server.seedEducation("2", me, "社区图书馆志愿服务", "", "");
		EducationsActivity menu = educations();
		menu.findViewById(R.id.fl_5).performClick();
		SocialPracticeActivity practice = follow(menu, SocialPracticeActivity.class);
		final ListView list = (ListView) practice.findViewById(R.id.social_practice);
		waitUntil(() -> shown(list).contains("社区图书馆志愿服务"));
		// 李明 is the child that setUpServer links to me in the class.
		assertTrue(shown(list).contains("李明"));

		practice.findViewById(R.id.publish).performClick();
		Intent publishIntent = shadowOf(practice).getNextStartedActivity();
		ActivityController<PublishSocialSportsActivity> controller = Robolectric
				.buildActivity(PublishSocialSportsActivity.class, publishIntent).setup();
		PublishSocialSportsActivity publish = controller.get();
		publishWithAPicture(controller, publish, "敬老院包饺子");
		waitUntil(() -> publish.isFinishing());
		assertTrue(toasted(publish.getString(R.string.publish_success)));
		// Hands the publish screen's result code and intent back to the practice screen as the
		// answer to publishIntent, and the new entry shows in the list only after that.
		shadowOf(practice).receiveResult(publishIntent, shadowOf(publish).getResultCode(),
				shadowOf(publish).getResultIntent());
		waitUntil(() -> shown(list).contains("敬老院包饺子"));
		assertTrue(shown(list).contains("敬老院包饺子"));
	}

	@Test
	public void socialPracticeHidesTheNoDataPanelForAClassWithEntries() throws Exception {
		server.seedEducation("2", me, "社区图书馆志愿服务", "", "");
		// Adds a second class with another child of mine, on top of the class stored in classes(),
		// so the class popup has two entries.
		String other = server.seedClass(schoolId, "三年级三班");
		server.seedParent(me, other, "李华");
		classStoredAtLogin(other, "三年级三班", "李华");
		EducationsActivity menu = educations();
		menu.findViewById(R.id.fl_5).performClick();
		SocialPracticeActivity practice = follow(menu, SocialPracticeActivity.class);
		final ListView entries = (ListView) practice.findViewById(R.id.social_practice);
		final View noData = practice.findViewById(R.id.no_data);
		waitUntil(() -> shown(entries).contains("社区图书馆志愿服务"));

		// 三年级三班 has nothing yet, then back to 三年级二班
		practice.findViewById(R.id.clazz_title).performClick();
		ListView classes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lv_pop);
		// Position 1 of the class popup is 三年级三班, which has no entries, so the no-data panel must
		// appear.
		classes.performItemClick(null, 1, 0);
		waitUntil(() -> noData.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, noData.getVisibility());
		practice.findViewById(R.id.clazz_title).performClick();
		// The popup list found earlier is reused for the second choice; position 0 goes back to
		// 三年级二班.
		classes.performItemClick(null, 0, 0);
		waitUntil(() -> shown(entries).contains("社区图书馆志愿服务"));
		assertTrue(shown(entries).contains("社区图书馆志愿服务"));
		// Once entries load for 三年级二班, the no-data panel must be hidden again.
		assertEquals(View.GONE, noData.getVisibility());
	}

	/** Picks the child, takes a picture with the camera and writes the text, then publishes. */
	static void publishWithAPicture(ActivityController<? extends Activity> controller, Activity publish, String text)
			throws Exception {
		publish.findViewById(R.id.rl_target).performClick();
		// Clicking rl_target opens a dialog with the child list, and the first child is picked.
		ListView children = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.choice_list);
		children.performItemClick(null, 0, 0);
		GridView grid = (GridView) publish.findViewById(R.id.grid);
		// The first grid cell opens the popup whose camera entry starts the camera intent.
		grid.performItemClick(null, 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_camera).performClick();
		Intent camera = shadowOf(publish).getNextStartedActivity();
		// The screen names the file it wants through the camera intent's EXTRA_OUTPUT URI, and the
		// test writes a 120 by 90 JPEG at that path as the shot.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The folder named in the URI may not exist yet, so it is created before the copy.
		shot.getParentFile().mkdirs();
		FriendsCircleTest.copy(FriendsCircleTest.picture(120, 90), shot);
		// Pausing and stopping, delivering RESULT_OK, then restarting and resuming plays out
		// leaving for the camera and coming back with a picture.
		controller.pause().stop();
		shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null);
		controller.restart().start().resume();
		// Gives the work started by the returned picture time to post back, then runs what it
		// posted on the main thread, as waitUntil does in steps.
		MainLooper.run(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((EditText) publish.findViewById(R.id.content)).setText(text);
		// The header's right button sends the post; callers then wait for the screen to finish.
		publish.findViewById(R.id.header_right_button).performClick();
	}
}
