/*
 * Android screen for naming a Wi-Fi mark for a watch and choosing its location by panning a Baidu
 * map. onCreate binds the views and reads an optional WifiLabelEntity from the intent. It also
 * starts a location client that feeds MyLocationListenner, and centres the map on the static
 * wifiLabelLatLng, the entity's coordinates, or the first GPS fix. Saving turns the map's centre
 * pixel into coordinates through the map projection and posts it to the server, with the chosen
 * network's name and MAC, then closes the screen. A static instance, set in onCreate and cleared
 * in onDestroy, exposes the live activity, and setTextviewWeiLanTip updates the reminder text.
 */
package com.prinotro.www.act;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.test.WPLTwitterRestClient;
import com.galverex.mytools.utils.ResourceUtil;
import com.galverex.mytools.utils.StringUtils;
import com.prinotro.www.ActivityBase;
import com.prinotro.www.PrinoTroGlobal;
import com.prinotro.www.bean.WifiLabelEntity;

import constant.Constants;

import org.apache.http.Header;

//用户编辑手表的WIFI标记
public class WifiLabelEditActivity extends ActivityBase{
	/**
	 * Points at the running activity from onCreate until onDestroy, so getInstance returns null
	 * once the screen is destroyed or before it is created.
	 */
	private static WifiLabelEditActivity instance = null;
	Button button_left = null;
	Button button_right = null;
	EditText edittext_wifilabel = null;
	ImageView imageview_weilandel = null;
	LinearLayout linearlayout_tixing = null;
	TextView textview_tipinfo = null;
	TextView textview_tixing = null;
	TextView textview_weilantip = null;
	
	/**
	 * When this is null, saving adds a new mark; otherwise the existing entity's fields are
	 * overwritten with the current name, tip and map centre.
	 */
	WifiLabelEntity wifiLabelEntity = null;
	
	public static WifiLabelEditActivity getInstance(){
		return instance;
	}
	
	public static void setInstance(WifiLabelEditActivity inst){
		instance = inst;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(ResourceUtil.getLayoutId(this,"wifilabel_edit"));
    	button_left = (Button)findViewById(ResourceUtil.getId(this, "button_left"));
    	button_right = (Button)findViewById(ResourceUtil.getId(this, "button_right"));
    	edittext_wifilabel = (EditText)findViewById(ResourceUtil.getId(this, "edittext_wifilabel"));
    	imageview_weilandel = (ImageView)findViewById(ResourceUtil.getId(this, "imageview_weilandel"));
    	linearlayout_tixing = (LinearLayout)findViewById(ResourceUtil.getId(this, "linearlayout_tixing"));
    	textview_tixing = (TextView)findViewById(ResourceUtil.getId(this, "textview_tixing"));
    	textview_weilantip = (TextView)findViewById(ResourceUtil.getId(this, "textview_weilantip"));
    	button_left.setOnClickListener(mClickListener);
    	button_right.setOnClickListener(mClickListener);
    	linearlayout_tixing.setOnClickListener(mClickListener);
    	imageview_weilandel.setOnClickListener(mClickListener);
    	textview_tixing.setOnClickListener(mClickListener);
    	textview_weilantip.setOnClickListener(mClickListener);
    	
    	// This is null when the caller sent no "NORMAL_OBJ" extra, and the branches below and the
    	// listener's first-fix check both depend on that.
    	wifiLabelEntity = (WifiLabelEntity)getIntent().getSerializableExtra("NORMAL_OBJ");
    	
    	
    	//获取地图控件引用
    	mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        mMapView = (MapView) findViewById(ResourceUtil.getId(this, "bmapView"));
        mBaiduMap = mMapView.getMap();
        // The map starts at zoom 15, and setMaxAndMinZoomLevel below then limits zoom to the
        // range 3 to 19.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
        mBaiduMap.setMapStatus(msu);
        
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        
        // 定位初始化
        mLocClient = new LocationClient(this);
        // The listener is registered before start so that the very first fix reaches
        // onReceiveLocation.
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);//打开gps
        option.setCoorType("bd09ll"); //设置坐标类型
        // Asks for a fix every 1000 ms, and each fix goes to
        // MyLocationListenner.onReceiveLocation.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
        mBaiduMap.setMaxAndMinZoomLevel(19, 3);
        
