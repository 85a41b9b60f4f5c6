/*
 * Shows a child's recorded locations for a chosen time range on a map. The user id, start time,
 * end time and a label come from the launching intent; getChildLocation posts the times to the
 * server and replaces childLocationList with the parsed reply. Each location is then drawn as a
 * marker, a dot, and a line segment to the next location. Tapping a marker or a row in the bottom
 * popup list marks that entry through the shared position index and each entry's flag, places a
 * temporary numbered pin, and moves the map or shows an info window. Route-plan results from
 * mSearch are drawn with overlay subclasses that use the same start and end icons as the markers.
 */
package com.dradalio.xiaoxin.appfindchild;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.DotOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.ChildLocation;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.NewShowPopupWindowUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the screen's arrow and the popup's arrow, and receives the route-plan
 * callbacks registered on mSearch in onCreate.
 */
public class AppFindHistoryActivity extends BaseActivity implements View.OnClickListener,OnGetRoutePlanResultListener {
	private HeaderLayout headerLayout;
	private LinearLayout arrow_up_layout;
	private RelativeLayout listview_layout;
	private TextView timeText;
	/**
	 * Passed unchanged into the request body; they are read from the intent extras "starTime" and
	 * "endTime".
	 */
	private String startTime="",endTime="";
	private String timeTextView= "";
	private NewShowPopupWindowUtils showPopuWindow;
	/**
	 * Index of the list entry whose flag is currently true; -1 until the first selection (see
	 * updateListData).
	 */
	private int position=-1;
	AppFindChildHistoryListViewAdapter historyAdapter;
	private MapView mMapView = null;
	BaiduMap mBaiduMap;// 百度地图对象
	/**
	 * Shared by addOverly and setMarker, so it only ever holds the most recently built icon.
	 */
	BitmapDescriptor bitmapDescriptor;// 覆盖物图标
	private String studentUserId = "";// 学生的userid
	/**
	 * Replaced by a new list when the server replies, so the popup adapter receives whatever list
	 * instance exists when the popup is first built.
	 */
	private ArrayList<ChildLocation> childLocationList = new ArrayList<ChildLocation>();
	RoutePlanSearch mSearch = null;
	
	/**
	 * Read by both route overlay subclasses to decide whether to return the start and end icons.
	 */
	boolean useDefaultIcon = true;
	
	/**
	 * Every dot and polyline added by DrawPoint and DrawLines is appended here; overlayMark holds
	 * only the latest one.
	 */
	public List<Overlay> OverlayList = new ArrayList<Overlay>();
	public Overlay overlayMark;
	
