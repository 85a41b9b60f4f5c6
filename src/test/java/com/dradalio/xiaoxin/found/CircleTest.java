/*
 * Exercises the circles tab end to end under Robolectric against the inherited test server. It
 * covers hot and nearby lists, search, following and its limit, creating circles and topics,
 * comments, likes, reports and shares, and receivers released when screens close. Most tests host
 * a CircleClassFragment and reach its pages through the static fragments list and mViewPager, so
 * that static list is cleared before each test. Each screen is opened from the Intent the previous
 * click started, and results are handed back with receiveResult, so steps depend on their order.
 * The helpers find rows by text, find a WebView in a view tree, and open the tag dialog once tags
 * exist.
 */
package com.dradalio.xiaoxin.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.cricle.CircleClassFragment;
import com.dradalio.xiaoxin.cricle.CircleCreateCircleActivity;
import com.dradalio.xiaoxin.cricle.CircleCreateTopicActivity;
import com.dradalio.xiaoxin.cricle.CircleIntroduceActivity;
import com.dradalio.xiaoxin.cricle.CircleTopicFragmentActivity;
import com.dradalio.xiaoxin.cricle.CricleTopicInfoActivity;
import com.dradalio.xiaoxin.cricle.CricleTopicMsgInfoActivity;
import com.dradalio.xiaoxin.wxapi.WXEntryActivity;
import com.dradalio.xiaoxin.cricle.CircleCreateTermsOfUseActivity;
import com.dradalio.xiaoxin.cricle.CircleLocationSelectActivity;
import com.dradalio.xiaoxin.cricle.CircleMyCircleFragmentActivity;
import com.dradalio.xiaoxin.cricle.CircleMyCreateTopicActivity;
import com.dradalio.xiaoxin.cricle.CircleMyLikeTopicActivity;
import com.dradalio.xiaoxin.cricle.CircleSearchResultActivity;
import com.dradalio.xiaoxin.cricle.CircleSearchResultMoreActivity;
import com.dradalio.xiaoxin.exiaoxin.NewsJobs;
import com.dradalio.xiaoxin.myself.SendPicActivity;
import com.dradalio.xiaoxin.util.Bimp;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.CustomListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The Circles tab: hot and near circles, search, follow with the counts, my circles and topics. */
@RunWith(RobolectricTestRunner.class)
public class CircleTest extends FoundTestBase {

	/**
	 * tabList and the tests pick pages from CircleClassFragment.fragments by index, so that list
	 * must hold only the current screen's pages.
	 */
	@Before
	public void freshApp() {
		// a new app process: the circles tab's static page list holds no pages of an earlier test's screen
		CircleClassFragment.fragments.clear();
	}

	/**
	 * Reads the popup from the application shadow, so it returns the popup opened last by any
	 * activity. Call it right after the click that shows the wanted popup.
	 */
	static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Index 0 is the hot page and 1 the nearby page; both use the listview_nearcricle id, so the
	 * page is chosen first. getView is null until that page's view has been created.
	 */
	private ListView tabList(int tab) {
		return (ListView) CircleClassFragment.fragments.get(tab).getView().findViewById(R.id.listview_nearcricle);
	}