        LatLng gotolatlng = null;
        // A new mark starts with an empty name and the default reminder text, while an existing
        // mark shows its stored name, its tip and its saved position.
        if (wifiLabelEntity == null)
        {
        	edittext_wifilabel.setText("");
        	textview_weilantip.setText(getString(ResourceUtil.getStringId(WifiLabelEditActivity.this,"str_enter_remind")));
        }
        else
        {
        	gotolatlng = new LatLng(wifiLabelEntity.getLatitude(),wifiLabelEntity.getLongitude());
        	edittext_wifilabel.setText(""+wifiLabelEntity.getName());
        	textview_weilantip.setText(""+wifiLabelEntity.getWifilabel());
        }
        
        // Initial centring prefers the static wifiLabelLatLng, then the edited entity's point.
        // Both branches draw the location dot there with a fixed accuracy of 100 and pan to it.
        // With neither point set, the map waits for the first GPS fix in the listener.
        if (wifiLabelLatLng != null)
        {
        	// 构造定位数据
            MyLocationData locData = new MyLocationData.Builder()
            .accuracy(100)
            .direction(100).latitude(wifiLabelLatLng.latitude)
            .longitude(wifiLabelLatLng.longitude).build();
            // 设置定位数据
            mBaiduMap.setMyLocationData(locData);
            
            LatLng ll = new LatLng(wifiLabelLatLng.latitude, wifiLabelLatLng.longitude);
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            mBaiduMap.animateMapStatus(u);	
        }
        else if (gotolatlng != null)
        {
        	// 构造定位数据
            MyLocationData locData = new MyLocationData.Builder()
            .accuracy(100)
            .direction(100).latitude(gotolatlng.latitude)
            .longitude(gotolatlng.longitude).build();
            // 设置定位数据
            mBaiduMap.setMyLocationData(locData);
            
            LatLng ll = new LatLng(gotolatlng.latitude, gotolatlng.longitude);
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            mBaiduMap.animateMapStatus(u);	
        }
        
