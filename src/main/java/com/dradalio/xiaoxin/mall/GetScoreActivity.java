/*
 * Shows the ways to earn points and fills in the point values from the server. onCreate opens a
 * loading dialog and starts getScoreRule, whose worker thread fills map from the scoreRules
 * response and posts message 1, after which the handler writes the values into the text views;
 * message 0 reports a failed request. The three publish buttons open their screens only for users
 * whose saved role is "教师".
 */
package com.dradalio.xiaoxin.mall;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.exiaoxin.PublishClassDynamicActivity;
import com.dradalio.xiaoxin.exiaoxin.PublishClassInfoActivity;
import com.dradalio.xiaoxin.exiaoxin.PublishHomeworkActivity;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetScoreActivity extends BaseActivity implements View.OnClickListener {

	private Button back;
	private TextView title_string;
	private RelativeLayout title_layout;
	private Button fazuoye,fadongtai,fatongzhi;
    /**
     * Maps each rule's type to its score; keys 100 and 101 also hold the continueDays and
     * continueScore strings of the type-0 rule. Written by the worker thread and read by the
     * handler only after message 1 is posted.
     */
    private HashMap<Integer,Object>map = new HashMap<Integer,Object>();
	 private TextView t8,t11;
	 /**
	  * The five labels for consecutive sign-in days, filled from the comma-separated key-101
	  * value.
	  */
	 private TextView[]tv = new TextView[5];
	 private final String mPageName = "GetScoreActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_getscore);
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					DialogManager.getInstance().cancelDialog();
					CommonTools.showToast(GetScoreActivity.this, R.string.fail_to_request);
					break;
					// Key 101 is stored only when a type-0 rule was seen, so checking key 0 means
					// it exists; example: "1,2,3,4,5" shows "+1" through "+5". The string needs at
					// least five parts to fill all labels.
					case 1:
						// 101 保存连续签到各天的积分，以逗号分隔
						if(map.containsKey(0)){
							String[]score = ((String)map.get(101)).split(",");		
							for(int i=0;i<5;i++){
								tv[i].setText("+"+score[i]);
							}
						}	
						if(map.containsKey(1)){
						        // t8 shows the score of rule type 1 and t11 that of type 3.
						        t8.setText("+"+String.valueOf(map.get(1)));
								}
						if(map.containsKey(3)){
							t11.setText("+"+String.valueOf(map.get(3)));
									}
						
						DialogManager.getInstance().cancelDialog();
						break;
				default:
					break;
				} 			
			}		
		};
		findViewById();
		initView();
		// The dialog is opened here rather than in getScoreRule, so the no-network branch there
		// has to cancel it.
		DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
		getScoreRule();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fazuoye:
			// Role strings are compared exactly, so only the saved value "教师" opens the publish
			// screens.
			if (UserPreference.getInstance(this).getRole().equals("教师"))
				openActivity(PublishHomeworkActivity.class);
			else
				CommonTools.showToast(this, "只有教师能够发布作业！");
			break;
		case R.id.fatongzhi:
			if (UserPreference.getInstance(this).getRole().equals("教师"))
				openActivity(PublishClassInfoActivity.class);
			else
				CommonTools.showToast(this, "只有教师能够发布班级通知！");
			break;
		case R.id.fadongtai:
			if (UserPreference.getInstance(this).getRole().equals("教师"))
				openActivity(PublishClassDynamicActivity.class);
			else
				CommonTools.showToast(this, "只有教师能够发布动态！");
			break;
		case R.id.set_setting_black:
			finish();
			break;
		} 
	}

	@Override
	protected void findViewById() {
		back = (Button) findViewById(R.id.set_setting_black);
		fazuoye = (Button) findViewById(R.id.fazuoye);
		fadongtai = (Button) findViewById(R.id.fadongtai);
		fatongzhi = (Button) findViewById(R.id.fatongzhi);
		title_layout = (RelativeLayout) findViewById(R.id.title_layout);
		title_string = (TextView) findViewById(R.id.title_string);
		t8=(TextView) findViewById(R.id.t8);
		t11 = (TextView) findViewById(R.id.t11);
		// Index order in tv matches the order of values in continueScore.
		tv[0] = (TextView)findViewById(R.id.t5);
		tv[1] = (TextView)findViewById(R.id.tv5);
		tv[2] = (TextView)findViewById(R.id.tv51);
		tv[3] = (TextView)findViewById(R.id.tv53);
		tv[4] = (TextView)findViewById(R.id.tv54);
	}

	@Override
	protected void initView() {
		back.setOnClickListener(this);
		fazuoye.setOnClickListener(this);
		fadongtai.setOnClickListener(this);
		fatongzhi.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		title_layout.setVisibility(View.VISIBLE);
		title_string.setText("如何获得积分");
	}
	
	
	/**
	 * GETs the score rules with the saved uid and token; an all-digit response or a JSON error
	 * sends message 0, otherwise each rule is put into map and message 1 is sent.
	 */
	public void getScoreRule(){
		if (NetworkUtils.isNetworkAvailable(this)) { 
			new Thread() {
				public void run() {				
						String content = JsonUtil.jsonDataGet(
								Global.ChengLongApi+"api/v2/account/scoreRules",
								UserPreference.getInstance(GetScoreActivity.this).getUid(),UserPreference.getInstance(GetScoreActivity.this).getToken());
						if (TextUtils.isDigitsOnly(content)) {
							mHandler.sendEmptyMessage(0);
						}else{
							try {
								JSONArray arr = new JSONObject(content).getJSONArray("scoreRuleDict");
								for(int i=0;i<arr.length();i++){
									JSONObject obj = arr.getJSONObject(i);
								map.put(obj.getInt("type"),obj.getInt("score"));
								if(obj.getInt("type")==0){
									map.put(100,obj.getString("continueDays"));
									map.put(101,obj.getString("continueScore"));
								}
								}
							mHandler.sendEmptyMessage(1);
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(0);
						}
					}
				}
			}.start();
		} else {
			DialogManager.getInstance().cancelDialog();
			CommonTools.showToast(this, R.string.useless_network);
		}
		
	}
	
    class ScoreRule{
    	public int type=0;
    	public int score=0;
    }
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
}
