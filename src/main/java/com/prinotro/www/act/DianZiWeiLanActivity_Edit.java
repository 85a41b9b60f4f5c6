/*
 * Creates or edits one electronic fence on a Baidu map. onCreate reads an optional fence entity
 * and a watch id from the intent, starts a once-per-second location client that keeps the
 * my-location layer current, and centres the map on the static weiLanLatLng, or else on the
 * entity's own coordinates. On the right button, finishWeiLanSetup turns the pixel under the map's
 * centre into latitude and longitude, fills the entity with the name, the tip text and a radius
 * read from SharedPreferences, passes it to DianZiWeiLanActivity's static instance and closes. The
 * tip text arrives from DianZiWeiLanActivity_Edit_Tip, which calls setTextviewWeiLanTip through
 * the static instance.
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
import com.galverex.mytools.utils.ResourceUtil;
import com.galverex.mytools.utils.StringUtils;
import com.prinotro.www.ActivityBase;
import com.prinotro.www.bean.DianZiWeiLanEntity;

/**
 * 电子围栏编辑界面
 */
public class DianZiWeiLanActivity_Edit extends ActivityBase{
	private static String tag = DianZiWeiLanActivity_Edit.class.getSimpleName();
	/**
	 * 实例，为了被其他类调用
	 */
    private static DianZiWeiLanActivity_Edit instance = null;  
    
    Button button_left,button_right;
    EditText edittext_weilan;
    ImageView imageview_weilandel;
    LinearLayout linearlayout_tixing;
    TextView textview_tipinfo,textview_tixing,textview_weilantip;
    
    // 定位相关
 	LocationClient mLocClient;
 	/**
 	 * Static and shared across instances, and only read in this class: when set, onCreate uses it
 	 * ahead of the edited entity's coordinates.
 	 */
 	public static LatLng weiLanLatLng = null;//存放电子围栏的坐标
 	MyLocationConfiguration.LocationMode mCurrentMode;
 	BitmapDescriptor mCurrentMarker;
 	MapView mMapView;
 	BaiduMap mBaiduMap;
    
 	//业务用数据
 	private final String FENCEDISTANCE = "fencedistance";
	/**
	 * In create mode finishWeiLanSetup assigns the newly built entity here just before the
	 * activity finishes.
	 */
	DianZiWeiLanEntity dianZiWeiLanEntity = null;//要编辑的DianZiWeiLanEntity，如果不为空，则是修改，否则为增加新的DianZiWeiLanEntity

