package com.prinotro.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.galverex.mytools.utils.ResourceUtil;
import com.prinotro.www.act.SlideMenuMain;
import com.prinotro.www.bean.WatchListEntity;
import com.prinotro.www.slidemenu.FragmentDevices;
import com.prinotro.www.slidemenu.RightSlidingMenuFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GpsMainScreenTest extends GpsTestBase {

	private static final String PHONE = "13900000001";
	private static final String WATCH = "865000000000777";

	private SlideMenuMain main;

	private void openMain() throws Exception {
		server.addUser(PHONE, PHONE, "Chen");
		Thread t = new Thread() {
			public void run() {
				PrinoTroAppInterface.loginPrinoTroApp(RuntimeEnvironment.getApplication(), PHONE, PHONE);
			}
		};
		t.start();
		t.join(10000);
		main = Robolectric.buildActivity(SlideMenuMain.class).setup().get();
	}

	private WatchListEntity listed(String id) {
		WatchListEntity[] list = main.getWatchListEntity();
		for (int i = 0; list != null && i < list.length; i++) {
			if (id.equals(list[i].getWatchId())) {
				return list[i];
			}
		}
		return null;
	}

	@Test
	public void watchListShowsBoundWatches() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		server.addWatch(WATCH, "123456", "13700000000");
		server.addUser(PHONE, PHONE, "Chen");
		server.bind(PHONE, WATCH);
		openMain();
		System.out.println("DEBUG list=" + java.util.Arrays.toString(main.getWatchListEntity()) + " main=" + main + " inst=" + SlideMenuMain.getInstance());
		waitFor(new Condition() {
			public boolean holds() {
				System.out.println("DEBUG poll " + java.util.Arrays.toString(main.getWatchListEntity()));
				return listed(WATCH) != null;
			}
		});
		assertEquals("1", listed(WATCH).getOwner());
	}

	private void addWatch(String password) throws Exception {
		FragmentDevices devices = (FragmentDevices) SlideMenuMain.getFragmentDevices();
		devices.onAddDeviceClick(ResourceUtil.getId(main, "button_ok"), WATCH);
		waitFor(new Condition() {
			public boolean holds() {
				return org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
			}
		});
		View popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(ResourceUtil.getId(main, "edittext_password"))).setText(password);
		EditText again = (EditText) popup.findViewById(ResourceUtil.getId(main, "edittext_password1"));
		if (again != null) {
			again.setText(password);
		}
		popup.findViewById(ResourceUtil.getId(main, "button_ok")).performClick();
	}

	@Test
	public void ownerAddsWatchWithDevicePassword() throws Exception {
		server.addWatch(WATCH, "123456", "13700000000");
		openMain();
		addWatch("123456");
		waitFor(new Condition() {
			public boolean holds() {
				System.out.println("DEBUG poll " + java.util.Arrays.toString(main.getWatchListEntity()));
				return listed(WATCH) != null;
			}
		});
		assertEquals("1", listed(WATCH).getOwner());
	}

	@Test
	public void secondUserBindsAsViewerOnly() throws Exception {
		server.addWatch(WATCH, "123456", "13700000000");
		server.addUser("13900000009", "x", "Owner");
		server.bind("13900000009", WATCH);
		openMain();
		addWatch("123456");
		waitFor(new Condition() {
			public boolean holds() {
				System.out.println("DEBUG poll " + java.util.Arrays.toString(main.getWatchListEntity()));
				return listed(WATCH) != null;
			}
		});
		assertEquals("0", listed(WATCH).getOwner());
	}

	@Test
	public void wrongDevicePasswordShowsAddFailToast() throws Exception {
		server.addWatch(WATCH, "123456", "13700000000");
		openMain();
		addWatch("999999");
		waitFor(new Condition() {
			public boolean holds() {
				return "添加设备失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNull(server.getBindingName(PHONE, WATCH));
	}
}