	@Test
	public void circlesTabListsSearchesFollowsAndShowsMine() throws Exception {
		// The first circle sits at one coordinate, and the four groups at another, so the nearby
		// check below can tell near from far. All five names contain the search word "阅读", which
		// gives five circle matches later.
		String reading = server.seedCircle(friend, "亲子阅读", "一起给孩子读书", 39.9087, 116.3975);
		for (int i = 1; i <= 4; i++) {
			server.seedCircle(friend, "阅读小组" + i, "读书", 31.2, 121.4);
		}
		server.seedTopic(reading, friend, "阅读推荐", "猜猜我有多爱你");
		String mine = server.seedCircle(me, "足球圈", "踢球", 39.9, 116.4);
		server.seedTopic(mine, me, "周末踢球", "操场见");
		FragmentActivity host = host(new CircleClassFragment());

		// 热门: 人多的在前; 附近: 只有近的
		final ListView hot = tabList(0);
		// The hot list loads asynchronously, so the test polls until the first group appears.
		waitUntil(() -> shown(hot).contains("阅读小组1"));
		CircleClassFragment.mViewPager.setCurrentItem(1);
		final ListView near = tabList(1);
		waitUntil(() -> shown(near).contains("亲子阅读"));
		// The four circles seeded at the other coordinate must not be on the nearby list.
		assertTrue(!shown(near).contains("阅读小组1"));

		// 关注亲子阅读: 人数加一, 关注数存下
		CircleClassFragment.mViewPager.setCurrentItem(0);
		// row is fixed once the list has loaded. Each later check builds the row again with
		// getView, so it reads the adapter's current data rather than the view that was clicked.
		int row = positionOf(hot, "亲子阅读");
		View item = hot.getAdapter().getView(row, null, hot);
		item.findViewById(R.id.add_cricle_layout).performClick();
		waitUntil(() -> "已关注".contentEquals(((TextView) hot.getAdapter().getView(row, null, hot)
				.findViewById(R.id.add_cricle_text)).getText()));
		// The seeded circle has only its creator as a member, so following it makes 2.
		assertEquals("2人", ((TextView) hot.getAdapter().getView(row, null, hot).findViewById(R.id.cricle_people_text))
				.getText().toString());
		// Only one circle has been followed. The circle that me created does not add to this
		// stored count.
		assertEquals(1, UserPreference.getInstance(host).getAttentCircle());

		// 搜索 "阅读": 五个圈子(前三个, 再看更多)和一个话题
		View searchBox = CircleClassFragment.fragments.get(0).getView().findViewById(R.id.et_search);
		// The search box is given focus before the click.
		// aSearchTypedWithNoFocusedViewOpensItsResults covers the same submit with no focused
		// view.
		shadowOf(host).setCurrentFocus(searchBox);
		searchBox.performClick();
		View head = latestPopup().getContentView();
		((EditText) head.findViewById(R.id.et)).setText("阅读");
		head.findViewById(R.id.btn_submit).performClick();
		// The results screen starts only after the search answer arrives. peek leaves the Intent
		// in place for follow to take.
		waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
		CircleSearchResultActivity result = follow(host, CircleSearchResultActivity.class);
		ListView topics = (ListView) result.findViewById(R.id.list);
		assertTrue(shown(topics).contains("阅读推荐"));
		// circle_re opens the complete list of circle matches. Its count of 5 is the first circle
		// plus the four groups.
		result.findViewById(R.id.circle_re).performClick();
		CircleSearchResultMoreActivity more = follow(result, CircleSearchResultMoreActivity.class);
		assertEquals(5, ((ListView) more.findViewById(R.id.list)).getAdapter().getCount());

		// 我的: 关注的圈子, 我发表的话题
		CircleClassFragment.mViewPager.setCurrentItem(2);
		// settle runs before the page's view is read, since the page was only just selected.
		settle();
		View info = CircleClassFragment.fragments.get(2).getView();
		info.findViewById(R.id.circle_mycares_layout).performClick();
		CircleMyCircleFragmentActivity circles = follow(host, CircleMyCircleFragmentActivity.class);
		// In this activity, index 1 is the followed list. The create test reads the created list
		// at index 0.
		final ListView followed = (ListView) circles.fragments.get(1).getView().findViewById(R.id.listview_nearcricle);
		waitUntil(() -> shown(followed).contains("亲子阅读"));
		// A circle that me created is not listed as followed.
		assertTrue(!shown(followed).contains("足球圈"));
		info.findViewById(R.id.circle_mycreate_topic_layout).performClick();
		CircleMyCreateTopicActivity myTopics = follow(host, CircleMyCreateTopicActivity.class);
		final ListView written = (ListView) myTopics.findViewById(R.id.listview_my_topic);
		waitUntil(() -> shown(written).contains("周末踢球"));
		// Only topics written by me are listed, so the friend's topic is left out.
		assertTrue(!shown(written).contains("阅读推荐"));
	}

	@Test
	public void aSearchTypedWithNoFocusedViewOpensItsResults() throws Exception {
		server.seedCircle(friend, "亲子阅读", "一起给孩子读书", 39.9087, 116.3975);
		FragmentActivity host = host(new CircleClassFragment());
		waitUntil(() -> shown(tabList(0)).contains("亲子阅读"));
		CircleClassFragment.fragments.get(0).getView().findViewById(R.id.et_search).performClick();
		View head = latestPopup().getContentView();
		((EditText) head.findViewById(R.id.et)).setText("阅读");
		head.findViewById(R.id.btn_submit).performClick();
		waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
		CircleSearchResultActivity result = follow(host, CircleSearchResultActivity.class);
		assertTrue(shown((ListView) result.findViewById(R.id.list)).contains("亲子阅读"));
	}

	@Test
	public void pullingTheNearbyCirclesLocatesAgainAndShowsANewOne() throws Exception {
		server.seedCircle(friend, "亲子阅读", "一起给孩子读书", 39.9087, 116.3975);
		host(new CircleClassFragment());
		CircleClassFragment.mViewPager.setCurrentItem(1);
		final ListView near = tabList(1);
		waitUntil(() -> shown(near).contains("亲子阅读"));
		// Seeded after the first load, so it can appear only if the pull queries the server again.
		server.seedCircle(friend, "周末爬山", "", 39.9087, 116.3975);
		// The cast needs the nearby list to be a CustomListView; otherwise it throws
		// ClassCastException.
		NewsJobs.pull((CustomListView) near);
		waitUntil(() -> shown(near).contains("周末爬山"));
		assertTrue(shown(near).contains("周末爬山"));
	}

