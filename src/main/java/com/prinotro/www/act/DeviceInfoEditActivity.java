/*
 * Lets a user view and edit one bound watch, reading the watch from the intent's "NORMAL_OBJ"
 * extra, loading its details from the server into the form and sending edits back. onCreate
 * restores per-watch fence settings from the "SP" preferences and builds the views in initView. It
 * then requests the device info and, for bind authority "1", starts one-shot timers that fetch
 * firmware version, Wi-Fi labels and alert mode when the static tables in Constants or the
 * preferences hold nothing for this watch. Each request goes through WPLTwitterRestClient with a
 * TextHttpResponseHandler whose callbacks update views, caches and toasts. Saving takes two
 * requests for authority "1": name and distance first, then the phone numbers. Photo selection
 * chains a gallery pick or camera shot, a crop and a PNG save, and CDMA_checkISCDMA switches
 * several sections by watch id.
 */
package com.prinotro.www.act;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.test.WPLTwitterRestClient;
import com.galverex.mytools.utils.MyTimer;
import com.galverex.mytools.utils.ResourceUtil;
import com.galverex.mytools.utils.StringUtils;
import com.galverex.mytools.utils.TcLog;
import com.prinotro.www.ActivityBase;
import com.prinotro.www.PrinoTroGlobal;
import com.prinotro.www.bean.DeviceInfoEntity;
import com.prinotro.www.bean.DeviceWifiHotspotEntity;
import com.prinotro.www.bean.WatchListEntity;
import com.prinotro.www.view.ClockPopupWindow;
import com.prinotro.www.view.EditNumberNamePopupWindow;
import com.prinotro.www.view.SelectPicPopupWindow;

import constant.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

import org.apache.http.Header;
import org.json.JSONObject;

public class DeviceInfoEditActivity extends ActivityBase implements  OnClickListener,EditNumberNamePopupWindow.OnEditNumberNamePopupWindowClickListener,ClockPopupWindow.OnDatePopupWindowClickListener{

	/**
	 * Static so that the static checkListenNumberSameWithOthers can read the two listen numbers;
	 * initView rebinds both fields on every creation, so they point at the most recently created
	 * screen.
	 */
	private  static  TextView edittext_listen_phone1;
	private  static  TextView edittext_listen_phone2;
	/**
	 * Becomes true when a version reply contains ".pro" and nothing in this class sets it back, so
	 * it stays true for the rest of the process. While true, DoRequestEditMywatch skips its
	 * duplicate check, and so does checkListenNumberSameWithOthers for ids that are not CDMA.
	 */
	private  static  boolean watch_version_all=false;
	/**
	 * Copy of the current watch id, set in onCreate, for use by the static duplicate check, which
	 * has no access to obj.
	 */
	private static String watchId="";
	/**
	 * Numbers from the first eight number fields (three SOS, then five friend), each cut before
	 * any "(" so a display like "13800000000(Dad)" is stored as "13800000000". Refilled on every
	 * tap of a number field, before the edit popup opens.
	 */
	static String[] NumberListString = new String[8];
	public static int currEditIndex = 0; // 0-9: index of the number field being edited
	private Button button_left;
	private Button button_right;

	private EditText edittext_name;
	private EditText edittext_phone;
	private ImageView imageview_photo;
	private TextView textview_devicenumber,textview_friend;
	private EditText mEditWifiLabel;
	private EditText mEditname;
	private EditText mEditnumber;
	ProgressDialog m_Dialog;
	
	private ProgressBar progressBar;
	private  LinearLayout linearlayout_phonecontainer;
	private  LinearLayout linearlayout_phonecontainer2;
	private  LinearLayout linearlayout_fencesetup;
	private  LinearLayout linearlayout_ringmotor_setup;
	private  LinearLayout linearlayout_setupclock;
	private  LinearLayout linearlayout_simphone;
	private  LinearLayout linearlayout_modifypass;

	private Button button_setupclock;
	private TextView textview_setupclock;
	private TextView edittext_fence_distance,edittext_fence_notify_time;
	private TextView edittext_sos_phone1,edittext_sos_phone2,edittext_sos_phone3;

	private TextView edittext_friend_phone1,edittext_friend_phone2,edittext_friend_phone3,edittext_friend_phone4,edittext_friend_phone5;
	private TextView textview_curdistance;
	private TextView wifi_label1,wifi_label2,wifi_label3,wifi_label4,wifi_label5,wifi_label6,wifi_label7,wifi_label8,wifi_label9,wifi_label10,wifi_label11,wifi_label12,wifi_label13,wifi_label14,wifi_label15,wifi_label16,wifi_label17,wifi_label18,wifi_label19,wifi_label20;
	private TextView text_set_motor,text_set_motor_ring,text_set_motor_ring_silent;
	private ImageView icon_set_motor,icon_set_motor_ring,icon_set_motor_ring_silent;
	private LinearLayout linearlayout_friend_phone1,linearlayout_friend_phone2,linearlayout_friend_phone3,linearlayout_friend_phone4,linearlayout_friend_phone5;
	private LinearLayout linearlayout_wifi_label1,linearlayout_wifi_label2,linearlayout_wifi_label3,linearlayout_wifi_label4,linearlayout_wifi_label5,linearlayout_wifi_label6,linearlayout_wifi_label7,linearlayout_wifi_label8,linearlayout_wifi_label9,linearlayout_wifi_label10,linearlayout_wifi_label11,
	                                        linearlayout_wifi_label12,linearlayout_wifi_label13,linearlayout_wifi_label14,linearlayout_wifi_label15,linearlayout_wifi_label16,linearlayout_wifi_label17,linearlayout_wifi_label18,linearlayout_wifi_label19,linearlayout_wifi_label20;
	/**
	 * Its progress is the distance value: updateData sets it from the server, seekBarListener
	 * mirrors it into textview_curdistance, and DoRequestEditMywatch sends it as "distance".
	 */
	private SeekBar seek;

	/**
	 * Placeholder text put into the version row by initView. That row is hidden at the end of
	 * initView and only shown again with a version from the cache or a reply.
	 */
	private String WATCHVERSION = "v150209.wifi";
	/**
	 * Version value treated as "no usable version": it is never shown in the update row, and
	 * onCreate does not refetch when the cache already holds it.
	 */
	private String WATCHPOWEROFF = "watch is offline";
	private String tag = DeviceInfoEditActivity.class.getSimpleName();
	
	/**
	 * Watch record from the intent extra "NORMAL_OBJ"; onCreate reads its id before anything else,
	 * so the activity cannot start without that extra.
	 */
	private WatchListEntity obj;
	/**
	 * Last decoded device info. It stays null until a device-info reply decodes, and
	 * showClockPopupWindow refuses to open while it is null.
	 */
	private DeviceInfoEntity deviceInfoEntity;
	
	private final String FENCEDISTANCE = "fencedistance";
	/**
	 * Index of the fence radius choice: 0 shows 2000 m, 1 shows 3000 m, 2 shows 4000 m, 3 shows
	 * 5000 m, and any other value is shown as 2000 m. It is kept per watch under the key watch id
	 * + "fencedistance".
	 */
	private int fence_distance = 0;
	/**
	 * One listener instance serves every radius dialog; gotoFenceDistanceEditAct resets its index
	 * to the stored choice each time before showing.
	 */
	private ButtonOnClickFenceDistance buttonOnClickFenceDistance = new ButtonOnClickFenceDistance(1);
	private final String FENCETIME = "fencetime";
	/**
	 * Seven notice-day flags in dialog order, Sunday first. Each defaults to true and is kept
	 * under watch id + "fencetime" + day index, so day 3 of watch "W1" uses key "W1fencetime3".
	 */
	private Boolean fence_time[] = new Boolean [7];
	private final int WIFI_LABEL_TOTAL = 20;
	
	private ListView wifiLabelListView;
	
	/**
	 * The three arrays are parallel: entry i of each belongs to Wi-Fi label row i, 0 to 19, and
	 * initView fills them so rows can be handled in loops by index.
	 */
	private LinearLayout linearlayout_wifi_label[] = new LinearLayout[WIFI_LABEL_TOTAL];
	private ImageView imageview_wifilabel_line[] = new ImageView[WIFI_LABEL_TOTAL];
	private TextView wifi_label[] = new TextView[WIFI_LABEL_TOTAL];
	private ImageView imageview_simphone_above;
	private ImageView imageview_wifilabel_line1,imageview_wifilabel_line2,imageview_wifilabel_line3,imageview_wifilabel_line4,imageview_wifilabel_line5,imageview_wifilabel_line6,imageview_wifilabel_line7,imageview_wifilabel_line8,imageview_wifilabel_line9,imageview_wifilabel_line10,imageview_wifilabel_line11,imageview_wifilabel_line12,imageview_wifilabel_line13,
	                                        imageview_wifilabel_line14,imageview_wifilabel_line15,imageview_wifilabel_line16,imageview_wifilabel_line17,imageview_wifilabel_line18,imageview_wifilabel_line19,imageview_wifilabel_line20;
	private TextView textview_wifi_lable_title;
	private int wifi_label_count=1;
	private ImageView imageview_version_update;
	private TextView version_update;
	
