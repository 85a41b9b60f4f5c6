/*
 * The main screen after sign-in: a sliding-menu activity that shows one content fragment at a
 * time, loads the user's watch list, unread messages and update info from the server, and
 * registers for push messages. onContentChanged builds the fragment cache and shows the device
 * page first; only when a login result with a user id exists does it register the receiver,
 * publish the static instance, fetch data and start the timer. Each timer tick reaches mHandler,
 * which either runs the fence check on a worker thread or refreshes the watch list, and also
 * retries push registration until it succeeds. Fence alerts, push payloads and unread messages all
 * end up in the in-memory message lists and the SQLite message table, and the message fragment is
 * reloaded after each change. The file also covers the pick, crop and save path for head images
 * and an update path that downloads an APK, checks its signature against this app and opens the
 * installer.
 */
package com.prinotro.www.act;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renribex.slidemenu.SlideMenu;
import com.renribex.slidemenudemo.BaseSlideMenuActivity;
import com.dradalio.xiaoxin.R;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.test.WPLTwitterRestClient;
import com.galverex.mytools.CustomDialog.CustomProgressDialog;
import com.galverex.mytools.utils.CommonUtils;
import com.galverex.mytools.utils.MyTimer;
import com.galverex.mytools.utils.ResourceUtil;
import com.galverex.mytools.utils.StringUtils;
import com.galverex.mytools.utils.TcLog;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.cache.CacheManager;
import com.prinotro.www.PrinoTroGlobal;
import com.prinotro.www.bean.DeviceGetGpsDataEntity;
import com.prinotro.www.bean.DianZiWeiLanEntity;
import com.prinotro.www.bean.VersionInfoEntity;
import com.prinotro.www.bean.WatchListEntity;
import com.prinotro.www.bean.XGPushEntity_Content;
import com.prinotro.www.bean.XGPushEntity_Content_PushMsg;
import com.prinotro.www.slidemenu.FragmentAbout;
import com.prinotro.www.slidemenu.FragmentDevices;
import com.prinotro.www.slidemenu.FragmentHelps;
import com.prinotro.www.slidemenu.FragmentMessage;
import com.prinotro.www.slidemenu.FragmentSettings;
import com.prinotro.www.slidemenu.LeftSlidingMenuFragment;
import com.prinotro.www.slidemenu.RightSlidingMenuFragment;
import com.prinotro.www.view.SelectPicPopupWindow;

import constant.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Registers itself as the slide-state listener of its own SlideMenu; fragments and other screens
 * reach it through the static getInstance and the static fragment getters.
 */
public class SlideMenuMain extends BaseSlideMenuActivity implements SlideMenu.OnSlideStateChangeListener{
	private static String tag = SlideMenuMain.class.getSimpleName();
	
    /**
     * Set only after the login check passes in onContentChanged and cleared in onDestroy, so
     * callers of getInstance get null before setup, after destruction and whenever the login check
     * failed.
     */
    private static SlideMenuMain instance = null;
    
	/**
	 * Static references filled by createMainFragment each time it builds a page; the push,
	 * unread-message and fence handlers read fragmengMessage to reload the message page, and they
	 * skip that step while it is still null.
	 */
	private static Fragment fragmentDevices = null;
	private static Fragment fragmengMessage = null;
	private static Fragment fragmengAudio = null;
	private static Fragment framengSetting = null;
	private static Fragment framengHelps = null;
	private static Fragment framengAbout = null;
	
	/**
	 * Page indexes are used both as slots in mFragments and as the tags given to fragments when
	 * switchFragment adds them.
	 */
	public static final int DEVICES_PAGE = 0;
	public static final int MESSAGE_PAGE = 1;
	public static final int AUDIO_PAGE = 2;
	public static final int SETTING_PAGE = 3;
	public static final int HELPS_PAGE = 4;
	public static final int ABOUT_PAGE = 5;
	
	/**
	 * Length of mFragments, so every page index must be below it; with indexes 0 to 5 the value 6
	 * covers them all.
	 */
	private static int contentFrameTotalNum = 6;
	
	/**
	 * Bundle keys used by onSaveInstanceState and onRestoreInstanceState for the last slide state
	 * and offset.
	 */
	private static final String SLIDE_STATE = "SlideState";
	private static final String OFFSET_PERCENT = "OffsetPercent";

    private SlideMenu mSlideMenu;

    private FragmentManager mFragManager;

    /**
     * Last values reported by the slide listener callbacks; they are saved and restored with the
     * instance state.
     */
    private int mSlideState;
    private float mOffsetPercent;

    /**
     * Lazily filled cache indexed by page constant; onContentChanged replaces it with an all-null
     * array, so a new activity builds its pages again.
     */
    private static Fragment[] mFragments = null;
    
    /**
     * Starts at DEVICES_PAGE, which makes initFragment show the device page first.
     */
    private int currentIndex = DEVICES_PAGE;
    private Fragment mCurrentFragment;
    
    private ImageButton ivTitleBtnLeft;
    private ImageButton ivTitleBtnRight;
    private TextView ivTitleName;
    
    /**
     * Last watch list decoded from the server, replaced as a whole on each successful fetch; the
     * fence thread, getOldAddrInfo and setLocalHeadImg all read it, and it stays null until the
     * first fetch succeeds.
     */
    private WatchListEntity[] watchListEntity = null;
    
    /**
     * Drives the periodic tick through mHandler; startTimer sets a 10000 ms first delay and a
     * 60000 ms period.
     */
    private MyTimer dianZiWeiLanTimer = null;
    
    /**
     * Preferences file "perference_head" mapping either a watch id or the user name to a local
     * image path.
     */
    private SharedPreferences mShareHeadSetup;
    
    private SDKReceiver mReceiver;
    //推送验证开关（每隔2分钟验证）
    private boolean weilanCheckSwitch = true;
    
    /**
     * Server list holds the newest unread-message fetch in reversed order; the local list collects
     * push messages and fence alerts; saveMsgToDB writes both back to the database.
     */
    private List<XGPushEntity_Content_PushMsg> messageServerList = new ArrayList<XGPushEntity_Content_PushMsg>();
    private List<XGPushEntity_Content_PushMsg> messageLocalList = new ArrayList<XGPushEntity_Content_PushMsg>();
    private long exitTime =0;
    
    /**
     * Scratch array of seven weekday flags, index 0 for Sunday, overwritten by the fence thread
     * for each watch in turn before it is read.
     */
    private Boolean[] fence_time = new Boolean[7];
	/**
	 * Suffix in the per-day preference key, which reads as watchId + "fencetime" + n for n from 0
	 * to 6.
	 */
	private final String FENCETIME= "fencetime";
    
	/**
	 * Created lazily by startProgressDialog and cleared by stopProgressDialog, so at most one such
	 * dialog exists at a time.
	 */
	protected CustomProgressDialog progressDialog=null;
	/**
	 * False until push registration reports success; while false, every message handled by
	 * mHandler calls registerPush again.
	 */
	private boolean registerPushRes = false;
	private DeviceGetGpsDataEntity[] gpsData = null;
	
