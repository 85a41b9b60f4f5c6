/*
 * Lets the user change the alert type of an existing railing record to one of four options,
 * indexed 0 to 3, and submit it to the server. findViewById reads the record's fields from the
 * intent and binds the four option rows and their indicator images. initView highlights the
 * indicator matching the incoming policetype. onClick moves the highlight and tracks its index in
 * position. On submit, modifyRailing posts JSON on a worker thread and reports back through the
 * handler created in onCreate. A success message broadcasts the new type, closes the loading
 * dialog and finishes the activity.
 */
package com.dradalio.xiaoxin.appfindchild;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyRemindActivity extends BaseActivity implements View.OnClickListener{
	
	private Button back;
	private Button submit;
	private RelativeLayout one,tow,three,four;
	/**
	 * Index i holds the indicator for option i (point1 to point4), so an array index equals the
	 * type value sent to the server.
	 */
	private ImageView[] imageList = new ImageView[4];
	/**
	 * Index of the indicator currently highlighted; starts at 0, before initView adjusts it.
	 */
	private int position = 0;
	private final String mPageName = "ModifyRemindActivity";
	
	private String studentid = "";
	private String rangData = "";
	private String railingName = "";
	private String policetype = "";
	private String areaID  = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.modify_remind);
		findViewById();
		initView();
		// Created after initView but before any click can start a request, so it always exists
		// when the worker thread posts to it.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					sendBroadcastFunction(policetype); 
					DialogManager.getInstance().cancelDialog();
					CommonTools.showToast(ModifyRemindActivity.this, "修改成功！");
					finish();
					break;
				case 2:
					DialogManager.getInstance().cancelDialog();
					CommonTools.showToast(ModifyRemindActivity.this, "修改失败！");
					break;
				default:
					break;
				}
			}

		};
	}

	@Override
	protected void findViewById() {
		// The student id is read from the "userId" extra; range data, railing name and area id are
		// sent back unchanged in the modify request.
		studentid = getIntent().getStringExtra("userId");
		rangData = getIntent().getStringExtra("rangData");
		railingName = getIntent().getStringExtra("railingName");
		policetype = getIntent().getStringExtra("policetype");
		areaID = getIntent().getStringExtra("areaID");
		System.out.println("policetype---"+policetype);
		
		back = (Button) findViewById(R.id.back);
		submit = (Button) findViewById(R.id.submit);
		imageList[2] = (ImageView) findViewById(R.id.point3);
		imageList[1] = (ImageView) findViewById(R.id.point2);
		imageList[3] = (ImageView) findViewById(R.id.point4);
		imageList[0] = (ImageView) findViewById(R.id.point1);
		one = (RelativeLayout) findViewById(R.id.one);
		tow = (RelativeLayout) findViewById(R.id.tow);
		three = (RelativeLayout) findViewById(R.id.three);
		four = (RelativeLayout) findViewById(R.id.four);
	}

	@Override
	protected void initView() {
		
		// First clears the indicator at position (0 at this point), then highlights the matching
		// index; a value other than "0" to "3" changes no image and leaves position at 0.
		if(policetype.equals("3")){
			imageList[position].setImageResource(R.drawable.unselect1);
			imageList[3].setImageResource(R.drawable.select1);
			position = 3;
		}else if(policetype.equals("2")){
			imageList[position].setImageResource(R.drawable.unselect1);
			imageList[2].setImageResource(R.drawable.select1);
			position = 2;
		}else if(policetype.equals("1")){
			imageList[position].setImageResource(R.drawable.unselect1);
			imageList[1].setImageResource(R.drawable.select1);
			position = 1;
		}else if(policetype.equals("0")){
			imageList[position].setImageResource(R.drawable.unselect1);
			imageList[0].setImageResource(R.drawable.select1);
			position = 0;
		}
		
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		one.setOnClickListener(this);
		tow.setOnClickListener(this);
		three.setOnClickListener(this);
		four.setOnClickListener(this);
		
		
		
		
	}
	
	
	public void modifyRailing(final String type) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			// The loading dialog shown here is closed by either handler branch or by the exception
			// path in the worker thread.
			DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
			final String url = Global.TestApi + "api/v2/railing/modify";
			// Request body: the record ID, student ID, name and range from the intent, plus the
			// newly chosen type.
			final JSONObject obj = new JSONObject();
			try {
				obj.put("ID", areaID);
				obj.put("studentID", studentid);
				obj.put("railingName", railingName);
				obj.put("rangData", rangData);
				obj.put("type", type);
				// The post runs off the main thread, and its outcome reaches the UI only as
				// messages 1 or 2 to mHandler.
				new Thread() {
					public void run() {
						super.run();
						try {
							String result = JsonUtil.jsonDataPost(obj.toString(), url,
									UserPreference.getInstance(ModifyRemindActivity.this)
											.getUid(), UserPreference
											.getInstance(ModifyRemindActivity.this).getToken());
							System.out.println("result----888"+result);
							if (result != null || !result.equals("")) {
								// A result of exactly "201" means success and sends message 1; any
								// other string sends message 2.
								if(result.equals("201")){
									mHandler.sendEmptyMessage(1);
								}else{
									mHandler.sendEmptyMessage(2);
								}
							}
						} catch (Exception e) {
							// On an exception no message is sent, so the dialog is cancelled here
							// and no toast appears.
							DialogManager.getInstance().cancelDialog();
							e.printStackTrace();
						}
					};
				}.start();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			CommonTools.showToast(this, "网络连接不可用!");
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.one:
			// Each option only acts when it is not already selected: it clears the old indicator,
			// highlights its own and records its index.
			if(position!=0){
				imageList[position].setImageResource(R.drawable.unselect1);
				imageList[0].setImageResource(R.drawable.select1);
				position = 0;
			}
			break;
		case R.id.tow:
			if(position!=1){
				imageList[position].setImageResource(R.drawable.unselect1);
				imageList[1].setImageResource(R.drawable.select1);
				position = 1;
			}
			break;
		case R.id.three:
			if(position!=2){
				imageList[position].setImageResource(R.drawable.unselect1);
				imageList[2].setImageResource(R.drawable.select1);
				position = 2;
			}
			break;
		case R.id.four:
			if(position!=3){
				imageList[position].setImageResource(R.drawable.unselect1);
				imageList[3].setImageResource(R.drawable.select1);
				position = 3;
			}
			break;
		case R.id.submit:
			// For example, position 2 becomes "2" and is stored in policetype, so the success
			// handler broadcasts the value that was submitted.
			policetype = position + "";
			modifyRailing(policetype);
			break;
		default:
			break;
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	/**
	 * Sends the new type as "typestr", with "type" set to 2, on two separate broadcast actions, so
	 * receivers registered for either action are notified.
	 */
	private void sendBroadcastFunction(String policetype) {
			Intent intent1 = new Intent("com.csbjstx.service.appareadata");
			intent1.putExtra("type", 2);
			intent1.putExtra("typestr", policetype);
			Intent intent2 = new Intent("com.csbjstx.service.appareatype");
			intent2.putExtra("type", 2);
			intent2.putExtra("typestr", policetype);
			sendBroadcast(intent1);
			sendBroadcast(intent2);
    }
	
}