	/**
	 * Bind authority from the intent extra "BIND_AUTHORITY"; "0" hides most editing sections, and
	 * "1" enables the version, Wi-Fi label and alert-mode fetches.
	 */
	private String bindAuthority = "0";                                                //0普通权限
	/**
	 * Non-empty hotspot names from the last hotspot reply, at most three, in hotspot order.
	 */
	List<String> wifiLabelList = new ArrayList<String>();
    private int numberWifilabel =0;
    /**
     * Names shown in the Wi-Fi choice dialog, rebuilt from wifiLabelList on each hotspot reply.
     */
    private String[] wifiLabelListString = {"","",""};
    /**
     * MAC addresses of hotspots 1 to 3 in reply order, copied for all three even when a name is
     * empty.
     */
    private String[] wifiLabelListMAC = {"","",""};
    /**
     * One listener instance serves every Wi-Fi choice dialog; its index keeps the last tapped row.
     */
    private ButtonOnClick buttonOnClick = new ButtonOnClick(1);
    /**
     * Position and count from the last parsed Wi-Fi mark reply; after a parse they decide whether
     * the next mark is requested.
     */
    private int wifiLabelCurrIndex = 0;
    private int wifiLabelTotal =0;
    /**
     * Each timer field is null when not running; the matching stop method stops the timer and
     * clears the field, so calling stop twice is harmless.
     */
    private  MyTimer  getVersionTimer=null;
    private  MyTimer  getWifiMarkTimer=null;
	private  MyTimer  getAlertModeTimer=null;
	/**
	 * Scratch values for DoRequestEditMywatch, holding one listen number and one other number with
	 * any "(" suffix removed.
	 */
	String numberlistem = null;
	String numberother = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this,"device_info_edit"));
		// The intent must carry the watch object, since its id is read at once and keys every
		// preference and cache lookup below.
		obj = (WatchListEntity)getIntent().getSerializableExtra("NORMAL_OBJ");
		watchId = obj.getWatchId();
		SharedPreferences sp = getSharedPreferences("SP", Context.MODE_PRIVATE);
		// Fence settings load before initView because initView turns them into the radius and
		// notice-day texts.
		fence_distance = sp.getInt(obj.getWatchId()+FENCEDISTANCE, 0);
		for(int i=0;i < 7;i++)
		{
		  // A day never saved reads as true, so a new watch shows every day selected.
		  fence_time[i] = sp.getBoolean(obj.getWatchId()+FENCETIME+i, true);
		}
		Log.d("dev_user", "fence_distance:"+fence_distance);
		initView();
		// Starts the asynchronous info fetch; the form fields fill only when its reply arrives, in
		// updateData.
		DoRequestDeviceInfo(obj.getWatchId());
        // The flag is set to true only when the last Wi-Fi mark of a full set has been saved, so a
        // set fetched only partly is fetched again.
        Boolean wifilabelflag = sp.getBoolean(obj.getWatchId()+"wifilabelflag", false);
        Log.d("dev_user", "spwifi:"+sp.getBoolean(obj.getWatchId()+"wifilabelflag", false));
        bindAuthority = getIntent().getStringExtra("BIND_AUTHORITY");
        // The Wi-Fi label chain starts only with authority "1", a watch id that is not CDMA, and
        // no complete cached set; initView already showed any cached labels.
        if(!wifilabelflag&&"1".compareTo(bindAuthority)==0&&!CDMA_checkISCDMA(obj.getWatchId()))
        {
        	startWifiMarkTimer();
        }
        if("1".compareTo(bindAuthority)==0&&!CDMA_checkISCDMA(obj.getWatchId()))
        {
        		// Linear search of the static version table; i ends at the matching row, or at the
        		// table length when no row matches. Example: with 4 rows and no match, i is 4, so
        		// the else branch starts the version timer.
        		int i=0;
    			for(i = 0; (i < Constants.watch_Version.length) ;i++)
    			{
    				if (Constants.watch_Version[i][0].equals(obj.getWatchId()))
    				{
    					break;
    				}
    			}
    			Log.d("dev_user", "watch_Version.length:"+Constants.watch_Version.length);
    			Log.d("dev_user", "i:"+i);
    			if((i < Constants.watch_Version.length) &&( !Constants.watch_Version[i][1].equals("")) )  
    			{
    				Log.d("dev_user", "watch_Version:"+Constants.watch_Version[i][1]);
             	   // A cached "watch is offline" value leaves the row hidden and starts no
             	   // refetch, because the cache is not empty.
             	   if(!WATCHPOWEROFF.equals(Constants.watch_Version[i][1]))
             	   {
             		    imageview_version_update.setVisibility(View.VISIBLE);
                        version_update.setVisibility(View.VISIBLE);              	   
                        version_update.setText(getString(ResourceUtil.getStringId(this,"str_version_update"))+Constants.watch_Version[i][1]);
                   }

    			}
    			else
    			{
    				Log.d("dev_user", "watch_Version is null!!!");
    				// No cached version, or an empty one, so the version is fetched from the
    				// server once the timer first fires.
    				startGetVersionTimer();
    			}
        }

    		// Same search in the alert-mode table; j is the matching row or the table length, and
    		// the result is used only for authority "1".
    		int j=0;
			for(j = 0; (j < Constants.watch_AlertType.length) ;j++)
			{
				if (Constants.watch_AlertType[j][0].equals(obj.getWatchId()))
				{
					break;
				}
			}
			Log.d("dev_user", "watch_AlertType.length:"+Constants.watch_AlertType.length);
			Log.d("dev_user", "i:"+j);
    		if("1".compareTo(bindAuthority)==0)
    		{
    			if((j < Constants.watch_AlertType.length) &&( !Constants.watch_AlertType[j][1].equals("")) )  
    			{
    				// The ring/motor row is shown only once a mode is known for this watch;
    				// initView hid it for ids that are not CDMA.
    				linearlayout_ringmotor_setup.setVisibility(View.VISIBLE);

	         	   // CDMA ids show plain arrows on all three options instead of a selected
	         	   // checkbox.
	         	   if(CDMA_checkISCDMA(obj.getWatchId()))
	         	   {
	         		    icon_set_motor.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(this, "ic_arrow")));
	         		    icon_set_motor_ring.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(this, "ic_arrow")));
	         		    icon_set_motor_ring_silent.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(this, "ic_arrow")));
	         	   }
	         	   else if("0".equals(Constants.watch_AlertType[j][1]))
	         	   {
	         		    icon_set_motor.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(this, "ringmotor_checkbox")));
	         		    icon_set_motor_ring.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(this, "ringmotor_checkbox_s")));
	         		    icon_set_motor_ring_silent.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(this, "ringmotor_checkbox")));
	         	   }
	         	   else if("1".equals(Constants.watch_AlertType[j][1]))
	         	   {
	         		    icon_set_motor.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(this, "ringmotor_checkbox_s")));
	         		    icon_set_motor_ring.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(this, "ringmotor_checkbox")));
	         		    icon_set_motor_ring_silent.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(this, "ringmotor_checkbox")));
	         	   }
	         	   else if("2".equals(Constants.watch_AlertType[j][1]))
	         	   {
	         		    icon_set_motor.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(this, "ringmotor_checkbox")));
	         		    icon_set_motor_ring.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(this, "ringmotor_checkbox")));
	         		    icon_set_motor_ring_silent.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(this, "ringmotor_checkbox_s")));
	         	   }
    			}
    			else
    			{
    				// Mode unknown for this watch, so it is fetched shortly after start; the row
    				// stays hidden until a reply with both flags arrives.
    				startgetAlertModeTimer();
    			}
    		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping all three timers here keeps a delayed fetch from starting after the screen is
		// gone; each stop is a no-op when its timer never ran.
		stopGetVersionTimer();
		stopWifiMarkTimer();
		stopgetAlertModeTimer();
	}

	/**
	 * Looks up every view, wires click listeners, renders the saved fence settings, and then sets
	 * which sections are visible from bind authority and CDMA_checkISCDMA. It runs before any
	 * server reply, so number fields are still empty when the listeners are attached.
	 */
	private void initView(){
		button_left = (Button)findViewById(ResourceUtil.getId(this, "button_left"));
		button_right = (Button)findViewById(ResourceUtil.getId(this, "button_right"));
		imageview_photo = (ImageView)findViewById(ResourceUtil.getId(this, "imageview_photo"));
		textview_devicenumber = (TextView)findViewById(ResourceUtil.getId(this,"textview_devicenumber"));
		edittext_name = (EditText)findViewById(ResourceUtil.getId(this,"edittext_name"));
		imageview_simphone_above = (ImageView)findViewById(ResourceUtil.getId(this,"imageview_simphone_above"));
		linearlayout_simphone = (LinearLayout)findViewById(ResourceUtil.getId(this,"linearlayout_simphone"));

		edittext_phone = (EditText)findViewById(ResourceUtil.getId(this,"edittext_phone"));
		linearlayout_phonecontainer = (LinearLayout)findViewById(ResourceUtil.getId(this,"linearlayout_phonecontainer"));
		linearlayout_phonecontainer2 = (LinearLayout)findViewById(ResourceUtil.getId(this,"linearlayout_phonecontainer2"));
	
		linearlayout_fencesetup = (LinearLayout)findViewById(ResourceUtil.getId(this,"linearlayout_fence_setup"));
		edittext_fence_distance = (TextView)findViewById(ResourceUtil.getId(this,"edittext_fence_distance"));
		edittext_fence_notify_time = (TextView)findViewById(ResourceUtil.getId(this,"edittext_fence_notify_time"));
	
		edittext_sos_phone1 = (TextView)findViewById(ResourceUtil.getId(this,"edittext_sos_phone1"));
		edittext_sos_phone2 = (TextView)findViewById(ResourceUtil.getId(this,"edittext_sos_phone2"));
		edittext_sos_phone3 = (TextView)findViewById(ResourceUtil.getId(this,"edittext_sos_phone3"));
		edittext_listen_phone1 = (TextView)findViewById(ResourceUtil.getId(this,"edittext_listen_phone1"));
		edittext_listen_phone2 = (TextView)findViewById(ResourceUtil.getId(this,"edittext_listen_phone2"));
		
		textview_friend = (TextView)findViewById(ResourceUtil.getId(this,"textview_friend"));
		linearlayout_friend_phone1 = (LinearLayout)findViewById(ResourceUtil.getId(this,"linearlayout_friend_phone1"));
		linearlayout_friend_phone2 = (LinearLayout)findViewById(ResourceUtil.getId(this,"linearlayout_friend_phone2"));
		linearlayout_friend_phone3 = (LinearLayout)findViewById(ResourceUtil.getId(this,"linearlayout_friend_phone3"));
		linearlayout_friend_phone4 = (LinearLayout)findViewById(ResourceUtil.getId(this,"linearlayout_friend_phone4"));
		linearlayout_friend_phone5 = (LinearLayout)findViewById(ResourceUtil.getId(this,"linearlayout_friend_phone5"));
		
		linearlayout_wifi_label1 = (LinearLayout)findViewById(ResourceUtil.getId(this,"linearlayout_wifi_label1"));
		// Each named view is also stored in its array slot so later code can show, hide or fill
		// row i by index.
		linearlayout_wifi_label[0] = linearlayout_wifi_label1;
		linearlayout_wifi_label2 = (LinearLayout)findViewById(ResourceUtil.getId(this,"linearlayout_wifi_label2"));
		linearlayout_wifi_label[1] = linearlayout_wifi_label2;
		linearlayout_wifi_label3 = (LinearLayout)findViewById(ResourceUtil.getId(this,"linearlayout_wifi_label3"));
		linearlayout_wifi_label[2] = linearlayout_wifi_label3;
		linearlayout_wifi_label4 = (LinearLayout)findViewById(ResourceUtil.getId(this,"linearlayout_wifi_label4"));
		linearlayout_wifi_label[3] = linearlayout_wifi_label4;
		linearlayout_wifi_label5 = (LinearLayout)findViewById(ResourceUtil.getId(this,"linearlayout_wifi_label5"));
		linearlayout_wifi_label[4] = linearlayout_wifi_label5;
		linearlayout_wifi_label6 = (LinearLayout)findViewById(ResourceUtil.getId(this,"linearlayout_wifi_label6"));
		linearlayout_wifi_label[5] = linearlayout_wifi_label6;
		linearlayout_wifi_label7 = (LinearLayout)findViewById(ResourceUtil.getId(this,"linearlayout_wifi_label7"));
		linearlayout_wifi_label[6] = linearlayout_wifi_label7;
		linearlayout_wifi_label8 = (LinearLayout)findViewById(ResourceUtil.getId(this,"linearlayout_wifi_label8"));
		linearlayout_wifi_label[7] = linearlayout_wifi_label8;
		linearlayout_wifi_label9 = (LinearLayout)findViewById(ResourceUtil.getId(this,"linearlayout_wifi_label9"));
		linearlayout_wifi_label[8] = linearlayout_wifi_label9;
		linearlayout_wifi_label10 = (LinearLayout)findViewById(ResourceUtil.getId(this,"linearlayout_wifi_label10"));
		linearlayout_wifi_label[9] = linearlayout_wifi_label10;
		linearlayout_wifi_label11 = (LinearLayout)findViewById(ResourceUtil.getId(this,"linearlayout_wifi_label11"));
		linearlayout_wifi_label[10] = linearlayout_wifi_label11;
		linearlayout_wifi_label12 = (LinearLayout)findViewById(ResourceUtil.getId(this,"linearlayout_wifi_label12"));
		linearlayout_wifi_label[11] = linearlayout_wifi_label12;
		linearlayout_wifi_label13 = (LinearLayout)findViewById(ResourceUtil.getId(this,"linearlayout_wifi_label13"));
		linearlayout_wifi_label[12] = linearlayout_wifi_label13;
		linearlayout_wifi_label14 = (LinearLayout)findViewById(ResourceUtil.getId(this,"linearlayout_wifi_label14"));
		linearlayout_wifi_label[13] = linearlayout_wifi_label14;
		linearlayout_wifi_label15 = (LinearLayout)findViewById(ResourceUtil.getId(this,"linearlayout_wifi_label15"));
		linearlayout_wifi_label[14] = linearlayout_wifi_label15;
		linearlayout_wifi_label16 = (LinearLayout)findViewById(ResourceUtil.getId(this,"linearlayout_wifi_label16"));
		linearlayout_wifi_label[15] = linearlayout_wifi_label16;
		linearlayout_wifi_label17 = (LinearLayout)findViewById(ResourceUtil.getId(this,"linearlayout_wifi_label17"));
		linearlayout_wifi_label[16] = linearlayout_wifi_label17;
		linearlayout_wifi_label18 = (LinearLayout)findViewById(ResourceUtil.getId(this,"linearlayout_wifi_label18"));
		linearlayout_wifi_label[17] = linearlayout_wifi_label18;
		linearlayout_wifi_label19 = (LinearLayout)findViewById(ResourceUtil.getId(this,"linearlayout_wifi_label19"));
		linearlayout_wifi_label[18] = linearlayout_wifi_label19;
		linearlayout_wifi_label20 = (LinearLayout)findViewById(ResourceUtil.getId(this,"linearlayout_wifi_label20"));
		linearlayout_wifi_label[19] = linearlayout_wifi_label20;
		
		edittext_friend_phone1 = (TextView)findViewById(ResourceUtil.getId(this,"edittext_friend_phone1"));
		edittext_friend_phone2 = (TextView)findViewById(ResourceUtil.getId(this,"edittext_friend_phone2"));
		edittext_friend_phone3 = (TextView)findViewById(ResourceUtil.getId(this,"edittext_friend_phone3"));
		edittext_friend_phone4 = (TextView)findViewById(ResourceUtil.getId(this,"edittext_friend_phone4"));
		edittext_friend_phone5 = (TextView)findViewById(ResourceUtil.getId(this,"edittext_friend_phone5"));
		
		textview_wifi_lable_title = (TextView)findViewById(ResourceUtil.getId(this,"textview_wifi_label_title"));
		imageview_wifilabel_line1 = (ImageView)findViewById(ResourceUtil.getId(this,"imageview_wifilabel_line1"));
		imageview_wifilabel_line[0] = imageview_wifilabel_line1;
		imageview_wifilabel_line2 = (ImageView)findViewById(ResourceUtil.getId(this,"imageview_wifilabel_line2"));
		imageview_wifilabel_line[1] = imageview_wifilabel_line2;
		imageview_wifilabel_line3 = (ImageView)findViewById(ResourceUtil.getId(this,"imageview_wifilabel_line3"));
        imageview_wifilabel_line[2] = imageview_wifilabel_line3;
		imageview_wifilabel_line4 = (ImageView)findViewById(ResourceUtil.getId(this,"imageview_wifilabel_line4"));
        imageview_wifilabel_line[3] = imageview_wifilabel_line4;
		imageview_wifilabel_line5 = (ImageView)findViewById(ResourceUtil.getId(this,"imageview_wifilabel_line5"));
        imageview_wifilabel_line[4] = imageview_wifilabel_line5;
		imageview_wifilabel_line6 = (ImageView)findViewById(ResourceUtil.getId(this,"imageview_wifilabel_line6"));
        imageview_wifilabel_line[5] = imageview_wifilabel_line6;
		imageview_wifilabel_line7 = (ImageView)findViewById(ResourceUtil.getId(this,"imageview_wifilabel_line7"));
        imageview_wifilabel_line[6] = imageview_wifilabel_line7;
		imageview_wifilabel_line8 = (ImageView)findViewById(ResourceUtil.getId(this,"imageview_wifilabel_line8"));
        imageview_wifilabel_line[7] = imageview_wifilabel_line8;
		imageview_wifilabel_line9 = (ImageView)findViewById(ResourceUtil.getId(this,"imageview_wifilabel_line9"));
        imageview_wifilabel_line[8] = imageview_wifilabel_line9;
		imageview_wifilabel_line10 = (ImageView)findViewById(ResourceUtil.getId(this,"imageview_wifilabel_line10"));
        imageview_wifilabel_line[9] = imageview_wifilabel_line10;
		imageview_wifilabel_line11 = (ImageView)findViewById(ResourceUtil.getId(this,"imageview_wifilabel_line11"));
        imageview_wifilabel_line[10] = imageview_wifilabel_line11;
		imageview_wifilabel_line12 = (ImageView)findViewById(ResourceUtil.getId(this,"imageview_wifilabel_line12"));
        imageview_wifilabel_line[11] = imageview_wifilabel_line12;
		imageview_wifilabel_line13 = (ImageView)findViewById(ResourceUtil.getId(this,"imageview_wifilabel_line13"));
        imageview_wifilabel_line[12] = imageview_wifilabel_line13;
		imageview_wifilabel_line14 = (ImageView)findViewById(ResourceUtil.getId(this,"imageview_wifilabel_line14"));
        imageview_wifilabel_line[13] = imageview_wifilabel_line14;
		imageview_wifilabel_line15 = (ImageView)findViewById(ResourceUtil.getId(this,"imageview_wifilabel_line15"));
        imageview_wifilabel_line[14] = imageview_wifilabel_line15;
		imageview_wifilabel_line16 = (ImageView)findViewById(ResourceUtil.getId(this,"imageview_wifilabel_line16"));
        imageview_wifilabel_line[15] = imageview_wifilabel_line16;
		imageview_wifilabel_line17 = (ImageView)findViewById(ResourceUtil.getId(this,"imageview_wifilabel_line17"));
        imageview_wifilabel_line[16] = imageview_wifilabel_line17;
		imageview_wifilabel_line18 = (ImageView)findViewById(ResourceUtil.getId(this,"imageview_wifilabel_line18"));
        imageview_wifilabel_line[17] = imageview_wifilabel_line18;
		imageview_wifilabel_line19 = (ImageView)findViewById(ResourceUtil.getId(this,"imageview_wifilabel_line19"));
        imageview_wifilabel_line[18] = imageview_wifilabel_line19;
		imageview_wifilabel_line20 = (ImageView)findViewById(ResourceUtil.getId(this,"imageview_wifilabel_line20"));
        imageview_wifilabel_line[19] = imageview_wifilabel_line20;
        
		wifi_label1 = (TextView)findViewById(ResourceUtil.getId(this,"wifi_label1"));
		wifi_label[0] = wifi_label1;
		wifi_label2 = (TextView)findViewById(ResourceUtil.getId(this,"wifi_label2"));
		wifi_label[1] = wifi_label2;
		wifi_label3 = (TextView)findViewById(ResourceUtil.getId(this,"wifi_label3"));
		wifi_label[2] = wifi_label3;
		wifi_label4 = (TextView)findViewById(ResourceUtil.getId(this,"wifi_label4"));
		wifi_label[3] = wifi_label4;
		wifi_label5 = (TextView)findViewById(ResourceUtil.getId(this,"wifi_label5"));
		wifi_label[4] = wifi_label5;
		wifi_label6 = (TextView)findViewById(ResourceUtil.getId(this,"wifi_label6"));
		wifi_label[5] = wifi_label6;
		wifi_label7 = (TextView)findViewById(ResourceUtil.getId(this,"wifi_label7"));
		wifi_label[6] = wifi_label7;
		wifi_label8 = (TextView)findViewById(ResourceUtil.getId(this,"wifi_label8"));
		wifi_label[7] = wifi_label8;
		wifi_label9 = (TextView)findViewById(ResourceUtil.getId(this,"wifi_label9"));
		wifi_label[8] = wifi_label9;
		wifi_label10 = (TextView)findViewById(ResourceUtil.getId(this,"wifi_label10"));
		wifi_label[9] = wifi_label10;
		wifi_label11 = (TextView)findViewById(ResourceUtil.getId(this,"wifi_label11"));
		wifi_label[10] = wifi_label11;
		wifi_label12 = (TextView)findViewById(ResourceUtil.getId(this,"wifi_label12"));
		wifi_label[11] = wifi_label12;
		wifi_label13 = (TextView)findViewById(ResourceUtil.getId(this,"wifi_label13"));
		wifi_label[12] = wifi_label13;
		wifi_label14 = (TextView)findViewById(ResourceUtil.getId(this,"wifi_label14"));
		wifi_label[13] = wifi_label14;
		wifi_label15 = (TextView)findViewById(ResourceUtil.getId(this,"wifi_label15"));
		wifi_label[14] = wifi_label15;
		wifi_label16 = (TextView)findViewById(ResourceUtil.getId(this,"wifi_label16"));
		wifi_label[15] = wifi_label16;
		wifi_label17 = (TextView)findViewById(ResourceUtil.getId(this,"wifi_label17"));
		wifi_label[16] = wifi_label17;
		wifi_label18 = (TextView)findViewById(ResourceUtil.getId(this,"wifi_label18"));
		wifi_label[17] = wifi_label18;
		wifi_label19 = (TextView)findViewById(ResourceUtil.getId(this,"wifi_label19"));
		wifi_label[18] = wifi_label19;
		wifi_label20 = (TextView)findViewById(ResourceUtil.getId(this,"wifi_label20"));
		wifi_label[19] = wifi_label20;
		
		linearlayout_ringmotor_setup =(LinearLayout)findViewById(ResourceUtil.getId(this,"linearlayout_ringmotor_setup"));
		text_set_motor =(TextView)findViewById(ResourceUtil.getId(this,"text_set_motor"));
		text_set_motor_ring =(TextView)findViewById(ResourceUtil.getId(this,"text_set_motor_ring"));
		text_set_motor_ring_silent =(TextView)findViewById(ResourceUtil.getId(this,"text_set_motor_ring_silent"));
		icon_set_motor =(ImageView)findViewById(ResourceUtil.getId(this,"icon_set_motor"));
		icon_set_motor_ring =(ImageView)findViewById(ResourceUtil.getId(this,"icon_set_motor_ring"));
		icon_set_motor_ring_silent =(ImageView)findViewById(ResourceUtil.getId(this,"icon_set_motor_ring_silent"));
        
        // CDMA ids get arrow icons on all three alert options from the start; onCreate and the
        // replies keep that choice.
        if(CDMA_checkISCDMA(obj.getWatchId())){
		    icon_set_motor.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(this, "ic_arrow")));
		    icon_set_motor_ring.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(this, "ic_arrow")));
		    icon_set_motor_ring_silent.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(this, "ic_arrow")));
	   }
        
        imageview_version_update = (ImageView)findViewById(ResourceUtil.getId(this,"imageview_versionupdate_linetop"));
        version_update = (TextView)findViewById(ResourceUtil.getId(this,"version_update"));
        // Placeholder text only; the row is hidden further down and gets real text when a version
        // is known.
        version_update.setText(getString(ResourceUtil.getStringId(this, "str_version_update"))+WATCHVERSION);
                
		textview_setupclock= (TextView)findViewById(ResourceUtil.getId(this,"textview_setupclock"));
		linearlayout_setupclock =(LinearLayout)findViewById(ResourceUtil.getId(this,"linearlayout_setupclock"));
		button_setupclock = (Button)findViewById(ResourceUtil.getId(this,"button_setupclock"));
		textview_curdistance = (TextView)findViewById(ResourceUtil.getId(this,"textview_curdistance"));
		seek = (SeekBar)findViewById(ResourceUtil.getId(this,"seek"));
		linearlayout_modifypass =(LinearLayout)findViewById(ResourceUtil.getId(this,"linearlayout_modifypass"));
		progressBar = (ProgressBar)findViewById(ResourceUtil.getId(this,"progressBar"));
		
		button_left.setOnClickListener(this);
		button_right.setOnClickListener(this);
		button_setupclock.setOnClickListener(this);
		linearlayout_modifypass.setOnClickListener(this);
		seek.setOnSeekBarChangeListener(seekBarListener);
		
		icon_set_motor.setOnClickListener(new OnClickListener(){	
			@Override
			public void onClick(View view) {
				// Option codes sent by DoRequestSetAlertModeMotorRing: 0 is motor only, 1 is motor
				// and ring, 2 is silent. Icon and label of the same option send the same code.
				DoRequestSetAlertModeMotorRing(0);
			}});
		
		text_set_motor.setOnClickListener(new OnClickListener(){	
			@Override
			public void onClick(View view) {
				DoRequestSetAlertModeMotorRing(0);
			}});
		
		icon_set_motor_ring.setOnClickListener(new OnClickListener(){	
			@Override
			public void onClick(View view) {
				DoRequestSetAlertModeMotorRing(1);
			}});
		
		text_set_motor_ring.setOnClickListener(new OnClickListener(){	
			@Override
			public void onClick(View view) {
				DoRequestSetAlertModeMotorRing(1);
			}});
		
		icon_set_motor_ring_silent.setOnClickListener(new OnClickListener(){	
			@Override
			public void onClick(View view) {
				DoRequestSetAlertModeMotorRing(2);
			}});
		
		text_set_motor_ring_silent.setOnClickListener(new OnClickListener(){	
			@Override
			public void onClick(View view) {
				DoRequestSetAlertModeMotorRing(2);
			}});
		
		edittext_fence_distance.setOnClickListener(new OnClickListener(){			
				public void onClick(View view) {
					gotoFenceDistanceEditAct();	
				}});
		edittext_fence_notify_time.setOnClickListener(new OnClickListener(){			
			public void onClick(View view) {
				gotoFenceTimeEditAct();	
			}});
		// Maps the saved radius index to its label, with any value outside 1 to 3 shown as 2000 m,
		// matching the dialog's first entry.
		if(fence_distance == 1){
			edittext_fence_distance.setText(getString(ResourceUtil.getStringId(this,"str_fence_distance"))+getString(ResourceUtil.getStringId(this,"str_fence_distance_3000m")));
		}else if(fence_distance == 2){
			edittext_fence_distance.setText(getString(ResourceUtil.getStringId(this,"str_fence_distance"))+getString(ResourceUtil.getStringId(this,"str_fence_distance_4000m")));
		}else if(fence_distance == 3){
			edittext_fence_distance.setText(getString(ResourceUtil.getStringId(this,"str_fence_distance"))+getString(ResourceUtil.getStringId(this,"str_fence_distance_5000m")));
		}else{
			edittext_fence_distance.setText(getString(ResourceUtil.getStringId(this,"str_fence_distance"))+getString(ResourceUtil.getStringId(this,"str_fence_distance_2000m")));
		}
		// Builds the notice text from the title and each selected day wrapped in spaces. Example:
		// only Sunday and Monday selected gives title + " " + day0 + "  " + day1 + " ".
		String time = getString(ResourceUtil.getStringId(this,"str_fence_notice_time"));
		String Week[] = {
				getString(ResourceUtil.getStringId(this,"str_fence_notice_time_0")),
				getString(ResourceUtil.getStringId(this,"str_fence_notice_time_1")),
				getString(ResourceUtil.getStringId(this,"str_fence_notice_time_2")),
				getString(ResourceUtil.getStringId(this,"str_fence_notice_time_3")),
				getString(ResourceUtil.getStringId(this,"str_fence_notice_time_4")),
				getString(ResourceUtil.getStringId(this,"str_fence_notice_time_5")),
				getString(ResourceUtil.getStringId(this,"str_fence_notice_time_6"))};
		for(int i=0;i < 7;i++)
		{
			if(fence_time[i]){
		    time = time + " ";
		    time = time + Week[i];
		    time = time + " ";
			}
		}
		edittext_fence_notify_time.setText(time);
		
		// Order matters: positions 0-2 are SOS, 3-7 friends, 8-9 listen numbers. currEditIndex
		// refers to this order, and NumberListString holds the first eight.
		final TextView edittext_friend[] = new TextView[]{edittext_sos_phone1,edittext_sos_phone2,edittext_sos_phone3,edittext_friend_phone1,edittext_friend_phone2,edittext_friend_phone3,edittext_friend_phone4,
				                                         edittext_friend_phone5,edittext_listen_phone1,edittext_listen_phone2};
		for(int i = 0;i < edittext_friend.length;i++)
		{
			final TextView mTextView = edittext_friend[i];
			mTextView.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                	// Finds the tapped field's position by identity and stores it in the static
                	// currEditIndex for the duplicate check.
                	for(int j = 0;j < edittext_friend.length;j++)
        			{
                		if(mTextView == edittext_friend[j])
                		{
                		    currEditIndex = j;
                		    Log.d("dev_user", "currEditIndex = "+currEditIndex);
                		}
        			}
                	
                	// Only the first eight fields are copied, because NumberListString has eight
                	// slots; the listen numbers are read directly from their fields.
                	for(int j = 0;j < NumberListString.length;j++)
        			{                    		
                		// This local name shadows the tapped view only inside the loop; after the
                		// loop, mTextView is again the tapped field, which the popup edits.
                		TextView mTextView = edittext_friend[j];                   
	                    String mstring = mTextView.getText().toString(); 
	                    int index=mstring.indexOf("(");

	                    if(index != -1)
	                    {
	                    	// Keeps the number part of a "number(name)" display, so
	                    	// "13800000000(Mom)" becomes "13800000000"; text without "(" is copied
	                    	// whole.
	                    	NumberListString[j] = mstring.substring(0,index);
	                    }
	                    else
	                    {
	                    	NumberListString[j] = mstring;
	                    }	
                		
        			}
                	showEditNumberNamePopupWindow(v,mTextView);
                }
			});
		}
		final TextView wifi_label_list[] = wifi_label;
		for(int i = 0;i < wifi_label_list.length;i++)
		{
			final TextView mTextView = wifi_label_list[i];
			mTextView.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                	Log.d("dev_user","setOnClickListener");
                	// Tapping any Wi-Fi label row fetches the current hotspots rather than editing
                	// that row; the row's own text is not used.
                	DoRequestDeviceGetWifiHotspot();
                }
			});
		}
		bindAuthority = getIntent().getStringExtra("BIND_AUTHORITY");
		// Authority "0" hides the clock, friend numbers, phone containers, fence, SIM phone,
		// password and Wi-Fi label sections, leaving name, photo, SOS and the remaining fields.
		if("0".compareTo(bindAuthority)==0){                                          //hide item
			textview_setupclock.setVisibility(View.GONE);
			linearlayout_setupclock.setVisibility(View.GONE);
			button_setupclock.setVisibility(View.GONE);
			
			textview_friend.setVisibility(View.GONE);
			linearlayout_friend_phone1.setVisibility(View.GONE);
			linearlayout_friend_phone2.setVisibility(View.GONE);
			linearlayout_friend_phone3.setVisibility(View.GONE);
			linearlayout_friend_phone4.setVisibility(View.GONE);
			linearlayout_friend_phone5.setVisibility(View.GONE);
			
			linearlayout_phonecontainer.setVisibility(View.GONE);
			linearlayout_phonecontainer2.setVisibility(View.GONE);
			linearlayout_fencesetup.setVisibility(View.GONE);
			
			imageview_simphone_above.setVisibility(View.GONE);			
			linearlayout_simphone.setVisibility(View.GONE);
			linearlayout_modifypass.setVisibility(View.GONE);
			textview_wifi_lable_title.setVisibility(View.GONE);
			for(int i =0;i < WIFI_LABEL_TOTAL; i++)
			{
			imageview_wifilabel_line[i].setVisibility(View.GONE);
			linearlayout_wifi_label[i].setVisibility(View.GONE);
			}
		}
		else
		{
			// Other authorities hide only label rows that are still empty; the preference handling
			// below may show or clear them again.
			for(int i =0;i < WIFI_LABEL_TOTAL; i++)
			{
				if("".equals(wifi_label[i].getText().toString()))
				{
					imageview_wifilabel_line[i].setVisibility(View.GONE);
					linearlayout_wifi_label[i].setVisibility(View.GONE);
				}
			}
		}
		 	   // CDMA ids never show Wi-Fi labels, whatever the authority or cache.
		 	   if(CDMA_checkISCDMA(obj.getWatchId()))
         	{         		
         		  textview_wifi_lable_title.setVisibility(View.GONE); 
         		  
					for(int i =0;i < WIFI_LABEL_TOTAL; i++)
					{
					imageview_wifilabel_line[i].setVisibility(View.GONE);
					linearlayout_wifi_label[i].setVisibility(View.GONE);
					}
         	}
		 	   else
		 	   {
		 		   if("1".compareTo(bindAuthority)==0){
		 			  SharedPreferences sp = getSharedPreferences("SP", Context.MODE_PRIVATE);
		 		       Boolean wifilabelflag = sp.getBoolean(obj.getWatchId()+"wifilabelflag", false);
		 		        Log.d("dev_user", "spwifi:"+sp.getBoolean(obj.getWatchId()+"wifilabelflag", false));
		 		         // A complete cached set is shown from preferences; empty slots keep their
		 		         // rows as set above.
		 		         if(wifilabelflag)
		 		         {
		 		        	 for(int i =0;i < WIFI_LABEL_TOTAL; i++)
		 		        	 {
		 		        		 String temp = sp.getString(obj.getWatchId()+"wifilabel"+i , "");
		 		        		 if(!"".equals(temp))
		 		        		 {
		 		        			 wifi_label[i].setText(temp);
		 		        			 imageview_wifilabel_line[i].setVisibility(View.VISIBLE);
		 		        			 linearlayout_wifi_label[i].setVisibility(View.VISIBLE);
		 		        		 }
		 		        	 }
		 		         }		 		        
		 		         else
		 		         {
		 		        	// No complete set cached: every slot is cleared in preferences and on
		 		        	// screen so that a partial earlier fetch leaves no stale rows before
		 		        	// the chain in onCreate refills them.
		 		        	for(int i =0;i < WIFI_LABEL_TOTAL; i++)
		 		        	 {	
		 		        		 	Editor editor = sp.edit();
		 		        	        editor.putString(obj.getWatchId()+"wifilabel"+i, "");
		 		        	        editor.commit();	 		        		 
		 		        		 wifi_label[i].setText("");
		 		        		 imageview_wifilabel_line[i].setVisibility(View.GONE);
		 					     linearlayout_wifi_label[i].setVisibility(View.GONE);
		 		        	 }
		 		         }
		 		    }
		 	   }
		 	// The version row starts hidden; onCreate or DoRequestGetVersion shows it once a
		 	// usable version is known.
		 	imageview_version_update.setVisibility(View.GONE);
         	version_update.setVisibility(View.GONE);
         	// For CDMA ids the ring/motor row depends only on authority "1". Other ids start
         	// hidden and are shown by onCreate or DoRequestGetAlertMode once a mode is known.
         	if(CDMA_checkISCDMA(obj.getWatchId()))
      	   {
      		   if("1".compareTo(bindAuthority)==0)
  		 		  	linearlayout_ringmotor_setup.setVisibility(View.VISIBLE);	
  		 	    else linearlayout_ringmotor_setup.setVisibility(View.GONE);	
      	   }
      	   else
      	   {
      		   linearlayout_ringmotor_setup.setVisibility(View.GONE);	
      	   }
		
		imageview_photo.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			showPicSelDialog(v,obj);
		}});
		// Shows the stored head image, with the default head drawable as fallback.
		PrinoTroGlobal.DisplayImage(""+obj.getHeadImage(), imageview_photo, 
				ResourceUtil.getDrawableId(this, "main_default_head1"),0);
	}
	
	/**
	 * Returns true when the typed number would repeat another number. Editing a listen field
	 * (index above 7) compares against the eight numbers in NumberListString; editing fields 0-7
	 * compares against both listen numbers, also against a listen number's part before "(". Empty
	 * input returns false, and while watch_version_all is set, ids that are not CDMA return false
	 * at once.
	 */
	public static  Boolean checkListenNumberSameWithOthers(EditText number){
		Log.d("dev_user", "number\ufffd\ufffd"+number.getText().toString());
		Log.d("dev_user", "watchId\ufffd\ufffd"+watchId);
		// CDMA ids are still checked when the ".pro" flag is set; only ids that are not CDMA skip
		// the check.
		if(watch_version_all&&!CDMA_checkISCDMA(watchId))
		{
			return false;	
		}
		else
		{
		String str1 = edittext_listen_phone1.getText().toString();
		String str2 = edittext_listen_phone2.getText().toString();

		// An empty number never counts as a duplicate, so clearing a field is always accepted
		// here.
		if("".equals(number.getText().toString())){
			return false;
		}
		for(int i=0;i<NumberListString.length;i++){
			Log.d("dev_user","NumberListString = "+i+NumberListString[i]);
		   // Listen-field branch: any of the eight snapshot numbers equal to the input counts as a
		   // duplicate.
		   if(currEditIndex > 7){
		   if(NumberListString[i].equals(number.getText().toString()))
		   {
		      return true;
		   } 
		   }
		   // The listen-field branch ends here, so edits at positions 8 and 9 never compare
		   // against the listen numbers themselves.
		   if(currEditIndex < 0 || currEditIndex > 7)continue;
		// The input matches listen number 1 when equal to its full text or to the part before its
		// "("; the next test does the same for listen number 2.
		if(str1.equals(number.getText().toString())||(str1.contains("(")==true&&(str1.substring(0,str1.indexOf("("))).equals(number.getText().toString()))){
		  return true;
		}
		
		if(str2.equals(number.getText().toString())||(str2.contains("(")==true&&(str2.substring(0,str2.indexOf("("))).equals(number.getText().toString()))){
			
				return true;
			
		}
		}
		return false;
		}
}
	/**
	 * Opens the edit popup for one number field at the top centre; the popup gets the TextView it
	 * edits, and this activity is registered as its click listener.
	 */
	protected void showEditNumberNamePopupWindow(View v, TextView textView) {
		Log.d("dev_user", "showEditNumberNamePopupWindow TextView = "+textView.getText().toString());
		EditNumberNamePopupWindow menuWindow = new EditNumberNamePopupWindow(this,textView);		
		menuWindow.setOnEditNumberNamePopupWindowClickListener(this);
		menuWindow.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);		   
	}
	/**
	 * Uses the same popup class as the number editor, bound to the given label view.
	 */
	protected void showEditWifiLabelPopupWindow( View v, TextView textView) {
		Log.d("dev_user", "showEditWifiLabelPopupWindow TextView = "+textView.getText().toString());
		EditNumberNamePopupWindow menuWindow = new EditNumberNamePopupWindow(this,textView);	
		menuWindow.setOnEditNumberNamePopupWindowClickListener(this);
		menuWindow.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);	
	}
	
	/**
	 * Copies a decoded device reply into the form; a null result leaves every field unchanged.
	 * Each number field is filled from the entity getters, so a null field in the reply would stop
	 * the copy.
	 */
	private void updateData(DeviceInfoEntity result){
		
		if(result !=  null){

			Log.d(tag, "edittext_listen_phone10:"+result.getMONITOR1());
			Log.d(tag, "edittext_listen_phone11:"+result.getMONITOR1());
			Log.d(tag, "edittext_listen_phone20:"+result.getMONITOR2());
			Log.d(tag, "edittext_listen_phone21:"+result.getMONITOR2());

			textview_devicenumber.setText(getString(ResourceUtil.getStringId(this,"str_equipment_no"))+ obj.getWatchId());

			edittext_name.setText(""+result.getUserName());
			
			// Each space in a stored number is shown as "+", so " 8613800000000" is displayed as
			// "+8613800000000".
			String str = (result.getPhoneIMSI()).replace(" ", "+");
			edittext_phone.setText(""+str);
			
			str = (result.getSos1()).replace(" ", "+");
			edittext_sos_phone1.setText(""+str);
			str = (result.getSos2()).replace(" ", "+");
			edittext_sos_phone2.setText(""+str);
			str = (result.getSos3()).replace(" ", "+");
			edittext_sos_phone3.setText(""+str);
			
			str = (result.getMONITOR1()).replace(" ", "+");
			edittext_listen_phone1.setText(""+str);
			str = (result.getMONITOR2()).replace(" ", "+");
			edittext_listen_phone2.setText(""+str);
			
			str = (result.getPh1()).replace(" ", "+");
			edittext_friend_phone1.setText(""+str);
			str = (result.getPh2()).replace(" ", "+");
			edittext_friend_phone2.setText(""+str);
			str = (result.getPh3()).replace(" ", "+");
			edittext_friend_phone3.setText(""+str);
			str = (result.getPh4()).replace(" ", "+");
			edittext_friend_phone4.setText(""+str);
			str = (result.getPh5()).replace(" ", "+");
			edittext_friend_phone5.setText(""+str);

			// A distance that does not parse as an integer is logged and leaves the bar at 0.
			int distance = 0;
			try {
				distance = Integer.parseInt(""+result.getDistance());
			} catch (Exception e) {
				e.printStackTrace();
			}
			seek.setProgress(distance);
		}



	}

	/**
	 * Back closes the screen, the right button saves, the password row opens its own screen, and
	 * the clock button opens the alarm popup.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == ResourceUtil.getId(this, "button_left")){
			finish();
		}
		else if(v.getId() == ResourceUtil.getId(this, "button_right")){
			DoRequestEditMywatch(obj.getWatchId());
		}
		else if(v.getId() == ResourceUtil.getId(this, "linearlayout_modifypass")){
			gotoModifyDevicePassAct();
		}else if(v.getId() == ResourceUtil.getId(this, "button_setupclock")){
			showClockPopupWindow(v);

		}

	}
	/**
	 * Opens the alarm popup at the saved alarm time, or at the current time when none is parsed.
	 * CDMA ids need a phone number first, and the popup needs device info already loaded.
	 */
	protected void showClockPopupWindow(View view) {
		if (CDMA_checkISCDMA(obj.getWatchId()) && edittext_phone.getText().toString().isEmpty()){
			showToast(getString(ResourceUtil.getStringId(this, "str_phonenumber_cannot_empty")));
		}else if (deviceInfoEntity == null){
			showToast(getString(ResourceUtil.getStringId(this, "str_get_equipment_info_failure")));
		}else {
			String time = "" + deviceInfoEntity.getSettime();
			String content = "" + deviceInfoEntity.getContent();

			Log.d("dev_user", "time:" + time);
			Log.d("dev_user", "content:" + content);

			// 当前系统时间
			Calendar calendar0 = Calendar.getInstance();
			int year = calendar0.get(Calendar.YEAR);
			// Calendar months start at 0, so 1 is added to get the month number the popup
			// receives.
			int month = calendar0.get(Calendar.MONTH) + 1;
			int day = calendar0.get(Calendar.DAY_OF_MONTH);
			int hour = calendar0.get(Calendar.HOUR_OF_DAY);
			int min = calendar0.get(Calendar.MINUTE);

			Log.d("dev_user", "year:" + year + "month:" + month + "day:" + day + "hour:" + hour + "min:" + min);

			// 指定闹钟时间
			if (time.contains("-")) {
				time = time.replace(":", "-");
				String temp[] = time.split("-");
				// Fewer than five parts keeps the current time. If one part fails to parse, the
				// fields already parsed keep the saved values and the rest keep the current time.
				if (temp.length >= 5) {
					try {
						year = Integer.parseInt(temp[0]);
						month = Integer.parseInt(temp[1]);
						day = Integer.parseInt(temp[2]);
						hour = Integer.parseInt(temp[3]);
						min = Integer.parseInt(temp[4]);
						Log.d("dev_user", "year11:" + year + "month:" + month + "day:" + day + "hour:" + hour + "min:" + min);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			Log.d("dev_user", "year:" + year + "month:" + month + "day:" + day + "hour:" + hour + "min:" + min);


			ClockPopupWindow menuWindow = new ClockPopupWindow(this, year, month, day, hour, min);
			menuWindow.setEventName(content);
			menuWindow.setOnDatePopupWindowClickListener(this);
			menuWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
		
	}
	@Override
	public void onDateClick(String data,String eventName) {
		  Log.d("dev_user", "data:"+data);
		  // Spaces in the chosen time become "-", so "Y-M-D h:m" is sent as "Y-M-D-h:m", the same
		  // shape showClockPopupWindow parses.
		  data=data.replace(" ", "-");		
	   DoRequestDeviceSettimer(obj.getWatchId(),data,eventName);
	   Log.d("dev_user", "data:"+data);
	}
	/**
	 * Opens the password screen, passing only the watch id as a string under "NORMAL_OBJ".
	 */
	private void gotoModifyDevicePassAct() {
		Intent myIntent = new Intent(this, ModifyDevicePassActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("NORMAL_OBJ",obj.getWatchId());
		myIntent.putExtras(bundle);			
		startActivity(myIntent);
	}	
	/**
	 * Builds the choice list from the hotspot reply and shows a single-choice dialog whose rows,
	 * Edit and Cancel all go to buttonOnClick. Nothing is shown when hotspot 1 has no name.
	 */
	private void gotoWifiLabelEditAct(DeviceWifiHotspotEntity WifiHotspotData) {
		final boolean choice[] = new boolean[3];
		String wifi1name= WifiHotspotData.getWifi1_name();
		String wifi2name= WifiHotspotData.getWifi2_name();
		String wifi3name= WifiHotspotData.getWifi3_name();
		wifiLabelList.clear();
        // Hotspot 1 must be named for any list; hotspots 2 and 3 are added only when named.
        // Example: names "A", "", "C" give the list ["A", "C"].
        if(!"".equals(wifi1name))
        {
    	wifiLabelList.add(wifi1name);
    	if(!"".equals(wifi2name))
    	{
    		wifiLabelList.add(wifi2name);
    	}
    	if(!"".equals(wifi3name))
    	{
    		wifiLabelList.add(wifi3name);
    	}
 		for(int i=0;i < 3;i++)
 		{
 			choice[i] = false;
 		}
 		// MACs are copied for all three positions whatever the list holds, and ButtonOnClick
 		// passes this array on as it stands.
 		wifiLabelListMAC[0] = WifiHotspotData.getWifi1_mac();
 		wifiLabelListMAC[1] = WifiHotspotData.getWifi2_mac();
 		wifiLabelListMAC[2] = WifiHotspotData.getWifi3_mac();
 		wifiLabelListString = wifiLabelList.toArray(new String[0]);  
 		AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
 		builder.setTitle(ResourceUtil.getStringId(this, "str_wifi_add_label"));
 		// Row 0 is preselected in the dialog, but buttonOnClick records a row only when one is
 		// tapped.
 		builder.setSingleChoiceItems(wifiLabelListString, 0,buttonOnClick);
 		builder.setPositiveButton(ResourceUtil.getStringId(this, "str_edit"),buttonOnClick); 
 		builder.setNegativeButton(ResourceUtil.getStringId(this, "str_cancel"),buttonOnClick); 
 		builder.show();
        }
         

 	}
	/**
	 * Shows the four radius choices with the stored one preselected; OK in
	 * ButtonOnClickFenceDistance saves the index and updates the label.
	 */
	private void gotoFenceDistanceEditAct() {
		String FenceDistanceString[] = {
		getString(ResourceUtil.getStringId(this,"str_fence_distance_2000m")),
		getString(ResourceUtil.getStringId(this,"str_fence_distance_3000m")),
		getString(ResourceUtil.getStringId(this,"str_fence_distance_4000m")),
		getString(ResourceUtil.getStringId(this,"str_fence_distance_5000m"))};
		AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
 		builder.setTitle(ResourceUtil.getStringId(this, "str_fence_distance_select"));
 		// The shared listener's index is reset to the stored choice so that OK without a tap keeps
 		// the current radius.
 		buttonOnClickFenceDistance.index = fence_distance;
 		builder.setSingleChoiceItems(FenceDistanceString, fence_distance,buttonOnClickFenceDistance);
 		builder.setPositiveButton(ResourceUtil.getStringId(this, "str_ok"),buttonOnClickFenceDistance); 
 		builder.setNegativeButton(ResourceUtil.getStringId(this, "str_cancel"),buttonOnClickFenceDistance); 
 		builder.show();
	}
	/**
	 * Shows a multi-choice dialog of the seven days. Ticks change a local copy, and only OK writes
	 * them to preferences, fence_time and the label.
	 */
	private void gotoFenceTimeEditAct() {	
		final boolean choice[] = new boolean[7];
		String FenceTimeString[] = {
				getString(ResourceUtil.getStringId(this,"str_fence_notice_time_sun")),
				getString(ResourceUtil.getStringId(this,"str_fence_notice_time_mon")),
				getString(ResourceUtil.getStringId(this,"str_fence_notice_time_tue")),
				getString(ResourceUtil.getStringId(this,"str_fence_notice_time_wed")),
				getString(ResourceUtil.getStringId(this,"str_fence_notice_time_thu")),
				getString(ResourceUtil.getStringId(this,"str_fence_notice_time_fri")),
				getString(ResourceUtil.getStringId(this,"str_fence_notice_time_sat"))};
		// Working on a copy means Cancel leaves fence_time and the saved days unchanged.
		for(int i=0;i < 7;i++)
		{
		   choice[i] = fence_time[i];	
		}
		AlertDialog builder = new AlertDialog.Builder(this)  
                .setTitle(ResourceUtil.getStringId(this,"str_fence_notice_time_select"))  
                .setMultiChoiceItems(FenceTimeString, choice, 
               new DialogInterface.OnMultiChoiceClickListener() {  
                    @Override  
                    public void onClick(DialogInterface dialog,int which,
                                         boolean isChecked) {  
                    	choice[which] = isChecked;

                    	Log.d("dev_user", "which:"+which+"  isChecked:"+isChecked);
                    	Log.d("dev_user", "choice[which]:"+choice[which]);
                            
                    }  
                 }) 
                .setPositiveButton(ResourceUtil.getStringId(this,"str_ok"), new DialogInterface.OnClickListener(){
                	@Override
        			public void onClick(DialogInterface dialog, int which) {
                		SharedPreferences sp = getSharedPreferences("SP", Context.MODE_PRIVATE);	
            	        Editor editor = sp.edit();
                		// Each day is written under watch id + "fencetime" + index and committed,
                		// then mirrored into fence_time so the label rebuild below reads the new
                		// values.
                		for(int i=0;i < 7;i++)
                		{                
                		    editor.putBoolean(obj.getWatchId()+FENCETIME+i, choice[i]);
                		    editor.commit();
                		    fence_time[i] = choice[i];
                		    Log.d("dev_user", "choice[i]:"+choice[i]);
                		}
        				String time = getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this,"str_fence_notice_time"));
                        String Week[] = {
                        				getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this,"str_fence_notice_time_0")),
                        				getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this,"str_fence_notice_time_1")),
                        				getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this,"str_fence_notice_time_2")),
                        				getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this,"str_fence_notice_time_3")),
                        				getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this,"str_fence_notice_time_4")),
                        				getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this,"str_fence_notice_time_5")),
                        				getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this,"str_fence_notice_time_6"))};
                        for(int i=0;i < 7;i++)
                		{
                			if(fence_time[i]){
                		    time = time + " ";
                		    time = time + Week[i];
                		    time = time + " ";
                			}
                		}
                		edittext_fence_notify_time.setText(time);
        			}
                	
                })
                .setNegativeButton(ResourceUtil.getStringId(this,"str_cancel"), null) 
                .create();  
         builder.show();  
	}
	/**
	 * Fetches the watch's details and fills the form through updateData. A progress dialog covers
	 * the request from onStart to onFinish, and a success also asks SlideMenuMain to refresh its
	 * watch list.
	 */
	public void DoRequestDeviceInfo(String watchId){
		
		RequestParams params = new RequestParams();
		params.add("userid", PrinoTroGlobal.getLoginResult().getUserid());
		params.add("watchId", ""+watchId);
		params.add("token", "");
		
		WPLTwitterRestClient.post(Constants.SERVER_ADDRESS+"/device/info.gz","",""
				,params
				, new TextHttpResponseHandler(){

					@Override
					public void onStart() {						
						startProgressDialog("");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {						
						// A status other than 200 or a blank body counts as failure; the form
						// keeps whatever it showed.
						if(statusCode!=200||StringUtils.isBlank(responseString)){							
							Toast.makeText(DeviceInfoEditActivity.this, getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this,"str_get_equipment_info_failure")), Toast.LENGTH_SHORT).show();
							return ;
						}
						Log.d(tag, "responseString:"+responseString);
						try {
							// A body that fails to decode leaves deviceInfoEntity as it was, so
							// the very first failure ends in the null branch and its failure
							// toast.
							deviceInfoEntity = JSON.decode(responseString,DeviceInfoEntity.class);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(deviceInfoEntity == null){
							Toast.makeText(DeviceInfoEditActivity.this, getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this,"str_get_equipment_info_failure")), Toast.LENGTH_SHORT).show();
						}
						else{
							
							Toast.makeText(DeviceInfoEditActivity.this, getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this,"str_get_equipment_info_succ")), Toast.LENGTH_SHORT).show();
							updateData(deviceInfoEntity);
							SlideMenuMain.getInstance().DoRequestGetwatchList(false);
						}

						

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						TcLog.d(tag, "test onFailure"+responseString); 							        					
						Toast.makeText(DeviceInfoEditActivity.this, getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this,"str_get_equipment_info_failure")), Toast.LENGTH_SHORT).show();
					}					
					@Override
					public void onFinish() {						
						stopProgressDialog();
					}

				});
	}
	
	
	/**
	 * Validates the name and the listen numbers, then posts name and distance. For authority "1" a
	 * success continues with DoRequestDeviceGeneralCmd to send the phone numbers, while authority
	 * "0" stops after the first request.
	 */
	public void DoRequestEditMywatch(final String watchId)
	{
		String name = ""+edittext_name.getText().toString();
		// Three gates run in order: a raw length of 16 or more, then a StringUtils.lenWithChinese
		// result of 8 or more, then an empty phone for a CDMA id. Each gate shows its own toast
		// and sends nothing.
		if(name.length() >= 16){
			showToast(getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this,"string_186")));
		}else if(StringUtils.lenWithChinese(name)>=8){
			showToast(getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this,"string_187")));
		}else if (CDMA_checkISCDMA(watchId) && edittext_phone.getText().toString().isEmpty()){
			showToast(getString(ResourceUtil.getStringId(this,"str_phonenumber_cannot_empty")));
		}else
		{

			final TextView textview_number_other[] = new TextView[]{edittext_sos_phone1,edittext_sos_phone2,edittext_sos_phone3,edittext_friend_phone1,edittext_friend_phone2,
					edittext_friend_phone3,edittext_friend_phone4, edittext_friend_phone5};            
			final TextView textview_number_listen[] = new TextView[]{edittext_listen_phone1, edittext_listen_phone2};
			// Each non-empty listen number, cut before any "(", is compared with each of the eight
			// other numbers cut the same way. The first match shows a toast and aborts the save.
			// Example: listen "139" against friend "139(Bob)" aborts.
			for(int i = 0;i < textview_number_listen.length;i++)
			{
				TextView mTextlisten = textview_number_listen[i];
				String mstring = mTextlisten.getText().toString(); 
				int index=mstring.indexOf("(");

				if(index != -1)
				{
					numberlistem = mstring.substring(0,index);
				}
				else
				{
					numberlistem = mstring;
				}
				Log.d("dev_user", "numberlistem = "+numberlistem);
				for(int j = 0;j < textview_number_other.length;j++)
				{   
					TextView mTextother = textview_number_other[j];                   
					String mstring2 = mTextother.getText().toString(); 
					int index2=mstring2.indexOf("(");

					if(index2 != -1)
					{
						numberother = mstring2.substring(0,index2);
					}
					else
					{
						numberother = mstring2;
					}
					Log.d("dev_user", "numberother = "+numberother);

					// the listen number must differ from every other number
					if(!watch_version_all)
					{
						if(!"".equals(numberlistem))
						{
							if(numberother.equals(numberlistem))
							{
								Toast.makeText(this, getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this,"str_number_not_same_other")), Toast.LENGTH_SHORT).show();
								return;
							}
						}	
					}
				}
			}
			RequestParams params = new RequestParams();
			params.add("userid", PrinoTroGlobal.getLoginResult().getUserid());
			params.add("watchId", ""+watchId);
			params.add("name", name);
			// The seek bar's progress is sent as the distance; updateData set it from the server's
			// value.
			params.add("distance", ""+seek.getProgress());
			params.add("token", "");

			WPLTwitterRestClient.post(Constants.SERVER_ADDRESS+"/user/editmywatch.gz","",""
					,params
					, new TextHttpResponseHandler(){

						@Override
						public void onStart() {			
							startProgressDialog("");
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {						
							if(statusCode!=200){
								Toast.makeText(DeviceInfoEditActivity.this, getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this,"str_change_equipment_info_failure")), Toast.LENGTH_SHORT).show();
							}
							else{					
								// Re-reads the authority from the intent; "0" finishes here, and
								// "1" chains the numbers request, which shows its own result
								// toast.
								bindAuthority = getIntent().getStringExtra("BIND_AUTHORITY");
								if("0".compareTo(bindAuthority)==0)
							    {
								Toast.makeText(DeviceInfoEditActivity.this, getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this,"str_change_equipment_info_succ")), Toast.LENGTH_SHORT).show();								

								SlideMenuMain.getInstance().DoRequestGetwatchList(false);
							     }
								else
								{
								DoRequestDeviceGeneralCmd(watchId);
								}
				            
						    }						
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							TcLog.d(tag, "test onFailure"+responseString); 							        					
							Toast.makeText(DeviceInfoEditActivity.this, getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this,"str_change_equipment_info_failure")), Toast.LENGTH_SHORT).show();
						}					
						@Override
						public void onFinish() {						
							stopProgressDialog();
						}

					});			
		} 
	}	
	/**
	 * Posts the phone number and the SOS, listen and friend numbers from the form, each passed
	 * through StringUtils.getStringValue. The full field text is sent, with no "(" stripping as in
	 * the duplicate checks. On a 200 response it toasts success and refreshes the watch list.
	 */
	public void DoRequestDeviceGeneralCmd(String watchId)
	{
		RequestParams params = new RequestParams();
		params.add("userid", PrinoTroGlobal.getLoginResult().getUserid());
		params.add("watchId", ""+watchId);
		params.add("phoneIMSI", ""+StringUtils.getStringValue(edittext_phone.getText().toString()));			
		
		params.add("sos1",""+StringUtils.getStringValue( edittext_sos_phone1.getText().toString()) );
		params.add("sos2", ""+StringUtils.getStringValue(edittext_sos_phone2.getText().toString()) );
		params.add("sos3",""+StringUtils.getStringValue(edittext_sos_phone3.getText().toString()) );
		params.add("MONITOR1", ""+StringUtils.getStringValue(edittext_listen_phone1.getText().toString()) );
		params.add("MONITOR2", ""+StringUtils.getStringValue(edittext_listen_phone2.getText().toString()) );		
		
		params.add("ph1",""+StringUtils.getStringValue( edittext_friend_phone1.getText().toString()) );
		params.add("ph2", ""+StringUtils.getStringValue(edittext_friend_phone2.getText().toString()) );
		params.add("ph3",""+StringUtils.getStringValue(edittext_friend_phone3.getText().toString()) );
		params.add("ph4",""+StringUtils.getStringValue( edittext_friend_phone4.getText().toString()) );
		params.add("ph5", ""+StringUtils.getStringValue(edittext_friend_phone5.getText().toString()) );		
		
		params.add("token", "");	
		Log.d(tag, "edittext_listen_phone21:" +StringUtils.getStringValue(edittext_listen_phone1.getText().toString() ));
		Log.d(tag, "edittext_listen_phone21:" +StringUtils.getStringValue(edittext_listen_phone1.getText().toString() ));
		WPLTwitterRestClient.post(Constants.SERVER_ADDRESS+"/device/generalcmd.gz","",""
				,params
				, new TextHttpResponseHandler(){

					@Override
					public void onStart() {		
						startProgressDialog("");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {						
						if(statusCode!=200){
							Toast.makeText(DeviceInfoEditActivity.this, getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this,"str_change_equipment_info_failure")), Toast.LENGTH_SHORT).show();
						}
					else{
						Toast.makeText(DeviceInfoEditActivity.this, getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this,"str_change_equipment_info_succ")), Toast.LENGTH_SHORT).show();
						SlideMenuMain.getInstance().DoRequestGetwatchList(false);		
					    }						
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						TcLog.d(tag, "test onFailure"+responseString); 	
						Toast.makeText(DeviceInfoEditActivity.this, getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this,"str_change_equipment_info_failure")), Toast.LENGTH_SHORT).show();
					}					
					@Override
					public void onFinish() {						
						stopProgressDialog();
					}

				});
	}
	/**
	 * Posts the alarm time and event name. On success it stores the time into deviceInfoEntity, so
	 * reopening the popup starts from the new alarm.
	 */
	public void DoRequestDeviceSettimer(String watchId,final String time,final String content){
		
		RequestParams params = new RequestParams();
		params.add("userid", PrinoTroGlobal.getLoginResult().getUserid());
		params.add("watchId", ""+watchId);
		
		params.add("settime", ""+time);
		params.add("content", ""+content);		
		
		params.add("token", "");	
        final String settime =  time;
		
	    Log.d("dev_user","DoRequestDeviceSettimer:"+watchId+","+time+","+content);
	    
		WPLTwitterRestClient.post(Constants.SERVER_ADDRESS+"/device/settimer.gz","",""
				,params
				, new TextHttpResponseHandler(){

					@Override
					public void onStart() {	
						startProgressDialog("");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {						
						if(statusCode!=200){
							Toast.makeText(DeviceInfoEditActivity.this, getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this,"str_alarm_setting_failed")), Toast.LENGTH_SHORT).show();
						}else{
							// deviceInfoEntity is non-null here, since the popup that leads to
							// this call opens only after device info has loaded.
							deviceInfoEntity.setSettime(settime);
							Toast.makeText(DeviceInfoEditActivity.this, getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this,"str_alarm_setting_succ")), Toast.LENGTH_SHORT).show();

						}						
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						TcLog.d(tag, "test onFailure"+responseString); 	
						Toast.makeText(DeviceInfoEditActivity.this, getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this,"str_alarm_setting_failed")), Toast.LENGTH_SHORT).show();
					}					
					@Override
					public void onFinish() {						
						stopProgressDialog();
					}

				});
	}
	/**
	 * Posts a Wi-Fi mark with its name, coordinates and up to three hotspot MAC/name pairs, each
	 * value turned into a string with "" + value, so a null argument is sent as "null".
	 */
	public void DoRequestDeviceSetWifiMark(String watchId ,String wifi_mark_name ,String longitude
			,String latitude ,String wifi1_mac ,String wifi1_name ,String wifi2_mac ,String wifi2_name
			,String wifi3_mac ,String wifi3_name ){
		
		RequestParams params = new RequestParams();
		params.add("userid", PrinoTroGlobal.getLoginResult().getUserid());
		params.add("watchId", ""+watchId);
		
		params.add("wifi_mark_name", ""+wifi_mark_name);
		params.add("longitude", ""+longitude);	
		params.add("latitude", ""+latitude);	
		params.add("wifi1_mac", ""+wifi1_mac);	
		params.add("wifi1_name", ""+wifi1_name);	
		params.add("wifi2_mac", ""+wifi2_mac);	
		params.add("wifi2_name", ""+wifi2_name);	
		params.add("wifi3_mac", ""+wifi3_mac);	
		params.add("wifi3_name", ""+wifi3_name);	
		
		params.add("token", "");	

		WPLTwitterRestClient.post(Constants.SERVER_ADDRESS+"/device/setWifiMark.gz","",""
				,params
				, new TextHttpResponseHandler(){

					@Override
					public void onStart() {	
						startProgressDialog("");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {						
						if(statusCode!=200){
							Toast.makeText(DeviceInfoEditActivity.this, getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this,"str_alarm_setting_failed")), Toast.LENGTH_SHORT).show();
						}else
						{
							Toast.makeText(DeviceInfoEditActivity.this, getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this,"str_alarm_setting_succ")), Toast.LENGTH_SHORT).show();
						}						
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						TcLog.d(tag, "test onFailure"+responseString); 	
						Toast.makeText(DeviceInfoEditActivity.this, getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this,"str_alarm_setting_failed")), Toast.LENGTH_SHORT).show();
					}					
					@Override
					public void onFinish() {						
						stopProgressDialog();
					}

				});
	}
	/**
	 * Shows the photo source popup at the bottom, with a listener that holds the popup so it can
	 * dismiss it on any choice.
	 */
	public void showPicSelDialog(View v ,WatchListEntity content) {
		SelectPicPopupWindow menuWindow = new SelectPicPopupWindow(DeviceInfoEditActivity.this,0,content);
		menuWindow.setMyOnClickListener(new myOnClickListener(menuWindow));
		menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);		   
	}
	/**
	 * Dismisses the popup first on every click; take-photo and pick-photo start their activities,
	 * while delete and cancel only close it.
	 */
	public class myOnClickListener implements View.OnClickListener{
		private SelectPicPopupWindow menuWindow=null;
		public myOnClickListener(SelectPicPopupWindow popupWindow){
			menuWindow=popupWindow;
		}
		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
			if(v.getId() == ResourceUtil.getId(DeviceInfoEditActivity.this, "selectpic_popupmenu_button_delete_photo"))
			{					
				
			}
			else if(v.getId() == ResourceUtil.getId(DeviceInfoEditActivity.this, "selectpic_popupmenu_button_take_photo"))
			{
				Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes to "head.png" in external storage; onActivityResult reopens
				// that same file for cropping when request 1 returns.
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File( Environment.getExternalStorageDirectory(),"head.png")));				
				startActivityForResult(intentFromCapture, 1);
			}			
			else if(v.getId() == ResourceUtil.getId(DeviceInfoEditActivity.this, "selectpic_popupmenu_button_pick_photo"))
			{
				Intent intentFromGallery = new Intent();			
			    intentFromGallery.setType("image/*");
			    intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);									                    
			    startActivityForResult(intentFromGallery, 0); 
			}
			else if(v.getId() == ResourceUtil.getId(DeviceInfoEditActivity.this, "selectpic_popupmenu_button_cancel"))
			{				

			}		
		}				
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// A cancelled pick, photo or crop does nothing.
		if (resultCode != RESULT_CANCELED)
		{			
			// Request codes form a chain: 0 (gallery) and 1 (camera) both lead to a crop started
			// as request 2, and request 2 delivers the cropped bitmap.
			switch (requestCode) {
			case 0:			  
				Uri uri = data.getData();
				startPhotoZoom(uri);			
				break;
			case 1:			
				startPhotoZoom(Uri.fromFile(new File( Environment.getExternalStorageDirectory(),"head.png")));			
				break;
			case 2:
				if(data != null){
				    getImageToView(data); 
				}
				break;
			default:
				break;
			}
		 
		}
		super.onActivityResult(requestCode, resultCode, data);  
	} 

	/**
	 * Asks the crop activity for a square 300 by 300 image returned inside the result intent, and
	 * receives it as request code 2.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}
	  /**
	   * Reads the crop bitmap from the "data" extra, saves it as a PNG, and points the watch
	   * record, SlideMenuMain's head image and the photo view at the saved path. A result without
	   * extras changes nothing.
	   */
	  private void getImageToView(Intent data){
		    Bundle extras = data.getExtras();
		    
		    if(extras != null){
		        Bitmap photo = extras.getParcelable("data");

		        String imageName = saveMyBitmap(photo);
		        obj.setHeadImage(imageName);
		        SlideMenuMain.getInstance().setLocalHeadImg(obj.getWatchId(), imageName);
		        PrinoTroGlobal.DisplayImage(""+obj.getHeadImage(), imageview_photo, 
		        		ResourceUtil.getDrawableId(this, "main_default_head1"),0); 
		    }
		}

	  /**
	   * Writes the bitmap as a PNG named watch id + time stamp in the pattern yyyy_MM_dd_HH_mm_ss
	   * + ".png" under external storage, and returns the absolute path. On an IOException the
	   * error is only printed, and the path is still returned.
	   */
	  public String saveMyBitmap(Bitmap bitmap){
		    SimpleDateFormat format1 = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		    String fileName = obj.getWatchId()+format1.format(new Date())+".png";
		    File f = new File(Environment.getExternalStorageDirectory(), fileName);
		    FileOutputStream fOut = null;
		    try {
		        f.createNewFile();
		        fOut = new FileOutputStream(f);
		        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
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
		    return f.getAbsolutePath();
		}
	 
	@Override
	public void onEditNumberNameClick(int viewID, String qr) {

	}
	
	/**
	 * Handles both row taps and buttons of the Wi-Fi choice dialog. The constructor argument is
	 * only logged, and index starts at 0 and then keeps the last tapped row.
	 */
	private class ButtonOnClick implements DialogInterface.OnClickListener {  
        
        private int index = 0;  
  
        public ButtonOnClick(int index) {  
            Log.d("dev_user", "ButtonOnClick index:"+index);  
        }  
  
        @Override  
        public void onClick(DialogInterface dialog, int whichButton) {  
  
            // Row taps give indexes 0 and up, while dialog buttons use negative constants, so this
            // test tells a row selection from OK or Cancel.
            if (whichButton >= 0) {  
            	
            	index = whichButton;  
                Log.d("dev_user", "onClick index:"+index);  
            } else if(whichButton == AlertDialog.BUTTON_POSITIVE){

				Intent myIntent=null;
				// The edit screen opens only when the setup info's map type flag is true;
				// otherwise Edit does nothing.
				if(PrinoTroGlobal.getSetupInfo().isMap_type())
				{					
                 myIntent = new Intent(DeviceInfoEditActivity.this, WifiLabelEditActivity.class);
				}
				if(myIntent == null) return;
                 Bundle bundle = new Bundle();
                 bundle.putSerializable("NORMAL_OBJ",null);
                 bundle.putSerializable("watchid",obj.getWatchId());
                 bundle.putSerializable("wifilist",wifiLabelListString);
                 bundle.putSerializable("wifimac",wifiLabelListMAC);
                 // The edit screen gets the watch id, the name list, the MAC array and the chosen
                 // row; "NORMAL_OBJ" is sent as null.
                 bundle.putInt("wifichoice", index);
     			 myIntent.putExtras(bundle);
     			 Log.d("dev_user", "index:"+index);                	   			 
     			 startActivity(myIntent);                 	
            	} else if (whichButton == AlertDialog.BUTTON_NEGATIVE) {
            		 dialog.cancel();
            	}
        }  
    }  
    /**
     * Shared by every radius dialog. The constructor argument is only logged, and index holds the
     * preselected or last tapped row, which OK stores as the radius.
     */
    private class ButtonOnClickFenceDistance implements DialogInterface.OnClickListener {  
        
        private int index = 0;  
  
        public ButtonOnClickFenceDistance(int index) {  
            Log.d("dev_user", "ButtonOnClick index:"+index);  
        }  
  
        /**
         * Row taps only record the index; OK saves it under watch id + "fencedistance", copies it
         * into fence_distance and redraws the label with the same mapping as initView.
         */
        @Override  
        public void onClick(DialogInterface dialog, int whichButton) {  
  
            if (whichButton >= 0) {  
                index = whichButton;  
                Log.d("dev_user", "onClick index:"+index);  
            } else if (whichButton == AlertDialog.BUTTON_POSITIVE) {
              	SharedPreferences sp = getSharedPreferences("SP", Context.MODE_PRIVATE);	
        	    Editor editor = sp.edit();
        	    editor.putInt(obj.getWatchId()+FENCEDISTANCE, index);
        	    editor.commit();
        	    fence_distance = index;
		if(fence_distance == 1){
			edittext_fence_distance.setText(getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this,"str_fence_distance"))+getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this,"str_fence_distance_3000m")));
		}else if(fence_distance == 2){
			edittext_fence_distance.setText(getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this,"str_fence_distance"))+getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this,"str_fence_distance_4000m")));
		}else if(fence_distance == 3){
			edittext_fence_distance.setText(getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this,"str_fence_distance"))+getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this,"str_fence_distance_5000m")));
		}else{
			edittext_fence_distance.setText(getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this,"str_fence_distance"))+getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this,"str_fence_distance_2000m")));
		}   		
        Log.d("dev_user", "index:"+index); 
            	} else if (whichButton == AlertDialog.BUTTON_NEGATIVE) {
           		    dialog.cancel();
           	}
        }  
    }
	
      /**
       * Fetches Wi-Fi mark number index and shows it in label row cur_index, caching the text in
       * preferences. While cur_index + 1 is below total it requests the next mark, so one call
       * walks the whole set. Example: total 3 runs indexes 0, 1, 2 and stops.
       */
      private void DoRequestDeviceGetWifiMark(final int index)
   	   {
      	Log.d("dev_user","DoRequestDeviceGetWifiMark index:"+index);

      	RequestParams params = new RequestParams();
      	params.add("userid", PrinoTroGlobal.getLoginResult().getUserid());
      	params.add("watchid", obj.getWatchId());
           params.add("wifimark_index", String.valueOf(index));
      	params.add("token", "");

           WPLTwitterRestClient.get(Constants.SERVER_ADDRESS+"/device/getWifiMark.gz","",""
      	     ,params
      	     ,new TextHttpResponseHandler(){

      	   @Override   
           public void onStart() {   
               Log.d("dev_user","DoRequestDeviceGetWifiMark onStart");  
           }
    					@Override
    					public void onSuccess(int statusCode, Header[] headers, String responseString) {                          						
    	  					Log.d("dev_user","DoRequestDeviceGetWifiMark onSuccess,statusCode:"+statusCode);   
    						Log.d("dev_user","DoRequestDeviceGetWifiMark onSuccess,responseString:"+responseString);  
    						if(statusCode != 200||StringUtils.isBlank(responseString)){							
    							showToast(getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this, "str_get_wifi_label_fail")));							
    							return ;
    						}					

    						JSONObject jsonObject = null;
    						String wifimark = "";
    				        try {
    				            // The reply nests the mark as a JSON string under "wifimark". If
    				            // the outer parse fails, wifimark stays "" and the inner parse
    				            // below fails, ending the chain.
    				            jsonObject = new JSONObject(responseString);
    				            int status = jsonObject.getInt("status");
    				            wifimark = jsonObject.getString("wifimark");
    				            Log.d("dev_user","status:"+status+" | wifimark:"+wifimark);  
    				            } catch (org.json.JSONException e) {
    				            e.printStackTrace();
    				        }
    					    try 
    					    {						         
    					        Log.d("dev_user","jsonObject_ext = new JSONObject(wifimark);");  
    						    JSONObject jsonObject_ext = new JSONObject(wifimark);              
    						    String wifi_markname = jsonObject_ext.getString("wifi_mark_name");
    						    String wifi_name = jsonObject_ext.getString("wifi_name");
    						    int cur_index = jsonObject_ext.getInt("cur_index");
    						    int total = jsonObject_ext.getInt("total");
    						    
    						    // Both values feed the chain check below. When the inner JSON
    						    // fails to parse, the chain stops.
    						    wifiLabelCurrIndex = cur_index;
    						    wifiLabelTotal =total;

    						    Log.d("dev_user","wifi_name:"+wifi_name);  
    						    Log.d("dev_user","wifi_markname:"+wifi_markname); 
    						    Log.d("dev_user","cur_index:"+cur_index);  
    						    Log.d("dev_user","total:"+total); 
    						    
    						    // The label shows two lines, hotspot name then mark name, such as
    						    // "HomeNet" above "Kitchen".
    						    String temp = wifi_name+"\r\n";
    						    temp = temp+wifi_markname;
    						    // The total check covers only the setText; the row is shown even
    						    // when total is 0. cur_index is expected to be a row from 0 to 19.
    						    if(total!=0)
    						    wifi_label[cur_index].setText(temp);
    						    imageview_wifilabel_line[cur_index].setVisibility(View.VISIBLE);
    						    linearlayout_wifi_label[cur_index].setVisibility(View.VISIBLE);
    						    Log.d("dev_user","temp:"+temp);  						  						  
    						    Context ctx = DeviceInfoEditActivity.this;
    				            SharedPreferences sp = ctx.getSharedPreferences("SP", Context.MODE_PRIVATE);
    				             Editor editor = sp.edit();
    				              editor.putString(obj.getWatchId()+"wifilabel"+cur_index, temp);
    				              // The complete flag is saved only with the last mark, so
    				              // onCreate and initView trust the cached set only when the whole
    				              // chain reached its end.
    				              if(cur_index == (total-1))
    				             	editor.putBoolean(obj.getWatchId()+"wifilabelflag", true);
    	    				      editor.commit();
    	    				      Log.d("dev_user", "spwifi:"+sp.getString(obj.getWatchId()+"wifilabel"+cur_index, ""));
    	    				      Log.d("dev_user", "spwifi:"+sp.getBoolean(obj.getWatchId()+"wifilabelflag", false));					
    						  					    		 					    	        
    					     }catch (org.json.JSONException e) 
    		  			     {
    		  				  e.printStackTrace();
    		  				  Log.d("dev_user", "e1111:"+e.toString());
    		  				  return;
    		  			      }
    					     // Recursion drives the chain: each success asks for the next index
    					     // until cur_index + 1 reaches total.
    					     if((wifiLabelCurrIndex+1)<wifiLabelTotal)
    					    	 DoRequestDeviceGetWifiMark(wifiLabelCurrIndex+1);
    					     
    					}
    					@Override
    					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
    						TcLog.d(tag, "test onFailure"+responseString);  
    						// On failure row 0 is made visible whatever its text, and a toast
    						// reports the failed fetch.
    						imageview_wifilabel_line[0].setVisibility(View.VISIBLE);
    						linearlayout_wifi_label[0].setVisibility(View.VISIBLE);
    						showToast(getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this, "str_get_wifi_label_fail")));
    						Log.d("dev_user", "DoRequestDeviceGetWifiMark onFailure:"+responseString);
    					}
    					
    					@Override   
    		            public void onFinish() {   
    		                Log.d("dev_user", "DoRequestDeviceGetWifiMark onFinish");   
    		            }   
    					
                    });
        }
	 
	  /**
	   * Fetches the hotspots the watch currently sees and, when at least hotspot 1 has a name,
	   * opens the Wi-Fi choice dialog through gotoWifiLabelEditAct. Other outcomes end in a toast.
	   */
	  private void DoRequestDeviceGetWifiHotspot()
	  {
	      	RequestParams params = new RequestParams();
	      	params.add("userid", PrinoTroGlobal.getLoginResult().getUserid());
	      	params.add("watchid", obj.getWatchId());
	      	params.add("token", "");	      
	        WPLTwitterRestClient.get(Constants.SERVER_ADDRESS+"/device/getWifiHotspot.gz","",""
		     ,params
		     ,new TextHttpResponseHandler(){

				@Override   
				public void onStart() {   
				startProgressDialog("");
				   Log.d("dev_user","DoRequestDeviceGetWifiHotspot onStart");  
				} 
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {						
					DeviceWifiHotspotEntity WifiHotspotData = new DeviceWifiHotspotEntity();
					Log.d("dev_user","DoRequestDeviceGetWifiHotspot onSuccess,statusCode:"+statusCode);   
					Log.d("dev_user","DoRequestDeviceGetWifiHotspot onSuccess,responseString:"+responseString);
					if(statusCode != 200||StringUtils.isBlank(responseString)){							
						showToast(getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this, "str_get_wifi_host_fail")));							
						return ;
					}					

					JSONObject jsonObject = null;
					String wifihotspot = "";
					String wifiname = ""; 
			        try {
			            jsonObject = new JSONObject(responseString);
			            int status = jsonObject.getInt("status");
			            wifihotspot = jsonObject.getString("wifihotspot");
			            Log.d("dev_user","status:"+status+" | wifihotspot:"+wifihotspot);
			        } catch (org.json.JSONException e) {
			            e.printStackTrace();
			        }
				    try 
				    {						       			   
					    JSONObject jsonObject_ext = new JSONObject(wifihotspot);              
					    String wifi1_name = jsonObject_ext.getString("wifi1_name");
					    String wifi1_mac = jsonObject_ext.getString("wifi1_mac");
					    int wifi1_rssi = jsonObject_ext.getInt("wifi1_rssi");
					    
					    String wifi2_name = jsonObject_ext.getString("wifi2_name");
					    String wifi2_mac = jsonObject_ext.getString("wifi2_mac");
					    int wifi2_rssi = jsonObject_ext.getInt("wifi2_rssi");
					    
					    String wifi3_name = jsonObject_ext.getString("wifi3_name");
					    String wifi3_mac = jsonObject_ext.getString("wifi3_mac");
					    int wifi3_rssi = jsonObject_ext.getInt("wifi3_rssi");
					    
					    // wifiname is set only after every inner field has parsed, so an inner
					    // parse failure leaves it "" and leads to the "no data" toast.
					    wifiname = wifi1_name;
					    
					    // A second hotspot with the same MAC as the first gets its name blanked,
					    // so the dialog does not list the same hotspot twice.
					    if(wifi2_mac.equals(wifi1_mac))wifi2_name = "";
					    
					    WifiHotspotData.setWifi1_name(wifi1_name);
						WifiHotspotData.setWifi1_mac(wifi1_mac);
						WifiHotspotData.setWifi1_rssi(wifi1_rssi);
						
						WifiHotspotData.setWifi2_name(wifi2_name);
						WifiHotspotData.setWifi2_mac(wifi2_mac);
						WifiHotspotData.setWifi2_rssi(wifi2_rssi);
						
						WifiHotspotData.setWifi3_name(wifi3_name);
						WifiHotspotData.setWifi3_mac(wifi3_mac);
						WifiHotspotData.setWifi3_rssi(wifi3_rssi);
					    
					    Log.d("dev_user","wifi1_name:"+wifi1_name+" | wifi1_mac:"+wifi1_mac+ " | wifi1_rssi:"+wifi1_rssi);  
					    Log.d("dev_user","wifi1_name:"+WifiHotspotData.getWifi1_name());  
					    Log.d("dev_user","wifi1_mac:"+WifiHotspotData.getWifi1_mac());
					    Log.d("dev_user","wifi1_rssi:"+WifiHotspotData.getWifi1_rssi());  		
					    Log.d("dev_user","wifi2_name:"+WifiHotspotData.getWifi2_name());  
					    Log.d("dev_user","wifi2_mac:"+WifiHotspotData.getWifi2_mac());
					    Log.d("dev_user","wifi2_rssi:"+WifiHotspotData.getWifi2_rssi());  
					    Log.d("dev_user","wifi3_name:"+WifiHotspotData.getWifi3_name());  
					    Log.d("dev_user","wifi3_mac:"+WifiHotspotData.getWifi3_mac());
					    Log.d("dev_user","wifi3_rssi:"+WifiHotspotData.getWifi3_rssi());  
					 }catch (org.json.JSONException e) 
		  			 {
		  			      e.printStackTrace();
		  			 }
				     // A failed outer parse or an empty first name both end in "no hotspot data";
				     // only a named first hotspot opens the dialog.
				     if(jsonObject == null) 
				     {
			          showToast(getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this, "str_haveno_wifi_host_data")));     
				     }
				     else if("".equals(wifiname))
				     {
				    	 showToast(getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this, "str_haveno_wifi_host_data"))); 
				     }
				     else
				     {
				    	 gotoWifiLabelEditAct(WifiHotspotData);
				     }
									    						
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					TcLog.d(tag, "test onFailure"+responseString);  					
					Log.d("dev_user", "DoRequestDeviceGetWifiHotspot onFailure:"+responseString);
					showToast(getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this, "str_get_wifi_host_fail")));
				}
	
				@Override
				public void onFinish() {						
			         stopProgressDialog();
				     Log.d("dev_user", "DoRequestDeviceGetWifiHotspot onFinish"); 
				}

               });
	  }


	  /**
	   * Fetches the firmware version, caches it in Constants.watch_Version and shows it unless it
	   * is the offline value. A version containing ".pro" also sets watch_version_all.
	   */
	  private void DoRequestGetVersion()
	   	   {
		      	Log.d("dev_user","DoRequestGetVersion");

		      	RequestParams params = new RequestParams();
		      	params.add("userid", PrinoTroGlobal.getLoginResult().getUserid());
		      	params.add("watchid", obj.getWatchId());
		      	params.add("token", "");

		           WPLTwitterRestClient.get(Constants.SERVER_ADDRESS+"/device/getVersion.gz","",""
		      	     ,params
		      	     ,new TextHttpResponseHandler(){
                         
                         @Override   
                         public void onStart() {   
                             Log.d("dev_user","DoRequestGetVersion onStart");  
                         }

		    					@Override
		    					public void onSuccess(int statusCode, Header[] headers, String responseString) {						
		        					Log.d("dev_user","DoRequestGetVersion onSuccess"+responseString);                              						
		    						// A status other than 200 or a blank body ends silently, and
		    						// no retry is scheduled.
		    						if(statusCode != 200||StringUtils.isBlank(responseString)){		
		    							return ;
		    						}
		    						String version = "";
		    						try {
										JSONObject jsonObject = new JSONObject(responseString);
							            version = jsonObject.getString("version");

		    	                        Log.d("dev_user", "version:"+version); 
									} catch (org.json.JSONException e) {
										e.printStackTrace();
									}
		    					    if(!WATCHPOWEROFF.equals(version))
		    					    {
		    					    	int i = 0;
		    					    	// Stores the version in the first row that is empty or
		    					    	// already holds this watch id. When every row belongs to
		    					    	// other watches, nothing is cached and onCreate will fetch
		    					    	// again next time.
		    					    	for(i = 0; i < Constants.watch_Version.length ;i++)
		    					    	{
		    					    		if(Constants.watch_Version[i][0].equals("")
		    					    				||Constants.watch_Version[i][0].equals(obj.getWatchId()))
		    					    		{
		    					    			Constants.watch_Version[i][0] = obj.getWatchId();
		    					    			Constants.watch_Version[i][1] = version;
		    					    			break;					    					    			
		    					    		}
		    					    	}
		    					    }

	                        	   if(!WATCHPOWEROFF.equals(version))
	                        	   {
		    		              imageview_version_update.setVisibility(View.VISIBLE);
	      				          version_update.setVisibility(View.VISIBLE);
	      				          version_update.setText(getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this,"str_version_update"))+version); 
	                        	    }
	                        	   // Any version containing ".pro", even the offline value, turns
	                        	   // off the listen-number duplicate checks for the rest of the
	                        	   // process.
	                        	   if(version.contains(".pro"))
	                        	   {
	                        		   watch_version_all = true;
	                        	   }
		    		            
		    					}
		    					@Override
		    					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		    						Log.d("dev_user","DoRequestGetVersion onFailure:"+responseString);
		    					}
		    	@Override   
                 public void onFinish() {   
                        Log.d("dev_user","DoRequestGetVersion onFinish");  
                    } 				
		                 });
		        }