	@Test
	public void leavingTheCirclesBeforeTheNearbyFixStopsTheLocating() throws Exception {
		// The activity is built by hand rather than through host, so the test keeps the controller
		// and can destroy the screen partway through.
		org.robolectric.android.controller.ActivityController<FragmentActivity> screen = Robolectric
				.buildActivity(FragmentActivity.class).setup();
		screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CircleClassFragment())
				.commit();
		// Fragment commits are asynchronous. Idling the main looper runs the commit, so mViewPager
		// is set before it is used.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		CircleClassFragment.mViewPager.setCurrentItem(1);
		// The screen is destroyed right after the nearby page is selected, before any location
		// result arrives. The test has no assertion: it passes when settle's pending work throws
		// nothing.
		screen.pause().stop().destroy();
		// the fix must not reach the gone page (it would ask for circles without its screen)
		settle();
	}

	@Test
	public void creatingACircleStopsAtTheLimitTheServerCounts() throws Exception {
		// Five circles created by me: the count at which creating is refused.
		for (int i = 1; i <= 5; i++) {
			server.seedCircle(me, "我的圈" + i, "", 31.2, 121.4);
		}
		FragmentActivity host = host(new CircleClassFragment());
		CircleClassFragment.mViewPager.setCurrentItem(2);
		// The "mine" page reads the created count from the server. The test waits until 5 is
		// stored, so the click meets the limit rather than a stale 0.
		waitUntil(() -> UserPreference.getInstance(host).getCreateCircle() == 5);
		CircleClassFragment.fragments.get(2).getView().findViewById(R.id.top_title_layout).performClick();
		assertTrue(toasted("你创建的圈子已达上限，再不能创建"));
		// Besides the toast, no create screen may have been started.
		assertEquals(null, shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void aCircleIsCreatedWithItsTagsPlacePictureAndTerms() throws Exception {
		server.seedCircle(friend, "亲子阅读", "一起给孩子读书", 39.9087, 116.3975);
		FragmentActivity host = host(new CircleClassFragment());
		CircleClassFragment.mViewPager.setCurrentItem(2);
		settle();
		View info = CircleClassFragment.fragments.get(2).getView();
		info.findViewById(R.id.top_title_layout).performClick();
		CircleCreateCircleActivity create = follow(host, CircleCreateCircleActivity.class);

		// 头像: 拍一张, 裁剪
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The next lines take a photo with the camera, then crop it.
		pictureStoreTakesPictures();
		create.findViewById(R.id.create_circleheard_image).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.choice_list)).performItemClick(null, 1, 0);
		// The camera Intent's EXTRA_OUTPUT names the file the shot is read from. A 200x100 picture
		// is written there, and the result carries no data.
		Intent camera = shadowOf(create).getNextStartedActivity();
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FriendsCircleTest.copy(FriendsCircleTest.picture(200, 100), shot);
		shadowOf(create).receiveResult(camera, Activity.RESULT_OK, null);
		// A good camera result leads straight to a crop request with the standard CROP action.
		Intent crop = shadowOf(create).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
		// The crop result hands back an 80x40 bitmap in the "data" extra.
		shadowOf(create).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		// 位置: 附近的地点里选第一个
		create.findViewById(R.id.circle_location_layout).performClick();
		Intent pick = shadowOf(create).getNextStartedActivity();
		CircleLocationSelectActivity place = Robolectric.buildActivity(CircleLocationSelectActivity.class, pick).setup()
				.get();
		final ListView places = (ListView) place.findViewById(R.id.listview_location);
		// Waits until the adapter holds more rows than its header and footer views, so at least
		// one real place has loaded.
		waitUntil(() -> places.getAdapter().getCount() > places.getHeaderViewsCount() + places.getFooterViewsCount());
		places.performItemClick(null, 1, 0);
		// The place screen was built apart from the create screen, so its result code and Intent
		// are handed back by hand.
		shadowOf(create).receiveResult(pick, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
		String placeName = ((TextView) create.findViewById(R.id.circle_location_edit)).getText().toString();
		// Only a non-empty name is required, since the places depend on where the location service
		// reports the device to be.
		assertTrue(placeName.length() > 0);

		// 类型: 服务器的标签里选一个
		create.findViewById(R.id.circlr_type_layout).performClick();
		Dialog tags = ShadowDialog.getLatestDialog();
		ListView tagList = (ListView) tags.findViewById(R.id.listview_label);
		// Row 2 of the server's tags is expected to be "运动". Its row layout is clicked to select
		// it before submitting.
		tagList.getAdapter().getView(2, null, tagList).findViewById(R.id.text_label_view_layout).performClick();
		tags.findViewById(R.id.dialog_button_submit).performClick();
		assertEquals("运动", ((TextView) create.findViewById(R.id.circle_type_textview)).getText().toString().trim());

		// 使用条款: 设置里的地址
		create.findViewById(R.id.terms_textview).performClick();
		CircleCreateTermsOfUseActivity terms = follow(create, CircleCreateTermsOfUseActivity.class);
		// The terms page must load a fixed path under Global.UrlApi. The URL is read from the
		// WebView found in its decor view.
		assertEquals(Global.UrlApi + "data/file/group/serviceAgreement.html",
				shadowOf(webViewIn(terms.getWindow().getDecorView())).getLastLoadedUrl());
		create.findViewById(R.id.new_circle_choose_layout).performClick();

		// 名称已被占用: 不创建
		((EditText) create.findViewById(R.id.circle_title_edittext)).setText("亲子阅读");
		((EditText) create.findViewById(R.id.circle_create_circledesc)).setText("周末一起去爬山");
		// The name of the circle seeded above is reused, so creation must be refused with the
		// duplicate-name toast.
		create.findViewById(R.id.bangdingrequest).performClick();
		waitUntil(() -> toasted("圈子名称已存在，请重新填写！"));
		assertTrue(toasted("圈子名称已存在，请重新填写！"));

		((EditText) create.findViewById(R.id.circle_title_edittext)).setText("周末爬山");
		create.findViewById(R.id.bangdingrequest).performClick();
		// Only the second name is new, and the screen finishing marks the successful create.
		waitUntil(() -> create.isFinishing());
		assertTrue(toasted("圈子创建成功"));

		// 我创建的圈子
		info.findViewById(R.id.circle_mycreate_layout).performClick();
		CircleMyCircleFragmentActivity circles = follow(host, CircleMyCircleFragmentActivity.class);
		final ListView created = (ListView) circles.fragments.get(0).getView().findViewById(R.id.listview_nearcricle);
		waitUntil(() -> shown(created).contains("周末爬山"));
		// The description is checked too, so the row has to show what was sent, not only the name.
		assertTrue(shown(created).contains("周末一起去爬山"));
	}

	@Test
	public void aCirclesPageShowsTopicsMembersIntroductionAndTakesATopic() throws Exception {
		String reading = server.seedCircle(friend, "亲子阅读", "一起给孩子读书", 39.9087, 116.3975);
		// me joins the circle, so it has 2 members and the introduction offers to unfollow.
		server.seedCircleMember(me, reading);
		server.seedTopic(reading, friend, "推荐一本绘本", "猜猜我有多爱你");
		FragmentActivity host = host(new CircleClassFragment());
		final ListView hot = tabList(0);
		waitUntil(() -> shown(hot).contains("亲子阅读"));
		hot.getAdapter().getView(positionOf(hot, "亲子阅读"), null, hot).findViewById(R.id.item_linearlayout)
				.performClick();
		// The circle's page opens from the Intent that the hot row's item click started.
		CircleTopicFragmentActivity page = follow(host, CircleTopicFragmentActivity.class);

		// 话题和成员
		final ListView topics = (ListView) page.fragments.get(0).getView().findViewById(R.id.listview_topic);
		waitUntil(() -> shown(topics).contains("推荐一本绘本"));
		page.mViewPager.setCurrentItem(1);
		settle();
		final ListView members = (ListView) page.fragments.get(1).getView().findViewById(R.id.listview_memebers);
		// Both members, the creator and me, must be listed on the member page.
		waitUntil(() -> shown(members).contains("王芳"));
		assertTrue(shown(members).contains("张老师"));

		// 发表话题: 回到话题页时列表里有它
		page.mViewPager.setCurrentItem(0);
		page.fragments.get(0).getView().findViewById(R.id.create_topic_layout).performClick();
		// The create-topic screen is built from the Intent the page started. Its result is passed
		// back by hand before the topic list is checked.
		Intent write = shadowOf(page).getNextStartedActivity();
		CircleCreateTopicActivity create = Robolectric.buildActivity(CircleCreateTopicActivity.class, write).setup().get();
		((EditText) create.findViewById(R.id.topic_title_edittext)).setText("借书换书");
		((EditText) create.findViewById(R.id.topic_desc_edittext)).setText("周六上午在图书馆");
		create.findViewById(R.id.header_right_button).performClick();
		waitUntil(() -> create.isFinishing());
		shadowOf(page).receiveResult(write, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
		waitUntil(() -> shown(topics).contains("借书换书"));
		assertTrue(shown(topics).contains("借书换书"));

		// 介绍: 取消关注, 人数减一
		page.findViewById(R.id.msg_more).performClick();
		CircleIntroduceActivity intro = follow(page, CircleIntroduceActivity.class);
		final TextView number = (TextView) intro.findViewById(R.id.tv_number);
		// 2 members: the creator and me, as joined above.
		waitUntil(() -> "成员:2人".contentEquals(number.getText()));
		assertEquals("张老师", ((TextView) intro.findViewById(R.id.tv_top_name)).getText().toString());
		Button follow = (Button) intro.findViewById(R.id.set_setting_exit_btn);
		assertEquals("取消关注", follow.getText().toString());
		follow.performClick();
		waitUntil(() -> "成员:1人".contentEquals(number.getText()));
		// After unfollowing, the count drops to 1 and the button offers to follow again.
		assertEquals("关注", follow.getText().toString());
		// 再关注: 成员页每人仍只一行
		follow.performClick();
		waitUntil(() -> "成员:2人".contentEquals(number.getText()));
		settle();
		// With limit -1, split keeps empty pieces, so pieces minus one counts the name matches.
		// For example, "a张老师b王芳c" splits into 3 pieces, giving 2. A result of 2 means the
		// re-follow added no duplicate member row.
		assertEquals(2, shown(members).split("张老师|王芳", -1).length - 1);
	}

	@Test
	public void aTopicTakesCommentsRepliesPraiseDeletionReportAndShare() throws Exception {
		String reading = server.seedCircle(friend, "亲子阅读", "一起给孩子读书", 39.9087, 116.3975);
		server.seedCircleMember(me, reading);
		String topic = server.seedTopic(reading, friend, "推荐一本绘本", "猜猜我有多爱你");
		// The comment by the topic's writer gives row-level actions to work on: reply, praise,
		// delete.
		server.seedTopicComment(topic, friend, "适合三岁以上");
		FragmentActivity host = host(new CircleClassFragment());
		final ListView hot = tabList(0);
		waitUntil(() -> shown(hot).contains("亲子阅读"));
		hot.getAdapter().getView(positionOf(hot, "亲子阅读"), null, hot).findViewById(R.id.item_linearlayout)
				.performClick();
		CircleTopicFragmentActivity page = follow(host, CircleTopicFragmentActivity.class);
		final ListView topics = (ListView) page.fragments.get(0).getView().findViewById(R.id.listview_topic);
		waitUntil(() -> shown(topics).contains("推荐一本绘本"));
		topics.getAdapter().getView(positionOf(topics, "推荐一本绘本"), null, topics)
				.findViewById(R.id.circle_topic_list_itemlayout).performClick();
		CricleTopicInfoActivity info = follow(page, CricleTopicInfoActivity.class);
		shadowOf(info).setCurrentFocus(info.findViewById(R.id.cricle_topic_edittext));
		final ListView comments = (ListView) info.findViewById(R.id.listview_topic_info);
		waitUntil(() -> shown(comments).contains("适合三岁以上"));
		EditText box = (EditText) info.findViewById(R.id.cricle_topic_edittext);

		// 回复楼主: 一条新评论
		info.findViewById(R.id.poster_imageview).performClick();
		box.setText("我家也在读");
		info.findViewById(R.id.comment_details_send).performClick();
		waitUntil(() -> shown(comments).contains("我家也在读"));

		// 回复张老师的评论
		int row = positionOf(comments, "适合三岁以上");
		comments.getAdapter().getView(row, null, comments).findViewById(R.id.layout_praise).performClick();
		box.setText("谢谢推荐");
		info.findViewById(R.id.comment_details_send).performClick();
		waitUntil(() -> shown(comments).contains("谢谢推荐"));

		// 赞一下, 再取消
		comments.getAdapter().getView(row, null, comments).findViewById(R.id.layout_zan).performClick();
		waitUntil(() -> "1".contentEquals(((TextView) comments.getAdapter().getView(row, null, comments)
				.findViewById(R.id.praise_textview)).getText()));
		comments.getAdapter().getView(row, null, comments).findViewById(R.id.layout_zan).performClick();
		waitUntil(() -> "0".contentEquals(((TextView) comments.getAdapter().getView(row, null, comments)
				.findViewById(R.id.praise_textview)).getText()));
		assertEquals("0", ((TextView) comments.getAdapter().getView(row, null, comments)
				.findViewById(R.id.praise_textview)).getText().toString());

		// 删除自己的回复
		View reply = comments.getAdapter().getView(row, null, comments).findViewById(R.id.add_comment_desc_text);
		reply.performClick();
		latestPopup().getContentView().findViewById(R.id.item_popupwindows_delete).performClick();
		waitUntil(() -> !shown(comments).contains("谢谢推荐"));
		assertTrue(!shown(comments).contains("谢谢推荐"));

		// 只看楼主: 张老师的评论, 没有我的
		info.findViewById(R.id.msg_more).performClick();
		latestPopup().getContentView().findViewById(R.id.item_popupwindows_poster).performClick();
		// Filtered to the writer only, their comment stays and my top-level comment goes.
		waitUntil(() -> shown(comments).contains("适合三岁以上") && !shown(comments).contains("我家也在读"));
		assertTrue(shown(comments).contains("适合三岁以上") && !shown(comments).contains("我家也在读"));

		// 话题的操作: 喜欢, 举报, 分享到微信
		info.findViewById(R.id.msg_more).performClick();
		latestPopup().getContentView().findViewById(R.id.item_popupwindows_like).performClick();
		waitUntil(() -> toasted("喜欢添加成功"));
		info.findViewById(R.id.msg_more).performClick();
		latestPopup().getContentView().findViewById(R.id.item_popupwindows_report).performClick();
		waitUntil(() -> toasted("举报成功"));
		info.findViewById(R.id.msg_more).performClick();
		latestPopup().getContentView().findViewById(R.id.item_popupwindows_share).performClick();
		// wx_tv in the share dialog starts WXEntryActivity, which has to finish by itself. The
		// share count of 1 checked at the end comes from this step.
		ShadowDialog.getLatestDialog().findViewById(R.id.wx_tv).performClick();
		WXEntryActivity wechat = follow(info, WXEntryActivity.class);
		waitUntil(() -> wechat.isFinishing());

		// 我喜欢的话题: 有它, 分享数 1
		CircleClassFragment.mViewPager.setCurrentItem(2);
		settle();
		CircleClassFragment.fragments.get(2).getView().findViewById(R.id.circle_mylike_topic_layout).performClick();
		CircleMyLikeTopicActivity liked = follow(host, CircleMyLikeTopicActivity.class);
		final ListView likedList = (ListView) liked.findViewById(R.id.listview_my_topic);
		waitUntil(() -> shown(likedList).contains("推荐一本绘本"));
		View likedRow = likedList.getAdapter().getView(positionOf(likedList, "推荐一本绘本"), null, likedList);
		// The liked list shows the topic that was liked above, with the one share made through the
		// share dialog.
		assertEquals("1", ((TextView) likedRow.findViewById(R.id.share_textview)).getText().toString());
	}

	@Test
	public void aTopicFromAMessageShowsItsCommentsAndTakesOne() throws Exception {
		String reading = server.seedCircle(friend, "亲子阅读", "一起给孩子读书", 39.9087, 116.3975);
		server.seedCircleMember(me, reading);
		String topic = server.seedTopic(reading, friend, "推荐一本绘本", "猜猜我有多爱你");
		server.seedTopicComment(topic, friend, "适合三岁以上");
		// 会话列表里 "我的收藏" 一条消息打开的话题 (MsgFragment: extra topicID)
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CricleTopicMsgInfoActivity.class)
				.putExtra("topicID", topic);
		// Opened directly with only a topicID extra, so the title and comments must come from the
		// id alone.
		CricleTopicMsgInfoActivity info = Robolectric.buildActivity(CricleTopicMsgInfoActivity.class, open).setup().get();
		shadowOf(info).setCurrentFocus(info.findViewById(R.id.cricle_topic_edittext));
		final TextView title = (TextView) info.findViewById(R.id.topic_name_title);
		final ListView comments = (ListView) info.findViewById(R.id.listview_topic_info);
		waitUntil(() -> shown(comments).contains("适合三岁以上") && title.getText().length() > 0);
		// The topic's own title also has to be in the list's text, not only its comments.
		assertTrue(shown(comments).contains("推荐一本绘本"));

		info.findViewById(R.id.poster_imageview).performClick();
		((EditText) info.findViewById(R.id.cricle_topic_edittext)).setText("借来看看");
		info.findViewById(R.id.comment_details_send).performClick();
		waitUntil(() -> shown(comments).contains("借来看看"));
		assertTrue(shown(comments).contains("借来看看"));
	}

	@Test
	public void followingStopsAtTheLimitTheServerCounts() throws Exception {
		// Fifteen followed circles: the count at which following is refused.
		for (int i = 1; i <= 15; i++) {
			server.seedCircleMember(me, server.seedCircle(friend, "兴趣圈" + i, "", 31.2, 121.4));
		}
		// 人最多的圈子排在热门的第一页
		String reading = server.seedCircle(friend, "亲子阅读", "一起给孩子读书", 39.9087, 116.3975);
		for (int i = 1; i <= 2; i++) {
			// The two extra members make the first circle the most populous, so it lands on the
			// hot list's first page. The phone number is "135", then characters 3 to 9 of mePhone,
			// then i. For example, a mePhone of 10000000000 gives 13500000001 for i = 1.
			server.seedCircleMember(server.seedUser("135" + mePhone.substring(3, 10) + i, "pw", "家长" + i, "", "", ""), reading);
		}
		FragmentActivity host = host(new CircleClassFragment());
		// 我的页取关注数
		CircleClassFragment.mViewPager.setCurrentItem(2);
		// The "mine" page loads the follow count. Waiting for 15 ensures the limit is stored
		// before the follow click.
		waitUntil(() -> UserPreference.getInstance(host).getAttentCircle() == 15);
		CircleClassFragment.mViewPager.setCurrentItem(0);
		final ListView hot = tabList(0);
		waitUntil(() -> shown(hot).contains("亲子阅读"));
		int row = positionOf(hot, "亲子阅读");
		hot.getAdapter().getView(row, null, hot).findViewById(R.id.add_cricle_layout).performClick();
		assertTrue(toasted("暂不能关注，你关注的圈子已经达到上限"));
		// After the refusal, the row still offers to follow.
		assertEquals("关注圈子", ((TextView) hot.getAdapter().getView(row, null, hot).findViewById(R.id.add_cricle_text))
				.getText().toString());
	}

	@Test
	public void leavingTheLikedTopicsStopsItsReceiver() throws Exception {
		FragmentActivity host = host(new CircleClassFragment());
		CircleClassFragment.mViewPager.setCurrentItem(2);
		settle();
		CircleClassFragment.fragments.get(2).getView().findViewById(R.id.circle_mylike_topic_layout).performClick();
		// followWith returns the controller, so the lifecycle can be driven after the back click.
		org.robolectric.android.controller.ActivityController<CircleMyLikeTopicActivity> liked = followWith(host,
				CircleMyLikeTopicActivity.class);
		settle();
		liked.get().findViewById(R.id.header_left_button).performClick();
		assertTrue(liked.get().isFinishing());
		// Clicking back only marks the activity as finishing. pause, stop and destroy are run by
		// hand before checking that the receiver is gone.
		liked.pause().stop().destroy();
		assertTrue(!shadowOf(RuntimeEnvironment.getApplication())
				.hasReceiverForIntent(new Intent("com.csbjstx.service.circlemycarestopic")));
	}

	@Test
	public void unlikingATopicAndLikingItAgainKeepsTheOtherLikedTopic() throws Exception {
		String reading = server.seedCircle(friend, "亲子阅读", "一起给孩子读书", 39.9087, 116.3975);
		for (String name : new String[] { "推荐一本绘本", "借书换书" }) {
			// Each topic is posted to doExecute with flag 4 under me's token before any screen
			// opens. The liked list then starts with both topics.
			JsonUtil.jsonDataPost("{\"flag\":\"4\",\"topicID\":\"" + server.seedTopic(reading, friend, name, "") + "\"}",
					Global.UrlApiCircle + "api/v2/topics/doExecute", me,
					UserPreference.getInstance(RuntimeEnvironment.getApplication()).getToken());
		}
		FragmentActivity host = host(new CircleClassFragment());
		CircleClassFragment.mViewPager.setCurrentItem(2);
		settle();
		CircleClassFragment.fragments.get(2).getView().findViewById(R.id.circle_mylike_topic_layout).performClick();
		CircleMyLikeTopicActivity liked = follow(host, CircleMyLikeTopicActivity.class);
		final ListView list = (ListView) liked.findViewById(R.id.listview_my_topic);
		waitUntil(() -> shown(list).contains("推荐一本绘本"));
		list.getAdapter().getView(positionOf(list, "借书换书"), null, list)
				.findViewById(R.id.circle_topic_list_itemlayout).performClick();
		CricleTopicInfoActivity info = follow(liked, CricleTopicInfoActivity.class);
		// The like item is clicked twice: the first click gives the cancel toast and the second
		// gives the added toast. Each waits for its own toast before the menu is opened again.
		for (String done : new String[] { "取消成功", "喜欢添加成功" }) {
			info.findViewById(R.id.msg_more).performClick();
			latestPopup().getContentView().findViewById(R.id.item_popupwindows_like).performClick();
			waitUntil(() -> toasted(done));
		}
		settle();
		// The other liked topic must still be on the list after one topic is unliked and liked
		// again.
		assertTrue(shown(list).contains("推荐一本绘本"));
	}

	@Test
	public void leavingTheSearchResultsStopsItsReceiver() throws Exception {
		server.seedCircle(friend, "亲子阅读", "一起给孩子读书", 39.9087, 116.3975);
		FragmentActivity host = host(new CircleClassFragment());
		waitUntil(() -> shown(tabList(0)).contains("亲子阅读"));
		CircleClassFragment.fragments.get(0).getView().findViewById(R.id.et_search).performClick();
		View head = latestPopup().getContentView();
		((EditText) head.findViewById(R.id.et)).setText("阅读");
		head.findViewById(R.id.btn_submit).performClick();
		waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
		org.robolectric.android.controller.ActivityController<CircleSearchResultActivity> result = followWith(host,
				CircleSearchResultActivity.class);
		result.get().findViewById(R.id.set_setting_black).performClick();
		assertTrue(result.get().isFinishing());
		// As with the liked topics, the lifecycle is driven to destroy so that its receiver is
		// released.
		result.pause().stop().destroy();
		assertTrue(!shadowOf(RuntimeEnvironment.getApplication())
				.hasReceiverForIntent(new Intent("com.csbjstx.service.circleserach")));
	}

	@Test
	public void searchResultsLoadTheNextPageAfterAnOfflineTry() throws Exception {
		String reading = server.seedCircle(friend, "亲子阅读", "一起给孩子读书", 39.9087, 116.3975);
		// Twelve matching topics leave a further page to load. The final check expects 阅读话题2 only
		// after that page has arrived.
		for (int i = 1; i <= 12; i++) {
			server.seedTopic(reading, friend, "阅读话题" + i, "");
		}
		FragmentActivity host = host(new CircleClassFragment());
		waitUntil(() -> shown(tabList(0)).contains("亲子阅读"));
		CircleClassFragment.fragments.get(0).getView().findViewById(R.id.et_search).performClick();
		View head = latestPopup().getContentView();
		((EditText) head.findViewById(R.id.et)).setText("阅读话题");
		head.findViewById(R.id.btn_submit).performClick();
		waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
		final ListView list = (ListView) follow(host, CircleSearchResultActivity.class).findViewById(R.id.list);
		ConnectivityManager net = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		// The active network is saved, then cleared, so the first scroll to the end runs offline.
		shadowOf(net).setActiveNetworkInfo(null);
		// Pass 0 scrolls to the end while offline, and the network is then restored. Pass 1
		// repeats the scroll online, and that must still load the next page.
		for (int i = 0; i < 2; i++) { // offline, then online again
			list.setSelection(list.getCount() - 1);
			settle();
			// The listener is called directly with SCROLL_STATE_IDLE, as setSelection alone
			// reports no scroll state.
			shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			shadowOf(net).setActiveNetworkInfo(online);
		}
		waitUntil(() -> shown(list).contains("阅读话题2"));
		assertTrue(shown(list).contains("阅读话题2"));
	}

	@Test
	public void aFailedPictureUploadClosesTheLoadingAndSaysSo() throws Exception {
		FragmentActivity host = host(new CircleClassFragment());
		CircleClassFragment.mViewPager.setCurrentItem(2);
		settle();
		CircleClassFragment.fragments.get(2).getView().findViewById(R.id.top_title_layout).performClick();
		CircleCreateCircleActivity create = follow(host, CircleCreateCircleActivity.class);
		fillTheForm(create);

		server.stop(); // no network from here on: the picture's upload fails
		create.findViewById(R.id.bangdingrequest).performClick();
		// The dialog shown right after the click is taken as the loading dialog. It must be closed
		// once the failure toast appears.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitUntil(() -> toasted("圈子创建失败，请重试"));
		assertTrue(toasted("圈子创建失败，请重试"));
		assertTrue(!loading.isShowing());
	}

	@Test
	public void aFailedNameCheckClosesTheLoadingAndSaysSo() throws Exception {
		// No host is needed here; the create screen is built on its own.
		CircleCreateCircleActivity create = Robolectric.buildActivity(CircleCreateCircleActivity.class).setup().get();
		fillTheForm(create);

		Global.UrlApi = "http://127.0.0.1:1/"; // the picture uploads, the name check finds no server
		create.findViewById(R.id.bangdingrequest).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		waitUntil(() -> toasted("圈子创建失败，请重试"));
		assertTrue(toasted("圈子创建失败，请重试"));
		assertTrue(!loading.isShowing());
	}

	@Test
	public void anAlbumPictureIsCroppedOnce() throws Exception {
		ActivityController<CircleCreateCircleActivity> screen = Robolectric.buildActivity(CircleCreateCircleActivity.class)
				.setup();
		CircleCreateCircleActivity create = screen.get();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		pictureStoreTakesPictures();
		create.findViewById(R.id.create_circleheard_image).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.choice_list)).performItemClick(null, 0, 0);
		assertEquals(SendPicActivity.class.getName(),
				shadowOf(create).getNextStartedActivity().getComponent().getClassName());
		// 相册界面选了一张图后返回
		Bimp.drr.add(FriendsCircleTest.picture(80, 40).getAbsolutePath());
		// Bimp.drr and Bimp.max are static and shared with the album screen. max is set to the
		// last index, which is 0 when the list held only this picture.
		Bimp.max = Bimp.drr.size() - 1;
		// The return from the album is driven as a full lifecycle back to resume, and the create
		// screen then starts the crop.
		screen.pause().stop().restart().start().resume();
		Intent crop = shadowOf(create).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// 裁剪完返回: onRestart 在 onActivityResult 之前
		screen.pause().stop().restart().start();
		shadowOf(create).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888)));
		screen.resume();
		// With the crop answered, resuming must not start a second crop for the picture still held
		// in Bimp.
		assertEquals(null, shadowOf(create).getNextStartedActivity());
	}

	@Test
	public void aTagPickedInACancelledDialogCanBePickedAgain() throws Exception {
		CircleCreateCircleActivity create = Robolectric.buildActivity(CircleCreateCircleActivity.class).setup().get();
		// Row 2 is picked and the dialog is cancelled. The same row is then picked in a new
		// dialog, and it must still be selectable and reach the label.
		Dialog tags = tagDialog(create);
		tagRow(tags, 2).performClick();
		tags.findViewById(R.id.dialog_button_canale).performClick();
		tags = tagDialog(create);
		tagRow(tags, 2).performClick();
		tags.findViewById(R.id.dialog_button_submit).performClick();
		assertEquals("运动", ((TextView) create.findViewById(R.id.circle_type_textview)).getText().toString().trim());
	}

	/** Fills the new circle's form: a camera picture, a place, a tag, a name and a description. */
	private void fillTheForm(CircleCreateCircleActivity create) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		pictureStoreTakesPictures();
		create.findViewById(R.id.create_circleheard_image).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.choice_list)).performItemClick(null, 1, 0);
		Intent camera = shadowOf(create).getNextStartedActivity();
		FriendsCircleTest.copy(FriendsCircleTest.picture(200, 100),
				new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(create).receiveResult(camera, Activity.RESULT_OK, null);
		// The crop Intent is taken from the next started activity and answered at once with an
		// 80x40 bitmap.
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888)));
		create.findViewById(R.id.circle_location_layout).performClick();
		Intent pick = shadowOf(create).getNextStartedActivity();
		CircleLocationSelectActivity place = Robolectric.buildActivity(CircleLocationSelectActivity.class, pick).setup()
				.get();
		final ListView places = (ListView) place.findViewById(R.id.listview_location);
		waitUntil(() -> places.getAdapter().getCount() > places.getHeaderViewsCount() + places.getFooterViewsCount());
		places.performItemClick(null, 1, 0);
		shadowOf(create).receiveResult(pick, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
		Dialog tags = tagDialog(create);
		tagRow(tags, 2).performClick();
		tags.findViewById(R.id.dialog_button_submit).performClick();
		create.findViewById(R.id.new_circle_choose_layout).performClick();
		((EditText) create.findViewById(R.id.circle_title_edittext)).setText("周末爬山");
		((EditText) create.findViewById(R.id.circle_create_circledesc)).setText("周末一起去爬山");
	}

	/** The tag dialog, opened once the server's tags have come. */
	private Dialog tagDialog(Activity create) throws InterruptedException {
		// Each check clicks the type row again and opens a fresh dialog, until one lists more than
		// two tags, so row 2 exists. Several dialogs may open, and the last is returned.
		waitUntil(() -> {
			create.findViewById(R.id.circlr_type_layout).performClick();
			return ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_label)).getCount() > 2;
		});
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Builds a new row view with getView rather than using the one on screen. A click on it
	 * reaches the listener the adapter set while building it.
	 */
	static View tagRow(Dialog tags, int i) {
		ListView list = (ListView) tags.findViewById(R.id.listview_label);
		return list.getAdapter().getView(i, null, list).findViewById(R.id.text_label_view_layout);
	}

	/**
	 * Searches depth first in child order and returns the first WebView found, or null if the tree
	 * has none.
	 */
	static WebView webViewIn(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = webViewIn(((ViewGroup) v).getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}

	/**
	 * Builds each row from the adapter and returns the first index whose texts contain text. If no
	 * row matches, it throws an AssertionError that carries the whole list's text.
	 */
	static int positionOf(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (v != null && texts(v).contains(text)) {
				return i;
			}
		}
		throw new AssertionError(text + " not in " + shown(list));
	}
}
