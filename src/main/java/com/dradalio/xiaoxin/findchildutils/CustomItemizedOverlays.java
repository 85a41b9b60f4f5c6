/*
 * Plays back a tracked device's location history on a Baidu map. intiStart logs in to the tracking
 * service and opens a start-time picker, whose next button opens an end-time picker; the end
 * picker checks the range and calls getTrackerHistoryData. The returned points go into
 * devicedatalist and are thinned by getTrajectDataArrayUpdate. A Timer then posts message 5 to
 * handler every 500 ms, and each tick draws one converted dot, plus a line from the previous
 * point, and records the overlay in OverlayList. stopTrajectory cancels the timer and resets the
 * playback index, and stopTrajectoryAndRefresh also removes every drawn overlay.
 */
package com.dradalio.xiaoxin.findchildutils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.DotOptions;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.util.CSBService;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.widgettimes.ScreenInfo;
import com.dradalio.xiaoxin.widgettimes.TimeWheelMain;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 存放Marker的管理类
 */
public class CustomItemizedOverlays {
	/**
	 * The start-time picker casts this to Activity, so it must be an Activity. It is also used for
	 * network checks, toasts, dialogs and colour resources.
	 */
	private Context context;// 上下文
	/**
	 * task and timer are created together by getTrackerHistoryData and cancelled and nulled
	 * together by the stop methods, so both are null when nothing is scheduled.
	 */
	public TimerTask task;// 轨迹timer
	public Timer timer;
	private BaiduMap mBaiduMap;
	CSBService csbService = new CSBService();
	private MapView mMapView;
	/**
	 * Inserted into the location-history URL path.
	 */
	private String imei = "";
	private Toast toasts = null;
	/**
	 * Raw value from the start wheel's getTime. It is kept so the re-login callback can repeat the
	 * same history request.
	 */
	private String sartTime = "";
	private String endTime = "";
	/**
	 * Each entry is {lat, lon} as strings in GPS coordinates. Before playback it is replaced by
	 * the thinned copy.
	 */
	public List<String[]> devicedatalist = new ArrayList<String[]>();// 轨迹定位点坐标
	/**
	 * After the start picker's next button it holds exactly three values: year, 1-based month and
	 * day.
	 */
	public List<Integer> stalist = new ArrayList<Integer>();// 存储起始的年月日
	/**
	 * Appended by the end picker's confirm button and compared element by element with stalist.
	 */
	public List<Integer> endlist = new ArrayList<Integer>();// 存储结束的年月日
	/**
	 * Every dot and line drawn during playback, kept so stopTrajectoryAndRefresh can remove them
	 * from the map.
	 */
	public List<Overlay> OverlayList = new ArrayList<Overlay>();

	/**
	 * Set to 1 when playback is scheduled. Only stopTrajectoryAndRefresh resets it to 0;
	 * stopTrajectory leaves it unchanged.
	 */
	public int timerInt = 0;
	/**
	 * Index in devicedatalist of the next point the handler draws.
	 */
	private int count = 0;// 当前回放到的点

	/**
	 * Reassigned each time a picker is built. Once both pickers exist it holds the end wheel,
	 * which the end picker's confirm button reads.
	 */
	private TimeWheelMain timeWheelMain;// 年月日时间选择控件
	private PopupWindow endPopupWindow;// 结束时间
	private PopupWindow startPopupWindow;// 开始时间
	private  Activity activity;
	/**
	 * Reassigned by the end picker, so after that its confirm handler changes the end picker's
	 * background.
	 */
	LinearLayout timePicker1;
	/**
	 * Last overlay added by DrawPoint or DrawLines.
	 */
	public Overlay overlayMark;	

	/**
	 * Only stores references; no network or UI work happens until intiStart.
	 */
	public CustomItemizedOverlays(Context cont,String imei,BaiduMap mBaiduMap,MapView mMapView,Activity activity) {
		this.context = cont;
		this.imei=imei;
		this.mBaiduMap=mBaiduMap;
		this.mMapView=mMapView;
		this.activity=activity;

	}
	
	/**
	 * The login runs asynchronously with source 0, so its success only closes the dialog. The
	 * start picker is shown at once, without waiting for the response.
	 */
	public void intiStart() {
		loginDeviceASX(0);// 登录平台
		starttimepickerDate();// 显示开始时间选择器
	}

