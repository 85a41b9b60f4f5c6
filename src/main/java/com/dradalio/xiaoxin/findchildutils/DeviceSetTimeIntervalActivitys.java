/*
 * An Android screen for choosing a device's reporting interval, from 1 to 30 minutes, on a seek
 * bar. The starting value comes from characters 16–17 of the settings string st, taken from the
 * launching TrackerObjectEntity. Submitting builds a command string and passes it to
 * ShakeAndVibrate.addLoveNumber. A reply string given to runData reaches datahandle on the
 * handler's thread, which shows a toast and, on success, writes the new value back into st. The
 * back button returns st to the caller with result code 20.
 */
package com.dradalio.xiaoxin.findchildutils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.manager.AlertDialogManager;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.TrackerObjectEntity;
import com.dradalio.xiaoxin.socket.ShakeAndVibrate;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.dradalio.xiaoxin.widgettimes.SilenceTimeWheelMain;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 *        时间间隔
 * 
 *
 */
public class DeviceSetTimeIntervalActivitys extends BaseActivity implements View.OnClickListener {
	/**
	 * Points to the live instance from onCreate until that same instance's onDestroy, so other
	 * code can reach it, for example to call runData.
	 */
	public static  DeviceSetTimeIntervalActivitys deviceSetTimeIntervalActivity=null;
	private Toast toasts=null;
	private HeaderLayout headerLayout;
	private SeekBar seekBar;
	private SilenceTimeWheelMain wheelMain;
	private TextView timeText;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.device_time_select_one);
		findViewById();
		deviceSetTimeIntervalActivity=this;
	}
	public void onClick(View v) {
		int temId = v.getId();
		switch (temId) {
			default:
				break;
		}
	}
	/**
	 * Device settings string; the interval is held as two digits at indices 16–17.
	 */
	private  String st="";
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String data=	(String)msg.obj;
				// A null or empty reply is dropped, so datahandle never sees it.
				if (data!=null&&!data.equals("")) {
					datahandle(data);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Minutes chosen at submit time, kept so a success reply can be written into st.
	 */
	String timeMessage="";
	/**
	 * The worker thread only posts the message, so datahandle and its toasts run on the handler's
	 * thread, not the caller's.
	 */
	public void runData(final String data){
		new Thread(){
			public void run() {
				Message msg=	  handler.obtainMessage();
				msg.what=0;
				msg.obj=data;
				handler.sendMessage(msg);
			};
		}.start(); 
	}

	public void  datahandle(String data){
		DialogManager.getInstance().cancelDialog();
		// Reply codes: "0" means saved, "1" means failed and "2" means the watch is offline; any
		// other value only closes the loading dialog.
		if (data!=null&&data.equals("0")) {
			Toast toasts=Toast.makeText(DeviceSetTimeIntervalActivitys.this, "时间间隔修改成功!", Toast.LENGTH_LONG);
			// The length check keeps substring(18) in range. A single digit is zero-padded, so 5
			// minutes becomes "05" and st keeps its length.
			if (st.length()>=18) {//更新st中的时间间隔
				if (timeMessage.length()<2) {
					st=st.substring(0, 16)+"0"+timeMessage+st.substring(18);
				}else{
					st=st.substring(0, 16)+timeMessage+st.substring(18);
				}
			}
			timeMessage="";//清理数据
			toasts.show();
		}else if (data!=null&&data.equals("1")) {
			Toast toasts=Toast.makeText(DeviceSetTimeIntervalActivitys.this, "修改失败，请重试!", Toast.LENGTH_LONG);
			toasts.show();
		}else if (data!=null&&data.equals("2")) {
			Toast toasts=Toast.makeText(DeviceSetTimeIntervalActivitys.this, "手表不在线，请检测手表是否开机或者状态是否良好!", Toast.LENGTH_LONG);
			toasts.show();
		}
	}

	/**
	 * Reuses one Toast, so a new message replaces the text of one still on screen.
	 */
	public void toastShow(String str){
		if(toasts==null){
			toasts=Toast.makeText(this, str, Toast.LENGTH_SHORT);
		}else{
			toasts.setText(str);
		}
		toasts.show();
	}
	protected void findViewById() {
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		// 初始化header
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_RIGHTBUTTON);
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP=dm.widthPixels;
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP,LinearLayout.LayoutParams.WRAP_CONTENT));
		// 设置标题
		headerLayout.setTilte("时间间隔");
		// 左侧按钮动作监听.........................
		headerLayout  .setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {

			public void onClick() {
				Intent intenest=new Intent();
				intenest.putExtra("strst", st);
				// Result code 20 is the value RightFragment checks. st is returned even when
				// nothing was submitted.
				setResult(20,intenest);
				finish();

			}
		});
		headerLayout.setRightButtonTextAndListener("提交", null, new HeaderLayout.onRightButtonClickListener() {

			public void onClick() {
				submit();  
			}
		});
		//  触发动作..........................................................................
		headerLayout .leftButtoClickListener();
		headerLayout.rightButtoClickListener();
		// The launching intent must carry a "trackerObject" extra, because st is read from it on
		// the next line.
		trackerObject =(TrackerObjectEntity) getIntent().getSerializableExtra("trackerObject");//获得传递的数据
		st=trackerObject.st;
		seekBar=(SeekBar) findViewById(R.id.timeline);
		timeText=(TextView) findViewById(R.id.timer_title);
		// Progress 0–29 maps to 1–30 minutes through the +1 below.
		seekBar.setMax(29);//设置最大值 
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar arg0) {

			}

			public void onStartTrackingTouch(SeekBar arg0) {

			}

			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				timeText.setText((arg1+1)+"分钟");	
			}
		});
		// For example, "12" at indices 16–17 gives progress 11 and shows 12 minutes. Values above
		// 30 reset to 1 minute. A short or non-numeric st is ignored, and the bar keeps its
		// default.
		if (st!=null&&!st.equals("")) {//初始设置
			try {
				String str=st.substring(16,18);
				int k=Integer.parseInt(str);
				if (k>30) {
					seekBar.setProgress(0);
				}else{
					seekBar.setProgress(k-1);
				}
			} catch (Exception e) {
			}
		}        
	}
	private TrackerObjectEntity trackerObject;
	@Override
	protected void initView() {

	}
	private final String mPageName = "DeviceSetTimeIntervalActivitys";
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (deviceSetTimeIntervalActivity==this) {
			deviceSetTimeIntervalActivity=null;
		}
	}

	public void submit() {
		AlertDialogManager.getInstance().createAlertDialog(this, "确定修改时间间隔吗？", "取消", "确定", new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialogManager.getInstance().cancelAlertDialog();
			}
		},new View.OnClickListener() {
			public void onClick(View v) {
				// Progress is read only when the user confirms, so later drags don't change the
				// sent value.
				int arg1=seekBar.getProgress();
				timeMessage=(arg1+1)+"";
				// For 10 minutes this gives "kt*wzgz*jg*10*" followed by the IMEI and "*"; the
				// minutes are not zero-padded here.
				String strecode="kt*wzgz*jg*"+timeMessage+"*"+trackerObject.imei+"*";
				DialogManager.getInstance().createLoadingDialog(DeviceSetTimeIntervalActivitys.this, "正在提交...").show();
				ShakeAndVibrate.addLoveNumber(4, strecode, trackerObject.id, trackerObject.imei);
				AlertDialogManager.getInstance().cancelAlertDialog();

			}
		}).show();
	}
}
