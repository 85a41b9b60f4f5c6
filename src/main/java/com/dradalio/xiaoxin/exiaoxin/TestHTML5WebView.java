/*
 * Plays a video URL passed in the intent inside an HTML5WebView, holding a partial wake lock from
 * creation until destruction. onCreate copies the cookies handed over by the previous screen into
 * CookieManager for that URL before loading, then either restores saved web view state or loads
 * the page. On API 19 it loads the URL itself; otherwise it loads an inline HTML page that wraps
 * the URL in a video tag. Pausing finishes the activity, so leaving the screen leads to onDestroy,
 * which releases the lock and destroys the web view.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.view.HTML5WebView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class TestHTML5WebView extends Activity {

	 HTML5WebView mWebView;

	 private PowerManager.WakeLock wakeLock ;//电池锁，解决息屏停止播放问题
	 
	 private boolean iswakeLock = true;//电池锁 是否打开（权且都打开）
	 
	private final String mPageName = "TestHTML5WebView";

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppManager.getInstance().addActivity(this);
		PowerManager pManager=(PowerManager)getSystemService(POWER_SERVICE);
	     // A partial wake lock keeps the CPU running while the screen is off, so playback
	     // continues.
	     wakeLock =pManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"My Tag"); //标记值
	     if(iswakeLock){
	    	 wakeLock.acquire(); //将电源锁钉住，防止系统休眠
	     }
	     mWebView = new HTML5WebView(this);
		
		Bundle b = getIntent().getExtras();
		// The extras must carry both "url" and a non-null "cookieList", since both are read
		// without checks.
		String url = b.getString("url");//视频播放地址
		
		 
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance(); 
		cookieManager.setAcceptCookie(true);//设置可以接受cookie
		ArrayList<String> cookieList = b.getStringArrayList("cookieList");//获取上个页面保存的cookie
		
		// Each cookie string is set against the video URL, so requests to that address carry the
		// previous page's session.
		for (int i = 0; i < cookieList.size(); i++) {
			cookieManager.setCookie(url, cookieList.get(i)); 
			//将cookie设置进来
		}							
		// Flushes the cookies before any load starts.
		CookieSyncManager.getInstance().sync(); 
		/** cookie操作结束**/
		
		
		String videoLoadText = url;
		// When restoring, the saved web view state is used instead of reloading the page.
		if (savedInstanceState != null) {
			mWebView.restoreState(savedInstanceState);
		}
		else {
			if(getPhoneAndroidSDK()==19){
				mWebView.loadUrl(videoLoadText); 
			}else{
				
				/** 
				 * 1 后面  controls  出现播放界面的自带的控制按钮等
				 * 2 加loop="loop" 则能实现视频重复播放，如果想只实现视频播放一次，则去掉loop="loop"就可
				 * 3 id=\"video 这个视频标签的id号
				 */
				videoLoadText= "<html><body style=\"background:#000; color:#FFF\"><div style=\"text-align:center;\">" +
						"<video id=\"video\" width=\"800\" height=\"500\" align=\"center\" controls loop=\"loop\" ><source src=\""+TextUtils.htmlEncode(videoLoadText)+"\" type=\"video/mp4\">"+
						"</video></div></body><script type=\"text/javascript\"> function autoplay() { var video = document.getElementById(\"video\");video.play();}</script><html>";
				 
				// The URL is HTML-escaped before it goes into the src attribute, and a null base
				// URL loads the page with no base.
				mWebView.loadDataWithBaseURL(null,videoLoadText, "text/html", "UTF-8",null);
			}
			 
		}
		// The content view is the layout the web view wrapper supplies, not the web view alone.
		setContentView(mWebView.getLayout());
	 
		System.out.println("===="+mWebView.isHardwareAccelerated());
	}

	public  static   int  getPhoneAndroidSDK(){
	    int  version = 0 ;  
	    try  {  
	       // Parses the SDK string and returns 0 if it is not numeric, which sends the caller to
	       // the inline HTML path.
	       version =Integer.valueOf(Build.VERSION.SDK);
	    } catch  (NumberFormatException  e){  
	        e.printStackTrace();
	    } 
	    return  version;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mWebView.saveState(outState);
	}

	@Override
	public void onStop() 
	{
		super.onStop();
		mWebView.stopLoading();
	}


	@SuppressLint("NewApi")
	@Override
	protected void onPause() 
	{
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(TestHTML5WebView.this);
		mWebView.onPause();
		// Finishing here means the screen is never kept in the background; a return always starts
		// a fresh activity.
		finish();
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() 
	{
		super.onResume();
		mWebView.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(TestHTML5WebView.this);
	}

	@SuppressLint("Wakelock")
	@Override    
	protected  void onDestroy() {  
		// Releases the wake lock taken in onCreate before destroying the web view; any exception
		// is printed and not rethrown.
		try {
			if(wakeLock!=null){
				wakeLock.release();
			}
			mWebView.destroy();  
			super.onDestroy();  
				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}  

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back key pressed: close the activity
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back closes the activity directly instead of letting the web view handle it.
			finish();
			return true;
		}
		
		// Otherwise fall back to the default system behavior
		
		return super.onKeyDown(keyCode, event);
		
	}
}
