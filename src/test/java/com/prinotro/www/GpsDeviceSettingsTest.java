/*
 * Tests the watch settings screens against the server and helpers of GpsTestBase (server, settle,
 * advance, waitFor, Condition, pickPhoto). Each test first calls login, which registers a watch
 * with device password 123456 and number 13700000000, adds a user, binds the two, and runs the
 * library login on a worker thread. openSettings builds SlideMenuMain, then DeviceInfoEditActivity
 * with a watch entity and a bind authority. The tests edit fields or dialogs, press the save
 * button, and poll the server until it stores the new value. Password changes go through
 * ModifyDevicePassActivity and Wi-Fi labels through WifiLabelEditActivity.
 */
package com.prinotro.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galverex.mytools.utils.ResourceUtil;
import com.prinotro.www.act.DeviceInfoEditActivity;
import com.prinotro.www.act.ModifyDevicePassActivity;
import com.prinotro.www.act.SlideMenuMain;
import com.prinotro.www.act.WifiLabelEditActivity;
import com.prinotro.www.bean.WatchListEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GpsDeviceSettingsTest extends GpsTestBase {

	private static final String PHONE = "13900000002";
	private static final String WATCH = "865000000000888";

	private void login() throws Exception {
		server.addWatch(WATCH, "123456", "13700000000");
		server.addUser(PHONE, PHONE, "Sun");
		server.bind(PHONE, WATCH);
		// loginPrinoTroApp runs on its own thread, which is joined for at most 10 s; the test goes
		// on after that even if the login has not returned.
		Thread t = new Thread() {
			public void run() {
				PrinoTroAppInterface.loginPrinoTroApp(RuntimeEnvironment.getApplication(), PHONE, PHONE);
			}
		};
		t.start();
		t.join(10000);
	}

	private DeviceInfoEditActivity openSettings(String authority) {
		// reached from the main screen's right menu
		Robolectric.buildActivity(SlideMenuMain.class).setup();
		WatchListEntity obj = new WatchListEntity();
		obj.setWatchId(WATCH);
		// The entity's owner and the BIND_AUTHORITY extra carry the same value: "0" for a viewer
		// and "1" for the owner in these tests.
		obj.setOwner(authority);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DeviceInfoEditActivity.class);
		i.putExtra("NORMAL_OBJ", obj);
		i.putExtra("BIND_AUTHORITY", authority);
		return Robolectric.buildActivity(DeviceInfoEditActivity.class, i).setup().get();
	}

	@Test
	public void viewerSeesNoAdminRows() throws Exception {
		login();
		DeviceInfoEditActivity act = openSettings("0");
		// With authority "0" the phone and modify-password rows are hidden.
		assertEquals(View.GONE, act.findViewById(ResourceUtil.getId(act, "linearlayout_phonecontainer")).getVisibility());
		assertEquals(View.GONE, act.findViewById(ResourceUtil.getId(act, "linearlayout_modifypass")).getVisibility());
	}

	@Test
	public void ownerSavesNameAndNumbers() throws Exception {
		login();
		final DeviceInfoEditActivity act = openSettings("1");
		settle();
		((EditText) act.findViewById(ResourceUtil.getId(act, "edittext_name"))).setText("Bao");
		((TextView) act.findViewById(ResourceUtil.getId(act, "edittext_sos_phone1"))).setText("13711112222");
		// button_right saves the name and numbers; the saves are checked on the server, not on
		// screen.
		act.findViewById(ResourceUtil.getId(act, "button_right")).performClick();
		// Polls until the server holds the new first SOS number. The name is then checked on the
		// user's binding to the watch, not on the watch.
		waitFor(new Condition() {
			public boolean holds() {
				return "13711112222".equals(server.getWatchValue(WATCH, "sos1"));
			}
		});
		assertEquals("Bao", server.getBindingName(PHONE, WATCH));
	}

	@Test
	public void ownerChangesDevicePassword() throws Exception {
		login();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ModifyDevicePassActivity.class);
		// Here NORMAL_OBJ is the watch id string, unlike openSettings, which passes the whole
		// entity.
		i.putExtra("NORMAL_OBJ", WATCH);
		final ModifyDevicePassActivity act = Robolectric.buildActivity(ModifyDevicePassActivity.class, i).setup().get();
		((EditText) act.findViewById(ResourceUtil.getId(act, "edittext_oldpassword"))).setText("123456");
		((EditText) act.findViewById(ResourceUtil.getId(act, "edittext_password"))).setText("654321");
		((EditText) act.findViewById(ResourceUtil.getId(act, "edittext_password_1"))).setText("654321");
		act.findViewById(ResourceUtil.getId(act, "button_right")).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				// Finishing marks the end of the change; only then are the stored password and the
				// toast checked.
				return act.isFinishing();
			}
		});
		assertEquals("654321", server.getDevicePassword(WATCH));
		assertTrue(ShadowToast.showedToast("修改密码成功"));
	}

	@Test
	public void wrongOldDevicePasswordShowsErrorToast() throws Exception {
		login();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ModifyDevicePassActivity.class);
		i.putExtra("NORMAL_OBJ", WATCH);
		final ModifyDevicePassActivity act = Robolectric.buildActivity(ModifyDevicePassActivity.class, i).setup().get();
		((EditText) act.findViewById(ResourceUtil.getId(act, "edittext_oldpassword"))).setText("000000");
		((EditText) act.findViewById(ResourceUtil.getId(act, "edittext_password"))).setText("654321");
		((EditText) act.findViewById(ResourceUtil.getId(act, "edittext_password_1"))).setText("654321");
		act.findViewById(ResourceUtil.getId(act, "button_right")).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				return ShadowToast.showedToast("原密码错误");
			}
		});
		// A wrong old password leaves the device password as login set it, 123456.
		assertEquals("123456", server.getDevicePassword(WATCH));
	}

	/**
	 * The phone field shows the number that login gave addWatch once the device info has loaded.
	 */
	private void waitForInfo(final DeviceInfoEditActivity act) throws InterruptedException {
		waitFor(new Condition() {
			public boolean holds() {
				return "13700000000".equals(((TextView) act.findViewById(ResourceUtil.getId(act, "edittext_phone"))).getText().toString());
			}
		});
	}

	@Test
	public void ownerSeesVersionSetsRingModeAndAlarm() throws Exception {
		login();
		final DeviceInfoEditActivity act = openSettings("1");
		waitForInfo(act);
		// version after 3 s, ring/vibrate mode after 1 s
		advance(3000);
		waitFor(new Condition() {
			public boolean holds() {
				return act.findViewById(ResourceUtil.getId(act, "version_update")).getVisibility() == View.VISIBLE
						&& act.findViewById(ResourceUtil.getId(act, "linearlayout_ringmotor_setup")).getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(((TextView) act.findViewById(ResourceUtil.getId(act, "version_update"))).getText().toString().endsWith("L20_V1.0"));

		// Silent mode turns both motor and ring off; the ring value is read only after the motor
		// value has arrived.
		act.findViewById(ResourceUtil.getId(act, "text_set_motor_ring_silent")).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				return "0".equals(server.getWatchValue(WATCH, "alert_motor_onoff"));
			}
		});
		assertEquals("0", server.getWatchValue(WATCH, "alert_ring_onoff"));

		act.findViewById(ResourceUtil.getId(act, "button_setupclock")).performClick();
		// The alarm editor opens as a popup window, reached through the application shadow's
		// latest popup.
		View clock = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) clock.findViewById(ResourceUtil.getId(act, "edittext_event"))).setText("起床");
		clock.findViewById(ResourceUtil.getId(act, "button_ok")).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				return "起床".equals(server.getWatchValue(WATCH, "content"));
			}
		});
		// settime is stored as a four-digit year, then two-digit month, day, hour and minute,
		// joined by dashes with a colon before the minutes.
		assertTrue(server.getWatchValue(WATCH, "settime").matches("\\d{4}-\\d{2}-\\d{2}-\\d{2}:\\d{2}"));
	}

	@Test
	public void wifiLabelSavedShowsInSettings() throws Exception {
		login();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WifiLabelEditActivity.class);
		i.putExtra("watchid", WATCH);
		// Parallel arrays of SSID and MAC address, with wifichoice selecting index 0 of both.
		i.putExtra("wifilist", new String[] { "HomeWiFi" });
		i.putExtra("wifimac", new String[] { "00:11:22:33:44:55" });
		i.putExtra("wifichoice", 0);
		WifiLabelEditActivity edit = Robolectric.buildActivity(WifiLabelEditActivity.class, i).setup().get();
		((EditText) edit.findViewById(ResourceUtil.getId(edit, "edittext_wifilabel"))).setText("家");
		// The map's centre is read before saving, because the label is stored at the place the map
		// shows.
		com.baidu.mapapi.model.LatLng centre = ((com.baidu.mapapi.map.MapView) edit.findViewById(
				ResourceUtil.getId(edit, "bmapView"))).getMap().getMapStatus().target;
		edit.findViewById(ResourceUtil.getId(edit, "button_right")).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				return server.getWifiMarkCount(WATCH) == 1;
			}
		});
		// the label is where the map was centred
		String[] place = server.getWifiMarkPlace(WATCH, 0).split(",");
		assertEquals(centre.latitude, Double.parseDouble(place[0]), 1e-6);
		assertEquals(centre.longitude, Double.parseDouble(place[1]), 1e-6);

		final DeviceInfoEditActivity act = openSettings("1");
		// The Wi-Fi rows fill in after a delay, so the scheduled clock is moved on 5 s before
		// polling.
		advance(5000);
		waitFor(new Condition() {
			public boolean holds() {
				// A Wi-Fi row shows the SSID and the label separated by CRLF.
				return "HomeWiFi\r\n家".equals(((TextView) act.findViewById(ResourceUtil.getId(act, "wifi_label1"))).getText().toString());
			}
		});
	}

	@Test
	public void fenceNoticeDaysAreChosenAndKept() throws Exception {
		login();
		DeviceInfoEditActivity act = openSettings("1");
		TextView days = (TextView) act.findViewById(ResourceUtil.getId(act, "edittext_fence_notify_time"));
		days.performClick();
		// 不在星期日和星期六提醒
		android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(android.os.Looper.getMainLooper()).idle(); // the list shows which days are on
		// Items 0 and 6 are toggled in the multi-choice day list before OK is pressed.
		shadowOf(dialog).clickOnItem(0);
		shadowOf(dialog).clickOnItem(6);
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Expected text: the prefix string, then day strings 1 to 5, each with a space on both
		// sides, giving prefix + " d1  d2  d3  d4  d5 ".
		StringBuilder expected = new StringBuilder(act.getString(ResourceUtil.getStringId(act, "str_fence_notice_time")));
		for (int i = 1; i <= 5; i++) {
			expected.append(" ").append(act.getString(ResourceUtil.getStringId(act, "str_fence_notice_time_" + i))).append(" ");
		}
		assertEquals(expected.toString(), days.getText().toString());
		// 再打开设置时还是这几天
		DeviceInfoEditActivity again = openSettings("1");
		assertEquals(expected.toString(), ((TextView) again.findViewById(ResourceUtil.getId(again, "edittext_fence_notify_time")))
				.getText().toString());
	}

	@Test
	public void watchPhotoIsPickedCroppedAndKept() throws Exception {
		login();
		DeviceInfoEditActivity act = openSettings("1");
		settle();
		pickPhoto(act, act.findViewById(ResourceUtil.getId(act, "imageview_photo")));
		String saved = SlideMenuMain.getInstance().getLocalHeadImg(WATCH);
		assertTrue(saved.endsWith(".png"));
		assertTrue(new java.io.File(saved).length() > 0);
	}

	@Test
	public void allTwentyWifiLabelsShowInTheirRows() throws Exception {
		login();
		// Twenty marks are added; rows 20 and 10 are checked so both the last row and a middle one
		// are filled.
		for (int n = 1; n <= 20; n++) {
			server.addWifiMark(WATCH, "label" + n, "wifi" + n);
		}
		final DeviceInfoEditActivity act = openSettings("1");
		advance(5000);
		waitFor(new Condition() {
			public boolean holds() {
				return "wifi20\r\nlabel20".equals(((TextView) act.findViewById(ResourceUtil.getId(act, "wifi_label20"))).getText().toString());
			}
		});
		assertEquals("wifi10\r\nlabel10", ((TextView) act.findViewById(ResourceUtil.getId(act, "wifi_label10"))).getText().toString());
	}

	@Test
	public void fenceRadiusStaysWhenOkIsPressedWithoutTappingARow() throws Exception {
		login();
		DeviceInfoEditActivity act = openSettings("1");
		act.findViewById(ResourceUtil.getId(act, "edittext_fence_distance")).performClick();
		android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The third radius row is picked and confirmed, which the last assertion expects to be
		// 4000 m.
		shadowOf(dialog).clickOnItem(2);
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// 再打开设置, 打开半径对话框后直接按确定
		DeviceInfoEditActivity again = openSettings("1");
		TextView radius = (TextView) again.findViewById(ResourceUtil.getId(again, "edittext_fence_distance"));
		radius.performClick();
		dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// OK is pressed without tapping a row, which must keep the radius saved before instead of
		// clearing it.
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(radius.getText().toString().endsWith(again.getString(ResourceUtil.getStringId(again, "str_fence_distance_4000m"))));
	}

	@Test
	public void alarmButtonWithoutDeviceInfoShowsFailToast() throws Exception {
		login();
		server.stop(); // no network: the device info never arrives
		DeviceInfoEditActivity act = openSettings("1");
		act.findViewById(ResourceUtil.getId(act, "button_setupclock")).performClick();
		// The failure toast is checked right after the click, without waiting.
		assertTrue(ShadowToast.showedToast(act.getString(ResourceUtil.getStringId(act, "str_get_equipment_info_failure"))));
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void forgottenDevicePasswordComesAsMessage() throws Exception {
		login();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ModifyDevicePassActivity.class);
		i.putExtra("NORMAL_OBJ", WATCH);
		final ModifyDevicePassActivity act = Robolectric.buildActivity(ModifyDevicePassActivity.class, i).setup().get();
		// The forgot-password link opens a popup; its OK sends the request, and the screen
		// finishes when that is done.
		act.findViewById(ResourceUtil.getId(act, "textview_forget_device_password")).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(ResourceUtil.getId(act, "button_ok")).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				return act.isFinishing();
			}
		});
		// the password reaches the user as an unread message of the main screen
		final SlideMenuMain main = Robolectric.buildActivity(SlideMenuMain.class).setup().get();
		// A new main screen polls its server message list until exactly one message has arrived.
		waitFor(new Condition() {
			public boolean holds() {
				return main.getMessageServerList().size() == 1;
			}
		});
		// The message ends with a space and the device password that login set.
		assertTrue(main.getMessageServerList().get(0).getMsg().endsWith(" 123456"));
	}
}