    /**
     * Runs when the content view is set: it assigns the slide roles, builds the fragment cache and
     * shows the first page, and only then checks the login state, so the device page is added even
     * when the activity is about to finish.
     */
    @Override 
    public void onContentChanged() 
    { 
        super.onContentChanged(); 
        // setup  menu 
        setSlideRole(ResourceUtil.getLayoutId(this,"layout_slidemenu_primary_menu")); 
        setSlideRole(ResourceUtil.getLayoutId(this,"layout_slidemenu_secondary_menu")); 
        // setup content 
        setSlideRole(ResourceUtil.getLayoutId(this,"main_content_fragment")); 
  
        mSlideMenu = getSlideMenu(); 
        getSlideMenu().setOnSlideStateChangeListener(this); 
        // No slide callback has run yet here, so mSlideState is 0 and updateText takes its default
        // branch.
        updateText(); 

        mFragManager = getSupportFragmentManager(); 
		
        // A new array for every content change, with every slot null, so getMainPage builds each
        // page again on first use.
        mFragments = new Fragment[contentFrameTotalNum];
        for(int i = 0; i < contentFrameTotalNum; i++)
        	mFragments[i] = null;
        initFragment();

        // Without a login result or user id the activity finishes and everything after this is
        // skipped: no receiver, no instance, no requests and no timer. The requests below read the
        // user id, so this check must come first.
        if(PrinoTroGlobal.getLoginResult() == null)
        {
        	finish();
        	Log.d("debuglog", "MainActivity gotoLoginActivity 2222");
        }
        else if(PrinoTroGlobal.getLoginResult().getUserid() == null)
        {
        	finish();
        	Log.d("debuglog", "MainActivity gotoLoginActivity 3333");
        }
        else
        {
            Log.d("debuglog", "MainActivity \u05e2\ufffd\ufffd\ufffd\u00bc\ufffd");
            // 注册 SDK 广播监听者
            IntentFilter iFilter = new IntentFilter();
            // These two action strings must match the ones compared in SDKReceiver.onReceive;
            // broadcasts with any other action never reach the receiver.
            iFilter.addAction("permission check error");
            iFilter.addAction("network error");
            mReceiver = new SDKReceiver();
            registerReceiver(mReceiver, iFilter);
        	
        	// Published before initView and the requests so that fragments and callbacks calling
        	// getInstance during setup find this activity.
        	instance = this;
        	mShareHeadSetup = getSharedPreferences("perference_head", MODE_PRIVATE);
        	initView();
        	// Passing true lets a watch list that fails to decode show a toast; timer-driven
        	// refreshes pass false so that the same failure stays silent.
        	DoRequestGetwatchList(true);
        	// Started after the first list request, so the first tick arrives 10 s later, by which
        	// time the watch list may already be loaded for the fence check.
        	startTimer();
        	//信鸽推送
            XGPushConfig.enableDebug(this, true);
            // Registration is asynchronous; if it fails, mHandler retries it on the next tick.
            registerPush();
            
            DoRequestUserUnreadMsg();
            //系统版本更新检测
            DoRequestVersionInfo();
        }
    } 

	/**
	 * Handles Back on key down: with the slide menu closed it finishes every activity tracked by
	 * PrinoTroGlobal and then this one; with the menu open it only logs. In both cases the event
	 * is consumed by returning true, and only other keys reach super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(!mSlideMenu.isOpen())
			{
				PrinoTroGlobal.finishAllActivity();
				finish();
				Log.i("mSlideMenu ====status", "mSlideMenu isclose");
			}
			else if(mSlideMenu.isOpen())
					Log.i("mSlideMenu ====status", "mSlideMenu isOpen");
			else
			{
				if(WPLTwitterRestClient.getClient() != null)
				{
					WPLTwitterRestClient.getClient().cancelAllRequests(true);
				}
			}
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

    /**
     * Adds the page at currentIndex to the container without a tag and records it both as the
     * current fragment and in its cache slot, so switchFragment can hide it later.
     */
    private void initFragment()
    { 
    	mCurrentFragment = getMainPage(mFragManager, currentIndex);
    	mFragments[currentIndex] = mCurrentFragment;
    	FragmentTransaction ft = mFragManager.beginTransaction();
    	ft.add(ResourceUtil.getId(this,"container"), mCurrentFragment); 
    	ft.commit();
    } 
  
    /**
     * Hides the current fragment and either adds the target page, tagged with its index, or shows
     * it if it is already added, so pages keep their state across switches. Example: going from
     * devices (0) to messages (1) for the first time hides devices and adds the message page with
     * tag "1"; a later switch back shows the cached device page again.
     */
    public void switchFragment(View view, int index, String title)
    { 
    	if(view != null)
    	{
	        Animation animation = AnimationUtils.loadAnimation(this, R.anim.popup_anim_in); 
	        view.startAnimation(animation);
    	}
  
        Fragment page = getMainPage(mFragManager, index); 
        Fragment f = mCurrentFragment; 
  
        currentIndex = index; 
  
        FragmentTransaction ft = mFragManager.beginTransaction(); 
  
        if (f != null) {
            ft.hide(f);
        } 
  
        // FragmentManager rejects adding a fragment that is already added, so a cached page that
        // has been shown once must be shown rather than added.
        if (!page.isAdded())
            ft.add(ResourceUtil.getId(this,"container"), page, String.valueOf(currentIndex)); 
        else
            ft.show(page); 
  
        // Allows the switch to commit even after the activity state has been saved, at the cost of
        // the transaction possibly not being restored.
        ft.commitAllowingStateLoss(); 
        mCurrentFragment = page; 
  
        mSlideMenu.close(true);
        ivTitleName.setText(title);
        // Opening the message page also asks that fragment to load its data.
        if(fragmengMessage != null && currentIndex == MESSAGE_PAGE)
        {
        	((FragmentMessage)fragmengMessage).loadDataClick();
            Log.d("debuglog", "createMainFragment MESSAGE_PAGE");
        }
    } 
  
    /**
     * Returns the cached page for the index and builds it on first request, so each index maps to
     * a single fragment for the life of the current cache.
     */
    public Fragment getMainPage(FragmentManager fm, int page_index) 
    { 
        if (mFragments[page_index] == null) {
            mFragments[page_index] = createMainFragment(page_index);
        } 
        return mFragments[page_index]; 
    } 
  
    /**
     * Each call creates a new fragment and overwrites the matching static field; an index without
     * a case leaves the result null.
     */
    private static Fragment createMainFragment(int page_index)
    { 
        Fragment fragment = null;
        switch (page_index)
        { 
        case DEVICES_PAGE:
        	fragmentDevices = new FragmentDevices();
        	fragment = fragmentDevices;
        	break; 
        case MESSAGE_PAGE:
        	fragmengMessage = new FragmentMessage();
            fragment = fragmengMessage;
            break; 
        case SETTING_PAGE:
        	framengSetting = new FragmentSettings();
            fragment = framengSetting;
            break; 
        case HELPS_PAGE:
        	framengHelps = new FragmentHelps();
            fragment = framengHelps;
            break;
        case ABOUT_PAGE:
        	framengAbout = new FragmentAbout();
            fragment = framengAbout;
            break; 
        default:
            break; 
        } 
        return fragment; 
    } 
    
