package com.dradalio.xiaoxin.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

	private FriendsCircleActivity openFeed() {
		FoundFragment page = new FoundFragment();
		FragmentActivity host = host(page);
		page.getView().findViewById(R.id.one).performClick();
		return follow(host, FriendsCircleActivity.class);
	}

	static ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static View row(ListView list, int i) {
		return rows(list).getView(i, null, list);
	}

	static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void feedShowsFriendsPostsPagesLikesAndDeletesAnOwnPost() throws Exception {
		for (int i = 1; i <= 11; i++) {
			server.seedEvent(friend, "春游第" + i + "天", "");
		}
		server.seedEvent(me, "我的第一条动态", "");
		FriendsCircleActivity feed = openFeed();
		final ListView list = (ListView) feed.findViewById(R.id.friendscircle_list);
		waitUntil(() -> rows(list).getCount() == 10);

		// 最新的在前: 自己的动态可删, 好友的不可删
		View mine = row(list, 0);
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
		waitUntil(() -> rows(list).getCount() == 12);
		assertTrue(texts(row(list, 11)).contains("春游第1天"));

		// 给好友的动态点赞
		friends.findViewById(R.id.praise_button).performClick();
		final TextView praises = (TextView) friends.findViewById(R.id.praise_count);
		waitUntil(() -> "1".contentEquals(praises.getText()));
		assertEquals("1", praises.getText().toString());

		// 删除自己的动态
		mine.findViewById(R.id.delete_button).performClick();
		latestPopup().getContentView().findViewById(R.id.item_popupwindows_determine_delete).performClick();
		waitUntil(() -> rows(list).getCount() == 11);
		assertTrue(texts(row(list, 0)).contains("春游第11天"));

		// 再打开: 服务器记得点赞和删除
		FriendsCircleActivity again = Robolectric.buildActivity(FriendsCircleActivity.class).setup().get();
		final ListView list2 = (ListView) again.findViewById(R.id.friendscircle_list);
		waitUntil(() -> rows(list2).getCount() >= 10);
		View first = row(list2, 0);
		assertTrue(texts(first).contains("春游第11天"));
		assertEquals("1", ((TextView) first.findViewById(R.id.praise_count)).getText().toString());
	}

	@Test
	public void backgroundPictureIsUploadedAndKept() throws Exception {
		ActivityController<FriendsCircleActivity> controller = Robolectric.buildActivity(FriendsCircleActivity.class)
				.setup();
		FriendsCircleActivity feed = controller.get();
		settle();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 点背景图, 从相册选
		ListView list = (ListView) feed.findViewById(R.id.friendscircle_list);
		list.findViewById(R.id.imageView1).performClick();
		latestPopup().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		assertEquals(SendPicActivity.class.getName(),
				shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
		// 相册界面选了一张小图后返回
		Bimp.drr.add(picture(80, 40).getAbsolutePath());
		controller.pause().stop().restart().start().resume();
		waitUntil(() -> toasted("背景图片修改成功"));
		assertTrue(toasted("背景图片修改成功"));
	}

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
