/*
 * Checks DeviceMapActivity, opened as from the device list with a WatchListEntity under the
 * "NORMAL_OBJ" extra, against GPS points, watch settings and wifi data held by the test server.
 * Most tests seed a watch and its fixes, open the map through openMap, move the clock with
 * advance, and then read the map either from its views or by reflection into BaiduMap's declared
 * overlays and mapType fields. Fix times go to the server in seconds and are compared on screen in
 * the MM-dd HH:mm:ss pattern, so each expected text is built from the same seconds value times
 * 1000. The tests cover the latest-fix marker, the day track and stepping through it, the phone's
 * wifi and cell report, the map type toggle, and the monitor-call and emergency buttons.
 */
package com.prinotro.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.galverex.mytools.utils.ResourceUtil;
import com.prinotro.www.act.DeviceMapActivity;
import com.prinotro.www.bean.WatchListEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GpsMapTest extends GpsTestBase {

	private static final String PHONE = "13900000003";
	private static final String WATCH = "865000000000555";

	private DeviceMapActivity act;

	/**
	 * Logs in, binds the watch to the user and opens the map with the watch marked as owned ("1");
	 * the watch itself must already be on the server, which each test sees to first.
	 */
	private void openMap() throws Exception {
		login(PHONE);
		server.bind(PHONE, WATCH);
		// reached from the device list (FragmentDevices) with the tapped watch
		WatchListEntity obj = new WatchListEntity();
		obj.setWatchId(WATCH);
		obj.setOwner("1");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DeviceMapActivity.class);
		i.putExtra("NORMAL_OBJ", obj);
		act = Robolectric.buildActivity(DeviceMapActivity.class, i).setup().get();
	}

	/**
	 * Looked up again on every call, so it always reflects the activity currently held in act.
	 */
	private BaiduMap map() {
		return ((MapView) act.findViewById(ResourceUtil.getId(act, "bmapView"))).getMap();
	}

	@SuppressWarnings("unchecked")
	private int count(Class<?> type) throws Exception {
		Field f = BaiduMap.class.getDeclaredField("overlays");
		f.setAccessible(true);
		int n = 0;
		for (Object o : (List<Object>) f.get(map())) {
			if (type.isInstance(o)) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void dayPositionsShowAsMarkerThenAsTrack() throws Exception {
		server.addWatch(WATCH, "123456", "13700000005");
		// Seconds since the epoch; the three fixes below lie 600, 300 and 60 seconds before it, so
		// the newest is now - 60.
		long now = System.currentTimeMillis() / 1000;
		server.addGpsPoint(WATCH, now - 600, 39.9087, 116.3975, 1, 90);
		server.addGpsPoint(WATCH, now - 300, 39.9091, 116.3981, 1, 88);
		server.addGpsPoint(WATCH, now - 60, 39.9095, 116.3987, 1, 86);
		openMap();
		// today's latest fix: a marker with its time and address in the info window
		advance(2000);
		waitFor(new Condition() {
			public boolean holds() {
				return act.findViewById(ResourceUtil.getId(act, "textview_loc_time")) != null;
			}
		});
		TextView shown = (TextView) act.findViewById(ResourceUtil.getId(act, "textview_loc_time"));
		// The expected text is the newest fix: (now - 60) seconds times 1000 gives milliseconds,
		// formatted in the default time zone just as the screen is.
		assertEquals(new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date((now - 60) * 1000)), shown.getText().toString());
		assertTrue(count(Marker.class) >= 1);

		// the track of the day chosen in the popup, drawn point by point
		act.findViewById(ResourceUtil.getId(act, "button_gj")).performClick();
		// Confirms the day popup with its default choice, which must be today for the seeded fixes
		// to be found.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(ResourceUtil.getId(act, "button_ok")).performClick();
		// The success toast only marks the data as fetched; the track is then drawn over time,
		// hence the four-second advance before counting.
		waitFor(new Condition() {
			public boolean holds() {
				return ShadowToast.showedToast(act.getString(ResourceUtil.getStringId(act, "str_get_dev_data_succ")));
			}
		});
		advance(4000);
		// For three track points the test expects two polylines and five markers, written as 3 +
		// 2: one marker per point plus two more.
		assertEquals(2, count(Polyline.class));
		assertEquals(3 + 2, count(Marker.class));
	}

	private String shownTime() {
		return ((TextView) act.findViewById(ResourceUtil.getId(act, "textview_loc_time"))).getText().toString();
	}

	@Test
	public void infoWindowStepsToThePreviousAndNextPoint() throws Exception {
		server.addWatch(WATCH, "123456", "13700000005");
		final long now = System.currentTimeMillis() / 1000;
		server.addGpsPoint(WATCH, now - 600, 39.9087, 116.3975, 1, 90);
		// The points are spread 0.01 degrees apart so a tap on the middle one does not land on its
		// neighbours.
		server.addGpsPoint(WATCH, now - 300, 39.9187, 116.4075, 1, 88);
		server.addGpsPoint(WATCH, now - 60, 39.9287, 116.4175, 1, 86);
		openMap();
		advance(2000);
		act.findViewById(ResourceUtil.getId(act, "button_gj")).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(ResourceUtil.getId(act, "button_ok")).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				return ShadowToast.showedToast(act.getString(ResourceUtil.getStringId(act, "str_get_dev_data_succ")));
			}
		});
		advance(4000);
		// 点轨迹中间那一点的标记
		MapView mapView = (MapView) act.findViewById(ResourceUtil.getId(act, "bmapView"));
		// Turns the middle fix into screen pixels and taps there with a down and an up 50 ms apart
		// at the same spot.
		android.graphics.Point p = map().getProjection().toScreenLocation(
				new com.baidu.mapapi.model.LatLng(39.9187, 116.4075));
		long t = android.os.SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		mapView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, p.x, p.y, 0));
		final SimpleDateFormat f = new SimpleDateFormat("MM-dd HH:mm:ss");
		waitFor(new Condition() {
			public boolean holds() {
				// The info window must now show the middle fix, (now - 300) seconds.
				return act.findViewById(ResourceUtil.getId(act, "textview_loc_time")) != null
						&& f.format(new Date((now - 300) * 1000)).equals(shownTime());
			}
		});
		// 上一个点，再下一个点
		act.findViewById(ResourceUtil.getId(act, "pop_prelocation")).performClick();
		// After one step back the window shows the first fix, now - 600.
		advance(200);
		waitFor(new Condition() {
			public boolean holds() {
				return f.format(new Date((now - 600) * 1000)).equals(shownTime());
			}
		});
		// At the first point another step back only shows the reach-the-start toast.
		act.findViewById(ResourceUtil.getId(act, "pop_prelocation")).performClick();
		assertTrue(ShadowToast.showedToast(act.getString(ResourceUtil.getStringId(act, "str_reach_the_start"))));
		// Stepping forward from the first point returns to the middle fix, now - 300.
		act.findViewById(ResourceUtil.getId(act, "pop_nextlocation")).performClick();
		advance(200);
		waitFor(new Condition() {
			public boolean holds() {
				return f.format(new Date((now - 300) * 1000)).equals(shownTime());
			}
		});
	}

	@Test
	public void phoneSharesItsWifiAndCellWhenTheMapOpens() throws Exception {
		server.addWatch(WATCH, "123456", "13700000005");
		android.app.Application app = RuntimeEnvironment.getApplication();
		android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		android.net.wifi.ScanResult near = new android.net.wifi.ScanResult();
		near.BSSID = "00:11:22:33:44:55";
		near.SSID = "Home";
		near.level = -50;
		android.net.wifi.ScanResult far = new android.net.wifi.ScanResult();
		far.BSSID = "66:77:88:99:aa:bb";
		far.SSID = "Far";
		far.level = -95;
		// One access point at -50 and one at -95; only the stronger is expected in the report sent
		// to the server.
		shadowOf(wifi).setScanResults(java.util.Arrays.asList(near, far));
		android.telephony.TelephonyManager phone = (android.telephony.TelephonyManager) app
				.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		// The report writes this operator string as its first three digits and the rest, 460 then
		// 00.
		shadowOf(phone).setNetworkOperator("46000");
		android.telephony.gsm.GsmCellLocation cell = new android.telephony.gsm.GsmCellLocation();
		// LAC 4101 and CID 12345 follow the operator fields in that order in the shared string.
		cell.setLacAndCid(4101, 12345);
		shadowOf(phone).setCellLocation(cell);
		openMap();
		waitFor(new Condition() {
			public boolean holds() {
				String shared = server.getWifiData(PHONE);
				// The prefix fixes the field order: BSSID, signal level, the two operator parts,
				// LAC, CID, with more fields after.
				return shared != null && shared.startsWith("00:11:22:33:44:55|-50|460|00|4101|12345|");
			}
		});
		// the weak access point is left out: eight fields, one access point
		assertEquals(8, server.getWifiData(PHONE).split("\\|").length);
	}

	@Test
	public void satelliteButtonTogglesTheMapType() throws Exception {
		server.addWatch(WATCH, "123456", "13700000005");
		openMap();
		// Read by reflection after each click: the first turns the map to satellite, the second
		// back to normal.
		Field type = BaiduMap.class.getDeclaredField("mapType");
		type.setAccessible(true);
		act.findViewById(ResourceUtil.getId(act, "maptype")).performClick();
		assertEquals(BaiduMap.MAP_TYPE_SATELLITE, type.get(map()));
		act.findViewById(ResourceUtil.getId(act, "maptype")).performClick();
		assertEquals(BaiduMap.MAP_TYPE_NORMAL, type.get(map()));
	}

	@Test
	public void monitorCallDialsWhenReadyAndEmergencyModeIsSet() throws Exception {
		server.addWatch(WATCH, "123456", "13700000005");
		openMap();
		// Lets the work started while the map opened finish before the monitor button is tapped.
		settle();
		act.findViewById(ResourceUtil.getId(act, "button_jt")).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				Intent next = shadowOf(act).peekNextStartedActivity();
				return next != null && Intent.ACTION_CALL.equals(next.getAction());
			}
		});
		// The number dialled is the third argument given to addWatch, 13700000005.
		assertEquals("tel:13700000005", shadowOf(act).getNextStartedActivity().getData().toString());
		// Dialling alone is not enough; the server must also hold the watch's monitor flag as
		// "true".
		assertEquals("true", server.getWatchValue(WATCH, "monitor"));

		act.findViewById(ResourceUtil.getId(act, "button_dw")).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		// The negative button is the one that confirms the emergency mode here.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				return ShadowToast.showedToast(act.getString(ResourceUtil.getStringId(act, "str_set_hlocation_succ")));
			}
		});
		assertEquals("true", server.getWatchValue(WATCH, "emergency"));
	}
}
