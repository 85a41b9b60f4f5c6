/*
 * Shows people near the user. initView puts up a loading dialog and starts a Baidu location client
 * whose fixes go to a NearbyLocationListener built with this activity. The activity can upload the
 * user's position and POST a tutor search, both with the user's token and id as headers, and it
 * handles each reply in its own callback object. computeDistances stamps each person with a
 * great-circle distance from the latitude/longitude fields and appends them to sortedList, which
 * sortByDistance can then order. A bottom popup menu offers delete, cancel and become-tutor
 * actions.
 */
package com.dradalio.xiaoxin.found;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.EXXApplication;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.NearbyAdapter;
import com.dradalio.xiaoxin.exiaoxin.BecomeTutorActivity;
import com.dradalio.xiaoxin.model.PhotoItem;
import com.dradalio.xiaoxin.util.DialogUtil;
import com.dradalio.xiaoxin.util.HttpClientHolder;
import com.dradalio.xiaoxin.util.NetworkUtil;
import com.dradalio.xiaoxin.util.UserPrefs;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

// 附近找人
public class PeopleNearActivity extends BaseActivity implements View.OnClickListener{

	private final String TAG = "PeopleNearActivity";

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this object, so an
	 * older instance being torn down never clears a newer one.
	 */
	public static PeopleNearActivity instance = null;
	// 页面顶部标题栏关闭按钮
	private Button confirmButton;
	// 界面右上角的更多按钮
	private Button moreButton;
	TextView titleView;
	// 本地用户ID
	String userId = "";
	// ListView列表
	ListView listView;
	// 显示所有附近的人的列表
	ArrayList<PhotoItem> nearbyList = new ArrayList<PhotoItem>();
	// 计算过距离的附近的人的列表
	ArrayList<PhotoItem> sortedList = new ArrayList<PhotoItem>();
	// 本地用户的纬度信息
	double latitude = 0.0;
	// 本地用户的经度信息
	double longitude = 0.0;
	// 附近的人列表适配器
	NearbyAdapter adapter;

	/**
	 * Created on the first showPopup and reused afterwards; the menu buttons that dismiss it only
	 * exist inside the popup, so it is non-null when they are clicked.
	 */
	PopupWindow popupWindow;

	// 声明定位回调监听器
	public NearbyLocationListener locationListener = new NearbyLocationListener(
			this);

	// 百度定位客户端
	LocationClient locationClient;
	public LocationClientOption locationOption;

