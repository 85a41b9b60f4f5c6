package com.dradalio.xiaoxin.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.cricle.CircleClassFragment;
import com.dradalio.xiaoxin.cricle.CircleMyCircleFragmentActivity;
import com.dradalio.xiaoxin.cricle.CircleMyCreateTopicActivity;
import com.dradalio.xiaoxin.cricle.CircleMyLikeTopicActivity;
import com.dradalio.xiaoxin.cricle.CircleSearchResultActivity;
import com.dradalio.xiaoxin.cricle.CircleSearchResultMoreActivity;
import com.dradalio.xiaoxin.util.UserPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Circles tab: hot and near circles, search, follow with the counts, my circles and topics. */
@RunWith(RobolectricTestRunner.class)
public class CircleTest extends FoundTestBase {

	static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private ListView tabList(int tab) {
		return (ListView) CircleClassFragment.fragments.get(tab).getView().findViewById(R.id.listview_nearcricle);
	}

	@Test
	public void circlesTabListsSearchesFollowsAndShowsMine() throws Exception {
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
		waitUntil(() -> shown(hot).contains("阅读小组1"));
		CircleClassFragment.mViewPager.setCurrentItem(1);
		final ListView near = tabList(1);
		waitUntil(() -> shown(near).contains("亲子阅读"));
		assertTrue(!shown(near).contains("阅读小组1"));

		// 关注亲子阅读: 人数加一, 关注数存下
		CircleClassFragment.mViewPager.setCurrentItem(0);
		int row = positionOf(hot, "亲子阅读");
		View item = hot.getAdapter().getView(row, null, hot);
		item.findViewById(R.id.add_cricle_layout).performClick();
		waitUntil(() -> "已关注".contentEquals(((TextView) hot.getAdapter().getView(row, null, hot)
				.findViewById(R.id.add_cricle_text)).getText()));
		assertEquals("2人", ((TextView) hot.getAdapter().getView(row, null, hot).findViewById(R.id.cricle_people_text))
				.getText().toString());
		assertEquals(1, UserPreference.getInstance(host).getAttentCircle());

		// 搜索 "阅读": 五个圈子(前三个, 再看更多)和一个话题
		View searchBox = CircleClassFragment.fragments.get(0).getView().findViewById(R.id.et_search);
		shadowOf(host).setCurrentFocus(searchBox);
		searchBox.performClick();
		View head = latestPopup().getContentView();
		((EditText) head.findViewById(R.id.et)).setText("阅读");
		head.findViewById(R.id.btn_submit).performClick();
		waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
		CircleSearchResultActivity result = follow(host, CircleSearchResultActivity.class);
		ListView topics = (ListView) result.findViewById(R.id.list);
		assertTrue(shown(topics).contains("阅读推荐"));
		result.findViewById(R.id.circle_re).performClick();
		CircleSearchResultMoreActivity more = follow(result, CircleSearchResultMoreActivity.class);
		assertEquals(5, ((ListView) more.findViewById(R.id.list)).getAdapter().getCount());

		// 我的: 关注的圈子, 我发表的话题
		CircleClassFragment.mViewPager.setCurrentItem(2);
		settle();
		View info = CircleClassFragment.fragments.get(2).getView();
		info.findViewById(R.id.circle_mycares_layout).performClick();
		CircleMyCircleFragmentActivity circles = follow(host, CircleMyCircleFragmentActivity.class);
		final ListView followed = (ListView) circles.fragments.get(1).getView().findViewById(R.id.listview_nearcricle);
		waitUntil(() -> shown(followed).contains("亲子阅读"));
		assertTrue(!shown(followed).contains("足球圈"));
		info.findViewById(R.id.circle_mycreate_topic_layout).performClick();
		CircleMyCreateTopicActivity myTopics = follow(host, CircleMyCreateTopicActivity.class);
		final ListView written = (ListView) myTopics.findViewById(R.id.listview_my_topic);
		waitUntil(() -> shown(written).contains("周末踢球"));
		assertTrue(!shown(written).contains("阅读推荐"));
	}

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
