/*
 * Robolectric tests for the friends circle reached from Discover, run against the seeded school
 * server. They cover the feed with paging, likes and deleting an own post, the background picture
 * upload, posting with a camera picture, the post detail screen with comments, replies, deletes
 * and profile links, and a new post arriving after older ones were paged in. Each test seeds
 * posts, opens FriendsCircleActivity and uses waitUntil until the background answers show in the
 * list. rows and row read through the HeaderViewListAdapter, so their indices count posts only.
 * copy and picture make the JPEG file that EducationTest.publishWithAPicture uses as well.
 */
package com.dradalio.xiaoxin.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.dradalio.xiaoxin.contact.FriendDetailActivity;
import com.dradalio.xiaoxin.model.User;
import org.robolectric.shadows.ShadowDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.fragment.FoundFragment;
import com.dradalio.xiaoxin.util.Bimp;
import com.dradalio.xiaoxin.util.UserPreference;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import com.dradalio.xiaoxin.myself.SendPicActivity;

/** The friends circle from Discover: the friends' posts, paging, like, delete an own post, the background. */
@RunWith(RobolectricTestRunner.class)
public class FriendsCircleTest extends FoundTestBase {

	/**
	 * Clicks R.id.one on a hosted FoundFragment and builds the FriendsCircleActivity it started.
	 */
	private FriendsCircleActivity openFeed() {
		FoundFragment page = new FoundFragment();
		FragmentActivity host = host(page);
		page.getView().findViewById(R.id.one).performClick();
		return follow(host, FriendsCircleActivity.class);
	}

	/**
	 * The feed list has header rows, so its adapter is a HeaderViewListAdapter; the wrapped
	 * adapter's position 0 is the first post. A list without that wrapper gives a
	 * ClassCastException here.
	 */
	static ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Builds a new view on each call (null convertView), so clicks reach whatever view this call
	 * returns.
	 */
	static View row(ListView list, int i) {
		return rows(list).getView(i, null, list);
	}