/**
 * Fetches the alert mode as plain text, reads the characters after "alert_motor_onoff=" and
 * "alert_ring_onoff=", caches a mode code in Constants.watch_AlertType, then shows the ring/motor
 * row and marks the current option.
 */
private void DoRequestGetAlertMode()
{
 	Log.d("dev_user","DoRequestGetAlertMode");

 	RequestParams params = new RequestParams();
 	params.add("userid", PrinoTroGlobal.getLoginResult().getUserid());
 	params.add("watchid", obj.getWatchId());
 	params.add("token", "");

      WPLTwitterRestClient.get(Constants.SERVER_ADDRESS+"/device/getAlertMode.gz","",""
 	     ,params
 	     ,new TextHttpResponseHandler(){
            
            @Override   
            public void onStart() {   
                Log.d("dev_user","DoRequestGetAlertMode onStart");  
            }

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {						
    					Log.d("dev_user","DoRequestGetAlertMode onSuccess"+responseString); 
    					char alert_motor = 0,alert_ring = 0;
    					int  index_motor = 0,index_ring = 0,index = 0;
  					int i;		
						// The key "alert_motor_onoff=" is 18 characters, so the value sits at
						// index + 18. When the key ends the text, index is set to -1 and the value
						// counts as missing. The ring key is 17 characters.
						index_motor=responseString.indexOf("alert_motor_onoff=");
						if(index_motor != -1 && index_motor + 18 >= responseString.length()) index_motor = -1;
						if(index_motor != -1)
						alert_motor=responseString.charAt(index_motor + 18);					 
						
						index_ring=responseString.indexOf("alert_ring_onoff=");
						if(index_ring != -1 && index_ring + 17 >= responseString.length()) index_ring = -1;
						if(index_ring != -1)
						alert_ring=responseString.charAt(index_ring + 17);
						
						// This index is only logged; it plays no part in the decision below.
						index=responseString.indexOf("alert_motor_onoff=xx");
						
						Log.d("dev_user","DoRequestGetAlertMode alert_motor_onoff:"+alert_motor+","+index);  
						Log.d("dev_user","DoRequestGetAlertMode alert_ring_onoff:"+alert_ring); 
						
						
						// Both keys must be present; otherwise the cache and the view are left as
						// they were. Example: "alert_motor_onoff=1&alert_ring_onoff=0" gives motor
						// '1', ring '0', stored as mode "1".
						if((index_motor != -1) && (index_ring != -1))
						{
							// The loop stops at the first empty row or the row already holding
							// this watch id.
							for(i = 0; (i < Constants.watch_AlertType.length) && (!"".equals(Constants.watch_AlertType[i][0]))
									 && (!obj.getWatchId().equals(Constants.watch_AlertType[i][0]));
								i++){
								}
                            // When every row belongs to another watch, the last row is reused and
                            // its previous owner's mode is overwritten.
                            if(i >= Constants.watch_AlertType.length)
                            	i = Constants.watch_AlertType.length - 1;
							
                            Constants.watch_AlertType[i][0] = obj.getWatchId() ;
    						
        					linearlayout_ringmotor_setup.setVisibility(View.VISIBLE);
        					if(CDMA_checkISCDMA(obj.getWatchId()))
							{
								icon_set_motor.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(DeviceInfoEditActivity.this, "ic_arrow")));
								icon_set_motor_ring.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(DeviceInfoEditActivity.this, "ic_arrow")));
								icon_set_motor_ring_silent.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(DeviceInfoEditActivity.this, "ic_arrow")));
							}
							else if((alert_motor == '1') && (alert_ring == '1'))
							{
								Constants.watch_AlertType[i][1] = "0";
								icon_set_motor.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(DeviceInfoEditActivity.this, "ringmotor_checkbox")));
								icon_set_motor_ring.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(DeviceInfoEditActivity.this, "ringmotor_checkbox_s")));
								icon_set_motor_ring_silent.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(DeviceInfoEditActivity.this, "ringmotor_checkbox")));
							}
							else if((alert_motor == '1') && (alert_ring == '0'))
							{
								Constants.watch_AlertType[i][1] = "1";
								icon_set_motor.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(DeviceInfoEditActivity.this, "ringmotor_checkbox_s")));
								icon_set_motor_ring.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(DeviceInfoEditActivity.this, "ringmotor_checkbox")));
								icon_set_motor_ring_silent.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(DeviceInfoEditActivity.this, "ringmotor_checkbox")));
							}
							else
							{
								Constants.watch_AlertType[i][1] = "2";
								icon_set_motor.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(DeviceInfoEditActivity.this, "ringmotor_checkbox")));
	         		            icon_set_motor_ring.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(DeviceInfoEditActivity.this, "ringmotor_checkbox")));
	         		            icon_set_motor_ring_silent.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(DeviceInfoEditActivity.this, "ringmotor_checkbox_s")));
	         		        }
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						Log.d("dev_user","DoRequestGetAlertMode onFailure:"+responseString);
					}
	@Override   
    public void onFinish() {   
           Log.d("dev_user","DoRequestGetAlertMode onFinish");  
       } 				
 });
}