        // Returning true for two or more pointers keeps those events from the map view, which
        // blocks pinch gestures, while single-finger events return false so panning still works.
        mMapView.setOnTouchListener(
        	new View.OnTouchListener() {
					@Override
			        public boolean onTouch(View arg0, MotionEvent arg1) {
						int pointerCount = arg1.getPointerCount();
						if(pointerCount > 1){
							return true;//拦截多个触摸点
						} else {
							return false;
						}
					}		
        	}
        );
    }
	
	
	/**
	 * One listener serves all clickable views, telling them apart by comparing the clicked id with
	 * ids looked up by name through ResourceUtil on each click.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if( v.getId() == ResourceUtil.getId(WifiLabelEditActivity.this, "imageview_weilandel")) {//清除圈名
				edittext_wifilabel.setText("");
			} else if( v.getId() == ResourceUtil.getId(WifiLabelEditActivity.this, "linearlayout_tixing") ||
					v.getId() == ResourceUtil.getId(WifiLabelEditActivity.this, "textview_tixing") ||
					v.getId() == ResourceUtil.getId(WifiLabelEditActivity.this, "textview_weilantip")) {//编辑提醒内容
				gotoDianZiWeiLanEditTip();
			} else if( v.getId() == ResourceUtil.getId(WifiLabelEditActivity.this, "button_left")) {//左上角返回button
				finish();
			} else if( v.getId() == ResourceUtil.getId(WifiLabelEditActivity.this, "button_right")) {//右上角保存wifilabel的button
				finishWifilabelSetup();
			}
		}
	};
	
	/**
	 * Lets a holder of getInstance push edited reminder text back into this screen; it needs
	 * onCreate to have run first so the view is bound.
	 */
	public void setTextviewWeiLanTip(String tip)
    {
    	textview_weilantip.setText(tip);
    }
	
	/**
	 * A blank name only shows a toast and leaves the screen open; otherwise the current map centre
	 * is saved and sent.
	 */
	private void finishWifilabelSetup()
	{
		hideSoftInput(edittext_wifilabel);
		if(StringUtils.isBlank(edittext_wifilabel.getText().toString()))
		{
			showToast(getString(ResourceUtil.getStringId(WifiLabelEditActivity.this,"str_wifi_input_label_name")));
		}
		else
		{
			//获取圈的位置
			int left = mMapView.getLeft();
			int top = mMapView.getTop();
			int right = mMapView.getRight();
			int bottom = mMapView.getBottom();
			// The point at the centre of the map view, for example width 720 gives x 360. The saved
			// location is whatever the map is centred on, not the GPS fix.
			int x = (right  - left) / 2;// 屏幕位置的x坐标
			int y = (bottom  - top) / 2;// 屏幕位置的y坐标

			// The projection maps view pixels to coordinates under the current pan and zoom, so
			// dragging the map before saving changes the stored point.
			Projection projection = mBaiduMap.getProjection();
			LatLng pt = projection.fromScreenLocation(new Point(x, y));
			
			// choice defaults to 0 and indexes both arrays, so each extra must be present with at
			// least choice+1 entries, or the lookups below throw.
			String[] wifiLabelListName = getIntent().getStringArrayExtra("wifilist");
			String[] wifiLabelListMAC = getIntent().getStringArrayExtra("wifimac");
			int choice = getIntent().getIntExtra("wifichoice", 0);
			String watchId = getIntent().getStringExtra("watchid");
			
			// Both branches send the same request, with only the first Wi-Fi slot filled and the
			// other two slots as empty strings. A new entity also gets record index -1, while an
			// edited one keeps its index.
			if(wifiLabelEntity == null)
			{
				wifiLabelEntity = new WifiLabelEntity();
				wifiLabelEntity.setName(""+edittext_wifilabel.getText().toString());
				wifiLabelEntity.setWifilabel(""+textview_weilantip.getText());
				wifiLabelEntity.setDbrecord_index(-1);
				wifiLabelEntity.setRadius(1);
				wifiLabelEntity.setLatitude(pt.latitude);
				wifiLabelEntity.setLongitude(pt.longitude);
				//调用接口上报服务器 -- 添加
				Log.d("WifiMarkDebug", "DoRequestDeviceSetWifiMark"+watchId+edittext_wifilabel.getText().toString()+Double.toString(pt.longitude)+Double.toString(pt.latitude)+wifiLabelListMAC[choice]+wifiLabelListName[choice]+choice);
				DoRequestDeviceSetWifiMark(watchId,edittext_wifilabel.getText().toString(),Double.toString(pt.longitude),Double.toString(pt.latitude),wifiLabelListMAC[choice],wifiLabelListName[choice],"","","","");
				// The post is asynchronous, so the screen finishes before the reply arrives, and
				// the handler's toast and preference write run afterwards.
				finish();
			}
			else
			{
				wifiLabelEntity.setName(""+edittext_wifilabel.getText().toString());
				wifiLabelEntity.setWifilabel(""+textview_weilantip.getText());
				wifiLabelEntity.setRadius(1);
				wifiLabelEntity.setLatitude(pt.latitude);
				wifiLabelEntity.setLongitude(pt.longitude);
				//调用接口上报服务器
				DoRequestDeviceSetWifiMark(watchId,edittext_wifilabel.getText().toString(),Double.toString(pt.longitude),Double.toString(pt.latitude),wifiLabelListMAC[choice],wifiLabelListName[choice],"","","","");
				finish();
			}
		}
    }
	
	
	/**
	 * 设置WIFI标记
	 * 
	 * url：/device/setWifiMark.gz
	 * */
	private void DoRequestDeviceSetWifiMark(String arg_watchId,String arg_wifi_mark_name,String arg_longitude,String arg_latitude,String arg_wifi1_mac,String arg_wifi1_name,String arg_wifi2_mac,String arg_wifi2_name,String arg_wifi3_mac,String arg_wifi3_name)
	{
		// Copied into a final local so the anonymous response handler can read it.
		final String editorWatchId = arg_watchId;
		
		RequestParams params = new RequestParams();
		// The user id comes from the global login result, so a login must have completed before
		// saving. The token is sent as an empty string.
		params.add("userid", PrinoTroGlobal.getLoginResult().getUserid());
		params.add("watchId", ""+arg_watchId);
		params.add("wifi_mark_name", ""+arg_wifi_mark_name);
		params.add("longitude", ""+arg_longitude);
		params.add("latitude", ""+arg_latitude);
		params.add("wifi1_mac", ""+arg_wifi1_mac);
		params.add("wifi1_name", ""+arg_wifi1_name);
		params.add("wifi2_mac", ""+arg_wifi2_mac);
		params.add("wifi2_name", ""+arg_wifi2_name);
		params.add("wifi3_mac", ""+arg_wifi3_mac);
		params.add("wifi3_name", ""+arg_wifi3_name);
		params.add("token", ""+"");
	
		String path = Constants.SERVER_ADDRESS + "/device/setWifiMark.gz";
		
		// Callbacks run after the request completes. onFinish only logs, while onSuccess and
		// onFailure decide which toast to show.
		WPLTwitterRestClient.post(path,"","", params,new TextHttpResponseHandler() {
			@Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            	Log.d("WifiMarkDebug", "DoRequestDeviceSetWifiMark onFinish");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
            	Log.d("WifiMarkDebug", "DoRequestDeviceSetWifiMark onSuccess:"+responseString);
                // Only status 200 counts as success, and any other code passed to onSuccess shows
                // the same failure toast as onFailure.
                if (statusCode != 200) 
                {	
                	Log.d("WifiMarkDebug", "DoRequestDeviceSetWifiMark onSuccess 111:"+responseString);
        			Toast.makeText(WifiLabelEditActivity.this, getString(ResourceUtil.getStringId(WifiLabelEditActivity.this,"str_wifi_add_label_fail")), Toast.LENGTH_SHORT).show();
                }
                else
                {
                	Log.d("WifiMarkDebug", "DoRequestDeviceSetWifiMark onSuccess 222:"+responseString);
                		//获取shareProperty
						SharedPreferences    sp = getSharedPreferences("SP",MODE_PRIVATE);
						// The key is the watch id followed by "wifilabelflag" in the "SP"
						// preferences file, so watch "123" gives "123wifilabelflag". commit writes
						// it before the success toast is shown.
						SharedPreferences.Editor editor = sp.edit();

						//save data
						editor.putBoolean(editorWatchId+"wifilabelflag", false);
						editor.commit();
                		
                			//修改后台成功以后，本次添加完成,取消本地获取wifi标记的任务
                			Toast.makeText(WifiLabelEditActivity.this, getString(ResourceUtil.getStringId(WifiLabelEditActivity.this,"str_wifi_add_label_successful")), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            	// Reached on network errors and on error statuses, and it shows the same failure
            	// toast as a non-200 success.
            	Log.d("WifiMarkDebug", "DoRequestDeviceSetWifiMark onFailure:"+responseString);
    			Toast.makeText(WifiLabelEditActivity.this, getString(ResourceUtil.getStringId(WifiLabelEditActivity.this,"str_wifi_add_label_fail")), Toast.LENGTH_SHORT).show();
            }
        });
	}
	
	/**
	 * Opens the reminder editor with the current tip as a String under "NORMAL_OBJ", the same key
	 * this screen reads as a serialized entity.
	 */
	private void gotoDianZiWeiLanEditTip()
	{
		Intent myIntent = new Intent(this,DianZiWeiLanActivity_Edit_Tip.class);
   	 	Bundle bundle = new Bundle();
    	bundle.putString("NORMAL_OBJ",""+textview_weilantip.getText());
    	myIntent.putExtras(bundle);
    	startActivity(myIntent);
	}
	
	MapView mMapView;
    BaiduMap mBaiduMap;
    MyLocationConfiguration.LocationMode mCurrentMode;
    BitmapDescriptor mCurrentMarker;
    /**
     * Public and static, so its value outlives this activity. When it is non-null, it takes
     * priority in onCreate centring and stops the listener from panning to the first fix.
     */
    public static LatLng wifiLabelLatLng = null;
	LocationClient mLocClient;
	MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Lets the listener pan to a GPS fix at most once, so later fixes every second do not override
	 * the user's panning.
	 */
	boolean isFirstLoc = true;//是否首次定位
	
	@Override
    protected void onPause() {
        // Forwards the lifecycle to the MapView, which needs onPause, onResume and onDestroy to
        // manage its rendering.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

	@Override
    protected void onDestroy() {
		//退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // Clearing mMapView makes the listener ignore any fix that arrives after destruction.
        mMapView.onDestroy();
        mMapView = null;
        // Clears the static reference so getInstance does not return a destroyed activity.
        instance = null;
        super.onDestroy();
    }
	
	
	/**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Drops empty results and fixes that arrive after onDestroy has nulled the map view.
            if (location == null || mMapView == null) {
                return;
            }
            // The dot follows every fix, using the fix radius as its accuracy and a fixed
            // direction of 100.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            // Pans to the first fix only when adding a new mark with no preset wifiLabelLatLng.
            // The flag is cleared even when the static point blocks the pan.
            if (isFirstLoc && wifiLabelEntity == null) {
                isFirstLoc = false;
                if (wifiLabelLatLng == null)
                {
                    LatLng ll = new LatLng(location.getLatitude(),
                            location.getLongitude());
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                    mBaiduMap.animateMapStatus(u);
                }
            }
        }

		/**
		 * Has an empty body, so POI results are ignored.
		 */
		public void onReceivePoi(BDLocation arg0) {
		}
    }
	
}