	static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void feedShowsFriendsPostsPagesLikesAndDeletesAnOwnPost() throws Exception {
		// 11 friend posts plus one own post make 12; the first page holds 10, which leaves 2 for
		// the next page, so the count reaches 12 after scrolling.
		for (int i = 1; i <= 11; i++) {
			server.seedEvent(friend, "春游第" + i + "天", "");
		}
		server.seedEvent(me, "我的第一条动态", "");
		FriendsCircleActivity feed = openFeed();
		final ListView list = (ListView) feed.findViewById(R.id.friendscircle_list);
		waitUntil(() -> rows(list).getCount() == 10);

		// 最新的在前: 自己的动态可删, 好友的不可删
		View mine = row(list, 0);
		// The own post was seeded last and is newest, so it sits at index 0 and shows its delete
		// button.
		assertTrue(texts(mine).contains("我的第一条动态"));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.delete_button).getVisibility());
		View friends = row(list, 1);
		assertTrue(texts(friends).contains("张老师"));
		assertTrue(texts(friends).contains("春游第11天"));
		assertEquals(View.GONE, friends.findViewById(R.id.delete_button).getVisibility());

		// 滑到底: 加载更早的两条
		list.setSelection(list.getCount() - 1);
		settle();
		((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Reaching the end with an idle scroll state loads the older page; the oldest post, 春游第1天,
		// ends up last at index 11.
		waitUntil(() -> rows(list).getCount() == 12);
		assertTrue(texts(row(list, 11)).contains("春游第1天"));

		// 给好友的动态点赞
		friends.findViewById(R.id.praise_button).performClick();
		// The praise count is read from the same row view that was built before paging and then
		// clicked.
		final TextView praises = (TextView) friends.findViewById(R.id.praise_count);
		waitUntil(() -> "1".contentEquals(praises.getText()));
		assertEquals("1", praises.getText().toString());

		// 删除自己的动态
		mine.findViewById(R.id.delete_button).performClick();
		latestPopup().getContentView().findViewById(R.id.item_popupwindows_determine_delete).performClick();
		// Deleting the own post drops the count from 12 to 11, and the friend's newest post moves
		// up to index 0.
		waitUntil(() -> rows(list).getCount() == 11);
		assertTrue(texts(row(list, 0)).contains("春游第11天"));

		// 再打开: 服务器记得点赞和删除
		FriendsCircleActivity again = Robolectric.buildActivity(FriendsCircleActivity.class).setup().get();
		final ListView list2 = (ListView) again.findViewById(R.id.friendscircle_list);
		// A new feed screen only loads the first page, so at least 10 rows are expected; its first
		// row must carry the like given above.
		waitUntil(() -> rows(list2).getCount() >= 10);
		View first = row(list2, 0);
		assertTrue(texts(first).contains("春游第11天"));
		assertEquals("1", ((TextView) first.findViewById(R.id.praise_count)).getText().toString());
	}

	@Test
	public void backgroundPictureIsUploadedAndKept() throws Exception {
		// Built directly rather than through Discover; only the header's background view is used.
		ActivityController<FriendsCircleActivity> controller = Robolectric.buildActivity(FriendsCircleActivity.class)
				.setup();
		FriendsCircleActivity feed = controller.get();
		settle();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 点背景图, 从相册选
		ListView list = (ListView) feed.findViewById(R.id.friendscircle_list);
		list.findViewById(R.id.imageView1).performClick();
		latestPopup().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		// The photo entry must start SendPicActivity, whose answer the test makes up below.
		assertEquals(SendPicActivity.class.getName(),
				shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
		// 相册界面选了一张小图后返回
		Bimp.drr.add(picture(80, 40).getAbsolutePath());
		// The test puts the picture path into the static list Bimp.drr and then cycles the
		// lifecycle as if coming back from the picker; the upload toast is expected after that
		// return.
		controller.pause().stop().restart().start().resume();
		waitUntil(() -> toasted("背景图片修改成功"));
		assertTrue(toasted("背景图片修改成功"));
	}

	@Test
	public void aPostWithAPictureShowsInTheFriendsFeed() throws Exception {
		FriendsCircleActivity feed = openFeed();
		settle();
		ListView list = (ListView) feed.findViewById(R.id.friendscircle_list);
		list.findViewById(R.id.sendynamic_layout).performClick();
		Intent writeIntent = shadowOf(feed).getNextStartedActivity();
		ActivityController<FriendsCircleWtriteDynamicActivity> controller = Robolectric
				.buildActivity(FriendsCircleWtriteDynamicActivity.class, writeIntent).setup();
		FriendsCircleWtriteDynamicActivity write = controller.get();

		// 先点了输入框, 再加图片: 拍一张
		View text = write.findViewById(R.id.release_dynamic_content_text);
		// Focus is set on the view and on the shadow activity, so the screen finds the text box as
		// its current focus.
		text.requestFocus();
		shadowOf(write).setCurrentFocus(text);
		GridView grid = (GridView) write.findViewById(R.id.noScrollgridview);
		// The first grid cell is clicked with its own view, which opens the popup with the camera
		// entry.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		latestPopup().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		Intent camera = shadowOf(write).getNextStartedActivity();
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shot.getParentFile().mkdirs();
		copy(picture(120, 90), shot);
		controller.pause().stop();
		shadowOf(write).receiveResult(camera, Activity.RESULT_OK, null);
		controller.restart().start().resume();
		final GridView shown = grid;
		// Once the shot is taken in, the picture grid grows from one cell to two.
		waitUntil(() -> shown.getAdapter().getCount() == 2);

		((EditText) write.findViewById(R.id.release_dynamic_content_text)).setText("运动会拿了第一名");
		write.findViewById(R.id.release_dynamic_button).performClick();
		waitUntil(() -> write.isFinishing());
		assertTrue(toasted("发布成功!"));

		// 好友打开朋友圈
		UserPreference prefs = UserPreference.getInstance(RuntimeEnvironment.getApplication());
		// Switches the stored login to the friend, with me as their only friend, so the new screen
		// loads my posts.
		prefs.storeUid(friend);
		prefs.storeToken(server.seedLogin(friend));
		prefs.storeFriendUids(me + ";");
		FriendsCircleActivity friendsFeed = Robolectric.buildActivity(FriendsCircleActivity.class).setup().get();
		final ListView friendsList = (ListView) friendsFeed.findViewById(R.id.friendscircle_list);
		// This test seeds no other posts, so exactly one row is expected.
		waitUntil(() -> rows(friendsList).getCount() == 1);
		View post = row(friendsList, 0);
		assertTrue(texts(post).contains("运动会拿了第一名"));
		assertTrue(texts(post).contains("王芳"));
		assertEquals(View.VISIBLE, post.findViewById(R.id.iv_ngrid_layout).getVisibility());
	}

	@Test
	public void postDetailCommentsRepliesDeletesAndOpensPeople() throws Exception {
		// The id returned by seedEvent is used to seed a comment on this post.
		String post = server.seedEvent(friend, "今天的作业是背古诗", "");
		server.seedEventComment(post, friend, "记得签字");
		// This post is seeded later, so it comes first in the feed, and the post clicked below is
		// the second one, 今天的作业是背古诗.
		server.seedEvent(friend, "明天春游", "");
		FriendsCircleActivity feed = openFeed();
		final ListView list = (ListView) feed.findViewById(R.id.friendscircle_list);
		waitUntil(() -> rows(list).getCount() == 2);

		// 点第二条动态(列表头之后的第二行)打开详情: 是这条动态和它的评论
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		FriendsCricleDynamicDetailsActivity detail = follow(feed, FriendsCricleDynamicDetailsActivity.class);
		assertEquals("今天的作业是背古诗", ((TextView) detail.findViewById(R.id.content)).getText().toString());
		final ListView comments = (ListView) detail.findViewById(R.id.lv_comment);
		// The comment list starts with two rows, and each sent comment adds one.
		waitUntil(() -> comments.getAdapter().getCount() == 2);
		EditText box = (EditText) detail.findViewById(R.id.dynamic_details_edittext);
		box.requestFocus();
		shadowOf(detail).setCurrentFocus(box);
		box.setText("收到");
		detail.findViewById(R.id.dynamic_details_send).performClick();
		waitUntil(() -> comments.getAdapter().getCount() == 3);
		// The new comment 收到 is at index 2.
		assertTrue(texts(comments.getAdapter().getView(2, null, comments)).contains("收到"));

		// 点好友的评论回复
		comments.performItemClick(null, 1, 0);
		// After row 1 (the friend's 记得签字) was clicked, the sent text goes out as a reply, shown as
		// "回复  张老师:  好的" with two spaces on each side of the name.
		box.setText("好的");
		detail.findViewById(R.id.dynamic_details_send).performClick();
		waitUntil(() -> comments.getAdapter().getCount() == 4);
		assertTrue(texts(comments.getAdapter().getView(3, null, comments)).contains("回复  张老师:  好的"));

		// 长按自己的评论删除
		comments.getOnItemLongClickListener().onItemLongClick(comments, null, 2, 0);
		// Long-clicking row 2, the own 收到, opens a dialog whose delete entry removes it, which
		// brings the count back to 3.
		android.app.Dialog menu = ShadowDialog.getLatestDialog();
		assertEquals("删除消息", ((TextView) menu.findViewById(R.id.text_deleteinfo)).getText().toString());
		menu.findViewById(R.id.text_deleteviewlayout).performClick();
		waitUntil(() -> comments.getAdapter().getCount() == 3);
		assertTrue(texts(comments.getAdapter().getView(1, null, comments)).contains("记得签字"));

		// 发动态的人: 好友资料
		detail.findViewById(R.id.usericon).performClick();
		// The profile screen is started only after a background answer, so the test waits until an
		// intent is queued.
		waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent profile = shadowOf(detail).getNextStartedActivity();
		assertEquals(FriendDetailActivity.class.getName(), profile.getComponent().getClassName());
		// The started intent carries the poster as a serialized User under "user".
		assertEquals("张老师", ((User) profile.getSerializableExtra("user")).fullName);

		// 点头像: 这个人的朋友圈
		row(list, 0).findViewById(R.id.friendscircle_heardimage).performClick();
		// Row 0 is the friend's 明天春游; its avatar opens that person's own circle, which lists their
		// earlier post as well.
		FriendsPersonalCricleActivity person = follow(feed, FriendsPersonalCricleActivity.class);
		final ListView own = (ListView) person.findViewById(R.id.friendscircle_personal_list);
		waitUntil(() -> shown(own).contains("今天的作业是背古诗"));
		assertTrue(shown(own).contains("今天的作业是背古诗"));
	}

	@Test
	public void aNewPostAfterLoadingOlderOnesShowsOnTop() throws Exception {
		for (int i = 1; i <= 11; i++) {
			server.seedEvent(friend, "春游第" + i + "天", "");
		}
		FriendsCircleActivity feed = openFeed();
		final ListView list = (ListView) feed.findViewById(R.id.friendscircle_list);
		waitUntil(() -> rows(list).getCount() == 10);
		list.findViewById(R.id.sendynamic_layout).performClick();
		// The write intent is taken before paging, and the write screen is built only after the
		// older page has loaded.
		Intent writeIntent = shadowOf(feed).getNextStartedActivity();

		// 先滑到底加载更早的一条, 再写一条新动态
		list.setSelection(list.getCount() - 1);
		settle();
		((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 11 seeded posts fill a 10-row page, and scrolling brings in the one left.
		waitUntil(() -> rows(list).getCount() == 11);
		final FriendsCircleWtriteDynamicActivity write = Robolectric
				.buildActivity(FriendsCircleWtriteDynamicActivity.class, writeIntent).setup().get();
		((EditText) write.findViewById(R.id.release_dynamic_content_text)).setText("运动会拿了第一名");
		write.findViewById(R.id.release_dynamic_button).performClick();
		waitUntil(() -> write.isFinishing());
		// Passing the write screen's result back to the feed is what adds the new post.
		shadowOf(feed).receiveResult(writeIntent, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
		waitUntil(() -> rows(list).getCount() == 12);
		// The new post goes on top at index 0, not after the older posts already paged in.
		assertTrue(texts(row(list, 0)).contains("运动会拿了第一名"));
	}

	static void copy(File from, File to) throws Exception {
		// REPLACE_EXISTING lets the copy overwrite a file already at the target path.
		java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Writes a solid-color w by h bitmap as a JPEG at quality 90 into a new temp file and returns
	 * that file.
	 */
	static File picture(int w, int h) throws Exception {
		File f = File.createTempFile("pic", ".jpg");
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}
}