/**
 * Sends the chosen option as two on/off flags and, in onSuccess, records the matching mode code in
 * the static cache and moves the checkbox to that option.
 */
private void DoRequestSetAlertModeMotorRing(int type)
{
 	Log.d("dev_user","DoRequestSetAlertModeMotorRing");
 	final int type1 = type;
 	RequestParams params = new RequestParams();
 	params.add("userid", PrinoTroGlobal.getLoginResult().getUserid());
 	params.add("watchid", obj.getWatchId());
 	// Type 0 sends motor 1 / ring 0 (cached as "1"), type 1 sends motor 1 / ring 1 (cached as
 	// "0"), and any other type sends 0 / 0 (cached as "2"), matching the codes
 	// DoRequestGetAlertMode stores.
 	if(type1 == 0){
		params.add("alert_motor_onoff", "1");
		params.add("alert_ring_onoff", "0");								
	}
	else if(type1 == 1){
		params.add("alert_motor_onoff", "1");
		params.add("alert_ring_onoff", "1");			
	}
	else{
		params.add("alert_motor_onoff", "0");
		params.add("alert_ring_onoff", "0");					
	}
 	params.add("token", "");

      WPLTwitterRestClient.get(Constants.SERVER_ADDRESS+"/device/setAlertMode.gz","",""
 	     ,params
 	     ,new TextHttpResponseHandler(){
            
            @Override   
            public void onStart() {   
			  startProgressDialog("");
              Log.d("dev_user","DoRequestSetAlertModeMotorRing onStart");  
            }

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {						
    					Log.d("dev_user","DoRequestSetAlertModeMotorRing onSuccess"+responseString);
    					int j;						
						// Same row search as DoRequestGetAlertMode: first empty or matching row,
						// or else the last row.
						for(j = 0; (j < Constants.watch_AlertType.length) && (!"".equals(Constants.watch_AlertType[j][0]))
								 && (!obj.getWatchId().equals(Constants.watch_AlertType[j][0]));
							j++){
							}								
                        if(j >= Constants.watch_AlertType.length)
                        	j = Constants.watch_AlertType.length - 1;                                        						
                        Constants.watch_AlertType[j][0] = obj.getWatchId() ;
                        
    					if(CDMA_checkISCDMA(obj.getWatchId()))
						{
							icon_set_motor.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(DeviceInfoEditActivity.this, "ic_arrow")));
							icon_set_motor_ring.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(DeviceInfoEditActivity.this, "ic_arrow")));
							icon_set_motor_ring_silent.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(DeviceInfoEditActivity.this, "ic_arrow")));
						}
    					else if(type1 == 0)
						{
							Constants.watch_AlertType[j][1] = "1";
							icon_set_motor.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(DeviceInfoEditActivity.this, "ringmotor_checkbox_s")));
	         		        icon_set_motor_ring.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(DeviceInfoEditActivity.this, "ringmotor_checkbox")));
	         		        icon_set_motor_ring_silent.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(DeviceInfoEditActivity.this, "ringmotor_checkbox")));
						}
    					else if(type1 == 1)
						{
							Constants.watch_AlertType[j][1] = "0";
							icon_set_motor.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(DeviceInfoEditActivity.this, "ringmotor_checkbox")));
	         		        icon_set_motor_ring.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(DeviceInfoEditActivity.this, "ringmotor_checkbox_s")));
	         		        icon_set_motor_ring_silent.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(DeviceInfoEditActivity.this, "ringmotor_checkbox")));
						}
						else
						{
							Constants.watch_AlertType[j][1] = "2";
							icon_set_motor.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(DeviceInfoEditActivity.this, "ringmotor_checkbox")));
	         		        icon_set_motor_ring.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(DeviceInfoEditActivity.this, "ringmotor_checkbox")));
	         		        icon_set_motor_ring_silent.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(DeviceInfoEditActivity.this, "ringmotor_checkbox_s")));
						}
                        
                        showToast(getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this, "str_setting_succ"))); 
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						Log.d("dev_user","DoRequestSetAlertModeMotorRing onFailure:"+responseString);
					}
					@Override
					public void onFinish() {						
				         stopProgressDialog();
					     Log.d("dev_user","DoRequestSetAlertModeMotorRing onFinish");   
					}
	            
	  });
	  }