	public static Fragment getFragmentDevices() {
		return fragmentDevices;
	}
	
	public static Fragment getFragmengMessage() {
		return fragmengMessage;
	}

	public static Fragment getFragmengAudio() {
		return fragmengAudio;
	}

	public static Fragment getFramengSetting() {
		return framengSetting;
	}

	public static Fragment getFramengHelps() {
		return framengHelps;
	}

	public static Fragment getFramengAbout() {
		return framengAbout;
	}

	/**
	 * Stores the new state for saving and refreshes the state text.
	 */
	@Override 
    public void onSlideStateChange(int slideState) { 
        mSlideState = slideState; 
        updateText(); 
    } 
  
    /**
     * Stores the offset for saving and refreshes the state text.
     */
    @Override 
    public void onSlideOffsetChange(float offsetPercent) { 
        mOffsetPercent = offsetPercent; 
        updateText(); 
    } 

    /**
     * Reads back the two values stored by onSaveInstanceState.
     */
    @Override 
    protected void onRestoreInstanceState(Bundle savedInstanceState) { 
        super.onRestoreInstanceState(savedInstanceState); 
        mOffsetPercent = savedInstanceState.getFloat(OFFSET_PERCENT); 
        mSlideState = savedInstanceState.getInt(SLIDE_STATE); 
  
        updateText(); 
    } 
  
    @Override 
    protected void onSaveInstanceState(Bundle outState) { 
        super.onSaveInstanceState(outState); 
        outState.putFloat(OFFSET_PERCENT, mOffsetPercent); 
        outState.putInt(SLIDE_STATE, mSlideState); 
    } 
  
    private void updateText() { 
  
        // The left and right open states both map to "open". Any other code, including 0 before
        // the first callback, falls to "close".
        switch (mSlideState) { 
        case SlideMenu.STATE_OPEN_LEFT: 
        case SlideMenu.STATE_OPEN_RIGHT: 
            ResourceUtil.getStringId(this,"slidemenu_state_open");
            break; 
        case 8: 
            ResourceUtil.getStringId(this,"slidemenu_state_drag");
            break; 
        case SlideMenu.STATE_SCROLL: 
            ResourceUtil.getStringId(this,"slidemenu_state_scroll");
            break; 
        default: 
            ResourceUtil.getStringId(this,"slidemenu_state_close");
            break; 
        } 
  
    } 
    
    /**
     * An existing dialog is reused, so mess only takes effect when the dialog is first created; a
     * second call before stopProgressDialog shows the first message again.
     */
    public void startProgressDialog(String mess){
    	if(progressDialog == null){
        	progressDialog = CustomProgressDialog.createDialog(this);
        	progressDialog.setMessage(mess);
        }
 
        progressDialog.show(); 
    }
    