	/**
	 * 停止轨迹画线
	 */
	public void  stopTrajectory() {
		// Expects a running playback, because task and timer are cancelled without a null check;
		// nulling them afterwards lets the next fetch build a fresh pair.
		if (devicedatalist.size()>0) {
			devicedatalist.clear();
		}
		task.cancel();
		timer.cancel();
		task=null;
		timer=null;
		// Rewinds playback so the next run starts from the first point.
		count=0;
	}
	/**
	 * 停止轨迹画线并清除已画的覆盖物
	 */
	public void  stopTrajectoryAndRefresh() {
		if (devicedatalist.size()>0) {
			devicedatalist.clear();
		}
		// Guarded so this can be called when no playback is scheduled.
		if (task!=null&&timer!=null) {		
		task.cancel();
		timer.cancel();
		task=null;
		timer=null;
		}
		timerInt=0;
		count=0;
		
		// Removes each overlay from the map before the list itself is cleared.
		if (OverlayList.size()>0) {
			for (int i = 0; i < OverlayList.size(); i++) {
				OverlayList.get(i).remove();				
			}
		}
		OverlayList.clear();
	}
	/**
	 * 登录平台信息
	 */
	public void loginDeviceASX(final int source) {
		// Without a network no request is sent; the loading dialog is closed and a toast is shown
		// instead.
		if (NetworkUtils.isNetworkAvailable(context)) {
		// Replaces the client shared through FindChildMapFragment. The persistent cookie store
		// carries session cookies from this login into the later history request.
		FindChildMapFragment.client = new AsyncHttpClient();
		String url = null;
		url = Global.ASXUrlApi + "api/authentication";
		PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
		FindChildMapFragment.client.setCookieStore(myCookieStore);
		FindChildMapFragment.client.addHeader("connection", "keep-alive");
		FindChildMapFragment.client.addHeader("Accept", "application/json");
		// 创建请求实体
		RequestParams params = new RequestParams();
		// The login name is the user id kept in UserPreference.
		params.put("loginName", UserPreference.getInstance(context).getUid());
		params.put("password", "PASSWORD_PLACEHOLDER");
		// 设置请求头
		Header[] headers = { new BasicHeader("host", "tracker.example") };

		FindChildMapFragment.client.post(context, url, headers, params, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				String asxId = csbService.getASXId(content);
				// Only an id of "0" continues. With source 0 (intiStart) it just closes the
				// dialog; with source 1 (the session-expiry retry) it repeats the history request
				// with the stored sartTime and endTime. Every other id only closes the dialog.
				if (asxId.equals("0")) {
					if (source == 0) {
						DialogManager.getInstance().cancelDialog();
					} else {
						getTrackerHistoryData(imei, sartTime, endTime);
					}
				} else if (asxId.equals("100001")) {
					DialogManager.getInstance().cancelDialog();

				} else {// 登录失败
					DialogManager.getInstance().cancelDialog();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				DialogManager.getInstance().cancelDialog();
				CommonTools.showToast(context, "系统繁忙,请重试！");
			}

		});
		}
		else {
			DialogManager.getInstance().cancelDialog();
			// A local Toast that shadows the field, so toastShow does not reuse it.
			Toast toasts =Toast.makeText(context, "网络连接不可用!", Toast.LENGTH_LONG);
			toasts.show();

		}
	
	}

	/**
	 * 获取设备轨迹历史数据
	 * 
	 * @param imei
	 * @param fromtime
	 * @param totime
	 */

	public void getTrackerHistoryData(String imei, String fromtime, String totime) {
		if (NetworkUtils.isNetworkAvailable(context)) {
		FindChildMapFragment.client = new AsyncHttpClient();

		String url = Global.ASXUrlApi + "api/member/tracker/" + imei + "/location";
		// The times go into the query exactly as getTime returned them, and ignorePage=true is
		// always sent.
		String paramsData = "?fromTime=" + fromtime + "&toTime=" + totime + "&ignorePage=true";
		String httpUrl = url + paramsData;
		PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
		FindChildMapFragment.client.setCookieStore(myCookieStore);
		FindChildMapFragment.client.addHeader("connection", "keep-alive");
		FindChildMapFragment.client.addHeader("Accept", "application/json");
		Header[] headers = { new BasicHeader("host", "tracker.example") };

		FindChildMapFragment.client.get(context, httpUrl, headers, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(content);
					// "0" leads to playback, "100401" triggers a re-login that fetches again, and
					// any other value shows a no-location toast.
					String ret = jsonObj.getString("ret");
					if (ret.equals("0")) {
						// The end picker is dismissed only on success, so after an error it stays
						// open for another choice.
						endPopupWindow.dismiss();
						
						JSONObject trajetData = jsonObj.getJSONObject("data");
						JSONArray datalist = trajetData.getJSONArray("list");
						
						JSONObject jsonOne;
						// Points are appended last to first, so playback follows the reverse of
						// the response order. A playback still running is stopped first, which
						// empties the list and frees the timer for a fresh pair below.
						if (timer != null) {
							stopTrajectory();
						}
						for (int i = (datalist.length() - 1); i >= 0; i--) {

							jsonOne = datalist.getJSONObject(i);
							String locationPoint[];
							locationPoint = new String[] { jsonOne.getString("lat"), jsonOne.getString("lon") };
							devicedatalist.add(locationPoint);
						}

						// At least two points are needed for playback; zero or one point only
						// shows the no-data toast.
						if (devicedatalist.size() > 1) {						
						 devicedatalist = getTrajectDataArrayUpdate(devicedatalist);
							// After the stopTrajectory call above, timer is null here, so the
							// first branch is the one normally taken.
							if (timer == null) {
								timer = new Timer();
								task = new TimerTask() {

									@Override
									public void run() {
										Message msg = handler.obtainMessage();
										msg.what = 5;
										handler.sendMessage(msg);
									}
								};
								timerInt = 1;
								DialogManager.getInstance().cancelDialog();
								// First tick after 1000 ms, then every 500 ms. With 25 points,
								// ticks 1–25 draw and tick 26 (at 1000 + 25×500 = 13500 ms) calls
								// stopTrajectory. The task runs on the timer thread and only posts
								// to handler, so drawing happens on the handler's thread.
								timer.schedule(task, 1000, 500);
							} else {
								timerInt = 1;
								DialogManager.getInstance().cancelDialog();
								timer.schedule(task, 1000, 500);
								
							}
						}

						else {
							DialogManager.getInstance().cancelDialog();
							toastShow("暂无轨迹数据!");
						}
					} else {
						if (ret.equals("100401")) {
							loginDeviceASX(1);

						} else {
							DialogManager.getInstance().cancelDialog();
							toastShow("未取得位置信息!");
						}
					}
				} catch (Exception e) {
					DialogManager.getInstance().cancelDialog();
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				DialogManager.getInstance().cancelDialog();
				CommonTools.showToast(context, "系统繁忙请稍后再试!");

			}
		});
		}
		else {
			DialogManager.getInstance().cancelDialog();
			Toast toasts =Toast.makeText(context, "网络连接不可用!", Toast.LENGTH_LONG);
			toasts.show();

		}

	}

	/**
	 * Bound to the looper of the thread that constructs this object; all map drawing for playback
	 * runs here.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				try {
					// One point is drawn per tick, and each tick after the first also draws a
					// segment from the previous point. Playback stops once count reaches size.
					// If a coordinate fails to parse, the exception is swallowed and count does
					// not advance.
					if (count < devicedatalist.size()) {
						String[] startpoint = devicedatalist.get(count);
						// Array order {lat, lon} matches the LatLng(latitude, longitude)
						// constructor.
						LatLng end = new LatLng(Double.parseDouble(startpoint[0]), Double.parseDouble(startpoint[1]));
						DrawPoint(end);
	                   if (count>=1) {
	                	   String[] startpoints = devicedatalist.get(count - 1);
	                	   LatLng start = new LatLng(Double.parseDouble(startpoints[0]), Double.parseDouble(startpoints[1]));
	                	   DrawLines(start, end);
						}					
						
						count++;
					} else {
						stopTrajectory();
					}

				} catch (Exception e) {
				}
				break;

			}
		}
	};

	// 两点画线
	public void DrawLines(LatLng start, LatLng end) {
		// 转换GPS
		CoordinateConverter coordinat = new CoordinateConverter();
		// Each endpoint is converted from GPS to Baidu coordinates. The converter is reused, so
		// coord and from are set again before every convert.
		coordinat.coord(start);
		coordinat.from(CoordinateConverter.CoordType.GPS);
		start = coordinat.convert();

		coordinat.coord(end);
		coordinat.from(CoordinateConverter.CoordType.GPS);
		end = coordinat.convert();
        

		List<LatLng> points = new ArrayList<LatLng>();
		points.add(start);
		points.add(end);

		// Segment drawn 8 px wide in the fuchsia colour resource.
		OverlayOptions ooPolyline = new PolylineOptions().width(8).color(context.getResources().getColor(R.color.fuchsia)).points(points);
		overlayMark = mBaiduMap.addOverlay(ooPolyline);
		// The map recentres on each segment's end, so the view follows playback.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(end);
		mBaiduMap.setMapStatus(u);
		OverlayList.add(overlayMark);
	}
	// 画点
	public void DrawPoint(LatLng point) {
	

		// The stored points are GPS, so they are converted before drawing; DrawLines converts the
		// same point again for its segment.
		CoordinateConverter coordinat = new CoordinateConverter();
		coordinat.coord(point);
		coordinat.from(CoordinateConverter.CoordType.GPS);
		point = coordinat.convert();
		

		// 构建圆点的Option对象
		OverlayOptions ooDotOptions = new DotOptions().color(0xAAFF0000).center(point).radius(16);
		// Added to OverlayList below so it can be removed later.
		overlayMark = mBaiduMap.addOverlay(ooDotOptions);
		// 地图中心移到该点
		
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
		mBaiduMap.setMapStatus(u);
		OverlayList.add(overlayMark);
	}

	/**
	 * 历史轨迹开始时间显示选择器
	 */
	private String starttimepickerDate() {
		// Built only once. Later calls just show the same popup again, and its wheels keep their
		// last positions.
		if (startPopupWindow == null) {
			View timepickerview = LayoutInflater.from(mMapView.getContext()).inflate(R.layout.timepickerold, null);

			ScreenInfo screenInfo = new ScreenInfo(activity);
			timeWheelMain = new TimeWheelMain(timepickerview);
			timeWheelMain.screenheight = screenInfo.getHeight();
			Calendar calendar = Calendar.getInstance();
			// Setting the calendar to its own current fields leaves it unchanged. The wheels start
			// at today, with Calendar's zero-based month and two zero arguments.
			calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			timeWheelMain.initDateTimePicker(year, month, day, 0, 0);
			TextView title = (TextView) timepickerview.findViewById(R.id.title);
			// A final copy is needed because building the end picker reassigns timeWheelMain; this
			// keeps the start button reading the start wheel.
			final TimeWheelMain startWheel = timeWheelMain;
			title.setText("开始时间");
			timePicker1 = (LinearLayout) timepickerview.findViewById(R.id.timePicker1);			
			// A tap on the picker area closes the popup without saving a time.
			timePicker1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startPopupWindow.dismiss();
				}
			});

			Button cancela = (Button) timepickerview.findViewById(R.id.cancel);
			cancela.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (startPopupWindow != null) {
						startPopupWindow.dismiss();
					}

				}
			});

			Button next = (Button) timepickerview.findViewById(R.id.next);
			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The year is the wheel index plus START_YEAR, and month and day are index
					// plus 1. For example, month index 0 is stored as 1.
					sartTime = startWheel.getTime();
					stalist.clear();
					stalist.add(startWheel.wv_year.getCurrentItem() + TimeWheelMain.START_YEAR);
					stalist.add(startWheel.wv_month.getCurrentItem() + 1);
					stalist.add(startWheel.wv_day.getCurrentItem() + 1);
					startPopupWindow.dismiss();
					// The end picker opens only from here, so a start time is always chosen first.
					endtimepickerDate();
					
				}
			});

			startPopupWindow = new PopupWindow(activity);
			// A background drawable together with outside-touchable lets a touch outside the
			// content dismiss the popup.
			startPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			startPopupWindow.setFocusable(true);
			startPopupWindow.setTouchable(true);
			startPopupWindow.setOutsideTouchable(true);
			startPopupWindow.setContentView(timepickerview);
			startPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			startPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			startPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {

					// On dismiss the window alpha is reset to fully opaque.
					WindowManager.LayoutParams lp = (((Activity) context).getWindow().getAttributes());
					lp.alpha = 1f;
					((Activity) context).getWindow().setAttributes(lp);
				}
			});
		}

		// Shown centred over the first child of the activity's content view.
		startPopupWindow.showAtLocation(((ViewGroup) ((Activity) context).findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER, 0, 0);
		WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
	
		((Activity) context).getWindow().setAttributes(lp);
		startPopupWindow.update();

		// Always returns null; the chosen time is passed on through fields.
		return null;

	}

	/**
	 * 历史轨迹结束时间显示选择器
	 */
	private String endtimepickerDate() {
		// Built once. Because it assigns timeWheelMain after the start picker, its confirm handler
		// reads the end wheel.
		if (endPopupWindow == null) {
			View timepickerview = LayoutInflater.from(mMapView.getContext()).inflate(R.layout.timepickerold, null);

			ScreenInfo screenInfo = new ScreenInfo(activity);
			timeWheelMain = new TimeWheelMain(timepickerview);
			timeWheelMain.screenheight = screenInfo.getHeight();
			Calendar calendar = Calendar.getInstance();
			calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			timeWheelMain.initDateTimePicker(year, month, day, 0, 0);
			TextView title = (TextView) timepickerview.findViewById(R.id.title);
			timePicker1 = (LinearLayout) timepickerview.findViewById(R.id.timePicker1);
			title.setText("结束时间");
			timePicker1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					endPopupWindow.dismiss();
				}
			});

			Button cancela = (Button) timepickerview.findViewById(R.id.cancel);
			cancela.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (endPopupWindow != null) {
						endPopupWindow.dismiss();
					}

				}
			});

			Button next = (Button) timepickerview.findViewById(R.id.next);
			// The shared layout's next button is relabelled as confirm for this final step.
			next.setText("确定");
			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					endTime = timeWheelMain.getTime();
					// Appended without clearing first. Every branch below calls deltime, which
					// empties both lists for the next selection.
					endlist.add(timeWheelMain.wv_year.getCurrentItem() + TimeWheelMain.START_YEAR);
					endlist.add(timeWheelMain.wv_month.getCurrentItem() + 1);
					endlist.add(timeWheelMain.wv_day.getCurrentItem() + 1);
					// 校验时间段
					String st = sartTime.replace('T', ' ');
					String et = endTime.replace('T', ' ');

					// A later year goes straight to the 24-hour check. In the same year, a later
					// month passes, and the same month passes when the end day is greater than or
					// equal to the start day. For example, start day 10 and end day 9 in the same
					// month is rejected without a request.
					if (!endlist.get(0).equals(stalist.get(0)) && endlist.get(0) > stalist.get(0)) {
						deltime();
						if (timeDifference(st, et)) {
							// The loading dialog shown here is closed by the fetch and login
							// callbacks.
							DialogManager.getInstance().createLoadingDialog(context,"正在准备数据...").show();
							timePicker1.setBackgroundResource(R.color.transparent);
							getTrackerHistoryData(imei, sartTime, endTime);
						}

						else {

							toastShow("请选择正确的时间顺序与时间差，时间差为24小时");

						}

					} else if (endlist.get(0).equals(stalist.get(0))) {

						if (!endlist.get(1).equals(stalist.get(1)) && endlist.get(1) > stalist.get(1)) {
							deltime();

							if (timeDifference(st, et)) {
								DialogManager.getInstance().createLoadingDialog(context,"正在准备数据...").show();
								timePicker1.setBackgroundResource(R.color.transparent);
								getTrackerHistoryData(imei, sartTime, endTime);
							} else {

								toastShow("请选择正确的时间顺序与时间差，时间差为24小时");
							}

						} else if (endlist.get(1).equals(stalist.get(1)) && endlist.get(2) >= stalist.get(2)) {
							deltime();

							if (timeDifference(st, et)) {
								DialogManager.getInstance().createLoadingDialog(context,"正在准备数据...").show();
								timePicker1.setBackgroundResource(R.color.transparent);
								getTrackerHistoryData(imei, sartTime, endTime);
							} else {
								toastShow("请选择正确的时间顺序与时间差，时间差为24小时");
							}
						}

						else {
							deltime();

							toastShow("请选择正确的时间顺序与时间差，时间差为24小时");
						}

					} else {
						deltime();

						toastShow("请选择正确的时间顺序与时间差，时间差为24小时");
					}

				
				}
			});

			endPopupWindow = new PopupWindow(activity);
			endPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			endPopupWindow.setFocusable(true);
			endPopupWindow.setTouchable(true);
			endPopupWindow.setOutsideTouchable(true);
			endPopupWindow.setContentView(timepickerview);
			endPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			endPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			endPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {

					WindowManager.LayoutParams lp = (activity.getWindow().getAttributes());
					lp.alpha = 1f;
					activity.getWindow().setAttributes(lp);
				}
			});
		}

		endPopupWindow.showAtLocation(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER, 0, 0);
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
	
		activity.getWindow().setAttributes(lp);
		endPopupWindow.update();

		return null;

	}

	// 计算时间差
	public boolean timeDifference(String startStr, String endStr) {
		boolean timeFlag = false;

		startStr.toCharArray();
		// Rebuilds the string from fixed offsets 0–4, 5–7, 8–10, 11–13, 14–16 and 17 onward. Input
		// shorter than 17 characters throws StringIndexOutOfBoundsException, which the
		// ParseException catch does not handle.
		startStr = startStr.substring(0, 4) + "-" + startStr.substring(5, 7) + "-" + startStr.substring(8, 10) + " " + startStr.substring(11, 13) + ":" + startStr.substring(14, 16) + ":" + startStr.substring(17);

		endStr = endStr.substring(0, 4) + "-" + endStr.substring(5, 7) + "-" + endStr.substring(8, 10) + " " + endStr.substring(11, 13) + ":" + endStr.substring(14, 16) + ":" + endStr.substring(17);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
	
		try {
			Date dsta = df.parse(startStr);
			Date dend = df.parse(endStr);
			long cdtime = dend.getTime() - dsta.getTime();
			// 计算24小时以内时间差
			long hours = (cdtime) / (1000 * 60 * 60);
			
			if (cdtime >= 0 && (int) hours <= 24) {
				timeFlag = true;
				return timeFlag;
			}
		} catch (ParseException e) {
		
			e.printStackTrace();
			return timeFlag;
		}

		return timeFlag;
	}

	// 清空时间数据
	public void deltime() {
		// Empties both date lists, so the start picker has to fill stalist again before the next
		// comparison.
		stalist.clear();
		endlist.clear();
	}

	/**
	 * 按点集总数抽稀轨迹点
	 * 
	 * @param locationPointList
	 * @return 返回更新后的数据集合
	 */
	public List<String[]> getTrajectDataArrayUpdate(List<String[]> locationPointList) {
		// Keeps indices 0, step, 2×step and so on. For example, 50 points with step 2 keep 25, 150
		// points with step 4 keep 38 (0 to 148), and 250 points with step 10 keep 25 (0 to 240).
		// The last point survives only when len−1 is a multiple of the step.
		List<String[]> locationPointListUpdate = new ArrayList<String[]>();
		// 起算点
		int i = 0;
		// 抽稀密度
		int distanceNum;
		// 点集总数
		int len = locationPointList.size();
		if (len <= 30) { // 如果点集总数不大于30则绘制所有点

			// At 30 or fewer points the same list object is returned, not a copy.
			locationPointListUpdate = locationPointList;
		}

		else if (len > 30 && len <= 100) {// 如果点集总数大于30不大于100则每2个点取一个
			distanceNum = 2;
			while (i < len) {

				locationPointListUpdate.add(locationPointList.get(i));
				i = i + distanceNum;

			}
		}

		else if (len > 100 && len <= 200) {// 如果点集总数大于100不大于200则每4个点取一个

			distanceNum = 4;
			while (i < len) {
				locationPointListUpdate.add(locationPointList.get(i));
				i = i + distanceNum;

			}

		}
		else if (len > 200) {// 如果点集总数大于200则每10个点取一个

			distanceNum = 10;
			while (i < len) {
				locationPointListUpdate.add(locationPointList.get(i));
				i = i + distanceNum;

			}

		}
		return locationPointListUpdate;
	}
	/**
	 * Only this method uses the toasts field; each new message replaces the text of the toast
	 * already shown.
	 */
	public void toastShow(String message) {
		// 复用同一个Toast，避免重复弹出
		if (toasts == null) {
			toasts = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		} else {
			toasts.setText(message);
			
		}
		toasts.show();
	}

}
