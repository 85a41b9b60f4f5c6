/*
 * Shows a screen of entry tiles that open another activity, third-party SDK screens, an external
 * app or a web page, plus two product cards filled from the server. onCreate logs the user into
 * the PrinoTro SDK with the stored phone number, wires the views, then starts two background
 * fetches. Each worker thread posts either a parsed ProductDetail or a status code to mHandler,
 * which fills the cards on the main thread and closes the loading dialog for the second card or an
 * error. The parsed details stay in fields so the card click handlers can pass them to
 * MaterialObjectDescActivity.
 */
package com.dradalio.xiaoxin.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selravan.kids.EQCServer;
import com.selravan.kids.UserAgent;
import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.findchildutils.FindChildActivityFragmentActivity;
import com.dradalio.xiaoxin.mall.MaterialObjectDescActivity;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.ProductDetail;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.dradalio.xiaoxin.view.MengWebView;
import com.umeng.analytics.MobclickAgent;
import com.prinotro.www.PrinoTroAppInterface;

import java.util.ArrayList;
import java.util.List;

public class FindActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout abd, qne, three1, four1;
	private HeaderLayout headerLayout;
	RelativeLayout layout_watchall;
	RelativeLayout layout_watchthird;
	private TextView watch_name,watch_desc,watch_price,watch_name_third,watch_desc_third,watch_price_third;
	/**
	 * Detail shown in the first card. It is set by handler message 1 and stays null until that
	 * message arrives.
	 */
	private ProductDetail productDetail;
	/**
	 * Detail shown in the second card, set by handler message 2.
	 */
	private ProductDetail productDetail1;
	/**
	 * Holds whichever card detail was clicked last, just before it is put into the intent.
	 */
	private ProductDetail productDetail2;
	private String phone;
	/**
	 * The same name must be passed to onPageStart and onPageEnd so the analytics library pairs the
	 * two calls.
	 */
	private final String mPageName = "FindActivity"; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_find);
		
		// A failed SDK login is only printed, so the screen still opens without that session.
		try{ 
			phone= UserPreference.getInstance(FindActivity.this).getPhoneNo();
			// The stored phone number is passed for both credential arguments.
			boolean flag=PrinoTroAppInterface.loginPrinoTroApp(FindActivity.this, phone, phone);
			System.out.println("flag=="+flag);
		}catch (Exception e) {
			e.printStackTrace();
		}
		findViewById();
		initView();
		getWatchProduct();
		getThirdWatchProduct();
		// Created on the main thread, so handleMessage runs there and may update views. The codes
		// are 1 for the first product, 2 for the second, 3 for a "204" reply and 4 for any other
		// numeric reply.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {  
				switch (msg.what) {
				// The card is filled only when the parsed detail has a non-empty id. The dialog is
				// left open here and is closed by code 2, 3 or 4.
				case 1:
					productDetail = (ProductDetail) msg.obj;
					if(productDetail.id!=null && !productDetail.id.equals("")){
						watch_name.setText(productDetail.name);
						watch_desc.setText(productDetail.desc);
						watch_price.setText("￥"+productDetail.price);
					}
					break;
				case 2:
					productDetail1 = (ProductDetail) msg.obj;
					if(productDetail1.id!=null && !productDetail1.id.equals("")){
						watch_name_third.setText(productDetail1.name);
						watch_desc_third.setText(productDetail1.desc);
						watch_price_third.setText("￥"+productDetail1.price);
					}
					// The second product's arrival dismisses the loading dialog opened in
					// getWatchProduct.
					if(DialogManager.getInstance()!=null){
						DialogManager.getInstance().cancelDialog();
					}
					break;	
				// A "204" reply leaves the cards with their layout defaults and only closes the
				// dialog.
				case 3:  
					if(DialogManager.getInstance()!=null){
						DialogManager.getInstance().cancelDialog();
					}
					break;	
				case 4:
					CommonTools.showToast(FindActivity.this, "获取数据失败!");
					if(DialogManager.getInstance()!=null){
						DialogManager.getInstance().cancelDialog();
					}
					break;	

				}
			}
		}; 
	}
	@Override
	protected void findViewById() {
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_RIGHTBUTTON);
		// The header bar set_top is stretched to the full screen width in pixels, read from the
		// display metrics.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		int widthP = dm.widthPixels;
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("智能手表定位TA");
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener(){

			@Override
			public void onClick() {
				finish();
			}
		});
		watch_name =(TextView)findViewById(R.id.watch_name);
		watch_desc =(TextView)findViewById(R.id.watch_desc);
		watch_price =(TextView)findViewById(R.id.watch_price);
		watch_name_third =(TextView)findViewById(R.id.watch_name_third);
		watch_desc_third=(TextView)findViewById(R.id.watch_desc_third);
		watch_price_third =(TextView)findViewById(R.id.watch_price_third);
		layout_watchall =(RelativeLayout)findViewById(R.id.layout_watchall);
		layout_watchthird =(RelativeLayout)findViewById(R.id.layout_watchthird);
		four1 =(RelativeLayout)findViewById(R.id.four1);
		headerLayout.leftButtoClickListener();
		abd = (RelativeLayout) findViewById(R.id.abd1);
		qne = (RelativeLayout) findViewById(R.id.qne1);
		three1 =(RelativeLayout)findViewById(R.id.three1);
		abd.setOnClickListener(this);
		qne.setOnClickListener(this);
		three1.setOnClickListener(this);
		layout_watchall.setOnClickListener(this);
		layout_watchthird.setOnClickListener(this);
		four1.setOnClickListener(this);
	}

	@Override
	protected void initView() {

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.abd1:
			intent = new Intent(FindActivity.this, FindChildActivityFragmentActivity.class);
			startActivity(intent);
			break;
          // Logs into EQCServer as a UserAgent built from the stored phone number, then opens its
          // screen. The login call comes before openZainaer.
          case R.id.qne1: 
			UserAgent self = new UserAgent(UserPreference.getInstance(FindActivity.this).getPhoneNo());
			EQCServer.getInstance().login(self);
			EQCServer.getInstance().openZainaer(FindActivity.this);
			break;
          // An exception from the SDK is turned into an "open failed" toast instead of crashing
          // the activity.
          case R.id.three1: 
        	  try{ 
        			PrinoTroAppInterface.enterPrinoTroApp(FindActivity.this);
        		}catch (Exception e) {
        			e.printStackTrace();
        			CommonTools.showToast(FindActivity.this, "打开失败!");
        		}
  			break;
  			
          case R.id.four1: 
	      		// If the package is installed, start() launches it. Otherwise MengWebView is
	      		// opened in its place.
	      		if(isAvilible(FindActivity.this, "szhkst.mws.mainfun")){
	      			start();
	      		}else{
	      			Intent i=new Intent(this,MengWebView.class);
	      			this.startActivity(i); 
	      		}
  			break;
          case R.id.layout_watchall: 
  			// Passes the detail that the handler delivered most recently. If the click comes
  			// before message 1, the extra is null.
  			productDetail2 =productDetail;
  			Intent intent1 = new Intent(this,MaterialObjectDescActivity.class);
  			 intent1.putExtra("productDetail", productDetail2);
  			startActivity(intent1);
  			break;
  		case R.id.layout_watchthird:
  			productDetail2 =productDetail1;
  			Intent intent2 = new Intent(this,MaterialObjectDescActivity.class);
  			intent2.putExtra("productDetail", productDetail2);
  			startActivity(intent2);
  			break;
		default:
			break;
		}
	}

	/**
	 * Asks PackageManager for the package's launcher intent, adds extras naming the caller app and
	 * the user, and starts it. getLaunchIntentForPackage returns null when the package has no
	 * launchable activity, and that case gets a "not installed" toast.
	 */
	private void start(){
		PackageManager packageManager = getPackageManager();  
		Intent intent = new Intent();  
		intent =  packageManager.getLaunchIntentForPackage("szhkst.mws.mainfun");  
		if(intent!=null){
			intent.putExtra("apptype", "JZXiaoXin");
			intent.putExtra("username", UserPreference.getInstance(FindActivity.this).getPhoneNo());
			intent.putExtra("pwd", "111111");
			FindActivity.this.startActivity(intent);
		}else{
			Toast.makeText(this, "你暂时没有安装此软件", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Copies the name of every installed package into a list and checks it for packageName. Flag 0
	 * asks for no extra package data. A null result from getInstalledPackages gives false.
	 */
	private boolean  isAvilible(Context context, String packageName){  
		//获取packagemanager  
		final PackageManager packageManager = context.getPackageManager();
		//获取所有已安装程序的包信息  
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);   
		//用于存储所有已安装程序的包名  
		List<String> packageNames = new ArrayList<String>();   
		//从pinfo中将包名字逐一取出，压入pName list中   
		if(packageInfos != null){  
			for(int i = 0; i < packageInfos.size(); i++){  
				String packName = packageInfos.get(i).packageName;  
				packageNames.add(packName);  
			}  
		}  
		//判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE  
		return packageNames.contains(packageName);  
	}
	/**
	 * Shows the loading dialog, then fetches the first product on a new thread, because Android
	 * forbids network calls on the main thread. A reply made only of digits is treated as a status
	 * code: "204" posts 3, and anything else, such as "500", posts 4. An empty reply also posts 4,
	 * because TextUtils.isDigitsOnly("") is true. Any other reply is parsed as JSON and posted as
	 * message 1.
	 */
	public void getWatchProduct() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			DialogManager.getInstance().createLoadingDialog(this,"正在加载...").show();
			final String url = Global.UrlApi+"api/v2/scoreshop/scoreProduct/detail/03746372-dcc8-4f95-9cc5-2307b4d55f70";
			new Thread() {
				@Override
				public void run() {
					String result = JsonUtil.jsonDataGet(url,UserPreference.getInstance(FindActivity.this).getUid(), 
							UserPreference.getInstance(FindActivity.this).getToken());
					System.out.println("result---------------" + result);
					if (TextUtils.isDigitsOnly(result)) {
						if (result.equals("204")) {
							mHandler.sendEmptyMessage(3);
						}else {
							mHandler.sendEmptyMessage(4);
						}
					} else {
						     ProductDetail productDetail =JsonUtil.getProductDetail(result);             
							Message msg = mHandler.obtainMessage();
							msg.obj = productDetail;
							msg.what = 1;
							mHandler.sendMessage(msg); 
					}
				}
			}.start();
		} else {
			// With no network, cancels any dialog still showing and shows a toast.
			DialogManager.getInstance().cancelDialog();
			CommonTools.showToast(FindActivity.this, "网络连接不可用!");
		}
	}
	/**
	 * Works the same as getWatchProduct but posts message 2 and opens no dialog of its own,
	 * relying on the one from getWatchProduct. Because onCreate calls both methods, going offline
	 * shows the network toast twice.
	 */
	public void getThirdWatchProduct() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			final String url = Global.UrlApi+"api/v2/scoreshop/scoreProduct/detail/03746372-dcc8-4f95-9cc5-2307b4d55f71";
			new Thread() {
				@Override
				public void run() {
					String result = JsonUtil.jsonDataGet(url,UserPreference.getInstance(FindActivity.this).getUid(), 
							UserPreference.getInstance(FindActivity.this).getToken());
					System.out.println("result---------------" + result);
					if (TextUtils.isDigitsOnly(result)) {
						if (result.equals("204")) {
							mHandler.sendEmptyMessage(3);
						}else {
							mHandler.sendEmptyMessage(4);
						}
					} else {
						ProductDetail productDetail =JsonUtil.getProductDetail(result);             
						Message msg = mHandler.obtainMessage();
						msg.obj = productDetail;
						msg.what = 2;
						mHandler.sendMessage(msg); 
					}
				}
			}.start();
		} else {
			// The null check keeps a missing DialogManager instance from throwing here.
			if(DialogManager.getInstance()!=null){
				DialogManager.getInstance().cancelDialog();	
			}
			CommonTools.showToast(FindActivity.this, "网络连接不可用!");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Starts page and session timing. onPause must end both with the same page name.
		MobclickAgent.onPageStart(mPageName); //统计页面
		MobclickAgent.onResume(this); 		  //统计时长
	};

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this); 
	}	
}