/**
 * Schedules one version fetch. The handler stops the timer before requesting, so only the first
 * tick after the 3000 ms delay reaches DoRequestGetVersion, and the 5000 ms period never repeats
 * the request.
 */
private  void startGetVersionTimer()
{  
    Log.d("dev_user","startGetVersionTimer!!!!!!!!");  
    getVersionTimer=new MyTimer(new Handler()
	{ 
		public void handleMessage(Message msg)
		{
			Log.d("dev_user"," enter startGetVersionTimer");
			// Stopping before the request also clears getVersionTimer, so onDestroy later finds
			// nothing to stop.
			stopGetVersionTimer();
			DoRequestGetVersion();		
		};
	});
    getVersionTimer.setDelay(3000);
    getVersionTimer.setPeriod(5000);
    getVersionTimer.startTimer();	
}
private  void stopGetVersionTimer()
{
    Log.d("dev_user","stopGetVersionTimer!!!!!!!!"); 
	if(getVersionTimer!=null)
	{
		getVersionTimer.stopTimer();
		getVersionTimer=null;
	}	
}
/**
 * Schedules the start of the Wi-Fi mark chain at index 0 after 5000 ms. The handler stops the
 * timer first, so the chain starts once, and DoRequestDeviceGetWifiMark then walks the rest of the
 * set.
 */
