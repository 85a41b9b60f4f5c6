/*
 * Lets a parent set or view a circular safe area for a child on a Baidu map. Tapping the map sets
 * center and the seek bar sets radius; each of these redraws the overlay through drawArea, and
 * rangData joins them as "lat,lng,radius". In add mode the next button passes that string to
 * SetSafeRegionActivity and closes this screen. In show mode getArea fetches the saved area on a
 * worker thread and the handler passes it to showArea; the buttons then open the update,
 * remind-change or delete flows. Worker threads report back only through mHandler, so every view
 * change happens on the main thread.
 */
package com.dradalio.xiaoxin.appfindchild;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.DotOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.AppFindChildAreaData;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全区域: typestr 为 "addarea" 时在地图上点选中心、拖动半径, 下一步到 SetSafeRegionActivity(pattern "add");
 * 为 "showarea" 时取出 areaID 的区域显示, 可修改区域(pattern "update")、修改提醒方式(ModifyRemindActivity)或删除。
 * 区域范围 rangData 为 "纬度,经度,半径(米)"。
 */
public class AppFindChildSafetyAreaActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The smallest radius in metres. The seek bar's progress is an offset from it, so progress 0
	 * means 100 m.
	 */
	private static final int MIN_RADIUS = 100;

	private Button back, nextBtn, remindBtn, deleteBtn;
	private TextView titleText, radiusText;
	private SeekBar radiusBar;
	private MapView mapView;
	private BaiduMap baiduMap;

	private String studentid = "";
	private String typestr = "";
	private String areaID = "";
	private String railingName = "";
	private String policetype = "";
	private LatLng center;
	/**
	 * The radius in metres before any saved area loads; it puts the bar at 500 - 100 = 400 at
	 * start.
	 */
	private int radius = 500;
	/**
	 * Created only in show mode, so it stays null in add mode and onDestroy then skips
	 * unregistering.
	 */
	private BroadcastReceiver typeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_find_child_safety_area);
		// what 0: 取到区域(obj), 1: 删除成功, 2: 失败
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Each outcome first closes the loading dialog that was opened before the request.
				DialogManager.getInstance().cancelDialog();
				switch (msg.what) {
				case 0:
					showArea((AppFindChildAreaData) msg.obj);
					break;
				case 1:
					// Broadcasts type 3 on this action, so listeners for area data learn of the
					// deletion before the screen closes.
					Intent intent = new Intent("com.csbjstx.service.appareadata");
					intent.putExtra("type", 3);
					sendBroadcast(intent);
					CommonTools.showToast(AppFindChildSafetyAreaActivity.this, "删除成功");
					finish();
					break;
				case 2:
					CommonTools.showToast(AppFindChildSafetyAreaActivity.this, "操作失败，请重试!");
					break;
				}
			}
		};
		// findViewById reads the intent extras and views that initView then uses, so the two must
		// run in this order.
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		studentid = getIntent().getStringExtra("userId");
		// A missing typestr is null, which the "showarea".equals checks treat as add mode.
		typestr = getIntent().getStringExtra("typestr");
		areaID = getIntent().getStringExtra("areaID");
		railingName = getIntent().getStringExtra("railingName");
		policetype = getIntent().getStringExtra("policetype");
		back = (Button) findViewById(R.id.back);
		titleText = (TextView) findViewById(R.id.title);
		mapView = (MapView) findViewById(R.id.safety_area_map);
		radiusBar = (SeekBar) findViewById(R.id.safety_area_radius);
		radiusText = (TextView) findViewById(R.id.safety_area_radius_text);
		nextBtn = (Button) findViewById(R.id.safety_area_next);
		remindBtn = (Button) findViewById(R.id.safety_area_remind);
		deleteBtn = (Button) findViewById(R.id.safety_area_delete);
		back.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		remindBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
	}

	@Override
	protected void initView() {
		titleText.setText(getIntent().getStringExtra("titlestr"));
		baiduMap = mapView.getMap();
		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				// Each tap replaces the centre, and drawArea then clears the old overlay and draws
				// the new one.
				center = point;
				drawArea();
			}

			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
		});
		// 半径 100 米到 5000 米
		radiusBar.setMax(5000 - MIN_RADIUS);
		radiusBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Converts progress back to metres, so progress 400 gives 500 m. The label follows
				// every move, but the map redraws only when the drag ends.
				radius = progress + MIN_RADIUS;
				radiusText.setText(radius + "米");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				drawArea();
			}
		});
		// When the value changes, setProgress calls onProgressChanged, which works out the same
		// radius again.
		radiusBar.setProgress(radius - MIN_RADIUS);
		radiusText.setText(radius + "米");
		// In show mode the button becomes "修改" and the area is loaded. A receiver keeps policetype
		// in step with the "typestr" extra of the appareatype broadcast, so later button taps pass
		// the latest value.
		if ("showarea".equals(typestr)) {
			nextBtn.setText("修改");
			getArea();
			typeReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					policetype = intent.getStringExtra("typestr");
				}
			};
			registerReceiver(typeReceiver, new IntentFilter("com.csbjstx.service.appareatype"));
		} else {
			// In add mode there is no saved area to set reminders for or delete, so those buttons
			// are hidden.
			nextBtn.setText("下一步");
			remindBtn.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.GONE);
		}
	}

	/** 在地图上标出中心和范围 */
	private void drawArea() {
		// Nothing is drawn until a centre exists, so radius changes before the first tap only
		// update the label.
		if (center == null) {
			return;
		}
		// Clears every overlay, so only one circle is on the map at a time.
		baiduMap.clear();
		// The dot's radius is a tenth of the metre value, so 500 m gives 50.
		baiduMap.addOverlay(new DotOptions().color(0x553399FF).center(center).radius(radius / 10));
		// Re-centres the map on the area after each redraw.
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(center));
	}

	private String rangData() {
		// A centre at latitude 30.5, longitude 114.3 with radius 500 gives "30.5,114.3,500".
		// center must be non-null, which onClick checks before calling this.
		return center.latitude + "," + center.longitude + "," + radius;
	}

	private void showArea(AppFindChildAreaData area) {
		// A null area means the fetched list had no entry with this ID.
		if (area == null) {
			CommonTools.showToast(this, "未找到该安全区域");
			return;
		}
		railingName = area.railingName;
		// Expects at least three comma-separated parts. On a parse or index failure the catch only
		// logs it and drawArea is skipped, so the map is not redrawn.
		String[] parts = area.rangData.split(",");
		try {
			center = new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
			radius = Integer.parseInt(parts[2]);
			// When the value changes, this calls onProgressChanged, which keeps the label in step
			// with the loaded radius.
			radiusBar.setProgress(radius - MIN_RADIUS);
			drawArea();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 从区域列表中取出 areaID 这一项 */
	private void getArea() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			CommonTools.showToast(this, getResources().getString(R.string.useless_network));
			return;
		}
		// Sends areaID in the request, but the reply is still filtered by ID on the worker thread.
		final String url = Global.UrlApi + "api/v2/railing/list";
		DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
		try {
			final JSONObject obj = new JSONObject();
			obj.put("areaID", areaID);
			obj.put("studentID", studentid);
			obj.put("userID", UserPreference.getInstance(this).getUid());
			new Thread() {
				public void run() {
					String content = JsonUtil.jsonDataPost(obj.toString(), url,
							UserPreference.getInstance(AppFindChildSafetyAreaActivity.this).getUid(),
							UserPreference.getInstance(AppFindChildSafetyAreaActivity.this).getToken());
					AppFindChildAreaData found = null;
					// Scans the whole list, so if several entries share the ID the last one wins.
					// found stays null when none match, and showArea reports that case.
					for (AppFindChildAreaData area : JsonUtil.getChildAreaNameList(content, studentid)) {
						if (area.ID.equals(areaID)) {
							found = area;
						}
					}
					// Passes the result to the main thread as message 0.
					Message msg = mHandler.obtainMessage(0, found);
					mHandler.sendMessage(msg);
				}
			}.start();
		} catch (JSONException e) {
			// No worker thread runs on this path, so the dialog has to be closed here.
			DialogManager.getInstance().cancelDialog();
			e.printStackTrace();
		}
	}

	/** 删除安全区域: 成功为 "201" 或 "204" */
	private void deleteArea() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			CommonTools.showToast(this, getResources().getString(R.string.useless_network));
			return;
		}
		final String url = Global.UrlApi + "api/v2/railing/delete";
		DialogManager.getInstance().createLoadingDialog(this, "正在删除...").show();
		try {
			final JSONObject obj = new JSONObject();
			obj.put("ID", areaID);
			obj.put("studentID", studentid);
			new Thread() {
				public void run() {
					String result = JsonUtil.jsonDataPost(obj.toString(), url,
							UserPreference.getInstance(AppFindChildSafetyAreaActivity.this).getUid(),
							UserPreference.getInstance(AppFindChildSafetyAreaActivity.this).getToken());
					// Any reply other than "201" or "204" counts as failure (message 2), which
					// leaves the screen open.
					mHandler.sendEmptyMessage(result.equals("201") || result.equals("204") ? 1 : 2);
				}
			}.start();
		} catch (JSONException e) {
			DialogManager.getInstance().cancelDialog();
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.safety_area_next:
			// A centre is required because rangData reads its coordinates.
			if (center == null) {
				CommonTools.showToast(this, "请在地图上点选安全区域的中心");
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putString("userId", studentid);
			bundle.putString("rangData", rangData());
			bundle.putString("railingName", railingName);
			// Update mode also sends the area's ID and current alert type, so the next screen
			// edits this area rather than creating a new one.
			if ("showarea".equals(typestr)) {
				bundle.putString("pattern", "update");
				bundle.putString("areaID", areaID);
				bundle.putString("policetype", policetype);
			} else {
				bundle.putString("pattern", "add");
			}
			openActivity(SetSafeRegionActivity.class, bundle);
			// Add mode closes this screen after moving on; show mode stays open behind the edit
			// screen.
			if (!"showarea".equals(typestr)) {
				finish();
			}
			break;
		case R.id.safety_area_remind:
			// Until a centre is loaded, for example while the area is still being fetched, this
			// button does nothing.
			if (center == null) {
				return;
			}
			Bundle remind = new Bundle();
			remind.putString("userId", studentid);
			remind.putString("rangData", rangData());
			remind.putString("railingName", railingName);
			// A null type is turned into "", so the next screen never receives null here.
			remind.putString("policetype", policetype == null ? "" : policetype);
			remind.putString("areaID", areaID);
			openActivity(ModifyRemindActivity.class, remind);
			break;
		case R.id.safety_area_delete:
			deleteArea();
			break;
		}
	}

	@Override
	protected void onResume() {
		// MapView needs the activity's lifecycle calls passed on to it to manage its rendering.
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregisters only the receiver that show mode registered.
		if (typeReceiver != null) {
			unregisterReceiver(typeReceiver);
		}
		mapView.onDestroy();
		super.onDestroy();
	}
}