	/**
	 * 获取到此类的一个实例对象，方便在其它类中调用此类
	 * @return
	 */
    public static DianZiWeiLanActivity_Edit getInstance() {  
        // Null before onCreate runs and again after onDestroy, so callers such as the tip screen
        // must check for null before use.
        return instance;  
    } 
    public static void setInstance(DianZiWeiLanActivity_Edit instance2) {  
        instance = instance2;  
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Stored before the layout is built, so the tip screen opened from here can reach this
        // activity; onDestroy clears it.
        instance = this;
        
        setContentView(ResourceUtil.getLayoutId(this,"dianziweilan_edit"));
        button_left = (Button) this.findViewById(ResourceUtil.getId(this,"button_left"));
        button_right = (Button) this.findViewById(ResourceUtil.getId(this,"button_right"));
        edittext_weilan = (EditText) this.findViewById(ResourceUtil.getId(this,"edittext_weilan"));
        imageview_weilandel = (ImageView) this.findViewById(ResourceUtil.getId(this,"imageview_weilandel"));
        linearlayout_tixing = (LinearLayout) this.findViewById(ResourceUtil.getId(this,"linearlayout_tixing"));
        textview_tixing = (TextView)this.findViewById(ResourceUtil.getId(this,"textview_tixing"));
        textview_weilantip = (TextView)this.findViewById(ResourceUtil.getId(this,"textview_weilantip"));
        
        button_left.setOnClickListener(mClickListener);
        button_right.setOnClickListener(mClickListener);
        linearlayout_tixing.setOnClickListener(mClickListener);
        imageview_weilandel.setOnClickListener(mClickListener);
        textview_tixing.setOnClickListener(mClickListener);
        textview_weilantip.setOnClickListener(mClickListener);
        
        //获取传递的对象，编辑模式下应该不为null
        dianZiWeiLanEntity = (DianZiWeiLanEntity) getIntent().getSerializableExtra("NORMAL_OBJ");
        // Used only in create mode to build the preferences key for the fence distance; edit mode
        // uses the entity's own watch id instead.
        watchid = getIntent().getStringExtra("watchid");
        Log.d("WatchDebug", "watchid:"+watchid);
        
        //开始定位
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		// 地图初始化
		mMapView = (MapView) this.findViewById(ResourceUtil.getId(this,"bmapView"));
		mBaiduMap = mMapView.getMap();
		//设定缩放等级
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		// The starting zoom of 14 lies inside the 3 to 19 range set further down, and the later
		// recentring calls keep it.
		mBaiduMap.setMapStatus(msu);
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A 1000 ms scan span asks for a fix every second, and each fix reaches onReceiveLocation,
		// which overwrites the my-location data.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		// Location starts before the fence point is drawn below, so once the first fix arrives the
		// my-location layer shows the device position instead, though the map centre stays where
		// it was put.
		mLocClient.start();
		
		//设置最大缩放等级与最小缩放等级
		mBaiduMap.setMaxAndMinZoomLevel(19.0f, 3.0f);
        
        LatLng center = null;
        // Create mode: an empty name and the enter-reminder text as the default tip, with center
        // left null so only weiLanLatLng can position the map.
        if(dianZiWeiLanEntity == null){
        	edittext_weilan.setText("");
        	//[请输入提醒]
        	textview_weilantip.setText(getString(ResourceUtil.getStringId(this,"str_enter_remind")));
        }else{
        	center = new LatLng(dianZiWeiLanEntity.getLatitude(),dianZiWeiLanEntity.getLongitude());
        	edittext_weilan.setText(""+dianZiWeiLanEntity.getName());
        	
        	// The stored tip text is shown as is; the tip screen compares exactly this text with
        	// the enter-reminder string to choose which option to mark.
        	textview_weilantip.setText(""+dianZiWeiLanEntity.getTiptype());
        }
        
		// Order of preference: the static weiLanLatLng, then the edited entity's point, else no
		// recentring, and the location listener never moves the map itself.
		if(weiLanLatLng != null){
			// 设置定位图层数据
			MyLocationData locData = new MyLocationData.Builder().
					accuracy(100).//精度圈
					direction(100).//方向
					latitude(weiLanLatLng.latitude).//纬度
					longitude(weiLanLatLng.longitude).//经度
					build();
			//将围栏的经纬度信息显示在地图上
			mBaiduMap.setMyLocationData(locData);
			
			//将地图的展示位置以围栏的经纬度为中心展示
			LatLng ll = new LatLng(weiLanLatLng.latitude, weiLanLatLng.longitude);
			// newLatLng changes only the centre, so the zoom set earlier is kept.
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
			
        	Log.d(tag, "if(weiLanLatLng != null){");
        }else if(center != null){
            // 设置定位图层数据
            MyLocationData locData = new MyLocationData.Builder().
            accuracy(100).//精度圈
            direction(100).//方向
            latitude(center.latitude).//纬度
            longitude(center.longitude).//经度
            build();
            //将围栏的经纬度信息显示在地图上
            mBaiduMap.setMyLocationData(locData);
            
            //将地图的展示位置以围栏的经纬度为中心展示
            LatLng ll = new LatLng(center.latitude, center.longitude);
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            mBaiduMap.animateMapStatus(u);
            
            Log.d(tag, "(center != null){");
        }else{
        	Log.d(tag, "cccccccccccccccccccccc");
        }
		
		mMapView.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View arg0, MotionEvent arg1) {
            // Consumes the event at this listener only while two or more pointers are down;
            // single-pointer events return false and are left unconsumed here.
            return (arg1.getPointerCount()>1);
            }
        });
	}
	
	/**
	 * function:set "tip information" name
	 * @param tip
	 */
	public void setTextviewWeiLanTip(String tip){
		// The shown text is what finishWeiLanSetup later stores as the entity's tip type.
		textview_weilantip.setText(tip);
	}
	
	private String watchid = "";
	/**
	 * 点击完成设置按钮之后,真正创建DianZiWeiLanEntity对象
	 */
	private void finishWeiLanSetup(){
		// The keyboard is hidden first, so it also closes when the name check fails and only a
		// toast appears.
		hideSoftInput(edittext_weilan);
		
		//检查围栏名称是否为空
        if(StringUtils.isBlank(edittext_weilan.getText().toString())){
            //"围栏名称不能为空请添加围栏名称"
            showToast(getString(ResourceUtil.getStringId(this,"str_enter_fence_name")));
        }
		else{//正常流程
			// Centre of the map view in its own coordinates, which the projection takes: half its
			// size. Example: width 1080 and height 1500 give x 540, y 750.
			int left = mMapView.getLeft();
			int top = mMapView.getTop();
			int right = mMapView.getRight();
			int bottom = mMapView.getBottom();
			//地图视图中心点的屏幕坐标
			int x = (right-left)/2;
			int y = (bottom-top)/2;

			Projection projection = mBaiduMap.getProjection();
			
			// The fence is placed wherever the user has panned the map's centre, not at the
			// device's location fix.
			LatLng pt = projection.fromScreenLocation(new Point(x,y));

			if(dianZiWeiLanEntity == null){//创建
				dianZiWeiLanEntity = new DianZiWeiLanEntity();
				
				SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
				// The key is the watch id followed by "fencedistance", so watch "123" reads
				// "123fencedistance"; a missing value gives 0 and so a radius of 2, while a stored
				// 200 gives 202.
				int distance = sp.getInt(""+watchid+FENCEDISTANCE, 0);	
				Log.d("WatchDebug", "distance aaa:"+distance);
				
				dianZiWeiLanEntity.setName(""+edittext_weilan.getText().toString());
				dianZiWeiLanEntity.setTiptype(""+textview_weilantip.getText());
				dianZiWeiLanEntity.setDbrecord_index(-1);
				dianZiWeiLanEntity.setRadius(distance+2);//米为单位，比距离值大两米而已
				dianZiWeiLanEntity.setLatitude(pt.latitude);
				dianZiWeiLanEntity.setLongitude(pt.longitude);
				
				// Passes false for a new entity; DianZiWeiLanActivity's instance must be set here,
				// since unlike the tip screen this call does not check it for null.
				DianZiWeiLanActivity.getInstance().updateWeiLanEntity(dianZiWeiLanEntity,false);
				finish();
			}else{//修改
				SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
				// Edit mode builds the key from the entity's own watch id, not the intent's
				// watchid.
				int distance = sp.getInt(""+dianZiWeiLanEntity.getWatchId()+FENCEDISTANCE, 0);	
				Log.d("WatchDebug", "distance bbb:"+distance);
				dianZiWeiLanEntity.setName(""+edittext_weilan.getText().toString());
				dianZiWeiLanEntity.setTiptype(""+textview_weilantip.getText());
				dianZiWeiLanEntity.setRadius(distance+2);//米为单位，比距离值大两米而已
				dianZiWeiLanEntity.setLatitude(pt.latitude);
				dianZiWeiLanEntity.setLongitude(pt.longitude);
				// Passes true for an update; the record index is left as loaded, unlike create
				// mode, which sets it to -1.
				DianZiWeiLanActivity.getInstance().updateWeiLanEntity(dianZiWeiLanEntity,true);
				finish();
			}
		}
	}
	
	/**
	 * 点击按钮用来启动提醒类型的显示类
	 */
	private void gotoDianZiWeiLanEditTip(){
		Intent myIntent = new Intent(this, DianZiWeiLanActivity_Edit_Tip.class); 
		Bundle bundle = new Bundle();
		// The current tip text goes out under NORMAL_OBJ so the tip screen can mark the matching
		// option.
		bundle.putString("NORMAL_OBJ", ""+textview_weilantip.getText());
		myIntent.putExtras(bundle);
	    startActivity(myIntent); 
	}
	
	/**
	 * 定位监听，有更新位置的时候，显示到地图上
	 */
	MyLocationListenner myListener = new MyLocationListenner();
	boolean isFirstLoc = true;// 是否首次定位
	public class MyLocationListenner implements BDLocationListener {

		/**
		 * Called for each fix about once a second; it returns early once onDestroy has nulled
		 * mMapView, so no data reaches a destroyed map, and the direction is always 100 while
		 * accuracy comes from the fix radius.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// 构造定位数据
			MyLocationData locData = new MyLocationData.Builder().
					accuracy(location.getRadius()).
					// 此处设置开发者获取到的方向信息，顺时针0-360
					direction(100).
					latitude(location.getLatitude()).
					longitude(location.getLongitude()).
					build();
			//设置定位数据
			mBaiduMap.setMyLocationData(locData);
			
			//首次定位
			if (isFirstLoc && dianZiWeiLanEntity == null) {
				isFirstLoc = false;
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onPause() {
		// The map view is paused and resumed together with the activity.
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
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// Nulling the view makes the listener's null check drop any fix that arrives after
		// destruction.
		mMapView = null;
		// Clearing the instance makes the tip screen's null checks skip this destroyed activity.
		instance = null;
		super.onDestroy();
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v){
			// Each click resolves view ids by name through ResourceUtil and compares them in turn;
			// a view matching none of them does nothing.
			if(v.getId() == ResourceUtil.getId(DianZiWeiLanActivity_Edit.this,"imageview_weilandel")){
				edittext_weilan.setText("");
			}
			//围栏类别与围栏提示类别不用弹出菜单
			else if(v.getId() == ResourceUtil.getId(DianZiWeiLanActivity_Edit.this,"linearlayout_tixing") ||
					v.getId() == ResourceUtil.getId(DianZiWeiLanActivity_Edit.this,"textview_tixing") ||
							v.getId() == ResourceUtil.getId(DianZiWeiLanActivity_Edit.this,"textview_weilantip")){
				//启动电子围栏提醒的设置页面
				gotoDianZiWeiLanEditTip();
			}
			else if(v.getId() == ResourceUtil.getId(DianZiWeiLanActivity_Edit.this,"button_left")){
				finish();
			}
			else if(v.getId() == ResourceUtil.getId(DianZiWeiLanActivity_Edit.this,"button_right")){//完成设置
				// Either closes the screen after handing over the entity, or stays open with a
				// toast when the name is blank.
				finishWeiLanSetup();
			}
		}
	};
}