private  void startWifiMarkTimer()
{  
    Log.d("dev_user","startWifiMarkTimer!!!!!!!!");  
    getWifiMarkTimer=new MyTimer(new Handler()
	{ 
		public void handleMessage(Message msg)
		{
			Log.d("dev_user"," enter startWifiMarkTimer");
			stopWifiMarkTimer();
			DoRequestDeviceGetWifiMark(0);		
		};
	});
    getWifiMarkTimer.setDelay(5000);
    getWifiMarkTimer.setPeriod(5000);
    getWifiMarkTimer.startTimer();	
}
private  void stopWifiMarkTimer()
{
    Log.d("dev_user","stopWifiMarkTimer!!!!!!!!"); 
	if(getWifiMarkTimer!=null)
	{
		getWifiMarkTimer.stopTimer();
		getWifiMarkTimer=null;
	}	
}

/**
 * Schedules one alert-mode fetch 1000 ms after start, stopping the timer in the handler so it does
 * not repeat.
 */
private  void startgetAlertModeTimer()
{  
    Log.d("dev_user","startgetAlertModeTimer!!!!!!!!");  
    getAlertModeTimer=new MyTimer(new Handler()
	{ 
		public void handleMessage(Message msg)
		{
			Log.d("dev_user"," enter startgetAlertModeTimer");
			stopgetAlertModeTimer();
			DoRequestGetAlertMode();		
		};
	});
    getAlertModeTimer.setDelay(1000);
    getAlertModeTimer.setPeriod(5000);
    getAlertModeTimer.startTimer();	
}
private  void stopgetAlertModeTimer()
{
    Log.d("dev_user","stopgetAlertModeTimer!!!!!!!!"); 
	if(getAlertModeTimer!=null)
	{
		getAlertModeTimer.stopTimer();
		getAlertModeTimer=null;
	}	
}
/**
 * Treats an id as CDMA when it has at most 14 characters or contains any ASCII letter. Example:
 * "123456789012345" (15 digits) is not CDMA, while "12345678901234" (14) and "A23456789012345"
 * are.
 */