    /**
     * Dismisses and drops the dialog so the next start creates a fresh one with its own message.
     */
    public void stopProgressDialog(){
    	if (progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    /**
     * Stops any running timer first so that repeated calls never leave two timers posting ticks to
     * mHandler.
     */
    private void startTimer()
    {
    	stopTimer();
    	dianZiWeiLanTimer  = new MyTimer(mHandler);
    	dianZiWeiLanTimer.setDelay(10000);
    	dianZiWeiLanTimer.setPeriod(60000);
    	dianZiWeiLanTimer.startTimer();
    }
    
    /**
     * Stops the timer and clears the field, so calling it again or with no timer running does
     * nothing.
     */
    private void stopTimer()
    {
    	if(dianZiWeiLanTimer != null)
    	{
	    	dianZiWeiLanTimer.stopTimer();
	    	dianZiWeiLanTimer = null;
    	}
    }
    
    public List<XGPushEntity_Content_PushMsg> getMessageServerList() {
		return messageServerList;
	}

	public List<XGPushEntity_Content_PushMsg> getMessageLocalList() {
		return messageLocalList;
	}

	/**
	 * Builds an XG local notification stamped with the current date, hour and minute and tied to
	 * the given activity class name; the fence handler calls it for the first alert for a watch
	 * and fence pair.
	 */
	private void addLocalMessage(String title, String content)
    {
		XGLocalMessage local_msg = new XGLocalMessage();
        local_msg.setType(1);	
        local_msg.setTitle(title);	
        local_msg.setContent(content);	
        // The date, hour and minute fields each take their own formatted string, in the patterns
        // "yyyyMMdd", "HH" and "mm".
        local_msg.setDate(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        local_msg.setHour(new SimpleDateFormat("HH").format(new Date()));
        local_msg.setMin(new SimpleDateFormat("mm").format(new Date()));
        local_msg.setActivity("com.prinotro.www.act.MainActivity");	
        local_msg.setAction_type(1);	
        local_msg.setVibrate(0);	
        local_msg.setRing(0);	
        XGPushManager.addLocalNotification(this,local_msg);    	
    }
    
    
    /**
     * Registers with the push SDK using the application context; the callbacks only log and set
     * registerPushRes, which mHandler checks on each tick to decide whether to try again.
     */
    private void registerPush()
	{
		XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() { 
			@Override 
			public void onSuccess(Object data, int flag) { 
				String msg = "+++ register push sucess. token:" + data;
				TcLog.w(tag, msg);
				CacheManager.getRegisterInfo(getApplicationContext());
				registerPushRes = true;
			}
			@Override 
			public void onFail(Object data, int errCode, String msg) { 
				String msg1 = "+++ register push fail. token:" + data + ", errCode:" + errCode + ",msg:" + msg;
				TcLog.w(tag, msg1);
				registerPushRes = false;
			} 
		}); 
	}
    
    /**
     * Posts the push token together with the signed-in user id; the response is ignored apart from
     * logging a failure.
     */
    public void DoRequestSetdevidentity(String xgToken)
    {
		RequestParams params = new RequestParams();
		params.add("userid", PrinoTroGlobal.getLoginResult().getUserid());
		params.add("identity", xgToken);
		params.add("devtype", "41");
		params.add("token", "");
		params.add("lan", "2052");
		WPLTwitterRestClient.post(Constants.SERVER_ADDRESS + "/user/setdevidentity.gz", "", "", params, new TextHttpResponseHandler() { 

			@Override 
			public void onStart() { 
				// called before request is started 
			} 
			@Override 
			public void onSuccess(int statusCode, Header[] headers, String responseString) { 
				// called when response HTTP status is "200 OK"             
			} 
			@Override 
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) { 
				// called when response HTTP status is "4XX" (eg. 401, 403, 404) 
				TcLog.d(tag, "test onFailure" + responseString);
			} 
			@Override 
			public void onFinish() { 
				// called when request is finished 
			} 

		}); 
    }
    
    /**
     * Decodes a push payload into XGPushEntity_Content; a decode error is printed and leaves
     * result null, so the payload is dropped. The outer type is copied onto the inner message
     * before routing: type "2" goes to the map screen if it is open and is lost otherwise, and any
     * other type is appended to the local list, stored under its watch id and followed by a reload
     * of the message page.
     */
    public void paseXgPushMsg(String content)
    {
		Log.d("debuglog", "paseXgPushMsg ==> content:" + content);
    	XGPushEntity_Content result = null;
		try {
			result = JSON.decode(content,XGPushEntity_Content.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(result !=null && result.getPushmsg() != null)
		{
			result.getPushmsg().setType(result.getType());
			Log.d("debuglog", "paseXgPushMsg ==> getType:" + result.getType());
			if("2".compareTo(result.getType()) == 0)
			{
				if(DeviceMapActivity.getInstance() != null)
					DeviceMapActivity.getInstance().receiveLocationInfo(result.getPushmsg());
			}
			else
			{
                // Appending to the local list keeps the message for saveMsgToDB, which rebuilds
                // the table from the in-memory lists.
                messageLocalList.add(result.getPushmsg());
                Log.d("debuglog", "bbbbbbbbbbbbbbbbbbbbb");
				PrinoTroGlobal.getSqliteTools().insertMessageEntity(result.getPushmsg().getWatchId(), result.getPushmsg());
				if(fragmengMessage != null && fragmengMessage instanceof FragmentMessage)
					((FragmentMessage)fragmengMessage).loadData();
			}
		}
    }
    
    /**
     * Wraps a broadcast as a type "4" message and stores it under the localized system-broadcast
     * string instead of a watch id; it is not added to either in-memory list.
     */
    public void ReceiveBroadcastMsg(String title, String content, String time)
    {
        XGPushEntity_Content_PushMsg temp = new XGPushEntity_Content_PushMsg();
        temp.setType("4");
        temp.setTitle(title);
        temp.setTime(time);
        temp.setMsg(content);
        temp.setFormatContent(content);

		Log.d("debuglog", "cccccccccccccccccc");
        PrinoTroGlobal.getSqliteTools().insertMessageEntity(getString(ResourceUtil.getStringId(this,"str_system_broadcast")), temp);
        if(fragmengMessage != null)
	        ((FragmentMessage)fragmengMessage).loadData();
    }
    
    /**
     * Fetches unread messages for the user. Only a 200 response with a non-blank body that decodes
     * to a non-empty array replaces messageServerList; an empty array or a decode error leaves the
     * old list as it was.
     */
    public void DoRequestUserUnreadMsg()
    {
    	//拉未读消息列表
    	RequestParams params = new RequestParams();
		params.add("userid", PrinoTroGlobal.getLoginResult().getUserid());
		params.add("token", "");
		WPLTwitterRestClient.post(Constants.SERVER_ADDRESS + "/user/unreadmsg.gz", "", "", params, new TextHttpResponseHandler() { 

			@Override 
			public void onStart() { 
				// called before request is started 
			} 
			@Override 
			public void onSuccess(int statusCode, Header[] headers, String responseString) { 
				// called when response HTTP status is "200 OK"  
				if(statusCode == 200)
				{
					if(!StringUtils.isBlank(responseString))
					{
						Log.d("debuglog", "responseString:" + responseString);
						XGPushEntity_Content_PushMsg[] pushMsg = null;
						try {
							pushMsg = JSON.decode(responseString,XGPushEntity_Content_PushMsg[].class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(pushMsg != null && pushMsg.length > 0)
						{
							messageServerList.clear();
							// Walks the array from last to first, so the list ends up reversed: a
							// response [a, b, c] gives the list [c, b, a], and the rows are
							// inserted in that order.
							for(int i = pushMsg.length - 1; i >=0; i--)
							{
								messageServerList.add(pushMsg[i]);
								Log.d("debuglog", "dddddddddddddddddddd");
								Log.d("debuglog", "getFormatContent:" + pushMsg[i].getFormatContent());
								Log.d("debuglog", "toString:" + pushMsg[i].toString());
								Log.d("debuglog", "getType:" + pushMsg[i].getType());
								Log.d("debuglog", "getMsg:" + pushMsg[i].getMsg());
								// Messages of type "8" or "9" get their msg text copied into the
								// wifi mark before being stored.
								if("8".equals(pushMsg[i].getType()) || "9".equals(pushMsg[i].getType()))
								{
									pushMsg[i].setWifiMark(pushMsg[i].getMsg());
									Log.d("debuglog", "set wifimark successful!!!");
								}
								PrinoTroGlobal.getSqliteTools().insertMessageEntity(pushMsg[i].getWatchId(), pushMsg[i]);
							}
							if(fragmengMessage != null && fragmengMessage instanceof FragmentMessage)
								((FragmentMessage)fragmengMessage).loadData();
						}
					}
				}
			} 
			@Override 
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) { 
				// called when response HTTP status is "4XX" (eg. 401, 403, 404) 
				TcLog.d(tag, "test onFailure" + responseString);
			} 
			@Override 
			public void onFinish() { 
				// called when request is finished 
			} 
                        
		}); 
    }

    /**
     * Fetches the watch list; on a decoded result it fills in the cached address and local head
     * image for each entry, swaps in the new array and tells the right menu and the device
     * fragment to redraw. A blank body does nothing, and a decode failure shows a toast only when
     * bMsgTip is true.
     */
    public void DoRequestGetwatchList(final boolean bMsgTip)
    {
    	TcLog.d(tag, "DoRequestGetwatchList userid is " + PrinoTroGlobal.getLoginResult().getUserid());
		RequestParams params = new RequestParams();
		params.add("userid", PrinoTroGlobal.getLoginResult().getUserid());
		params.add("token", "");
		WPLTwitterRestClient.post(Constants.SERVER_ADDRESS + "/user/getwatchlist.gz", "", "", params, new TextHttpResponseHandler() { 

			@Override 
			public void onStart() { 
				// called before request is started 
				Log.d("debuglog", "DoRequestGetwatchList onStart");
			} 
			@Override 
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// called when response HTTP status is "200 OK"  
				Log.d("debuglog", "DoRequestGetwatchList onSuccess" + responseString);

				if(statusCode == 200)
				{		
					if(!StringUtils.isBlank(responseString))
					{
						WatchListEntity[] watchList = null;
						try {
							watchList = JSON.decode(responseString,WatchListEntity[].class);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						if(watchList == null)
						{
							if(bMsgTip)
								Toast.makeText(SlideMenuMain.this, getString(ResourceUtil.getStringId(SlideMenuMain.this,"str_get_watch_list_fail")), Toast.LENGTH_SHORT).show();
						}
						else
						{
							for(int i = 0; i < watchList.length; i++)
							{
								if(watchList[i] != null)
								{
									// Has to run before watchListEntity is replaced below, because
									// getOldAddrInfo reads the previous list to carry each watch's
									// last address over to the new entry.
									String addr = getOldAddrInfo(watchList[i]);
									watchList[i].setAddr(addr);
									watchList[i].setHeadImage(getLocalHeadImg(watchList[i].getWatchId()));
								}
							}
							// Replaced only after every entry has been filled in, so readers never
							// see a new list with empty addresses or head images.
							watchListEntity = watchList;
						
							if(RightSlidingMenuFragment.getInstance() != null)
								RightSlidingMenuFragment.getInstance().updateDeviceList();
							if(fragmentDevices instanceof FragmentDevices)
								((FragmentDevices)fragmentDevices).updateDeviceList();
						}
					}
				}
			} 
			@Override 
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) { 
				// called when response HTTP status is "4XX" (eg. 401, 403, 404) 
				Log.d("debuglog", "DoRequestGetwatchList onFailure" + responseString);
			} 
			@Override 
			public void onFinish() { 
				// called when request is finished 
				Log.d("debuglog", "DoRequestGetwatchList onFinish");
			} 

		}); 
    }
    
    /**
     * Linear search of the previous list for an exact watch id match, returning the first match's
     * address; it returns an empty string when obj or its id is null, when no list has loaded yet,
     * or when no entry matches.
     */
    public String getOldAddrInfo(WatchListEntity obj)
    {
    	String addr="";
    	if(obj !=null && obj.getWatchId()!= null && watchListEntity != null)
    	{
	    	for(int i = 0; i < watchListEntity.length; i++)
	    	{
	    		if(watchListEntity[i] != null && watchListEntity[i].getWatchId() != null)
	    		{
	    			if(watchListEntity[i].getWatchId().compareTo(obj.getWatchId()) == 0)
	    			{
	    				addr = watchListEntity[i].getAddr();
	    				break;
	    			}
	    		}
	    	}
    	}
    	return addr;
    }

    public WatchListEntity[] getWatchListEntity() {
        return watchListEntity;
    }

    /**
     * Replaces the array that the fence thread and the head-image lookups read.
     */
    public void setWatchListEntity(WatchListEntity[] watchListEntity) {
        this.watchListEntity = watchListEntity;
    }

    /**
     * Null before the login check has passed and after onDestroy, so callers need to check it.
     */
    public static SlideMenuMain getInstance()
    {
    	return instance;
    }
	/**
	 * Looks up the title views in the content layout; the two title buttons open the slide menu
	 * with different first arguments, and the title text is later set by switchFragment.
	 */
	private void initView() {
		ivTitleBtnLeft = (ImageButton) findViewById(ResourceUtil.getId(this,"ivTitleBtnLeft"));
		ivTitleBtnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mSlideMenu.open(false, true);
			}
		});
		ivTitleBtnRight = (ImageButton) findViewById(ResourceUtil.getId(this,"ivTitleBtnRight"));
		ivTitleBtnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mSlideMenu.open(true, true);
			}
		});
		ivTitleName = (TextView) findViewById(ResourceUtil.getId(this, "ivTitleName"));
	}
	
	/**
	 * Stores the image path under the watch id, updates the first matching entry in the current
	 * list and passes the change to the right menu. Nothing is saved while the list is still null,
	 * including the preference, so a later list load will not restore that image.
	 */
	public void setLocalHeadImg(String watchId, String filePath)
	{
		if(watchListEntity != null)
		{
			//保留在手机里
			SharedPreferences.Editor editor=mShareHeadSetup.edit();
	        // Saving under the watch id lets getLocalHeadImg restore the image whenever
	        // DoRequestGetwatchList rebuilds the list.
	        editor.putString(watchId, filePath);
	        editor.commit();
			
			for(int i = 0; i < watchListEntity.length; i++)
			{
				if(watchListEntity[i] != null)
				{
					if(watchId.compareTo(watchListEntity[i].getWatchId()) == 0)
					{
						watchListEntity[i].setHeadImage(filePath);
						break;
					}
				}
			}
			if(RightSlidingMenuFragment.getInstance() != null)
				RightSlidingMenuFragment.getInstance().updateHeadImage(watchId, filePath);		
		}
	}
	
	/**
	 * Shows the photo menu at the bottom center of the window that holds v; its button clicks go
	 * to myOnClickListener.
	 */
	public void showPicSelDialog(View v, WatchListEntity content) {
		// 实例化SelectPicPopupWindow
		SelectPicPopupWindow menuWindow = new SelectPicPopupWindow(this, 0, content);

		// 显示窗口
		menuWindow.setMyOnClickListener(new myOnClickListener(menuWindow));
		menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
	}

	// 为弹出窗口实现监听类
	public class myOnClickListener implements View.OnClickListener {
		/**
		 * The popup is dismissed before each action is dispatched.
		 */
		private SelectPicPopupWindow menuWindow = null;

		public myOnClickListener(SelectPicPopupWindow popupWindow) {
			menuWindow = popupWindow;
		}

		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
			// Delete and cancel only close the popup; take-photo and pick-photo start activities
			// whose results come back to onActivityResult as codes 1 and 0.
			if (v.getId() == ResourceUtil.getId(SlideMenuMain.this,"selectpic_popupmenu_button_delete_photo")) {

			} else if (v.getId() == ResourceUtil.getId(SlideMenuMain.this,"selectpic_popupmenu_button_take_photo")) {
				// 拍照
				Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes to head.png on external storage, and onActivityResult reads
				// that same path back for request code 1.
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head.png")));
				startActivityForResult(intentFromCapture, 1);
			} else if (v.getId() == ResourceUtil.getId(SlideMenuMain.this,"selectpic_popupmenu_button_pick_photo")) {
				// 本地相册
				Intent intentFromGallery = new Intent();
				// 设置文件类型
				intentFromGallery.setType("image/*");
				intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intentFromGallery, 0);
			} else if (v.getId() == ResourceUtil.getId(SlideMenuMain.this,"selectpic_popupmenu_button_cancel")) {

			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes form a chain: 0 (gallery) and 1 (camera) both lead to startPhotoZoom,
		// which asks for code 2, and code 2 saves the crop. Example: take photo → code 1 → crop
		// head.png → code 2 → saveMyBitmap → setLocalHeadImg(path).
		switch (requestCode) {
		case 0:
			if (resultCode != RESULT_CANCELED)
				startPhotoZoom(data.getData());
			break;
		case 1:
			if (resultCode != RESULT_CANCELED)
				
				startPhotoZoom(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head.png")));
			break;
		// A cancelled crop or a result without data leaves the head image unchanged.
		case 2:
			if (resultCode != RESULT_CANCELED && data != null)
				// 设置显示图片
				getImageToView(data);
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Requests a 1:1 crop scaled to 300 by 300 pixels, and asks for the bitmap to come back in
		// the result extras under "data", which getImageToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		// Code 2 sends the crop result back into onActivityResult.
		startActivityForResult(intent, 2);
	}

	/**
	 * 保存裁剪之后的图片数据
	 */
	private void getImageToView(Intent data) {
		// Without extras nothing is saved; otherwise the bitmap is written to a file and that
		// file's path becomes the user's head image.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");

			// 实现图像保存成文件形式
			String imageName = saveMyBitmap(photo);
			setLocalHeadImg(imageName);
		}
	}
	
	/**
	 * 保存图片
	 * 
	 * @param bitmap
	 * @return
	 */
	public String saveMyBitmap(Bitmap bitmap) {
		String fileName = null;
		// The name comes from the current time down to the second, so two saves within the same
		// second write to the same file.
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		fileName = format1.format(new Date()) + ".png";
		File f = new File(Environment.getExternalStorageDirectory(), fileName);
		FileOutputStream fOut = null;
		try {
			f.createNewFile();
			fOut = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut); // 将图片变成流的状态。
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The path is returned even if writing failed, because the IOException is only printed.
		return f.getAbsolutePath();
	}
	
	/**
	 * Saves the path under the signed-in user's name rather than a watch id, then updates the
	 * settings page and the left menu if it exists.
	 */
	protected void setLocalHeadImg(String filePath)
	{
		SharedPreferences.Editor editor=mShareHeadSetup.edit();
        editor.putString(PrinoTroGlobal.getSetupInfo().getUserName(), filePath);
        editor.commit();
		((FragmentSettings)framengSetting).updateHeadImage(filePath);
		if(LeftSlidingMenuFragment.getInstance() != null)
			LeftSlidingMenuFragment.getInstance().updateHeadImage(filePath);
	}
	
	public void switchMessage()
	{
		if(LeftSlidingMenuFragment.getInstance() != null)
			LeftSlidingMenuFragment.getInstance().switchMessage();
	}
	
	/**
	 * Reopens the head-image preferences on each call and returns the stored path, or an empty
	 * string when the watch id is blank or nothing is stored.
	 */
	public String getLocalHeadImg(String watchId)
	{
		String headImg = "";
		Log.d("debuglog", "getLocalHeadImg watchId:" + watchId);
		if(!StringUtils.isBlank(watchId))
		{
			Log.d("debuglog", "getLocalHeadImg2222 watchId:" + watchId);
			mShareHeadSetup = getSharedPreferences("perference_head", MODE_PRIVATE);
			headImg = mShareHeadSetup.getString(watchId, "");
			Log.d("debuglog", "getLocalHeadImg3333 watchId:" + watchId);
			Log.d("debuglog", "headImg:" + headImg);
		}
		return headImg;
	}
	
	/**
	 * Stops the timer so no more ticks reach mHandler, clears the static instance, and unregisters
	 * the receiver only when the login path registered it.
	 */
	@Override
	protected void onDestroy() {
		stopTimer();
        instance = null;
        if(mReceiver != null) unregisterReceiver(mReceiver);
        super.onDestroy();
	}

	/**
	 * Deletes the whole message table and inserts the server list followed by the local list, so
	 * afterwards the table holds exactly the non-null messages kept in memory.
	 */
	public void saveMsgToDB()
	{
		List<XGPushEntity_Content_PushMsg> listSvr = getMessageServerList();
		List<XGPushEntity_Content_PushMsg> listLoc = getMessageLocalList();

		PrinoTroGlobal.getSqliteTools().deleteMessageEntityTable();
		for(int i = 0; listSvr != null && i < listSvr.size(); i++)
		{
			if(listSvr.get(i) != null)
			{
				{
					Log.d("debuglog", "eeeeeeeeeeeeeeeeeeeeeeee");
					PrinoTroGlobal.getSqliteTools().insertMessageEntity(listSvr.get(i).getWatchId(), listSvr.get(i));
				}
			}
		}
		for(int i = 0; listLoc != null && i < listLoc.size(); i++)
		{
			if(listLoc.get(i) != null)
			{
				Log.d("debuglog", "ffffffffffffffffffffffff");
				PrinoTroGlobal.getSqliteTools().insertMessageEntity(listLoc.get(i).getWatchId(), listLoc.get(i));
			}
		}
	}
	
	/**
	 * Turns the two registered actions into toasts using localized strings; other actions are
	 * ignored.
	 */
	public class SDKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			Log.d(tag, "action: " + s);
			if (s.equals("permission check error")) {
				Toast.makeText(getApplicationContext(), getString(ResourceUtil.getStringId(SlideMenuMain.this,"str_key_error_prompt")), Toast.LENGTH_SHORT).show();
			} else if (s.equals("network error")) {
				Toast.makeText(getApplicationContext(), getString(ResourceUtil.getStringId(SlideMenuMain.this,"str_net_error")), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newest intent so that later calls to getIntent return it instead of the one
        // that first started the activity.
        setIntent(intent);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }

	//创建Handler消息通道，接收message
	private Handler mHandler = new Handler(){
		// Timer ticks with arg1 0 alternate, starting with the fence check because
		// weilanCheckSwitch starts true: tick 1 runs MyThread, tick 2 refreshes the watch list
		// without a toast, tick 3 runs MyThread again, so each task runs once every 120 s at the
		// 60 s period. Any message, whatever its arg1, also retries push registration while it has
		// not succeeded.
		public void handleMessage(Message msg) {
			if(msg.arg1 == 0)
			{
				TcLog.d(tag, "*******************************  \ufffd\ufffd\u02b1\u03a7\ufffd\ufffd\ufffd\ufffd\u2da8\u02b1\ufffd\ufffd    ****************************************");
				if(weilanCheckSwitch)
				{
					Thread thread = new Thread(new MyThread());
					thread.start();
				}
				else
				{
					DoRequestGetwatchList(false);
				}
                // Equivalent to negating the flag.
                weilanCheckSwitch = !weilanCheckSwitch ? true:false;
			}
			
			if(!registerPushRes)
				registerPush(); 
		}
	};
	
	public DeviceGetGpsDataEntity[] getGpsData() {
		return gpsData;
	}

	public void setGpsData(DeviceGetGpsDataEntity[] gpsData) {
		this.gpsData = gpsData;
	}
	/**
	 * Runs the fence check off the main thread: for each watch it reads today's weekday flag,
	 * parses the watch's coordinates and compares its distance to each stored fence, posting type
	 * "5" (inside) or "6" (outside) alerts to handler when the fence's tip type matches the enter
	 * or exit string. Alerts are posted on every check while the condition holds, not only when it
	 * changes, and the handler removes the repeats.
	 */
	public class MyThread implements Runnable{
		 public void run() {
		  	try
		  	{	
		  		if(watchListEntity == null)
		  			return;
		  		
		  		for(int i = 0; i < watchListEntity.length; i++)
		  		{
		    		WatchListEntity obj = watchListEntity[i];
		    		
		    		if(obj == null) continue;
					//判断是不是电子围栏时间段
		    		SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
		    		
					// Each missing weekday flag defaults to true, so fences are active every day
					// until the user turns a day off.
					for(int n = 0; n < 7; n++)
					{
						fence_time[n] = sp.getBoolean(obj.getWatchId()+FENCETIME+n,true);
					}
					
					Calendar cal= Calendar.getInstance(); 
					int day=cal.get  (Calendar.DAY_OF_WEEK); 
					// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so day-1 gives
					// indexes 0 to 6; on a Monday (2) the flag comes from fence_time[1], stored
					// under watchId + "fencetime1".
					Boolean sendMessageWeiLan = fence_time[day-1];
					
					Log.d("debuglog", "sendMessageWeiLan:" + sendMessageWeiLan + ",day:"+day);
					
		    		double obj_lonti = 0;
		    		double obj_lanti = 0;
		    		try {
						// A coordinate that does not parse as a number skips only this watch
						// through the continue below.
						obj_lonti = Double.parseDouble(obj.getLongitude());
			    		obj_lanti = Double.parseDouble(obj.getLatitude());
					} catch (NumberFormatException e) {
						e.printStackTrace();
						continue;
					}
		    		Log.d("debuglog", "weilan obj_lonti:"+obj_lonti+",obj_lanti:"+obj_lanti);
		    		// Fences are queried per watch, and the id comparison below keeps only rows
		    		// whose watch id matches exactly.
		    		List<DianZiWeiLanEntity> list = PrinoTroGlobal.getSqliteTools().queryWeiLanEntity(obj.getWatchId());
		    		if(list != null)
		    		{
			    		for(int j = 0; j < list.size(); j++)
			    		{
			    			DianZiWeiLanEntity dzwl = list.get(j);
			    			if(dzwl != null && dzwl.getWatchId() != null)
			    			{
			    				if(dzwl.getWatchId().compareTo(obj.getWatchId()) == 0)
			    				{
			    					double obj_distance = 0;
			    					Log.d("debuglog", "dzwl.getWatchId():"+dzwl.getWatchId());
			    					Log.d("debuglog", "obj.getWatchId():"+obj.getWatchId());
			    					
			    					obj_distance = CommonUtils.GetDistance(obj_lonti, obj_lanti, dzwl.getLongitude(), dzwl.getLatitude());
			    					// The radius is multiplied by 1000 before being compared with
			    					// GetDistance's result; with a radius of 2 the threshold is
			    					// 2000, and a distance exactly equal to it counts as outside.
			    					if(obj_distance < dzwl.getRadius() * 1000 && sendMessageWeiLan)
			    					{
					    				if(getString(ResourceUtil.getStringId(SlideMenuMain.this,"str_enter_remind")).compareTo(dzwl.getTiptype()) == 0)
					    					{
					    						//在这里发送推送消息
					    						Message message = new Message(); 
					    						message.what = 0;// 消息标志
				                                XGPushEntity_Content_PushMsg temp = new XGPushEntity_Content_PushMsg();
				                                temp.setType("5");
				                                temp.setWatchId(obj.getWatchId());
				                                temp.setWlName(dzwl.getName());
				                                temp.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				                                message.obj = temp;
					    						// The alert is handed to the main-thread handler,
					    						// which updates the shared list, the notification
					    						// and the database.
					    						handler.sendMessage(message);
					    					}
			    					}
			    					if(obj_distance >= dzwl.getRadius() * 1000 && sendMessageWeiLan)
			    					{
			    						if(getString(ResourceUtil.getStringId(SlideMenuMain.this,"str_exit_remind")).compareTo(dzwl.getTiptype()) == 0)
			    						{
			    							//在这里发送退出推送消息
						    				Message message = new Message(); 
						    				message.what = 0;// 消息标志
					                        XGPushEntity_Content_PushMsg temp = new XGPushEntity_Content_PushMsg();
					                        temp.setType("6");
					                        temp.setWatchId(obj.getWatchId());
					                        temp.setWlName(dzwl.getName());
					                        temp.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
					                        message.obj = temp;
						    				handler.sendMessage(message);
			    						}
			    					}
			    				}
			    			}
			    		}
		    		}
		  		}

		  	}
		  	catch(Exception ex)
		  	{
		  		ex.printStackTrace();
			   // Messages with what -1 match no case in handler and have no effect beyond the base
			   // handleMessage.
			   Message message = new Message(); 
			   message.what = -1;// 消息标志
			   handler.sendMessage(message);
		  	}
		  	finally
		  	{
			   Message message = new Message(); 
			   message.what = -1;// 消息标志
			   handler.sendMessage(message);
		  	}
		 }
		}
		/**
		 * Created when the activity is constructed, so it runs on the main thread and the fence
		 * thread never touches the lists or views directly.
		 */
		public Handler handler= new Handler() {  
		  public void handleMessage(Message msg) {  
		     switch (msg.what) { 
		     case 0:
		         if(messageLocalList == null)
		         {
		        	 messageLocalList = new ArrayList<XGPushEntity_Content_PushMsg>();
		         }
		         XGPushEntity_Content_PushMsg obj = (XGPushEntity_Content_PushMsg)msg.obj;
		        
		         // Any earlier type "5" or "6" entry for the same watch and fence name is removed
		         // and blocks the notification; the new alert is always appended. So only the
		         // first alert for a watch and fence pair posts a local notification, and later
		         // ones, enter or exit, replace the stored entry silently.
		         boolean addToNotifi = true;
		         for(int i = 0; i < messageLocalList.size(); i++)
		         {
		               XGPushEntity_Content_PushMsg temp = messageLocalList.get(i);
		               if(temp != null)
		               {
				    	   if( temp.getWatchId().compareTo(obj.getWatchId()) == 0
				                               && "5".compareTo(temp.getType()) == 0
				                               && temp.getWlName().compareTo(obj.getWlName()) == 0)
		                   {
		                       messageLocalList.remove(temp);
		                       addToNotifi = false;
		                   }
		                   if(temp.getWatchId().compareTo(obj.getWatchId()) == 0
		                                && "6".compareTo(temp.getType()) == 0
		                                && temp.getWlName().compareTo(obj.getWlName()) == 0)
		                   {
		                      messageLocalList.remove(temp);
		                      addToNotifi = false;
		                   }
		               }
		             }
		             if(!addToNotifi)
		                     messageLocalList.add(obj);
		             else
		             {
		                    messageLocalList.add(obj);
		                    addLocalMessage(getString(ResourceUtil.getStringId(SlideMenuMain.this,"str_fence_remind")), obj.getContent());
		              }
		              
		              // Inserts the alert into the database only when findMessageEntity reports no
		              // matching row, then reloads the message page.
		              if(!PrinoTroGlobal.getSqliteTools().findMessageEntity(obj))
					  {
		            	  Log.d("debuglog", "aaaaaaaaaaaaaaaaa");
		            	  PrinoTroGlobal.getSqliteTools().insertMessageEntity(obj.getWatchId(), obj);
					  } 
		              if(fragmengMessage != null && fragmengMessage instanceof FragmentMessage)
		              ((FragmentMessage)fragmengMessage).loadData();
		            break;              
		     }
		   super.handleMessage(msg);
		  } 
		 };

	/**
	 * GETs the update descriptor and passes the decoded entity to updateSoft; a decode error
	 * passes null, which updateSoft ignores, and a blank body or non-200 status only logs.
	 */
	public void DoRequestVersionInfo()
	{
		Log.d("debuglog", "DoRequestVersionInfo");
		RequestParams params = new RequestParams();
		WPLTwitterRestClient.get(Constants.SERVER_ADDRESS + "/apk/L20/update.js", "", "", params, new TextHttpResponseHandler() { 

			@Override 
			public void onStart() { 
				// called before request is started 
			} 
			@Override 
			public void onSuccess(int statusCode, Header[] headers, String responseString) { 
				// called when response HTTP status is "200 OK" 
				Log.d("debuglog", "DoRequestVersionInfo onSuccess");
				Log.d("debuglog", "DoRequestVersionInfo onSuccess"+statusCode+responseString);
				if(statusCode == 200)
				{
					if(!StringUtils.isBlank(responseString))
					{
						VersionInfoEntity entity = null;
						try {
							entity = JSON.decode(responseString,VersionInfoEntity.class);
						} catch (JSONException e) {
							e.printStackTrace();
							Log.d("debuglog", "DoRequestVersionInfo printStackTrace");
						}
						updateSoft(entity);
					}
					else
	            	{
						Log.d("debuglog", "DoRequestVersionInfo return 111");
	            	}
				}
				else
				{
					Log.d("debuglog", "DoRequestVersionInfo return 111");
				}
			} 
			@Override 
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) { 
				// called when response HTTP status is "4XX" (eg. 401, 403, 404) 
				TcLog.d(tag, "test onFailure" + responseString);
				Log.d("debuglog", "DoRequestVersionInfo onFailure");
			} 
			@Override 
			public void onFinish() { 
				// called when request is finished 
			} 
		}); 
	}
	/**
	 * Used both as the package whose installed versionCode is compared and as the file name under
	 * external storage for the downloaded APK.
	 */
	private String packageName = "com.dradalio.xiaoxin";
	/**
	 * 根据传来的版本信息更新软件
	 *
	 * @param info
	 *            传来的版本信息
	 */
	public void updateSoft(final VersionInfoEntity info) {
		if(info == null)
			return;
		
		//判断是否需要升级
		int curVersionNo = getAppVerInfo();
		// Stays 0 when the server version does not parse, and a version of 0 never triggers an
		// update; for example, installed 12 against server "13" offers the update, while "v13"
		// does not.
		int updateVersionNo = 0;
		try {
			updateVersionNo = Integer.parseInt(info.getVersion() + "");
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
			
		Log.d("debuglog", "curVersionNo:" + curVersionNo + ",updateVersionNo:" + updateVersionNo);
		// Only a strictly higher server version opens the update dialog, so equal versions are
		// left alone.
		if(updateVersionNo > curVersionNo)
			doNewVersionUpdate(info.getUrl());
	}
	/**
	 * 获取当前应用程序的版本号
	 *
	 * @return
	 */
	private int getAppVerInfo() {
		// Returns 0 when packageName is not installed, in which case any positive server version
		// offers the update.
		int code = 0;

		try 
		{
			PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
			String name = info.versionName;
			code = info.versionCode;
			String packageName = info.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * 新版本更新,判断是否更新
	 *
	 */
	private void doNewVersionUpdate(String apkUrl) {
		final String url = apkUrl;
		// The positive button must create pBar before calling downAPKFile, because downAPKFile
		// shows it at once; the negative button only closes the dialog.
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(getString(ResourceUtil.getStringId(this,"str_update")))
				.setMessage(getString(ResourceUtil.getStringId(this,"str_is_update")))
				.setPositiveButton(getString(ResourceUtil.getStringId(this,"str_update_immediately")),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								pBar = new ProgressDialog(SlideMenuMain.this); // 进度条
								pBar.setTitle(getString(ResourceUtil.getStringId(SlideMenuMain.this,"str_downloading")));
								pBar.setMessage(getString(ResourceUtil.getStringId(SlideMenuMain.this,"str_please_wait")));
								pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								downAPKFile(url);
							}
						})
				.setNegativeButton(getString(ResourceUtil.getStringId(this,"str_no_update")),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
							}
						}).create();// 创建
		// 显示对话框
		dialog.show();
	}

	/**
	 * Created by the update dialog's positive button and shown by downAPKFile; it is cancelled by
	 * down() after a verified download, or by the download thread on any failure or signature
	 * mismatch.
	 */
	public ProgressDialog pBar;
	/**
	 * 下载APK文件
	 *
	 * @param apkURL
	 */
	void downAPKFile(final String apkURL) {
		pBar.show();
		// Downloads on a new thread because the blocking HTTP call and file writes must stay off
		// the main thread; only down() returns to the main thread for the install.
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(apkURL);
				HttpResponse response;
				InputStream is = null;
				FileOutputStream fileOutputStream = null;
				try {
					response = client.execute(get);
					// A status other than 200 becomes an IOException, so it ends up in the same
					// catch that cancels the progress dialog.
					if (response.getStatusLine().getStatusCode() != 200)
					{
						Log.d(tag, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00b0\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04f4\ufffd\ufffd\ufffd");
						throw new IOException();
					}
					HttpEntity entity = response.getEntity();
					entity.getContentLength();
					is = entity.getContent(); //
					if (is != null) {
						File file = new File(
								Environment.getExternalStorageDirectory(),
								packageName);
						fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[2048];
						int ch = -1;
						int count = 0;
						// Copies the body in chunks of up to 2048 bytes, writing only the ch bytes
						// each read returned.
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
						}
					}
					if (fileOutputStream != null) {
						fileOutputStream.flush(); // 缓冲写入硬盘
						fileOutputStream.close(); // 关闭输出流
					}
					Log.d(tag, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00b0\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
					File apkFile = new File(Environment.getExternalStorageDirectory(), packageName);
					// The APK is offered for install only if its package name and signers match
					// this app; otherwise the file is deleted and the progress dialog closed.
					if (isSignedLikeThisApp(apkFile)) {
						down();
					} else {
						apkFile.delete();
						pBar.cancel();
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					pBar.cancel();
				} catch (IOException e) {
					e.printStackTrace();
					pBar.cancel();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (fileOutputStream != null) {
						try {
							fileOutputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Returns true only when the archive parses, lists at least one signature, declares this app's
	 * package name and has a signature array equal, element by element and in order, to the
	 * installed app's. A failed lookup of the installed package returns false.
	 */
	private boolean isSignedLikeThisApp(File apkFile) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName))
			return false;
		try {
			Signature[] own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			return own != null && Arrays.equals(own, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Created with the activity on the main thread, so work posted to it from the download thread
	 * runs on the main thread.
	 */
	private Handler handlerUpdate = new Handler();

	/**
	 * Hands control back to the main thread to close the progress dialog and start the install.
	 */
	void down() {
		handlerUpdate.post(new Runnable() {
			@Override
			public void run() {
				pBar.cancel();
				softUpdate();
			}
		});
	}

	/**
	 * 安装应用程序
	 */
	void softUpdate() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens the downloaded file with the APK MIME type so the system package installer handles
		// it.
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(),packageName)),"application/vnd.android.package-archive");
		startActivity(intent);
	}

}