	View mPopupView;
	/**
	 * Kept in a field so the info window's own click listener can show it again.
	 */
	private InfoWindow mInfoWindow;// 弹出窗设置坐标
	ListView listeView;
	/**
	 * Set to the first route line of a successful route search and cleared at the start of each
	 * plan.
	 */
	RouteLine route = null;
	private final String mPageName = "AppFindHistoryActivity";  //友盟统计
	/**
	 * findViewById must run before initView, because initView starts the request with the user id
	 * and times that findViewById reads from the intent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_findchild_history);
		AppManager.getInstance().addActivity(AppFindHistoryActivity.this);
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
		findViewById();
		initView();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_arrow_up_layout:
			if (showPopuWindow != null) {
				showPopuWindow.dismiss();
			}
			break;
		case R.id.arrow_up_layout:
			// Size zero covers both "not loaded yet" and "server returned none"; the popup is not
			// built in either case.
			if(childLocationList.size()==0){
				CommonTools.showToast(AppFindHistoryActivity.this, "当前选择时间内无位置信息");
				return;
			}
			setshowPopuWindow();
			break;

		default:
			break;
		}
	}
	@Override
	protected void findViewById() {
		studentUserId = getIntent().getStringExtra("userId");
		startTime = getIntent().getStringExtra("starTime");
		endTime = getIntent().getStringExtra("endTime");
		timeTextView = getIntent().getStringExtra("timeTextView");
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
        // The header bar is forced to the full display width in pixels, with height left as
        // wrap-content.
        DisplayMetrics dm  = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthP = dm.widthPixels;
        headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("历史轨迹");
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
		headerLayout.leftButtoClickListener();
		arrow_up_layout = (LinearLayout) findViewById(R.id.arrow_up_layout);
		listview_layout = (RelativeLayout) findViewById(R.id.listview_layout);
		arrow_up_layout.setOnClickListener(this);
		timeText = (TextView) findViewById(R.id.time_text2);
		timeText.setText(timeTextView);
	}
	@Override
	protected void initView() {
		mMapView = (MapView) findViewById(R.id.history_bmapView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker paramMarker) {
				// Left null on purpose to match the signature; mapShowInfoWindow builds its own
				// listener.
				InfoWindow.OnInfoWindowClickListener listener = null;
				showmInfoWindow(paramMarker,listener);
				// Returning true consumes the tap so the map does not handle it further.
				return true;
			}
		});
		
	
		getChildLocation(studentUserId, startTime, endTime);
		
	}
	/**
	 * 获取设备轨迹信息
	 */
	private void getChildLocation(String userId,String startime,String endtime) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			DialogManager.getInstance().createLoadingDialog(this,"正在获取...").show();
			String url = Global.UrlApi + "api/v2/students/location/" + userId;
			try {
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(this).getToken());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(this).getUid());
				JSONObject obj = new JSONObject();
				// The type is always "1" here; the start and end strings are sent exactly as
				// received from the intent.
				obj.put("type", "1");
				obj.put("startTime", startime);
				obj.put("endTime", endtime);
				Header[] headers = {
					    new BasicHeader("host", "api.server.example")
					};
				System.out.println("obj.toString()======"+obj.toString());
				// The body is sent as UTF-8 JSON with an explicit content type; the header array
				// is added to this request only.
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(this, url, headers, new StringEntity(obj.toString(), "utf-8"),"application/json;charset=utf-8",new AsyncHttpResponseHandler() {
					@Deprecated
					@Override
					public void onFailure(int statusCode, Throwable error,String content) {
						super.onFailure(statusCode, error, content);
						DialogManager.getInstance().cancelDialog();
						System.out.println("content=====111111111111111===" + content);
						System.out.println("statusCode===111111111111111====" + statusCode);
						DialogManager.getInstance().cancelDialog();
						
					}
					@Deprecated
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						System.out.println("statusCode===22222222====" + statusCode);
						System.out.println("content=====222222222===" + content);
						// A status other than 200 shows nothing and only closes the dialog.
						if (statusCode == 200) {
							if(content!=null&&content.length()>0){
								// The field is reassigned, so code that reads childLocationList
								// later (the adapter and the marker lookups) sees the new data.
								childLocationList = JsonUtil.getChildLocationList(content);
								if(childLocationList!=null&&childLocationList.size()!=0){
									// Both calls end by moving the camera, and the dots and lines
									// are drawn last, so they decide the final view.
									addOverly(childLocationList);
									locationToLatLng(childLocationList);
								}else{
									CommonTools.showToast(AppFindHistoryActivity.this, "暂无位置信息");
								}
							}else{
								CommonTools.showToast(AppFindHistoryActivity.this, "暂无位置信息");
							}
						}
						DialogManager.getInstance().cancelDialog();
					}});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}catch(Exception e){
			}
		} else {
			// Without a network connection no request is made and only a toast is shown.
			String noticeTips = getResources().getString(R.string.useless_network);
			CommonTools.showToast(AppFindHistoryActivity.this, noticeTips);
		}
	}
	
	/**
	 * 非第一个位置和最后一个位置显示数字
	 * @param datalist
	 */
	private void addOverly(ArrayList<ChildLocation> datalist){
		for (int i = 0; i < datalist.size(); i++) {
			// A view is inflated on every pass, but its numbered bitmap is only used for middle
			// entries.
			View view = LayoutInflater.from(this).inflate(R.layout.app_find_child_icon, null);
			TextView textview = (TextView)view.findViewById(R.id.child_map_icon_text);
			textview.setText(i+"");
			if(i==0){
				 bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
			}else if(i==datalist.size()-1){
				 bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
			}else{
				 bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(getBitmapFromView(view));
			}
			// Coordinates are stored as strings; a non-numeric value makes parseDouble throw
			// NumberFormatException.
			LatLng chidlatlng = new LatLng(Double.parseDouble(datalist.get(i).latitude), Double.parseDouble(datalist.get(i).longitude));
			OverlayOptions childOverlayOptions = new MarkerOptions().position(chidlatlng)
					.icon(bitmapDescriptor).zIndex(i).draggable(true);
			Marker marker = (Marker) mBaiduMap.addOverlay(childOverlayOptions);
			// After the last marker, the camera zooms on it at two levels below the map's maximum.
			if(i == datalist.size()-1){
				 MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(chidlatlng,mBaiduMap.getMaxZoomLevel()-2f);
				 mBaiduMap.setMapStatus(u);
			}
		}
	}
	/**
	 * The single highlight pin; setMarker removes the old pin before adding a new one, so at most
	 * one exists.
	 */
	private Marker mMarker;  
	  
	/* 
	 *  添加大头针 
	 **/  
	private void setMarker(LatLng chidlatlng,int inde){
		//清除之前的大头针  
	    if(mMarker!=null){  
	        mMarker.remove();  
	        mMarker = null;  
	    }
	    if(inde == 0||inde == childLocationList.size()-1){
			mMapView.refreshDrawableState();
	    }else{
		    View view = LayoutInflater.from(this).inflate(R.layout.app_find_marker, null);
			TextView tview = (TextView)view.findViewById(R.id.child_map_marker_text);
			tview.setText(inde+"");
			bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(getBitmapFromView(view));
			OverlayOptions childOverlayOptions = new MarkerOptions().position(chidlatlng)
					.icon(bitmapDescriptor).zIndex(childLocationList.size()).draggable(true);
			mMarker = (Marker) mBaiduMap.addOverlay(childOverlayOptions);
			mMapView.refreshDrawableState();
	    }
	}  
	/*** 
	 * 输出bmp图像
	 */  
	public static Bitmap getBitmapFromView(View view) {  
	    // Measures the view without constraints so it takes its natural size, then lays it out at
	    // the origin. A detached, freshly inflated view has zero size until this is done, and
	    // buildDrawingCache would have nothing to capture.
	    view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),  
	        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));  
	    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());  
	    view.buildDrawingCache();  
	    return view.getDrawingCache();  
	}
	/**
	 * 开始路线规划
	 */
	private void starRoutePlan(ArrayList<ChildLocation> datalist){
		route=null;
		LatLng starLatLng =new LatLng(Double.parseDouble(datalist.get(0).latitude), Double.parseDouble(datalist.get(0).longitude));
		LatLng endLatLng =new LatLng(Double.parseDouble(datalist.get(datalist.size()-1).latitude), Double.parseDouble(datalist.get(datalist.size()-1).longitude));
		PlanNode stNode = PlanNode.withLocation(starLatLng);
		PlanNode enNode = PlanNode.withLocation(endLatLng);
		ArrayList<PlanNode> planNodelist = new ArrayList<PlanNode>();
		for (int i = 0; i < datalist.size(); i++) {
			if(i!=0&&i!=datalist.size()-1){
				LatLng  laylng =new LatLng(Double.parseDouble(datalist.get(i).latitude), Double.parseDouble(datalist.get(i).longitude));
				PlanNode passByNode = PlanNode.withLocation(laylng);
				planNodelist.add(passByNode);
			}
		}
		if(planNodelist.size()!=0){
			mSearch.drivingSearch((new DrivingRoutePlanOption())
					.from(stNode)
					.passBy(planNodelist)
					.to(enNode));
		}else{
			mSearch.drivingSearch((new DrivingRoutePlanOption())
					.from(stNode)
					.to(enNode));
		}
	}
	/**
	 * Uses the marker's zIndex as the list index (see addOverly). If the popup is showing, it is
	 * shown again and the list is scrolled to the entry. Otherwise the entry is marked and the
	 * popup is built or shown. In both cases a pin and an info window are then placed at the
	 * marker. Any exception is printed and the tap is otherwise ignored.
	 */
	private void showmInfoWindow(Marker marker,InfoWindow.OnInfoWindowClickListener listener){
		try{
			// 获得marker中的数据
			System.out.println("marker.getZIndex()============="+marker.getZIndex());
			int index = marker.getZIndex();
			String addressstr ="";
			// A zIndex outside the list, such as the pin's, leaves the address empty.
			if(index<childLocationList.size()){
				addressstr = childLocationList.get(index).addr;
			}
			if (showPopuWindow != null && showPopuWindow.isShowing()) {
				showPopuWindow.showAtLocation(headerLayout, Gravity.BOTTOM, 0, 0);
				if(listeView!=null&&index<childLocationList.size()){
					// The flags are changed before notifyDataSetChanged so the adapter redraws the
					// highlighted row.
					updateListData(index);
					if(historyAdapter!=null){
						historyAdapter.notifyDataSetChanged();
					}
					listeView.setSelection(index);
				}
			}else{
				if(index<childLocationList.size()){
					// The flag is set before setshowPopuWindow, so when the adapter is first
					// created it already sees the selected entry.
					updateListData(index);
				}
				setshowPopuWindow();
				if(listeView!=null&&index<childLocationList.size()){
					listeView.setSelection(index);
				}
			}
			
			LatLng markerlatlng = marker.getPosition();
			setMarker(markerlatlng,index);
			mapShowInfoWindow(markerlatlng, listener, addressstr);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 设置底部弹出框
	 */
	private void setshowPopuWindow(){
		if (showPopuWindow == null) {
			showPopuWindow = new NewShowPopupWindowUtils(this,
					headerLayout, 0, R.layout.app_find_child_history_listview,
					R.style.popuStyle,0,"history");
			listeView = (ListView) showPopuWindow.popMean.findViewById(R.id.select_history_list);
			LinearLayout pop_arrow_up_layout = 
			(LinearLayout) showPopuWindow.popMean.findViewById(R.id.pop_arrow_up_layout);
			pop_arrow_up_layout.setOnClickListener(this);
			historyAdapter = new AppFindChildHistoryListViewAdapter(this, childLocationList);
			historyAdapter.setclickListenerFun(new AppFindChildHistoryListViewAdapter.setOnClickListenerFun() {
				@Override
				public void clickListenerFun(int position) {
					updateListData(position);
					if(historyAdapter!=null){
						historyAdapter.notifyDataSetChanged();
					}
					LatLng chidlatlng = new LatLng(Double.parseDouble(childLocationList.get(position).latitude),
							Double.parseDouble(childLocationList.get(position).longitude));
					System.out.println("position===="+position);
					setMarker(chidlatlng,position);
					 MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(
									 chidlatlng, mBaiduMap.getMaxZoomLevel() - 2f);
					 mBaiduMap.setMapStatus(u);
					// mPopupView is null until the first info window has been built.
					if(mPopupView!=null&&mPopupView.getVisibility() == View.VISIBLE){
						mBaiduMap.hideInfoWindow();
					}
				}
			});
			listeView.setAdapter(historyAdapter);
		}else{
			showPopuWindow.showAtLocation(headerLayout, Gravity.BOTTOM, 0, 0);
		}
	}
	/**
	 * The listener passed in is always replaced by one that hides the window when its view is
	 * visible and otherwise shows mInfoWindow again. A new view and a new InfoWindow are built on
	 * every call, with the address below a fixed label.
	 */
	private void mapShowInfoWindow(LatLng latlng,InfoWindow.OnInfoWindowClickListener listener,String addressstr){
		// 创建InfoWindow展示的view
		listener = new InfoWindow.OnInfoWindowClickListener() {
			public void onInfoWindowClick() {
				//隐藏InfoWindow
				if(mPopupView.getVisibility() == View.VISIBLE){
					mBaiduMap.hideInfoWindow();
				}else{
					mBaiduMap.showInfoWindow(mInfoWindow);
				}
			}
		};
		mPopupView=LayoutInflater.from(this).inflate(R.layout.pop_layout,null);
		TextView popTextMy = (TextView) mPopupView.findViewById(R.id.location_tips);
		popTextMy.setText("[当前位置]\n"+ addressstr);
		 mPopupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// 显示InfoWindow
		mInfoWindow =  new InfoWindow(BitmapDescriptorFactory.fromView(mPopupView),latlng, -47, listener);
		mBaiduMap.showInfoWindow(mInfoWindow);
	}
	/**
	 * 点击marker时更新listview
	 */
	private void updateListData(int index){
		if(position==-1){
			position = index;
			childLocationList.get(position).flag=true;
		}else{
			childLocationList.get(position).flag=false;
			childLocationList.get(index).flag=true;
			position = index;
		}
	}


	@Override
	public void onPause() {
		mMapView.onPause();
		MobclickAgent.onPageEnd(mPageName);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		mMapView.onResume();
		MobclickAgent.onPageStart(mPageName);
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		mSearch.destroy();
		mMapView.onDestroy();
		if (showPopuWindow != null) {
			showPopuWindow.dismiss();
			showPopuWindow = null;
		}
		super.onDestroy();
	}
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		try {
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				return;
			}
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				route = result.getRouteLines().get(0);
				DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
				// This replaces the marker-click listener set in initView, so later marker taps go
				// to the route overlay instead of showmInfoWindow.
				mBaiduMap.setOnMarkerClickListener(overlay);
				overlay.setData(result.getRouteLines().get(0));
				overlay.addToMap();
				overlay.zoomToSpan();
			}
		}catch (Exception e) {
			Log.d("onGetDrivingRouteResult--------", e.getMessage());
		}
	}
	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		
	}
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		System.out.println("result======"+result);
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			 route = result.getRouteLines().get(0);
			 WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(mBaiduMap);
			 mBaiduMap.setOnMarkerClickListener(overlay);
			 overlay.setData(result.getRouteLines().get(0));
			 overlay.addToMap();
			 overlay.zoomToSpan();
		}
	}
	/**
	 * Converts the locations to map points in list order, then draws the dots first and the
	 * connecting lines after them.
	 */
	private void locationToLatLng(ArrayList<ChildLocation> childLocationList){
		ArrayList<LatLng> latLngList = new ArrayList<LatLng>();
		for (int i = 0; i < childLocationList.size(); i++) {
			LatLng chidlatlng = new LatLng(Double.parseDouble(childLocationList.get(i).latitude),Double.parseDouble(childLocationList.get(i).longitude));
			latLngList.add(chidlatlng);
		}
		setPoint(latLngList);
		setLines(latLngList);
	}
	/**
	 * Draws one dot per point; each dot also recenters the map. After the last point, the camera
	 * zooms on it at two levels below the maximum, so a maximum of 21 gives zoom 19.
	 */
	public  void setPoint( ArrayList<LatLng> latLngList){ 
		
			for (int i = 0; i < latLngList.size(); i++) {
				DrawPoint(latLngList.get(i));
				if(i == latLngList.size()-1){
					float f = mBaiduMap.getMaxZoomLevel();
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(latLngList.get(i), f - 2);
					mBaiduMap.setMapStatus(u);
				}
			}
	}
	/**
	 * Draws n-1 segments for n points, so a single point gives no segments and an empty list gives
	 * none either. The zoom happens on the segment where i equals size-2, centered on that
	 * segment's start, which is the second-to-last location. For example, 4 points give segments
	 * 0-1, 1-2 and 2-3, and the view zooms on point 2.
	 */
	public  void setLines(ArrayList<LatLng> latLngList){
		
		for (int i = 0; i < latLngList.size()-1; i++) {
			DrawLines(latLngList.get(i), latLngList.get(i+1));
			if(i == latLngList.size()-2){
				float f = mBaiduMap.getMaxZoomLevel();
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(latLngList.get(i), f - 2);
				mBaiduMap.setMapStatus(u);
			}
		}
		
	}
	/**
	 * Adds a semi-transparent red dot of radius 16, then recenters the map on it without changing
	 * the zoom.
	 */
	public  void DrawPoint(LatLng point) { 
		 
		DotOptions ooDotOptions = new DotOptions().color(0xAAFF0000).center(point).radius(16); 
		overlayMark = mBaiduMap.addOverlay(ooDotOptions); 
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
		mBaiduMap.setMapStatus(u);
		  
		OverlayList.add(overlayMark);      
		  
	}
	/**
	 * Adds a two-point polyline of width 8 in the fuchsia color resource, then recenters on its
	 * end point.
	 */
	public  void DrawLines(LatLng start, LatLng end){ 
		List<LatLng>points = new ArrayList<LatLng>(); 
		points.add(start); 
		points.add(end); 
		OverlayOptions ooPolyline = 
			new PolylineOptions().width(8).color(getResources().getColor(R.color.fuchsia)).points(points); 
		overlayMark =mBaiduMap.addOverlay(ooPolyline); 
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(end);
		mBaiduMap.setMapStatus(u);
		OverlayList.add(overlayMark); 
	}
	/**
	 * Supplies the same start and end icons that addOverly uses, but only while useDefaultIcon is
	 * true.
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
            }
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
            }
            return null;
        }
    }
	/**
	 * Same icon rule as the driving overlay, applied to walking routes.
	 */
	private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

        public MyWalkingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
            }
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
            }
            return null;
        }
    }
}