	/**
	 * 根据经纬度，计算两点间距离
	 * 
	 * @param lat1
	 *            点1的纬度
	 * @param lng1
	 *            点1的经度
	 * @param lat2
	 *            点2的纬度
	 * @param lng2
	 *            点2的经度
	 * @return 距离(米)
	 */
	public static String distanceBetween(double lat1, double lng1, double lat2,
			double lng2) {
		// Haversine formula on a sphere: for two equator points 1 degree apart in longitude, dLng
		// = 0.0174533 rad, s = 2*asin(sin(0.0087266)) = 0.0174533, times 6378137 gives 111319.4908
		// m.
		double radLat1 = toRadians(lat1);
		double radLat2 = toRadians(lat2);
		double dLat = radLat1 - radLat2;
		double dLng = toRadians(lng1) - toRadians(lng2);

		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(dLng / 2), 2)));

		s = s * 6378137.0;// 取WGS84标准参考椭球中的地球长半径(单位米)
		// Math.round(s*10000)/10000.0 keeps four decimals; string concatenation uses
		// Double.toString, and sortByDistance parses it back with Double.parseDouble.
		s = Math.round(s * 10000) / 10000.0;
		return (s) + "";
	}

	/**
	 * 转化为弧度(rad)
	 * */
	private static double toRadians(double degrees) {
		// For example, 180 degrees gives PI and 90 gives PI/2.
		return (degrees * Math.PI) / 180.0;
	}

	@Override
	protected void findViewById() {

		// Called from onCreate after setContentView; initView relies on these fields, so this must
		// run first.
		listView = (ListView) findViewById(R.id.listview_nearresult);
		confirmButton = (Button) findViewById(R.id.header_confirm);
		moreButton = (Button) findViewById(R.id.btn_more);
		titleView = (TextView) findViewById(R.id.header_title);
	}

	@Override
	protected void initView() {

		// searchTutors dismisses this dialog on each of its own failure branches.
		DialogUtil.showProgressDialog(this, "", getResources().getString(R.string.nearby_load));

		// ListView的item列表对象
		listView.setOnItemClickListener(new NearbyItemClickListener(this));

		confirmButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);

		// 获取本地用户的经纬度，开启定位服务
		startLocation();
	}

	// 弹出更多菜单
	private void showPopup() {
		// Each call inflates a new layout and wires its buttons to onClick, but the popup receives
		// a content view only when it is first created.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.more_item, null);
		Button btn_classifyManage = (Button) layout
				.findViewById(R.id.more_item_dele);
		Button btn_reorderSave = (Button) layout
				.findViewById(R.id.more_item_cancel);
		View btn_apply = layout
				.findViewById(R.id.footer_content_text4);

		btn_classifyManage.setOnClickListener(this);
		btn_reorderSave.setOnClickListener(this);
		btn_apply.setOnClickListener(this);

		if (popupWindow == null) {
			popupWindow = new PopupWindow(this);
			// A non-null background, together with outside-touchable, is what lets a PopupWindow
			// close on a touch outside it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);// 设置能否点击popupWindow外部

			popupWindow.setContentView(layout);

			popupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

			popupWindow.setAnimationStyle(R.style.AnimationPreview);
		}
		// Anchored to the first child of the content root and shown full width at the bottom of
		// the screen.
		popupWindow.showAtLocation(
				((ViewGroup) this.findViewById(android.R.id.content))
						.getChildAt(0), Gravity.BOTTOM, 0, 0);
		popupWindow.update();

	}

	/**
	 * 开启定位服务
	 */
	public void startLocation() {
		// Called once from initView; the client is kept in a field so onDestroy can unregister the
		// listener and stop it.
		locationClient = new LocationClient(this);
		locationOption = new LocationClientOption();
		// 设置开启GPS
		locationOption.setOpenGps(true);
		// 设置定位坐标系和地图一致
		locationOption.setCoorType("gcj02");
		// 设置发起定位请求时，是否需要地址信息
		locationOption.setIsNeedAddress(true);
		// 设置定位模式为定位精确模式
		locationOption.setLocationMode(LocationMode.Hight_Accuracy);
		locationClient.setLocOption(locationOption);
		// 注册位置监听器
		locationClient.registerLocationListener(locationListener);
		locationClient.start();

	}

	/**
	 * 上传个人位置信息
	 * 
	 * @param x
	 *            本地经度
	 * @param y
	 *            本地纬度
	 */
	public void uploadPosition(double x, double y) {
		// userId is read in onCreate. x is longitude and y is latitude, so uploadPosition(116.4,
		// 39.9) sends {"latitude":"39.9","longitude":"116.4"}, both as strings.
		String url = com.dradalio.xiaoxin.config.Global.UrlApi + "api/v2/users/" + userId + "/positions";
		if (NetworkUtil.isNetworkAvailable(PeopleNearActivity.this)) {
			try {
				JSONObject jo = new JSONObject();
				jo.put("latitude", y + "");
				jo.put("longitude", x + "");

				// Token and user id go on the shared client as headers before each POST.
				HttpClientHolder
						.getInstance()
						.getClient()
						.addHeader("AccessToken",
								UserPrefs.getInstance(PeopleNearActivity.this).getAccessToken());
				HttpClientHolder
						.getInstance()
						.getClient()
						.addHeader("Uid",
								UserPrefs.getInstance(PeopleNearActivity.this).getUserId());
				HttpClientHolder
						.getInstance()
						.getClient()
						.post(PeopleNearActivity.this,
								url,
								new StringEntity(jo.toString(), "utf-8"),
								"application/json;charset=utf-8",
								new PositionUploadCallback(this));
			} catch (UnsupportedEncodingException e) {
				// Errors while building the request are only printed; no message or callback
				// follows.
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {

			}

		} else {
			// Offline: no request is made, only a message is shown.
			DialogUtil.showMessage(this, getResources().getString(R.string.network_bug));
		}
	}

	/*
	 * 搜索本地附近的导师
	 */
	public void searchTutors(String x, String y, String gendar) {
		// x and y are passed through as strings. The body also sends radius 10000, the result
		// window 0 to 100, and an empty gendar string.
		String url = com.dradalio.xiaoxin.config.Global.UrlApi + "api/v2/users/" + userId
				+ "/searchTutors";
		if (NetworkUtil.isNetworkAvailable(PeopleNearActivity.this)) {
			try {
				JSONObject jo = new JSONObject();
				jo.put("latitude", y);
				jo.put("longitude", x);
				jo.put("radius", 10 * 1000);
				jo.put("start", 0);
				jo.put("end", 100);
				jo.put("gendar", "");

				HttpClientHolder
						.getInstance()
						.getClient()
						.addHeader("AccessToken",
								UserPrefs.getInstance(PeopleNearActivity.this).getAccessToken());
				HttpClientHolder
						.getInstance()
						.getClient()
						.addHeader("Uid",
								UserPrefs.getInstance(PeopleNearActivity.this).getUserId());
				HttpClientHolder
						.getInstance()
						.getClient()
						.post(PeopleNearActivity.this,
								url,
								new StringEntity(jo.toString(), "utf-8"),
								"application/json;charset=utf-8",
								new TutorSearchCallback(this));
			} catch (UnsupportedEncodingException e) {
				// Each failure path closes the loading dialog so the screen does not stay blocked.
				DialogUtil.dismissProgressDialog();
				e.printStackTrace();
			} catch (JSONException e) {
				DialogUtil.dismissProgressDialog();
				e.printStackTrace();
			} catch (Exception e) {
				DialogUtil.dismissProgressDialog();
			}

		} else {
			DialogUtil.dismissProgressDialog();
			DialogUtil.showMessage(this, getResources().getString(R.string.network_bug));
		}
	}

	/**
	 * 对朋友集进行距离排序
	 * */
	protected void sortByDistance(ArrayList<PhotoItem> friendlist) {
		// Bubble sort, ascending by parsed distance; an empty or one-item list skips the outer
		// loop because size()-1 is at most 0. A null or non-numeric distance throws
		// NumberFormatException.
		int i, j;// j是比较次数,i是控制比较的趟数
		for (i = 0; i < friendlist.size() - 1; i++) { // 要比较的趟数
			for (j = 0; j < friendlist.size() - i - 1; j++) {
				if (Double.parseDouble(friendlist.get(j).distance) > Double
						.parseDouble(friendlist.get(j + 1).distance)) {
					// 交换a[j]和a[j+1]
					PhotoItem temp = friendlist.get(j);
					// Swap by add/remove: [A,B] becomes [B,A,B], then [B,B], then [B,A,B], then
					// [B,A].
					friendlist.add(j, friendlist.get(j + 1));
					friendlist.remove(j + 1);
					friendlist.add(j + 1, temp);
					friendlist.remove(j + 2);
				}
			}
		}
	}

	/**
	 * Overwrites each item's distance and appends the item to sortedList, which is not cleared
	 * here. Item coordinates are strings, so a non-numeric one throws NumberFormatException.
	 */
	public void computeDistances(ArrayList<PhotoItem> friendlist) {
		for (int j = 0; j < friendlist.size(); j++) {
			PhotoItem item = friendlist.get(j);
			item.distance = PeopleNearActivity.distanceBetween(latitude,
					longitude, Double.parseDouble(item.latitude),
					Double.parseDouble(item.longitude));
			sortedList.add(item);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_confirm:
			finish();
			break;
		case R.id.btn_more:
			showPopup();
			break;
		case R.id.more_item_dele:
			// The confirm and cancel handlers each receive this activity.
			new AlertDialog.Builder(this)
					.setMessage(R.string.delete_confirm_message)
					.setTitle(R.string.delete_confirm_title)
					.setPositiveButton(R.string.ok,
							new DeleteDialogPositiveListener(this))
					.setNegativeButton(R.string.cancel,
							new DeleteDialogNegativeListener(this)).show();
			break;
		case R.id.more_item_cancel:
			// Safe to dereference because this button exists only in the layout shown by
			// showPopup.
			popupWindow.dismiss();
			break;

		case R.id.footer_content_text4:
			openActivity(BecomeTutorActivity.class);
			popupWindow.dismiss();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Publishes this activity through the static field before any view is built.
		instance = this;
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_peoplenearby);
		// userId must be loaded before initView, because the request URLs are built from it.
		userId = UserPrefs.getInstance(this).getUserId();
		EXXApplication.registerActivity(this);
		// 绑定相应的页面组件ID
		findViewById();
		initView();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		// Null only if onCreate failed before startLocation ran.
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the page-start and resume calls in onResume.
		MobclickAgent.onPageEnd("PeopleNearActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PeopleNearActivity");
		MobclickAgent.onResume(this);
	}

}
