package com.dradalio.xiaoxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.dradalio.xiaoxin.fragment.LazyLoadBaseFragment;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.galverex.mytools.utils.ResourceUtil;

@RunWith(RobolectricTestRunner.class)
public class CoreUiTest {

	@Test
	public void appExitFinishesEveryAddedActivityOnce() {
		Activity first = Robolectric.buildActivity(Activity.class).create().get();
		Activity second = Robolectric.buildActivity(Activity.class).create().get();
		// 碎片会多次传入同一个 Activity
		AppManager.getInstance().addActivity(first);
		AppManager.getInstance().addActivity(first);
		AppManager.get().add(second);

		AppManager.getInstance().AppExit(first.getApplication());

		assertTrue(first.isFinishing());
		assertTrue(second.isFinishing());
	}

	@Test
	public void headerButtonsCallTheirListeners() {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		HeaderLayout header = new HeaderLayout(activity);
		final int[] clicks = new int[2];
		header.init(HeaderLayout.HeaderStyle.TITLE_LEFT_RIGHTBUTTON);
		header.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				clicks[0]++;
			}
		});
		header.leftButtoClickListener();
		header.setRightButtonTextAndListener("确定", null, new HeaderLayout.onRightButtonClickListener() {
			@Override
			public void onClick() {
				clicks[1]++;
			}
		});

		assertTrue(header.findViewById(R.id.header_left_button).performClick());
		assertTrue(header.findViewById(R.id.header_right_button).performClick());

		assertEquals(1, clicks[0]);
		assertEquals(1, clicks[1]);
	}

	public static class CountingFragment extends LazyLoadBaseFragment {
		int loads;

		@Override
		protected void lazyLoad() {
			loads++;
		}

		@Override
		public void stateUpdate() {
		}
	}

	@Test
	public void lazyLoadRunsOnlyWhenTheFragmentBecomesVisible() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class)
				.create().start().resume().get();
		FragmentManager fm = activity.getSupportFragmentManager();
		CountingFragment fragment = new CountingFragment();
		fm.beginTransaction().add(fragment, "lazy").commit();
		fm.executePendingTransactions();

		fragment.setUserVisibleHint(false);
		fm.beginTransaction().hide(fragment).commit();
		fm.executePendingTransactions();
		assertEquals(0, fragment.loads);

		fm.beginTransaction().show(fragment).commit();
		fm.executePendingTransactions();
		fragment.setUserVisibleHint(true);
		assertEquals(2, fragment.loads);
	}

	@Test
	public void resourceUtilFindsLayoutAndIdByName() {
		android.content.Context app = RuntimeEnvironment.getApplication();
		assertEquals(R.layout.activity_index, ResourceUtil.getLayoutId(app, "activity_index"));
		assertEquals(R.id.header_left_button, ResourceUtil.getId(app, "header_left_button"));
		assertEquals(0, ResourceUtil.getId(app, "no_such_view"));
	}
}
