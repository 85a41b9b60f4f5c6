/*
 * Shows one tracked watch's reported positions on a map and offers locate, listen-in, history and
 * fence actions for it. onCreate fetches the device's phone number, seeds today's points from the
 * main menu's cached data, starts a 40-second poll of today's GPS data, asks the device to report,
 * and uploads nearby wifi and cell data. Server replies and push messages go through loadGPSData
 * or receiveLocationInfo into gpsDataList, and initOverlay redraws the map from that list. In
 * today mode it marks the newest point; in history mode a one-second timer draws the track point
 * by point. Marker clicks fill one shared popup whose address comes from an asynchronous reverse
 * geocode.
 */
package com.prinotro.www.act;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerDragListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.test.WPLTwitterRestClient;
import com.galverex.mytools.utils.MyTimer;
import com.galverex.mytools.utils.ResourceUtil;
import com.galverex.mytools.utils.StringUtils;
import com.galverex.mytools.utils.TcLog;
import com.prinotro.www.ActivityBase;
import com.prinotro.www.PrinoTroGlobal;
import com.prinotro.www.bean.DeviceGetGpsDataEntity;
import com.prinotro.www.bean.DeviceInfoEntity;
import com.prinotro.www.bean.WatchListEntity;
import com.prinotro.www.bean.XGPushEntity_Content_PushMsg;
import com.prinotro.www.view.TrackPopupWindow;

import constant.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

import org.apache.http.Header;

/**
 * Receives history dates picked in TrackPopupWindow through onTrackClick, and receives the
 * geocoder's results through the two OnGetGeoCoderResultListener callbacks.
 */
