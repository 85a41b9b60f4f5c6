/*
 * Exercises SlideMenuMain's watch list, the add-watch popup, deletion from the right menu and the
 * message lists, with watches, bindings and unread messages seeded on the test server before the
 * screen opens. openMain logs in on a separate thread and only then builds the activity. listed
 * reads the current watch array back from SlideMenuMain so tests can wait for a watch to appear or
 * go away. Owner flags are compared as strings: "1" for the first user to bind a watch, "0" for a
 * user binding a watch someone else already has. The fragments are reached through static
 * accessors, SlideMenuMain.getFragmentDevices and RightSlidingMenuFragment.getInstance, rather
 * than through the activity's fragment manager.
 */
package com.prinotro.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GpsMainScreenTest extends GpsTestBase {

	/**
	 * Used as both phone number and password for the test user.
	 */
	private static final String PHONE = "13900000001";
	private static final String WATCH = "865000000000777";

	private SlideMenuMain main;
	private org.robolectric.android.controller.ActivityController<SlideMenuMain> screen;

	/**
	 * Login runs on its own thread joined with a 10 s limit, so SlideMenuMain is built only after
	 * the login has returned or the limit has passed; a login still running after 10 s is not
	 * waited for further.
	 */
	private void openMain() throws Exception {
		server.addUser(PHONE, PHONE, "Chen");
		Thread t = new Thread() {
			public void run() {
				PrinoTroAppInterface.loginPrinoTroApp(RuntimeEnvironment.getApplication(), PHONE, PHONE);
			}
		};
		t.start();
		t.join(10000);
		screen = Robolectric.buildActivity(SlideMenuMain.class).setup();
		main = screen.get();
	}

	/**
	 * Returns null both while the array is null and when no entry has that id, so a condition such
	 * as listed(WATCH) != null stays false until the list has loaded with the watch in it.
	 */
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
		// Seeded and bound before openMain so the list loaded when the screen starts already holds
		// the watch.
		server.addWatch(WATCH, "123456", "13700000000");
		server.addUser(PHONE, PHONE, "Chen");
		server.bind(PHONE, WATCH);
		openMain();
		waitFor(new Condition() {
			public boolean holds() {
				return listed(WATCH) != null;
			}
		});
		assertEquals("1", listed(WATCH).getOwner());
	}

	/**
	 * Starts the add flow in FragmentDevices with button_ok's id as the clicked view, waits for
	 * the password popup, fills it and confirms with the popup's own button_ok.
	 */
	private void addWatch(String password) throws Exception {
		FragmentDevices devices = (FragmentDevices) SlideMenuMain.getFragmentDevices();
		// The id passed is looked up by resource name, so the fragment sees the same id as a real
		// tap on button_ok.
		devices.onAddDeviceClick(ResourceUtil.getId(main, "button_ok"), WATCH);
		waitFor(new Condition() {
			public boolean holds() {
				return org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
			}
		});
		View popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(ResourceUtil.getId(main, "edittext_password"))).setText(password);
		EditText again = (EditText) popup.findViewById(ResourceUtil.getId(main, "edittext_password1"));
		// The confirmation field is filled only when the popup layout has one; findViewById
		// returns null otherwise.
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
				return listed(WATCH) != null;
			}
		});
		assertEquals("1", listed(WATCH).getOwner());
	}

	@Test
	public void secondUserBindsAsViewerOnly() throws Exception {
		server.addWatch(WATCH, "123456", "13700000000");
		// Another user is already bound, so the test user's later binding is expected to be viewer
		// only, owner "0".
		server.addUser("13900000009", "x", "Owner");
		server.bind("13900000009", WATCH);
		openMain();
		addWatch("123456");
		waitFor(new Condition() {
			public boolean holds() {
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
				return ShadowToast.showedToast("添加设备失败");
			}
		});
		// A rejected device password must leave no binding on the server, not only show the toast.
		assertNull(server.getBindingName(PHONE, WATCH));
	}

	@Test
	public void deleteWatchFromRightMenu() throws Exception {
		server.addWatch(WATCH, "123456", "13700000000");
		server.addUser(PHONE, PHONE, "Chen");
		server.bind(PHONE, WATCH);
		openMain();
		waitFor(new Condition() {
			public boolean holds() {
				return listed(WATCH) != null;
			}
		});
		// Calls the delete request directly with the listed entity instead of going through the
		// list's dialog.
		RightSlidingMenuFragment.getInstance().DoRequestUserDelWatch(listed(WATCH));
		waitFor(new Condition() {
			public boolean holds() {
				return listed(WATCH) == null;
			}
		});
		// Both the toast and the server state are checked, so a toast shown without the binding
		// removed still fails.
		assertTrue(ShadowToast.showedToast("删除设备成功"));
		assertNull(server.getBindingName(PHONE, WATCH));
	}

	@Test
	public void leavingWhileAWatchIsDeletedDoesNotCrash() throws Exception {
		server.addWatch(WATCH, "123456", "13700000000");
		server.addUser(PHONE, PHONE, "Chen");
		server.bind(PHONE, WATCH);
		openMain();
		final android.widget.ListView lv = (android.widget.ListView) RightSlidingMenuFragment.getInstance().getView()
				.findViewById(ResourceUtil.getId(main, "mylistview"));
		waitFor(new Condition() {
			public boolean holds() {
				return lv.getAdapter().getCount() == 1;
			}
		});
		// The listener is called directly with a null view and position 0, the only row.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		// The negative button is the one that confirms the deletion here.
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
				.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		// 返回键先关等待框, 再离开主界面
		progressShown().onBackPressed();
		// The activity is destroyed while the delete request may still be running; the binding
		// must still be removed on the server.
		screen.pause().stop().destroy();
		waitFor(new Condition() {
			public boolean holds() {
				return server.getBindingName(PHONE, WATCH) == null;
			}
		});
		// Lets work still pending after destroy run inside this test, so a crash it causes fails
		// here.
		settle();
	}

	@Test
	public void unreadMessagesAreStoredAndShown() throws Exception {
		server.addWatch(WATCH, "123456", "13700000000");
		server.addUser(PHONE, PHONE, "Chen");
		server.bind(PHONE, WATCH);
		server.addUnreadMessage(PHONE, WATCH, "3", "电量低", "battery 10%");
		openMain();
		waitFor(new Condition() {
			public boolean holds() {
				return main.getMessageServerList().size() == 1;
			}
		});
		assertEquals(1, PrinoTroGlobal.getSqliteTools().queryMessageEntity().size());
	}

	@Test
	public void pushedMessageIsStoredByReceiver() throws Exception {
		openMain();
		settle();
		// Builds the same push intent the push receiver gets, with a JSON payload naming the watch
		// and a message type.
		Intent push = new Intent(com.tencent.android.tpush.XGPushBaseReceiver.ACTION_PUSH_MESSAGE);
		push.putExtra(com.tencent.android.tpush.XGPushBaseReceiver.EXTRA_CONTENT,
				"{\"type\":\"3\",\"pushmsg\":{\"watchId\":\"" + WATCH + "\",\"msg\":\"low battery\",\"time\":\"2024-01-01 10:00:00\"}}");
		// The receiver is called directly, and the asserts follow with no wait, so the message
		// must be stored and added to the list within onReceive.
		new com.qq.xgdemo.receiver.MessageReceiver().onReceive(RuntimeEnvironment.getApplication(), push);
		assertEquals(1, main.getMessageLocalList().size());
		assertEquals(WATCH, PrinoTroGlobal.getSqliteTools().queryMessageEntity().get(0).getWatchId());
	}
}