static boolean CDMA_checkISCDMA(String watchId)
{
	boolean CDMA_ISCDMA = false;
	char [] array = watchId.toCharArray();
    int len = watchId.length();
    if(len <= 14)
     {
     	  CDMA_ISCDMA = true;
     }
    for(int i=0;i<len;i++)
    {
    	// Letters are tested by ASCII ranges only; other characters leave the result as the length
    	// test set it.
    	if(array[i] <= 'Z' && array[i] >= 'A')
    	      CDMA_ISCDMA = true;
    	if(array[i] <= 'z' && array[i] >= 'a')
    	      CDMA_ISCDMA = true;
    }
	return CDMA_ISCDMA;
}
/**
 * Mirrors the bar's position into the distance text as the "leave" string + progress + the
 * "meters" string; the start and stop callbacks only print.
 */
private OnSeekBarChangeListener seekBarListener = new OnSeekBarChangeListener() {  
		  	  
	  @Override  
	  public void onStopTrackingTouch(SeekBar seekBar) {  
	   System.out.println("stop: > "+seekBar.getProgress());  
	  
	  }  
	  
	  @Override  
	  public void onStartTrackingTouch(SeekBar seekBar) {  
	   System.out.println("start: => "+seekBar.getProgress());  
	  
	  }  
	  
	  @Override  
	  public void onProgressChanged(SeekBar seekBar, int progress,  
	    boolean fromUser) {  
	          System.out.println(progress);  
			  // This also runs when updateData sets the progress from the server, so the text
			  // follows loaded values as well as user drags.
			  textview_curdistance.setText(
					  getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this,"str_leave")) + progress 
					  + getString(ResourceUtil.getStringId(DeviceInfoEditActivity.this,"str_meters")));
	  }  
} ;
}