public class DeviceMapActivity extends ActivityBase implements TrackPopupWindow.OnTrackPopupWindowClickListener,
																		OnGetGeoCoderResultListener {
	private static String tag = "" + DeviceMapActivity.class.getSimpleName();
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no instance
	 * of this screen is alive.
	 */
	private static DeviceMapActivity instance = null;

	/**
	 * Earth radius in kilometres; getDistance multiplies by it and then by 1000, so its results
	 * are in metres.
	 */
	static double EARTH_RADIUS = 6378.137;   
    /**
     * Truncated pi used by rad instead of Math.PI, so distances are very slightly smaller than
     * with the exact constant.
     */
    static double LC_PI = 3.1415926;  

	/**
	 * Indices 0 to 3 hold the dw, jt, gj and wl action groups; onCreate fills and wires exactly
	 * those four, and a tap on a group's layout, button or label leads to the same action.
	 */
	private LinearLayout[] linearlayouts = new LinearLayout[5];
	private Button[] buttons = new Button[4];
	private TextView[] textviews = new TextView[4];
	private Button button_left;
	private TextView textview_tipinfo;
	/**
	 * Read from the "NORMAL_OBJ" intent extra; its watch id keys every server request made here.
	 */
	private WatchListEntity watchListEntity = null;
	private DeviceInfoEntity deviceInfoEntity;
	/**
	 * Filled by DoRequestDeviceInfo; while it stays blank the jt action only shows a toast and
	 * never dials.
	 */
	private String listenPhone = "";
	/**
	 * The day whose points are shown. It is null until onCreate sets it, and receiveLocationInfo
	 * ignores pushes until then and ignores pushes for any other day.
	 */
	private Date gpsLocationDate  = null;
	/**
	 * One holder reused for every marker popup; initOverlay re-inflates its view on each call, but
	 * its cached address carries over until a new geocode result replaces it.
	 */
	private ViewHolder viewHolder = null;
	/**
	 * Extra highlight marker placed on the selected point in today mode; clearOverlay resets it to
	 * null so the next click adds a fresh one instead of moving a removed overlay.
	 */
	private Marker mCurSelMarker  = null;
	private MyTimer PreOrNexTimer = null;
	private MyTimer GetLocationDataTimer = null;
	/**
	 * Accepted points in the order the map and the popup's previous/next buttons use. loadGPSData
	 * rebuilds it in reverse of the server array's order; receiveLocationInfo appends to it.
	 */
	private List<DeviceGetGpsDataEntity> gpsDataList = new ArrayList<DeviceGetGpsDataEntity>();
	private BitmapDescriptor mPointCicle = null;   // 精度半径圈中心点(普通点)
	private BitmapDescriptor mPointStart = null;     // 起始点
	private BitmapDescriptor mPointEnd = null;       // 终点
	private BitmapDescriptor bdRed = null;
	private BitmapDescriptor bdBlue = null;
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	private Button mClearBtn;
	private Button mResetBtn;
	private InfoWindow mInfoWindow;
	private GeoCoder mSearch = null;  // 搜索模块，也可去掉地图模块独立使用
	/**
	 * True only while a poll response is inside loadGPSData; it stops initOverlay from panning to
	 * the phone's own location when the poll returns no points.
	 */
	private boolean isTimerGetGPSData = false;
	/**
	 * Set when a history day is chosen so onResume does not restart polling; setMaptoToday clears
	 * it.
	 */
	private boolean stopTimerGetGPSData = false;
	/**
	 * 0 means normal map tiles, 1 means satellite; the map-type button flips it.
	 */
	private int mMapType = 0;
	private boolean isMapTrack = false;  // false为当前模式，ture为历史模式
	private Button mMapTypeBtn;
	/**
	 * Growing list of track points for the history polyline; initOverlay resets it and
	 * DrawCircleLineIndex appends one point per tick.
	 */
	List<LatLng> mPositionPoints = null;
	Polyline mMarkerPolyLine = null;
	/**
	 * Index of the next point the track timer draws; mTotalPoint snapshots the list size at the
	 * last initOverlay.
	 */
	private int mCurrPointIndex = 0;
	private int mTotalPoint = 0;
	private MyTimer pointTrackTimer = null;
	private ProgressDialog dialogCall;
	/**
	 * Newest point already marked in today mode. It survives across redraws, so only a point with
	 * a later calcTime moves the current marker.
	 */
	private DeviceGetGpsDataEntity currGpsDataEntity = null;
	private MyTimer jtTimer = null;
	/**
	 * Guards the listen-in call so the phone dials once, whichever comes first: the server's
	 * "ready" reply or the fallback timer.
	 */
	private boolean isCallAlready = false;

	/**
	 * Lets other code, such as the push handler, reach the live screen; callers must handle null
	 * after onDestroy.
	 */
	public static DeviceMapActivity getInstance() {
		Log.d("maptrace", "DeviceMapActivity getInstance");
		return instance;
	}
	
	public void receiveLocationInfo(XGPushEntity_Content_PushMsg pushMsg) {
		// Accepts a push only after onCreate has set the date, only for this screen's watch id,
		// and only when it carries a calculation time.
		if ( gpsLocationDate != null && watchListEntity.getWatchId().compareTo(pushMsg.getWatchId()) == 0 &&
			 !StringUtils.isBlank(pushMsg.getCalcTime())) {
			// 只接收当天的数据
			DeviceGetGpsDataEntity entity = null;
			long lcc_time;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// calcTime is in seconds; a non-numeric value drops the push without touching the
				// map.
				lcc_time = Long.valueOf(pushMsg.getCalcTime());
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return;
			}
			// Seconds become milliseconds for Date. Both times are formatted as yyyy-MM-dd in the
			// default time zone and must match, so in history mode a push for today is dropped
			// unless the chosen day is today.
			String strTime = sdf.format(new Date(lcc_time*1000));
			String strTime1 = sdf.format(gpsLocationDate);
			if (strTime.compareTo(strTime1)!=0) return;

			try {
				entity = new DeviceGetGpsDataEntity();
				// Pushes get a fixed battery value of 80, which setContent shows with the
				// dianliang4 icon because it falls in the 71 to 100 band.
				entity.setElectricity(80);
				// Any non-numeric field throws NumberFormatException, which the catch below
				// absorbs, so the point is never added.
				entity.setRs(Integer.parseInt(pushMsg.getRs()));
				entity.setMcc(Integer.parseInt(pushMsg.getMcc()));
				entity.setMnc(Integer.parseInt(pushMsg.getMnc()));
				entity.setLac(Integer.parseInt(pushMsg.getLac()));
				entity.setCellID(Integer.parseInt(pushMsg.getCellID()));
				entity.setGpsQuality(Integer.parseInt(pushMsg.getGpsQuality()));
				entity.setCalcTime(Integer.parseInt(pushMsg.getCalcTime()));
				// Only the letters N and E are stripped, so a pushed value such as "22.5N" becomes
				// "22.5" before parsing.
				entity.setLongitude(pushMsg.getLongitude().replace("N", "").replace("E", ""));
				entity.setLatitude(pushMsg.getLatitude().replace("N", "").replace("E", ""));
				entity.setAltitude(0);
				entity.setDirectionOffSet(pushMsg.getDirectionOffSet());
				entity.setDirectionSpeed(pushMsg.getDirectionSpeed());
				entity.setAddr("");
			
				// Same no-fix test as loadGPSData: quality 0, a literal "0" coordinate or a blank
				// coordinate means the push is not drawn.
				if (entity.getGpsQuality() == 0 || "0".compareTo(entity.getLatitude()) == 0 ||
					"0".compareTo(entity.getLongitude()) == 0 || StringUtils.isBlank(entity.getLatitude()) ||
					StringUtils.isBlank(entity.getLongitude())) {
					return;
				}

				// initOverlay clears and rebuilds every overlay, so the popup is hidden first and
				// reopened on the newest marker after the redraw.
				mBaiduMap.hideInfoWindow();   // 先隐藏pop window				
				gpsDataList.add(entity);
				initOverlay();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("maptrace", "DeviceMapActivity onCreate");
		// super.onCreate must run before setContent and view lookups; instance is published right
		// after so pushes can arrive during the remaining setup.
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(ResourceUtil.getLayoutId(this, "activity_devicemap"));

		// Marker icons are loaded once here and reused by every redraw; the start and end icons
		// are replaced below according to locale.
		mPointCicle = BitmapDescriptorFactory.fromResource(ResourceUtil.getDrawableId(this, "violet_point"));
		mPointStart = BitmapDescriptorFactory.fromResource(ResourceUtil.getDrawableId(this, "start_point"));
		mPointEnd = BitmapDescriptorFactory.fromResource(ResourceUtil.getDrawableId(this, "end_point"));
		bdRed = BitmapDescriptorFactory.fromResource(ResourceUtil.getDrawableId(this, "nav_turn_via_0"));
		bdBlue = BitmapDescriptorFactory.fromResource(ResourceUtil.getDrawableId(this, "nav_turn_via_1"));

		mMapTypeBtn = (Button) findViewById(ResourceUtil.getId(this, "maptype"));
		button_left = (Button) findViewById(ResourceUtil.getId(this, "button_left"));
		textview_tipinfo = (TextView) findViewById(ResourceUtil.getId(this, "textview_tipinfo"));
		linearlayouts[0] = (LinearLayout) findViewById(ResourceUtil.getId(this, "linearlayout_dw"));
		buttons[0] = (Button) findViewById(ResourceUtil.getId(this, "button_dw"));
		textviews[0] = (TextView) findViewById(ResourceUtil.getId(this, "textview_dw"));
		linearlayouts[1] = (LinearLayout) findViewById(ResourceUtil.getId(this, "linearlayout_jt"));
		buttons[1] = (Button) findViewById(ResourceUtil.getId(this, "button_jt"));
		textviews[1] = (TextView) findViewById(ResourceUtil.getId(this, "textview_jt"));
		linearlayouts[2] = (LinearLayout) findViewById(ResourceUtil.getId(this, "linearlayout_gj"));
		buttons[2] = (Button) findViewById(ResourceUtil.getId(this, "button_gj"));
		textviews[2] = (TextView) findViewById(ResourceUtil.getId(this, "textview_gj"));
		linearlayouts[3] = (LinearLayout) findViewById(ResourceUtil.getId(this, "linearlayout_wl"));
		buttons[3] = (Button) findViewById(ResourceUtil.getId(this, "button_wl"));
		textviews[3] = (TextView) findViewById(ResourceUtil.getId(this, "textview_wl"));

		button_left.setOnClickListener(mClickListener);
		for (int i = 0; i < 4; i++) {
			linearlayouts[i].setOnClickListener(mClickListener);
			buttons[i].setOnClickListener(mClickListener);
			textviews[i].setOnClickListener(mClickListener);
		}

		// The watch entity must be read before DoRequestDeviceInfo and the GPS requests below,
		// which all use its watch id.
		watchListEntity = (WatchListEntity)getIntent().getSerializableExtra("NORMAL_OBJ");
		mClearBtn = (Button)findViewById(ResourceUtil.getId(this, "clear"));
		mResetBtn = (Button)findViewById(ResourceUtil.getId(this, "reset"));
		mClearBtn.setOnClickListener(mClickListener);
		mResetBtn.setOnClickListener(mClickListener);
		// 地图初始化
		mSearch = GeoCoder.newInstance();
		// This activity receives geocoder results; the reverse-geocode reply is what makes a
		// marker popup appear.
		mSearch.setOnGetGeoCodeResultListener(this);
		mMapView = (MapView)findViewById(ResourceUtil.getId(this, "bmapView"));
		mBaiduMap = mMapView.getMap();
		// Starts at zoom 14; setMaxAndMinZoomLevel further down limits the user to levels 3
		// through 19.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);
		// Toggles between normal and satellite tiles; the button shows the background of the type
		// it will switch to next.
		mMapTypeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mMapType == 0) {
					mMapType = 1;
				} else {
					mMapType = 0;
				}	
				if (mMapType == 0) {  // 当前显示正常模式
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
					mMapTypeBtn.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(DeviceMapActivity.this,
							"button_mapweixin")));
				} else {
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
					mMapTypeBtn.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(DeviceMapActivity.this,
							"button_mapnormal")));
				}
			}
		});

		// Outside CN and TW locales the start and end markers use the _en drawables, overriding
		// the icons loaded above.
		if (!getResources().getConfiguration().locale.getCountry().equals("CN")
				&& !getResources().getConfiguration().locale.getCountry().equals("TW")) {
			mPointStart = BitmapDescriptorFactory.fromResource(ResourceUtil.getDrawableId(this, "start_point_en"));
			mPointEnd = BitmapDescriptorFactory.fromResource(ResourceUtil.getDrawableId(this, "end_point_en"));
		} else {
			mPointStart = BitmapDescriptorFactory.fromResource(ResourceUtil.getDrawableId(this, "start_point"));
			mPointEnd = BitmapDescriptorFactory.fromResource(ResourceUtil.getDrawableId(this, "end_point"));
		}

		// The first redraw runs with an empty list, so it can only pan to the phone's stored
		// location, and only when that is non-zero.
		initOverlay();
		DoRequestDeviceInfo();
		// The date is set before cached points are loaded, because receiveLocationInfo and
		// showTrackPopupWindow rely on it from here on.
		gpsLocationDate = new Date();
		// Seeds the map from points the main menu already fetched, so something shows before the
		// first poll completes.
		if (SlideMenuMain.getInstance() != null) {
			DeviceGetGpsDataEntity[] gpsData = SlideMenuMain.getInstance().getGpsData();
			loadGPSData(gpsData);
		}
		
		textview_tipinfo.setText(getString(ResourceUtil.getStringId(this, "str_today")));

		mMapView.showScaleControl(false);
		mBaiduMap.setMaxAndMinZoomLevel(19.0f, 3.0f);
		if (mMapType == 0) {
			mMapTypeBtn.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(this,
					"button_mapweixin")));
		} else {
			mMapTypeBtn.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(this,
					"button_mapnormal")));
		}
		// First poll after 2 seconds, then every 40 seconds, until paused or a history day is
		// chosen.
		startGetLocationDataTimer();
		// Asks the server to have the device report its position now; the new point arrives later
		// by push or by the next poll.
		DoRequestViewLocationMap(watchListEntity.getWatchId());
		// Starts the wifi and cell upload chain, which continues asynchronously in
		// MyLocationListenner.
		shareWifiWithServer();
	}
	
	public void DoRequestDeviceInfo() {//设备信息
		// Posts the user id, watch id and an empty token, showing the progress dialog until the
		// request finishes. On a 200 response it stores the device's phone IMSI as the number the
		// jt action dials.
		Log.d("maptrace", "DeviceMapActivity DoRequestDeviceInfo");
		RequestParams params = new RequestParams();
		params.add("userid", PrinoTroGlobal.getLoginResult().getUserid());
		params.add("watchId", "" + watchListEntity.getWatchId());
		params.add("token","");		
		WPLTwitterRestClient.post(Constants.SERVER_ADDRESS + "/device/info.gz", "", "",params, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				startProgressDialog("");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// A failed or blank reply is silently ignored and leaves listenPhone as it was.
				if (statusCode != 200 || StringUtils.isBlank(responseString)) {
					return;
				}
				DeviceInfoEntity deviceInfoEntity = null;
				try {
					deviceInfoEntity = JSON.decode(responseString, DeviceInfoEntity.class);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (deviceInfoEntity != null) {
					// Spaces become plus signs, so a value such as " 12345" is stored as "+12345".
					listenPhone = deviceInfoEntity.getPhoneIMSI().replace(" ", "+");
				}
			}
		
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				TcLog.d(tag, "test onFailure" + responseString);
			}
			
			@Override
			public void onFinish() {
				stopProgressDialog();
			}
		});
	}
	
	private void DoRequestDeviceGetGpsData(Date date) {//设备定位数据
		// Requests all points for one calendar day of the given date, in epoch seconds, showing
		// toasts and a progress dialog.
		RequestParams params = new RequestParams();
		params.add("userid", PrinoTroGlobal.getLoginResult().getUserid());
		params.add("watchid", watchListEntity.getWatchId());
		params.add("token", "");
		Calendar calendar = Calendar.getInstance();
		// Builds a day window in the default time zone: 00:00:00 of the date, then plus one day
		// minus one second, which gives 23:59:59. Milliseconds are not cleared, but dividing by
		// 1000 truncates them; with 500 ms left over, the end time 23:59:59.5 still yields
		// 23:59:59.
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		Date beginTime = calendar.getTime();    // 当天00:00:00
		calendar.add(Calendar.DAY_OF_MONTH, 1); // D天+1
		calendar.add(Calendar.SECOND, -1);      // D天-1s
		Date endTime = calendar.getTime();      // D天23:59:59		
		if (date != null) {
			params.add("bydate", "true");
		} else {
			params.add("bydate", "false");
		}
		params.add("beginTime", "" + beginTime.getTime()/1000);
		params.add("endTime", "" + endTime.getTime()/1000);
		WPLTwitterRestClient.post(Constants.SERVER_ADDRESS + "/device/getGpsData.gz", "", "", params, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				startProgressDialog("");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				DeviceGetGpsDataEntity[] gpsData = null;
				// Both a bad reply and a missing array still reach loadGPSData with null, which
				// clears the list and redraws an empty map.
				if (statusCode != 200 || StringUtils.isBlank(responseString)){
					showToast(getString(ResourceUtil.getStringId(DeviceMapActivity.this, "str_get_dev_data_fail")));
				} else {
					try {
						gpsData = JSON.decode(responseString, DeviceGetGpsDataEntity[].class);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (gpsData == null){
						showToast(getString(ResourceUtil.getStringId(DeviceMapActivity.this, "str_hava_no_dev_data")));
					}else {
						showToast(getString(ResourceUtil.getStringId(DeviceMapActivity.this, "str_get_dev_data_succ")));
					}
				}
				loadGPSData(gpsData);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				TcLog.d(tag, "test onFailure" + responseString);
			}
			
			@Override
			public void onFinish() {
				stopProgressDialog();
			}
		});
	}
	
	private void DoRequestDeviceGetGpsDataTimer(Date date) {
		// Silent variant used by the 40-second poll: no progress dialog and no toasts. Any failed,
		// blank or undecodable reply also loads null and empties the list.
		RequestParams params = new RequestParams();
		params.add("userid", PrinoTroGlobal.getLoginResult().getUserid());
		params.add("watchid", watchListEntity.getWatchId());
		params.add("token", "");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		Date beginTime = calendar.getTime();    // 当天00:00:00
		calendar.add(Calendar.DAY_OF_MONTH, 1); // D天+1
		calendar.add(Calendar.SECOND, -1);      // D天-1s
		Date endTime = calendar.getTime();      // D天23:59:59		
		if (date != null) {
			params.add("bydate", "true");
		} else {
			params.add("bydate", "false");
		}
		params.add("beginTime", "" + beginTime.getTime()/1000);
		params.add("endTime", "" + endTime.getTime()/1000);
		WPLTwitterRestClient.post(Constants.SERVER_ADDRESS + "/device/getGpsData.gz", "", "", params, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				DeviceGetGpsDataEntity[] gpsData = null;
				if (statusCode != 200 || StringUtils.isBlank(responseString)){
					
				} else {
					try {
						gpsData = JSON.decode(responseString, DeviceGetGpsDataEntity[].class);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				// The flag is true only for the synchronous loadGPSData call, so the initOverlay
				// it triggers does not pan to the phone's location on an empty result.
				isTimerGetGPSData = true;
				loadGPSData(gpsData);
				isTimerGetGPSData = false;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				TcLog.d(tag, "test onFailure" + responseString);
			}
			
			@Override
			public void onFinish() {
			
			}
		});
	}
	
	/**
	 * 根据距离判断点的有效性
	 */
	private void loadGPSData(DeviceGetGpsDataEntity[] gpsData) {
		// Filters the server array into gpsDataList, dropping points without a fix and points that
		// jump too far too fast from the last accepted point. It returns early once onDestroy has
		// nulled the map view, since replies can arrive after the screen is gone.
		if (mMapView == null) return;
		
		// The list is replaced, not merged, so points appended from pushes disappear on the next
		// load.
		gpsDataList.clear();
		if (gpsData == null) {
			initOverlay();
			return;
		}

		String strElectricity = "";
		// Index of the most recently accepted point, starting at the last element. Each skipped
		// no-fix point copies its battery onto it; walking downward, if index 5 is accepted and 4
		// (40) and 3 (35) have no fix, point 5 ends with 35.
		int gpsq1Pos = gpsData.length-1;
		// Reference point for the drift test. It starts at element 0, so until some point is
		// accepted, candidates are compared with element 0.
		int prevalid = 0;
		for (int i = gpsData.length-1; i >= 0; i--) {
			int electricity = gpsData[i].getElectricity();
			strElectricity += "," + electricity;
			// Quality 0, a "0" coordinate or a blank coordinate counts as no fix; such points are
			// skipped after passing on their battery level.
			if (gpsData[i].getGpsQuality() == 0 || "0".compareTo(gpsData[i].getLatitude())==0 ||
					"0".compareTo(gpsData[i].getLongitude())==0 || StringUtils.isBlank(gpsData[i].getLatitude()) ||
					StringUtils.isBlank(gpsData[i].getLongitude())) {
				gpsData[gpsq1Pos].setElectricity(electricity);
				continue;
			}
			
			Log.d(tag, "lat1:"+gpsData[i].getLatitude()+",lon1:"+gpsData[i].getLongitude()+",time1:"+gpsData[i].getCalcTime());
			// The first and last array elements skip the drift test and are accepted whenever they
			// have a fix.
			if (i>0 && i<gpsData.length-1) {
				// 跳过与上一个有效点距离过远的漂移点
				double lat1 = Double.valueOf(gpsData[prevalid].getLatitude()).doubleValue();
				double lon1 = Double.valueOf(gpsData[prevalid].getLongitude()).doubleValue();
				double lat2 = Double.valueOf(gpsData[i].getLatitude()).doubleValue();
				double lon2 = Double.valueOf(gpsData[i].getLongitude()).doubleValue();
				double lat3 = isBlankFix(gpsData[i-1]) ? lat2 : Double.valueOf(gpsData[i-1].getLatitude()).doubleValue();
				double lon3 = isBlankFix(gpsData[i-1]) ? lon2 : Double.valueOf(gpsData[i-1].getLongitude()).doubleValue();
				int time1 = Integer.valueOf(gpsData[prevalid].getCalcTime()).intValue();
				int time2 = Integer.valueOf(gpsData[i].getCalcTime()).intValue();
				int time3 = Integer.valueOf(gpsData[i-1].getCalcTime()).intValue();
				// calcTime is in epoch seconds, so these are gaps in seconds, taken as absolute
				// values.
				int abstime12 = time1 - time2;
				int abstime23 = time2 - time3;
				if (abstime12 < 0) abstime12 = -abstime12;
				if (abstime23 < 0) abstime23 = -abstime23;
				// Allows at most 300 metres per second of elapsed time. Points 60 s apart may be
				// up to 18000 m apart; 20000 m marks the candidate as drift. Equal timestamps
				// allow 0 m, and any (0,0) coordinate gives the 1000000 m sentinel.
				double distance12 = getDistance(lat1, lon1, lat2, lon2);
				if (distance12 > abstime12*300) {
					// 如果1距离2为异常点，则找一个正常点3
					int flag = 0;
					int chgnum = 0;
					// Scans downward from i-1 to index 1 for the first fix within the same limit
					// of the reference, skipping blank fixes. chgnum ends as i-1-j, so i -= chgnum
					// leaves i at j+1, and the loop's i-- visits j next.
					for (int j = i-1; j > 0; j--, chgnum++) {
						if (isBlankFix(gpsData[j])) continue;
						lat3 = Double.valueOf(gpsData[j].getLatitude()).doubleValue();
						lon3 = Double.valueOf(gpsData[j].getLongitude()).doubleValue();
						distance12 = getDistance(lat1, lon1, lat3, lon3);
						if (distance12 < abstime12*300) {
							flag = 1;
							break;  // 找到正常点了
						}
					}
					
					// With no match, only the candidate is dropped and the walk resumes at i-1;
					// with a match, every point between i and j is dropped.
					if (flag == 1) {
						i -= chgnum;
					}
					continue;
				}
			}
			
			// 记录有效点
			prevalid = i;
			gpsq1Pos = i;
			// Accepted points are appended while walking from the last array index down, so the
			// list holds them in reverse array order.
			gpsDataList.add(gpsData[i]);
		}
		
		// Redraws even when nothing was accepted, so the map always reflects the new list.
		initOverlay();
	}
	
	private boolean isBlankFix(DeviceGetGpsDataEntity entity) {
		// Checks blank coordinates only; unlike the main filter, it does not treat "0" or quality
		// 0 as missing.
		return StringUtils.isBlank(entity.getLatitude()) || StringUtils.isBlank(entity.getLongitude());
	}
	
	// 拨号
	public void callTelphone(String telphone){
		// ACTION_CALL dials immediately without showing the dialer, which requires the CALL_PHONE
		// permission; a blank number does nothing.
		if (StringUtils.isBlank(telphone)) return;
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telphone));
		startActivity(intent);
	}
	
	private void locationLastPos() {
		// Centres the map on the list's last element and opens its popup by simulating a click on
		// that element's marker.
		if (gpsDataList == null || gpsDataList.size()==0) return;

		DeviceGetGpsDataEntity obj = null;
		obj = gpsDataList.get(gpsDataList.size()-1);
		if (obj != null) {
			LatLng llT = obj.getConverterLatLon();
			if (llT != null) {
				LocationLatLng(llT);
			}

			if (onMarkerClickListener != null) {
				// If that element never received a marker, the listener gets null and returns
				// false without opening anything.
				onMarkerClickListener.onMarkerClick(gpsDataList.get(gpsDataList.size()-1).getMarker());
			}
		}
	}
		
	private OnClickListener mClickListener = new OnClickListener() {
		// One listener serves every button; each tap resolves the view ids by resource name and
		// compares them with the tapped view's id.
		public void onClick(View v) {
			if (v.getId() == ResourceUtil.getId(DeviceMapActivity.this, "clear")) {
				clearOverlay(null);
			} else if (v.getId() == ResourceUtil.getId(DeviceMapActivity.this, "reset")) {
				resetOverlay(null);
			} else if (v.getId() == ResourceUtil.getId(DeviceMapActivity.this, "linearlayout_dw")||
					   v.getId() == ResourceUtil.getId(DeviceMapActivity.this, "button_dw")||
					   v.getId() == ResourceUtil.getId(DeviceMapActivity.this, "textview_dw")) {
				// Locate always switches back to today first. When CDMA_checkISCDMA is true, the
				// device info is fetched and the confirmation shows only if a phone number exists;
				// otherwise the confirmation appears directly.
				setMaptoToday();
				if (CDMA_checkISCDMA(watchListEntity.getWatchId())) {
					DoRequestDeviceInfoGetPhoneNumber(watchListEntity.getWatchId());
				} else {
					new AlertDialog.Builder(DeviceMapActivity.this)    
					.setTitle(getString(ResourceUtil.getStringId(DeviceMapActivity.this, "str_prompt")))
					.setMessage(getString(ResourceUtil.getStringId(DeviceMapActivity.this, "str_frequency_positioning")))
					.setPositiveButton(getString(ResourceUtil.getStringId(DeviceMapActivity.this, "str_cancel")), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					})
					.setNegativeButton(getString(ResourceUtil.getStringId(DeviceMapActivity.this, "str_ok")), new DialogInterface.OnClickListener() {
						// The button labelled str_ok is registered as the negative button; it
						// centres on the last point and asks the server for emergency mode.
						public void onClick(DialogInterface dialog, int whichButton) {
							locationLastPos();
							DoRequestsetModeToEmergency();
						}
					})
					.show();
				}
			} else if (v.getId() == ResourceUtil.getId(DeviceMapActivity.this, "linearlayout_jt")||
					   v.getId() == ResourceUtil.getId(DeviceMapActivity.this, "button_jt")||
					   v.getId() == ResourceUtil.getId(DeviceMapActivity.this, "textview_jt")) {
				// Listen-in needs the number from DoRequestDeviceInfo. It shows a blocking dialog,
				// asks the server to enter monitor mode, and starts a 3-second fallback that dials
				// even without a "ready" reply.
				if (StringUtils.isBlank(listenPhone)) {
					showToast(getString(ResourceUtil.getStringId(DeviceMapActivity.this, "str_please_input_sim_num")));
				} else {
					dialogCall = ProgressDialog.show(DeviceMapActivity.this, null, getString(ResourceUtil.getStringId(DeviceMapActivity.this, "str_calling_please_wait")));
					DoRequestCallToMonitorMode(watchListEntity.getWatchId());
					startJtTimer();
				}
			} else if (v.getId() == ResourceUtil.getId(DeviceMapActivity.this, "linearlayout_gj")||
					   v.getId() == ResourceUtil.getId(DeviceMapActivity.this, "button_gj")||
					   v.getId() == ResourceUtil.getId(DeviceMapActivity.this, "textview_gj")) {
				showTrackPopupWindow(v);
			} else if (v.getId() == ResourceUtil.getId(DeviceMapActivity.this, "linearlayout_wl")||
					   v.getId() == ResourceUtil.getId(DeviceMapActivity.this, "button_wl")||
					   v.getId() == ResourceUtil.getId(DeviceMapActivity.this, "textview_wl")) {
				gotoDianZiWeiLan();
			} else if (v.getId() == ResourceUtil.getId(DeviceMapActivity.this, "button_left")) {
				finish();
			}
		}
	};
	
	private void gotoDianZiWeiLan() {
    	// Opens the fence screen with the same watch entity under the same "NORMAL_OBJ" key this
    	// screen reads.
    	Intent myIntent = new Intent(this, DianZiWeiLanActivity.class);
    	Bundle bundle = new Bundle();
		bundle.putSerializable("NORMAL_OBJ", watchListEntity);
		myIntent.putExtras(bundle);
        this.startActivity(myIntent);
	}
	
	protected void showTrackPopupWindow(View view) {
		// Pre-selects the currently shown day; Calendar.MONTH is zero-based, so the popup receives
		// months as 0 to 11.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(gpsLocationDate);
		TrackPopupWindow menuWindow = new TrackPopupWindow(DeviceMapActivity.this, calendar.get(Calendar.YEAR), 
								 calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		menuWindow.setOnTrackPopupWindowClickListener(this);
		//显示窗口
		menuWindow.showAtLocation(view, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
	}
	
	@Override
	public void onTrackClick(Date date) {
		// A null date is ignored. Otherwise polling stops and stays stopped across onResume, the
		// label shows the chosen yyyy-MM-dd, history mode is entered, and that day's points are
		// requested.
		if (date == null) return;
		long time = System.currentTimeMillis();
		Date dt = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");	
		String ds1 = sdf.format(date);
		String ds2 = sdf.format(gpsLocationDate);
		String ds3 = sdf.format(dt);
		stopTimerGetGPSData = true;
		stopGetLocationDataTimer();
		textview_tipinfo.setText(ds1);
		isMapTrack = true;
		gpsLocationDate = date; // show历史某天数据
		DoRequestDeviceGetGpsData(gpsLocationDate);
	}
	
	public void setMaptoToday() {
		// Returns early when the label already reads today, so tapping locate in today mode does
		// not reload.
		if (getString(ResourceUtil.getStringId(DeviceMapActivity.this, "str_today")).equals(textview_tipinfo.getText().toString())) {
			return;
		}

		// Order matters: track animation stops before history mode is left, polling is re-enabled
		// and restarted, and only then is today's data requested and drawn as a single current
		// marker.
		isMapTrack = false;
		stopPointTrackTimer();
		stopTimerGetGPSData = false;
		startGetLocationDataTimer();
		long time = System.currentTimeMillis();
		gpsLocationDate = new Date(time);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(gpsLocationDate);
		textview_tipinfo.setText(getString(ResourceUtil.getStringId(DeviceMapActivity.this, "str_today")));
		DoRequestDeviceGetGpsData(gpsLocationDate);		
	}

	
	public void GetGpsDataTimer() {
		// Skips the poll once onDestroy has nulled the map view.
		if (mMapView == null) return;
        long time = System.currentTimeMillis();
        Date dt = new Date(time);
		DoRequestDeviceGetGpsDataTimer(dt);
	}
	
	/**
	 * 清除所有Overlay
	 * 
	 * @param view
	 */
	public void clearOverlay(View view) {
		if (mMapView != null) {
			// Removes all map overlays; the highlight marker is forgotten because its overlay is
			// gone.
			mBaiduMap.clear();
		}
		mCurSelMarker = null;
	}

	/**
	 * 重新添加Overlay
	 * 
	 * @param view
	 */
	public void resetOverlay(View view) {
		clearOverlay(null);
		// Same effect as initOverlay alone, since initOverlay also clears first.
		initOverlay();
	}
	
	/**
	 * 添加Overlay
	 */
	public void initOverlay() {
		// Rebuilds every overlay from gpsDataList, re-registers the map listeners, rebuilds the
		// popup view, and either opens the newest point's popup or starts the track animation.
		if (gpsDataList == null) return;

		clearOverlay(null);
		LatLng curLatLng = null;
		// Resetting the counters makes a new history animation start again from the first point.
		mTotalPoint = gpsDataList.size();
		mCurrPointIndex = 0;
		mPositionPoints = new ArrayList<LatLng>();
		if (isMapTrack == false) {
			// Walks from the last element down. The first element newer than currGpsDataEntity, or
			// the last element when none is set, gets its own marker and becomes current, ending
			// the loop. Older elements get markers at the current position: with current time 1100
			// and times [900, 1000, 1100], all three markers land on the 1100 point.
			for (int i = gpsDataList.size()-1; i >= 0; i--) {
				if ( gpsDataList.get(i)!= null) {
					DeviceGetGpsDataEntity obj = gpsDataList.get(i);
					
					if (currGpsDataEntity == null ||
						(currGpsDataEntity != null && currGpsDataEntity.getCalcTime() < obj.getCalcTime())) {
						curLatLng = obj.getConverterLatLon();
						// zIndex is the list index, so markers for later elements draw on top.
						OverlayOptions olP = new MarkerOptions().position(curLatLng).icon(bdBlue).zIndex(i).draggable(false);
						Marker marker = (Marker) mBaiduMap.addOverlay(olP);
						obj.setMarker(marker);
						currGpsDataEntity = obj;
						SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
						long lcc_time = Long.valueOf(obj.getCalcTime());
						String strTime = sdf.format(new Date(lcc_time*1000));
						Log.d(tag, "time:" + strTime);
						break;
					}
					
					curLatLng = currGpsDataEntity.getConverterLatLon();
					OverlayOptions olP = new MarkerOptions().position(curLatLng).icon(bdBlue).zIndex(i).draggable(false);
					Marker marker = (Marker) mBaiduMap.addOverlay(olP);
					obj.setMarker(marker);
					SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
					long lcc_time = Long.valueOf(obj.getCalcTime());
					String strTime = sdf.format(new Date(lcc_time*1000));
					Log.d(tag, "time2:" + strTime);
				}
			}
		} else {
			// History mode draws nothing here; the timer draws one point per second, and only for
			// 2 to 10000 points, otherwise no track appears.
			if (gpsDataList.size() >= 2 && gpsDataList.size() <= 10000) {
				startPointTrackTimer();
			}
		}

		// Only today mode sets curLatLng, so only it recentres immediately.
		if (curLatLng != null) {
			LocationLatLng(curLatLng);
		}

		// Markers created here are not draggable; the drag listener only toasts a final position.
		mBaiduMap.setOnMarkerDragListener(new OnMarkerDragListener() {
			public void onMarkerDrag(Marker marker) {
			}
			public void onMarkerDragEnd(Marker marker) {
				Toast.makeText(DeviceMapActivity.this, getString(ResourceUtil.getStringId(DeviceMapActivity.this, "str_drag_the_end")) +
						marker.getPosition().latitude + ", " + marker.getPosition().longitude, Toast.LENGTH_LONG).show();
			}
			public void onMarkerDragStart(Marker marker) {
			}
		});
		// Listeners are re-registered on each redraw after clear.
		mBaiduMap.setOnMarkerClickListener(onMarkerClickListener);
		
		if (viewHolder == null) {
			viewHolder = new ViewHolder();
		}
		// A fresh popup view is inflated each redraw and its child views are re-bound, so later
		// clicks fill the newest view.
		final View viewCache = getLayoutInflater().inflate(ResourceUtil.getLayoutId(this, "custom_text_view"), null);
		viewHolder.viewCache = viewCache;
		viewHolder.textview_locsource1 = (TextView) viewCache.findViewById(ResourceUtil.getId(this, "textview_locsource1"));
		viewHolder.textview_locsource2 = (TextView) viewCache.findViewById(ResourceUtil.getId(this, "textview_locsource2"));
		viewHolder.pop_prelocation = (TextView) viewCache.findViewById(ResourceUtil.getId(this, "pop_prelocation"));
		viewHolder.textview_time = (TextView) viewCache.findViewById(ResourceUtil.getId(this, "textview_loc_time"));
		viewHolder.pop_nextlocation = (TextView) viewCache.findViewById(ResourceUtil.getId(this, "pop_nextlocation"));
		viewHolder.textview_address = (TextView) viewCache.findViewById(ResourceUtil.getId(this, "textview_loc_address"));
		viewHolder.textview_batterylevel1 = (TextView) viewCache.findViewById(ResourceUtil.getId(this, "textview_batterylevel1"));
		
		if (gpsDataList == null) {}
		else if (gpsDataList.size() <= 0) {
			Log.d("maptrace", "gpsDataList.size() <= 0");
			// With no points, the map pans to the phone's stored location, but not during a poll,
			// and only when both coordinates are non-zero.
			double Latitude = PrinoTroGlobal.g_myLocationLatitude;   
			double Longitude = PrinoTroGlobal.g_myLocationLongitude;   
			Log.d("maptrace", "Latitude:" + Latitude);
			Log.d("maptrace", "Longitude:" + Longitude);
			if (!isTimerGetGPSData) {
				if (Latitude != 0 && Longitude != 0) {
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(Latitude, Longitude));
					mBaiduMap.animateMapStatus(u);
				}
			}
		} else {
			if (isMapTrack == false) {
				// The loop above always assigns the last element a marker first, so this opens
				// that point's popup.
				onMarkerClickListener.onMarkerClick(gpsDataList.get(gpsDataList.size()-1).getMarker());
			}
			
			if (isMapTrack == true) {
				// In history mode a tap on empty map closes the popup.
				mBaiduMap.setOnMapClickListener(new OnMapClickListener() {
					public void onMapClick(LatLng point) {
						Log.d("maptrace", "setOnMapClickListener onMapClick");
						mBaiduMap.hideInfoWindow();	
					}  
					@Override
					public boolean onMapPoiClick(MapPoi arg0) {
						Log.d("maptrace", "setOnMapClickListener onMapPoiClick");
						return false;
					}
				});	
			}
		}
	}
	
	private void DrawCircleLineIndex(int index) {
		// Draws one history point: a circle marker, a start icon at index 0, an end icon at the
		// last index, and the polyline so far. With three points, tick 0 draws the start, tick 1 a
		// 2-point line, and tick 2 a 3-point line plus the end icon. Each tick adds a new polyline
		// overlay and pans to the point.
		LatLng curLatLng = null;
		DeviceGetGpsDataEntity obj = null;
		
		obj = gpsDataList.get(index);
		if (obj != null) {
			curLatLng = obj.getConverterLatLon();
			mPositionPoints.add(curLatLng);
			OverlayOptions ooA = new MarkerOptions().anchor(0.5f, 0.5f).position(curLatLng).icon(mPointCicle);
			Marker mMarkerA = (Marker) mBaiduMap.addOverlay(ooA);
			obj.setMarker(mMarkerA);
		}

		if (index == 0) {
			// The start or end marker replaces the circle marker as the point's stored marker, so
			// clicking the start or end icon opens its popup.
			OverlayOptions ooAa = new MarkerOptions().position(curLatLng).icon(mPointStart);
			Marker mMarkerAa = (Marker) mBaiduMap.addOverlay(ooAa);
			obj.setMarker(mMarkerAa);
		}

		if (index == mTotalPoint-1) {
			OverlayOptions ooAa = new MarkerOptions().position(curLatLng).icon(mPointEnd);
			Marker mMarkerAa = (Marker) mBaiduMap.addOverlay(ooAa);
			obj.setMarker(mMarkerAa);
		}
		
		if (index > 0) {
			// Width 8 with a fixed ARGB colour; each polyline is drawn from the whole accumulated
			// point list.
			OverlayOptions ooPolyline = new PolylineOptions().width(8).color(0xAAD33CFF).points(mPositionPoints);
			mMarkerPolyLine = (Polyline) mBaiduMap.addOverlay(ooPolyline);
			LatLng ll = new LatLng(curLatLng.latitude,curLatLng.longitude);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
		}
	}
	
	public void LocationLatLng(LatLng location) {
		// Ignores null and a destroyed map. It publishes the point as the default position for the
		// wifi-label and fence editors, sets the location dot with fixed accuracy and direction,
		// and pans there.
		if (location == null)
			return;
		if (mMapView == null)
			return;
		
		WifiLabelEditActivity.wifiLabelLatLng = location;
		DianZiWeiLanActivity_Edit.weiLanLatLng = location;

		MyLocationData locData = new MyLocationData.Builder().accuracy(100.f).direction(100.0f)
			.latitude(location.latitude).longitude(location.longitude).build();
		mBaiduMap.setMyLocationData(locData);
		LatLng ll = new LatLng(location.latitude, location.longitude);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
	}

	private OnMarkerClickListener onMarkerClickListener = new OnMarkerClickListener() {
		// Finds the list element whose stored marker is this exact object, recentres on it, moves
		// or creates the highlight, binds previous/next to its index, and fills the popup. The
		// InfoWindow is built here but shown only when the reverse geocode returns an address.
		public boolean onMarkerClick(Marker marker) {
			if (marker == null) return false;
			
			Log.d("maptrace", "OnMarkerClickListener");
			for (int i = 0; gpsDataList!=null && i < gpsDataList.size(); i++) {
				DeviceGetGpsDataEntity obj = null;
				obj = gpsDataList.get(i);
				if (obj == null) continue;
				final int iCurIndex = i;
				
				if (obj.getMarker() == marker) {
					// 居中显示
					Log.d("maptrace", "obj.getMarker() == marker");
					LocationLatLng(obj.getConverterLatLon());
					mBaiduMap.hideInfoWindow();
					// The highlight is created only in today mode, so in history mode
					// mCurSelMarker stays null.
					if (mCurSelMarker==null) {
						LatLng curLatLng = obj.getConverterLatLon();
						if (!isMapTrack) {
							OverlayOptions olP = new MarkerOptions().position(curLatLng).icon(bdBlue).zIndex(10000).draggable(false);
							mCurSelMarker = (Marker) mBaiduMap.addOverlay(olP);
						}
					} else {
						LatLng llNew = obj.getConverterLatLon();
						mCurSelMarker.setPosition(llNew);
					}
					
					// add InfoWindow
					viewHolder.pop_prelocation.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
						Log.d("maptrace", "pop_prelocation onClick");
						// Previous and next go through startTimer, which re-enters this listener
						// with the neighbour's marker; the ends show a toast instead.
						if (iCurIndex > 0) {
							startTimer(iCurIndex-1);
						} else {
							showToast(getString(ResourceUtil.getStringId(DeviceMapActivity.this, "str_reach_the_start")));
						}
					}
					});
					
					viewHolder.pop_nextlocation.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
						Log.d("maptrace", "pop_nextlocation onClick");
						if (iCurIndex < gpsDataList.size()-1) {
							startTimer(iCurIndex+1);
						} else {
							showToast(getString(ResourceUtil.getStringId(DeviceMapActivity.this, "str_reach_the_end")));
						}
					}
					});

					LatLng ll = marker.getPosition();
					viewHolder.setContent(obj);
					// The popup's vertical offset differs between history and today markers.
					if (isMapTrack == true) {
						mInfoWindow = new InfoWindow(viewHolder.viewCache, ll, -7);
					} else {
						mInfoWindow = new InfoWindow(viewHolder.viewCache, ll, -47);
					}
					return true;
				}
			}
		// Returns true even when no element owns the marker, so the map does not handle those
		// clicks.
		return true;
		}
	};

	@Override
	protected void onPause() {
		Log.d(tag, "onPause");
		// Both timers stop while the screen is hidden; onResume restarts whichever applies.
		mMapView.onPause();
		super.onPause();
		stopGetLocationDataTimer();
		stopPointTrackTimer();
	}

	@Override
	protected void onResume() {
		Log.d(tag, "onResume");
		mMapView.onResume();
		super.onResume();
		// Polling resumes unless a history day is shown. The track animation resumes from
		// mCurrPointIndex, because startPointTrackTimer does not reset it.
		if (stopTimerGetGPSData) {
			
		} else {
			startGetLocationDataTimer();
		}

		if (isMapTrack) {
			startPointTrackTimer();
		}
	}

	@Override
	protected void onDestroy() {
		Log.d(tag, "onDestroy");
		// Timers stop before the map view is destroyed. Nulling mMapView makes late network
		// replies and timer ticks return early through their mMapView checks.
		isMapTrack = false;
		stopGetLocationDataTimer();
		stopPointTrackTimer();
		if (mLocClient != null)
			mLocClient.stop();
		mMapView.onDestroy();
		mMapView = null;
		mSearch.destroy();
		instance = null;
		super.onDestroy();
		bdRed.recycle();
		bdBlue.recycle();
	}
	
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// Shows the forward-geocode coordinates in a toast, using Chinese labels only for CN and
		// TW locales.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, getString(ResourceUtil.getStringId(DeviceMapActivity.this, "str_fail_to_find_result")), Toast.LENGTH_LONG).show();
			return;
		}
		
		String strInfo = String.format("Latitude：%f Longitude：%f", result.getLocation().latitude, result.getLocation().longitude);
		if (getResources().getConfiguration().locale.getCountry().equals("CN")
				|| getResources().getConfiguration().locale.getCountry().equals("TW")) {
			strInfo = String.format("纬度：%f 经度：%f", result.getLocation().latitude, result.getLocation().longitude);
		}
		Toast.makeText(this, strInfo, Toast.LENGTH_LONG).show();
	}

	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		Log.d("maptrace", "onGetReverseGeoCodeResult:" + result);
		// A failed lookup shows a toast, and the marker's popup is never shown.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, getString(ResourceUtil.getStringId(DeviceMapActivity.this, "str_fail_to_find_result")), Toast.LENGTH_LONG).show();
			return;
		}
		onGetAddrResult(result);
	}
	
	public void onGetAddrResult(ReverseGeoCodeResult res) {
		Log.d("maptrace", "res:" + res);
		Log.d("maptrace", "res.getLocation():" + res.getLocation());
		// The popup appears only when an address is returned; a blank address leaves the
		// InfoWindow hidden.
		if (res == null || res.getLocation() == null || StringUtils.isBlank(res.getAddress())) return;
		
		// Stored in the holder so later setContent calls show this address until their own lookup
		// returns.
		viewHolder.address = "" + res.getAddress();
        viewHolder.textview_address.setText(viewHolder.address);	
        mBaiduMap.showInfoWindow(mInfoWindow);
		return;
	}
	
	/**
	 * Wraps the popup's child views plus the last geocoded address.
	 */
	final class ViewHolder {
		View viewCache = null;
		TextView textview_locsource1 = null;
		TextView textview_locsource2 = null;
		TextView pop_prelocation = null;
		TextView textview_time = null;
		TextView pop_nextlocation = null;
		TextView textview_address = null;
		TextView textview_batterylevel1 = null;
		String address = "";

		public void setContent(DeviceGetGpsDataEntity obj){
			// Fills time, source, battery and address, then starts the reverse geocode that will
			// show the popup.
			Log.d("maptrace", "setContent");
			if (obj == null) return;
			
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
			// calcTime is in seconds, so it is multiplied by 1000 for Date.
			long lcc_time = Long.valueOf(obj.getCalcTime());
			String strTime = sdf.format(new Date(lcc_time*1000));
			// Quality 1 is labelled GPS, 0 or 4 LBS, 2 or 3 WIFI, and 5 LBS+; any other value
			// leaves the previous label.
			if (obj.getGpsQuality() == 1) {
				textview_locsource1.setBackgroundResource(ResourceUtil.getDrawableId(DeviceMapActivity.this, "icon_gps"));
				textview_locsource2.setText("GPS");
			} else if (obj.getGpsQuality() == 0 || obj.getGpsQuality() == 4) {
				textview_locsource1.setBackgroundResource(ResourceUtil.getDrawableId(DeviceMapActivity.this, "icon_lbs"));
				textview_locsource2.setText("LBS");
			} else if (obj.getGpsQuality() == 2 || obj.getGpsQuality() == 3) {
				textview_locsource1.setBackgroundResource(ResourceUtil.getDrawableId(DeviceMapActivity.this, "icon_lbs"));
				textview_locsource2.setText("WIFI");
			} else if (obj.getGpsQuality() == 5) {
				textview_locsource1.setBackgroundResource(ResourceUtil.getDrawableId(DeviceMapActivity.this, "icon_lbs"));
				textview_locsource2.setText("LBS+");
			}
			textview_time.setText(strTime);
			// Shows the previous point's address until onGetAddrResult replaces it.
			textview_address.setText(address);
			
			// 电量显示
			int iElectricity = 0;
			try {
				iElectricity = Integer.parseInt(obj.getElectricity() + "");
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// Bands: 5 or less shows dianliang0, 6 to 15 dianliang1, 16 to 30 dianliang2, 31 to 70
			// dianliang3, 71 to 100 dianliang4. Above 100 keeps the old icon; for example, 80
			// shows dianliang4.
			if (iElectricity <= 5) {
				textview_batterylevel1.setBackgroundResource(ResourceUtil.getDrawableId(DeviceMapActivity.this, "dianliang0"));
			} else if (iElectricity > 5 && iElectricity <= 15) {
				textview_batterylevel1.setBackgroundResource(ResourceUtil.getDrawableId(DeviceMapActivity.this, "dianliang1"));
			} else if (iElectricity > 15 && iElectricity <= 30) {
				textview_batterylevel1.setBackgroundResource(ResourceUtil.getDrawableId(DeviceMapActivity.this, "dianliang2"));
			} else if (iElectricity > 30 && iElectricity <= 70) {
				textview_batterylevel1.setBackgroundResource(ResourceUtil.getDrawableId(DeviceMapActivity.this, "dianliang3"));
			} else if (iElectricity > 70 && iElectricity <= 100) {
				textview_batterylevel1.setBackgroundResource(ResourceUtil.getDrawableId(DeviceMapActivity.this, "dianliang4"));
			}
			
			// The result returns through onGetReverseGeoCodeResult, which shows the InfoWindow
			// built by the click handler.
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(obj.getConverterLatLon()));
		}
	}
	
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			Log.d(wifilog, "onReceiveLocation");
			if (location == null || mMapView == null || mBaiduMap == null) {
				return;
			}

			mLocClient.stop();
			mBaiduMap.setMyLocationEnabled(false);
			double lo = location.getLongitude();
			double la = location.getLatitude();
			// Negative coordinates are stored as absolute values with a hemisphere letter, so
			// -73.5 becomes "73.5W".
			if (lo < 0) longitude = String.valueOf(-lo) + "W";
			else longitude = String.valueOf(lo) + "E";
			if (la < 0) latitude = String.valueOf(-la) + "S";
			else latitude = String.valueOf(la) + "N";
			Log.d(wifilog, "Longitude:" + longitude + ",Latitude:" + latitude);
			String wifi = "";
            if (wifiList != null) {
            	// Looks at no more than the first 8 scan results and keeps those stronger than -90
            	// dBm. Each kept network adds eight fields,
            	// BSSID|level|mcc|mnc|lac|cellId|longitude|latitude, each followed by '|'.
            	for (int i=0; i<wifiList.size() && i<8; i++) {
					Log.d(wifilog, "i:" + i + ",SSID:" + wifiList.get(i).SSID + ",BSSID:" + wifiList.get(i).BSSID + ",level:" + wifiList.get(i).level);
					if (wifiList.get(i).level > -90) {
						wifi += wifiList.get(i).BSSID + "|" + wifiList.get(i).level + "|" + mcc + "|" + mnc + "|" + lac + "|" + cellId + "|" + longitude + "|" + latitude + "|";
					}
				} 
            }
            Log.d(wifilog, "multiWifiString:" + wifi);
            // The trailing '|' is removed; if nothing qualified, multiWifiString keeps its
            // previous value, which is still uploaded.
            if (wifi.length()>0) {
            	multiWifiString = wifi.substring(0, wifi.length()-1);
            }
            Log.d(wifilog, "multiWifiString:" + multiWifiString);
			DoRequestShareMultiWifiWithServer();
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}

	}
	
	private void startTimer(int iCurIndex) {
		// Defers the previous/next jump by 10 ms. The handler stops the timer on its first tick,
		// so the jump runs once even though a period is set.
		Log.d("maptrace", "startTimer");
		stopTimer();
		PreOrNexTimer = new MyTimer(new Handler() {
			public void handleMessage(android.os.Message msg) {
				stopTimer();
				onMarkerClickListener.onMarkerClick(gpsDataList.get(iCurIndex).getMarker());
			}
		});
		PreOrNexTimer.setDelay(10);
		PreOrNexTimer.setPeriod(100);
		PreOrNexTimer.startTimer();
	}
	
	private void stopTimer() {
		if (PreOrNexTimer != null) {
			PreOrNexTimer.stopTimer();
			PreOrNexTimer = null;
		}
	}
	
	private void startPointTrackTimer() {
		// After 1 second, draws one history point per second; 5 points take about 5 seconds, then
		// the timer stops itself.
		Log.d("maptrace", "startPointTrackTimer");
		stopPointTrackTimer();
		pointTrackTimer = new MyTimer(new Handler() {
			public void handleMessage(android.os.Message msg) {
				Log.d("maptrace", "PointTrackTimer mCurrPointIndex:" + mCurrPointIndex);
				if (mCurrPointIndex < mTotalPoint) {
					DrawCircleLineIndex(mCurrPointIndex);
					mCurrPointIndex++;
				} else {
					stopPointTrackTimer();
				}
			}
		});
		pointTrackTimer.setDelay(1000);
		pointTrackTimer.setPeriod(1000);
		pointTrackTimer.startTimer();
	}
	
	private void stopPointTrackTimer() {
		if (pointTrackTimer != null) {
			pointTrackTimer.stopTimer();
			pointTrackTimer = null;
		}
	}
	
	private void startJtTimer() {
		// Fallback dial for listen-in: after 3 seconds it closes the dialog and dials once, unless
		// the "ready" reply already did.
		Log.d("maptrace", "startJtTimer");
		stopJtTimer();
		jtTimer = new MyTimer(new Handler() {
			public void handleMessage(android.os.Message msg) {
				Log.d("maptrace", "entry startJtTimer");
				if (isCallAlready == false) {
					isCallAlready = true;
					dialogCall.dismiss();
					stopJtTimer();
					callTelphone(listenPhone);
				}
			}
		});
		jtTimer.setDelay(3000);
		jtTimer.setPeriod(1000);
		jtTimer.startTimer();
	}
	
	private void stopJtTimer() {
		if (jtTimer != null) {
			jtTimer.stopTimer();
			jtTimer = null;
		}
	}

	public void DoRequestsetModeToEmergency() {//请求闪护模式
		// Posts a request for emergency mode for this watch, with a progress dialog and a success
		// or failure toast.
		RequestParams params = new RequestParams();
		params.add("userid", PrinoTroGlobal.getLoginResult().getUserid());
		params.add("watchId", "" + watchListEntity.getWatchId());
		params.add("token","");
		WPLTwitterRestClient.post(Constants.SERVER_ADDRESS + "/device/setModeToEmergency.gz", "", "",params, new TextHttpResponseHandler() {
		
			@Override
			public void onStart() {
				startProgressDialog("");
			}
		
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// Success is judged by HTTP status alone; the body is not inspected.
				if (statusCode != 200) {
					Toast.makeText(DeviceMapActivity.this, getString(ResourceUtil.getStringId(DeviceMapActivity.this, "str_set_hlocation_fail")), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(DeviceMapActivity.this, getString(ResourceUtil.getStringId(DeviceMapActivity.this, "str_set_hlocation_succ")), Toast.LENGTH_SHORT).show();
				}
			}
		
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				TcLog.d(tag, "test onFailure" + responseString);
				Toast.makeText(DeviceMapActivity.this, getString(ResourceUtil.getStringId(DeviceMapActivity.this, "str_set_hlocation_fail")), Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onFinish() {
				stopProgressDialog();
			}	
		});
	}
	
	private void startGetLocationDataTimer() {
		// Restarting always stops the old timer first, so only one poll timer runs at a time.
		stopGetLocationDataTimer();
		GetLocationDataTimer = new MyTimer(new Handler() {
			public void handleMessage(android.os.Message msg) {
				Log.d("maptrace", "startGetLocationDataTimer");
				GetGpsDataTimer();
			}
		});
		GetLocationDataTimer.setDelay(2*1000);
		GetLocationDataTimer.setPeriod(40*1000);
		GetLocationDataTimer.startTimer();
	}

	private void stopGetLocationDataTimer() {
		if (GetLocationDataTimer != null) {
			GetLocationDataTimer.stopTimer();
			GetLocationDataTimer = null;
		}
	}
	
	
	boolean CDMA_checkISCDMA(String watchId){
		// Returns true when the id has 14 or fewer characters or contains any ASCII letter. A
		// 15-digit id returns false, while a 14-digit id or any id containing 'A' returns true.
		boolean CDMA_ISCDMA = false;
		char[] array = watchId.toCharArray(); // string to chars
		int len = watchId.length();
		
		if (len <= 14) {
			CDMA_ISCDMA = true;
		}
		
		for (int i = 0; i < len; i++) {
			if (array[i] <= 'Z' && array[i] >= 'A') {
				CDMA_ISCDMA = true;
			}
			
			if (array[i] <= 'z' && array[i] >= 'a') {
				CDMA_ISCDMA = true;
			}
		}
		return CDMA_ISCDMA;
	}
	
	public void DoRequestDeviceInfoGetPhoneNumber(String watchId) {
		// Fetches device info into the deviceInfoEntity field, then confirms emergency mode only
		// if a phone number exists.
		RequestParams params = new RequestParams();
		params.add("userid", PrinoTroGlobal.getLoginResult().getUserid());
		params.add("watchId", "" + watchId);
		params.add("token","");			
		WPLTwitterRestClient.post(Constants.SERVER_ADDRESS + "/device/info.gz", "", "",params, new TextHttpResponseHandler() {
		
			@Override
			public void onStart() {
				startProgressDialog("");
			}
	
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if (statusCode != 200 || StringUtils.isBlank(responseString)) {
					Toast.makeText(DeviceMapActivity.this, getString(ResourceUtil.getStringId(DeviceMapActivity.this, "str_get_equipment_info_failure")), Toast.LENGTH_SHORT).show();
					return;
				}

				try {
					deviceInfoEntity = JSON.decode(responseString, DeviceInfoEntity.class);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if (deviceInfoEntity != null) {
					Toast.makeText(DeviceMapActivity.this, getString(ResourceUtil.getStringId(DeviceMapActivity.this, "str_get_equipment_info_succ")), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(DeviceMapActivity.this, getString(ResourceUtil.getStringId(DeviceMapActivity.this, "str_get_equipment_info_failure")), Toast.LENGTH_SHORT).show();
					return;
				}

				if (deviceInfoEntity.getPhoneIMSI().isEmpty()) {
					showToast(getString(ResourceUtil.getStringId(DeviceMapActivity.this, "str_phonenumber_cannot_empty")));
				} else {
					new AlertDialog.Builder(DeviceMapActivity.this)    
						.setTitle(getString(ResourceUtil.getStringId(DeviceMapActivity.this, "str_prompt")))
						.setMessage(getString(ResourceUtil.getStringId(DeviceMapActivity.this, "str_frequency_positioning")))
						.setPositiveButton(getString(ResourceUtil.getStringId(DeviceMapActivity.this, "str_cancel")), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
						}
						})
						.setNegativeButton(getString(ResourceUtil.getStringId(DeviceMapActivity.this, "str_ok")), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								setMaptoToday();
								DoRequestsetModeToEmergency();
							}
						}).show();
				}
				// The main menu's watch list is refreshed on every path past the early returns,
				// whether or not a number was found.
				SlideMenuMain.getInstance().DoRequestGetwatchList(false);
			}
	
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				TcLog.d(tag, "test onFailure" + responseString);
			}
			
			@Override
			public void onFinish() {
				stopProgressDialog();
			}
		});
	}
	/*****************************************************************************************/
	/*							a.2查看位置													  */
	/****************************************************************************************/
	private void DoRequestViewLocationMap(String watchId) {//请求手环终端主动轮询位置信息
		// Fire-and-forget GET asking the server to poll the device for its position; the reply is
		// ignored, and any new point arrives by push or by the next poll.
		RequestParams params = new RequestParams();
		params.add("userid", PrinoTroGlobal.getLoginResult().getUserid());
		params.add("watchid", watchId);
		params.add("token","");
		WPLTwitterRestClient.get(Constants.SERVER_ADDRESS + "/device/pollPositionToServer.gz", "", "", params, new TextHttpResponseHandler() {
		
			@Override
			public void onStart() {
				
			}
		
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				
			}
		
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {			
						
			}
			
			@Override
			public void onFinish() {
			
			}	
		});
	}
	
	/****************************************************************************************/
	/*                       查看最后一次已知位置											*/
	/***************************************************************************************/
	private void DoRequestLastPosition(String watchId) {//请求手环实时位置信息
		// Calls the same endpoint as DoRequestViewLocationMap with the same parameters and also
		// ignores the reply.
		RequestParams params = new RequestParams();
		params.add("userid", PrinoTroGlobal.getLoginResult().getUserid());
		params.add("watchid", watchId);
		params.add("token","");
		WPLTwitterRestClient.get(Constants.SERVER_ADDRESS + "/device/pollPositionToServer.gz", "", "", params, new TextHttpResponseHandler() {
		
			@Override
			public void onStart() {
			
			}
		
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
			
			}
		
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {			
					
			}
			
			@Override
			public void onFinish() {
			
			}	
		});
	}
	
	private void DoRequestCallToMonitorMode(String watchId) {//回拨设置监护模式
		// Cleared before each request so every listen-in tap can dial once.
		isCallAlready = false;
		RequestParams params = new RequestParams();
		params.add("userid", PrinoTroGlobal.getLoginResult().getUserid());
		params.add("watchid", watchId);
		params.add("token","");
		WPLTwitterRestClient.get(Constants.SERVER_ADDRESS + "/device/setCallToMonitorMode.gz", "", "", params, new TextHttpResponseHandler() {
		
			@Override
			public void onStart() {
			
			}
		
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// A body containing "ready" dials immediately and cancels the fallback timer.
				if (responseString.contains("ready")) {
					if (isCallAlready == false) {
						isCallAlready = true;
						stopJtTimer();
						dialogCall.dismiss();
						callTelphone(listenPhone);
					}
				}
			}
		
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {			
					
			}
			
			@Override
			public void onFinish() {
			
			}	
		});
	}
	
	/**
	 * Log tag for the wifi and cell upload flow; the fields below hold state gathered by wifiInit
	 * and telephoneInit and read by MyLocationListenner.
	 */
	String wifilog = "shareWifiWithServer";
	private WifiManager wifiManager;
	List<ScanResult> wifiList;
	/**
	 * While these stay empty, DoRequestShareWifiWithServer falls back to the first scan result.
	 */
	String wifiBSSID = "";
	String wifiSSID = "";
	private TelephonyManager mTelephonyManager;
	private String mcc = "";
	private String mnc = "";
	private String lac = "";
	private String cellId = "";
	/**
	 * Set by MyLocationListenner as absolute values with a hemisphere letter.
	 */
	private String longitude;
	private String latitude;
	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Upload payload of '|'-separated network entries built by MyLocationListenner.
	 */
	String multiWifiString = "";
	
	private boolean wifiInit(){
		// Succeeds only when wifi is enabled and scan results exist; it reads the last scan
		// results rather than starting a scan.
		Log.d(wifilog, "wifi init");
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) return false;

		if (!wifiManager.isWifiEnabled()) {
			Log.d(wifilog, "wifi is disable");
			return false;
		}
		wifiList = wifiManager.getScanResults();
		if (wifiList == null) {
			Toast.makeText(DeviceMapActivity.this, "wifi list is empty", Toast.LENGTH_LONG).show();
			Log.d(wifilog, "wifi list is empty");
			return false;
		}
		
		for (int i=0; i<wifiList.size(); i++) {
			Log.d(wifilog, "i:" + i + ",SSID:" + wifiList.get(i).SSID + ",BSSID:" + wifiList.get(i).BSSID + ",level:" + wifiList.get(i).level);
		}
		
		return true;
	}
	
	private void openWifi(){
		// Turns wifi on only when it is off.
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	private boolean telephoneInit(){
		// Splits the network operator code into a 3-digit MCC and the rest as MNC, so "31026"
		// gives "310" and "26". GSM cells supply the LAC and cell id, CDMA cells the network id
		// and base station id, and any other cell type fails.
		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (mTelephonyManager == null) return false;
		
		String operator = mTelephonyManager.getNetworkOperator();
		if (operator.equals("") || operator == null) {
			Log.d(wifilog, "operator is null");
			return false;
		}
		
		Log.d(wifilog, "operator:" + operator);
		mcc = operator.substring(0, 3);
		mnc = operator.substring(3);
		CellLocation location = mTelephonyManager.getCellLocation();
		if (location instanceof GsmCellLocation) {
			GsmCellLocation gsmLocation = (GsmCellLocation) location;
			lac = String.valueOf(gsmLocation.getLac());
			cellId = String.valueOf(gsmLocation.getCid());
		} else if (location instanceof CdmaCellLocation) {
			CdmaCellLocation cdmaLocation = (CdmaCellLocation) location;
			lac = String.valueOf(cdmaLocation.getNetworkId());
			cellId = String.valueOf(cdmaLocation.getBaseStationId());
		} else {return false;}
		Log.d(wifilog, " MCC = " + mcc + ", MNC = " + mnc + ", LAC = " + lac + ", CID = " + cellId);	
		
		return true;
	}
	
	private void locationLongitudeLatitude(){
		// Enables the map's location layer and starts a location client requesting GPS in gcj02
		// coordinates every 10 seconds; the listener stops it after the first fix.
		Log.d(wifilog, "locationLongitudeLatitude");
		if (mBaiduMap != null) {
			mBaiduMap.setMyLocationEnabled(true);
		}
		mLocClient = new LocationClient(DeviceMapActivity.this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("gcj02"); // 设置坐标类型
		option.setScanSpan(10000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	private void shareWifiWithServer() {
		// Chains the steps: telephony is read only if wifi succeeded, and location starts only if
		// telephony succeeded; the upload happens later in the listener.
		boolean wifisuc = false;
		boolean telephonesuc = false;

		wifisuc = wifiInit();
		if (wifisuc) {
			telephonesuc = telephoneInit();
		}
		if (telephonesuc) {
			locationLongitudeLatitude();
		}
	}
	
	private void DoRequestShareWifiWithServer() {
		// Single-network upload: the chosen BSSID and SSID with cell data and coordinates; without
		// a stored BSSID it reads element 0 of wifiList.
		Log.d(wifilog, "DoRequestShareWifiWithServer");
		RequestParams params = new RequestParams();
		params.add("userid", PrinoTroGlobal.getLoginResult().getUserid());
		if ("".equals(wifiBSSID)) {
			params.add("macaddr", wifiList.get(0).BSSID);
			params.add("wifi", wifiList.get(0).SSID);
		} else {
			params.add("macaddr", wifiBSSID);
			params.add("wifi", wifiSSID);
		}
		params.add("mcc", mcc);
		params.add("mnc", mnc);
		params.add("lac", lac);
		params.add("cellID", cellId);
		params.add("longitude", longitude);
		params.add("latitude", latitude);
		params.add("token","");
		WPLTwitterRestClient.get(Constants.SERVER_ADDRESS + "/user/share_wifi_with_server.gz", "", "", params, new TextHttpResponseHandler() {			
			@Override
			public void onStart() {
				Log.d(wifilog, "DoRequestShareWifiWithServer start");
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d(wifilog, "DoRequestShareWifiWithServer onSuccess:" + responseString);
			}		
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {				
				Log.d(wifilog, "DoRequestShareWifiWithServer onFailure:" + responseString);
			}		
			@Override
			public void onFinish() {
				Log.d(wifilog, "DoRequestShareWifiWithServer onFinish");
			}	
		});
	}
	
	private void DoRequestShareMultiWifiWithServer() {
		// Uploads the '|'-joined multi-network string; the reply is only logged.
		Log.d(wifilog, "DoRequestShareWifiWithServer");
		RequestParams params = new RequestParams();
		params.add("userid", PrinoTroGlobal.getLoginResult().getUserid());
		params.add("wifidata", multiWifiString);
		params.add("token","");
		WPLTwitterRestClient.get(Constants.SERVER_ADDRESS + "/user/share_multiwifi_with_server.gz", "", "", params, new TextHttpResponseHandler() {			
			@Override
			public void onStart() {
				Log.d(wifilog, "DoRequestShareMultiWifiWithServer start");
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d(wifilog, "DoRequestShareMultiWifiWithServer onSuccess:" + responseString);
			}		
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {				
				Log.d(wifilog, "DoRequestShareMultiWifiWithServer onFailure:" + responseString);
			}		
			@Override
			public void onFinish() {
				Log.d(wifilog, "DoRequestShareMultiWifiWithServer onFinish");
			}	
		});
	}
	
	double getDistance(double lat1, double lng1, double lat2, double lng2){
		// Haversine distance in metres. If either point is exactly (0,0), it returns 1000000 so
		// such points fail the drift test. For a 0.01-degree latitude difference: 0.01 × 3.1415926
		// / 180 ≈ 0.00017453 rad; × 6378.137 ≈ 1.1132 km, so about 1113 m.
		if (!(lat1 == 0 && lng1 == 0) && !(lat2 == 0 && lng2 == 0))
	     {
			 double radLat1 = rad(lat1);   
		        double radLat2 = rad(lat2);   
		        double radLng1 = rad(lng1);   
		        double radLng2 = rad(lng2);   
		        double a = radLat1 - radLat2;   
		        double b = radLng1 - radLng2;   
		      
		        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) +   
		         Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));   
		        s = s * EARTH_RADIUS;   
		        s = s * 1000;   
		        Log.d(tag, "distance:" + s);
		        return s;
	     } else {
	         return 1000000;
	     }
	}
	
	double rad(double d){
		// Degrees to radians using the truncated LC_PI.
		return d * LC_PI / 180.0;
	}
	
}
