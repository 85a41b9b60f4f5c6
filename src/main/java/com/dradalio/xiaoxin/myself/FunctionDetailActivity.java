/*
 * Shows one feature, passed in as the "function" extra, and lets the user switch it on or off,
 * switch its new-message push on or off, and open the feature's own screen. Each toggle calls
 * notifySet, which posts JSON on a worker thread and sends the returned setId to mHandler with a
 * code from 1 to 5. On the main thread, mHandler updates the views, the Function object and the
 * stored FunctionListManager row. After enabling or disabling the feature, it also rebuilds push
 * tags through setTags. setTags builds a tag set from stored settings and MD5-shortened class and
 * school ids, then passes it to handler, which calls JPushInterface.setTags. Leaving through the
 * back button or back key returns value, value2 and setId with result code 10.
 */
package com.dradalio.xiaoxin.myself;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.exiaoxin.AntiLostActivity;
import com.dradalio.xiaoxin.exiaoxin.AttendanceActivity;
import com.dradalio.xiaoxin.exiaoxin.ClassInformActivity;
import com.dradalio.xiaoxin.exiaoxin.FootBallActivity;
import com.dradalio.xiaoxin.exiaoxin.HomeworkActivity;
import com.dradalio.xiaoxin.exiaoxin.SchoolAdsActivity;
import com.dradalio.xiaoxin.exiaoxin.SchoolNewsActivity;
import com.dradalio.xiaoxin.exiaoxin.XxnewsActivity;
import com.dradalio.xiaoxin.found.EducationsActivity;
import com.dradalio.xiaoxin.manager.ClazzListManager;
import com.dradalio.xiaoxin.manager.FunctionListManager;
import com.dradalio.xiaoxin.manager.HisMsgManager;
import com.dradalio.xiaoxin.manager.RedPointManager;
import com.dradalio.xiaoxin.manager.UserInfoManager;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.model.Function;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FunctionDetailActivity extends BaseActivity implements View.OnClickListener{
	
	private Button back,stop;
	private ImageView ficon,pushopen;
	private TextView  funcname,stopflag,tv_funcdetail,look_title;
	private RelativeLayout rl_push;
	private RelativeLayout look_layout;
	private ImageView openflag_img;
	/**
	 * Chooses the request the push toggle sends: true sends "0" with code 3, false sends "1" with
	 * code 4.
	 */
	private Boolean disflag=false;//新消息推送:true为开启,false为关闭
	/**
	 * Chooses the request the stop button sends: true disables (code 1), false enables (code 2).
	 */
	private Boolean openflag = false; //开启标记
	private Function function;
	private String uid = "";
	private String token="";
	/**
	 * Holds the last setId. It is written both by the worker thread in notifySet and by mHandler.
	 */
	private String s="";
	private String role="";
	/**
	 * Set in initView for five feature names when role is "" or "1". While true, the stop button
	 * only shows a toast and sends no request.
	 */
	private boolean flag=false;
	//统计页面使用
	private final String mPageName = "FunctionDetailActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_functiondetail);
		findViewById();
		initView();
		// Created in onCreate, so messages are handled on the main thread. msg.what is the settype
		// given to notifySet: 1 disable, 2 enable, 3 push off, 4 push on, 5 request failed.
		// msg.obj is the setId string.
		mHandler = new Handler() {  
		    public void handleMessage(android.os.Message msg) {  
				super.handleMessage(msg);
				String result = (String) msg.obj;
				s=(String) msg.obj;
				switch (msg.what) {
					case 1: //关闭
						// result and s are the same object. The null check catches a missing
						// setId, because "".equals(null) is false.
						if(result == null || "".equals(s)){
							CommonTools.showToast(FunctionDetailActivity.this, "请求失败!");
						}else{
							rl_push.setVisibility(View.GONE);
							look_layout.setVisibility(View.GONE);
							stop.setText("启用");
							stopflag.setText("未开启");
							stop.setBackgroundResource(R.drawable.selector_register);
							openflag_img.setBackgroundResource(R.drawable.unopenflag);
							// Disabling also clears value2, so the push setting reads off as well.
							// The stored row gets the same two values and the new setId.
							function.value = "0";
							function.value2 = "0";
							disflag = false;
							function.setId = s;
							FunctionListManager.getInstance(FunctionDetailActivity.this).updateOneFunction(function.functionId, uid, "0", "0",s);
							openflag = false;
							//删除历史消息	
							HisMsgManager.getInstance(FunctionDetailActivity.this).deleteOneHisMsg(function.functionId,uid);
							if(Global.hismsg!=null){
								Global.hismsg.remove(function.functionId);
							}
							/** 设置Tag */
							setTags(FunctionDetailActivity.this, uid);
							//此处加一个标为已读操作
							markread(function.functionId);
						}
						
						break;
					case 2: //打开开
						if(result == null || "".equals(s)){
							CommonTools.showToast(FunctionDetailActivity.this, "请求失败!");
						}else{
							rl_push.setVisibility(View.VISIBLE);
							look_layout.setVisibility(View.VISIBLE);
							stop.setText("停用");
							stopflag.setText("已开启");
							openflag_img.setBackgroundResource(R.drawable.openflag);
							stop.setBackgroundResource(R.drawable.selector_register1);
							function.value = "1";
							function.setId = s;
							openflag = true;
							// Functions 5, 6 and 8 never show the push row when enabled. initView
							// applies the same rule.
							if(function.functionId.equals("5")||function.functionId.equals("6")||function.functionId.equals("8")){
								rl_push.setVisibility(View.GONE);
							}else{
								pushopen.setImageResource(R.drawable.open);
							}
							// Enabling turns push on too. value2 is stored as "1" along with
							// value.
							function.value2 = "1";
							
							//开启
							FunctionListManager.getInstance(FunctionDetailActivity.this).updateOneFunction(function.functionId,uid, "1", "1",s);
							disflag = true;
							//设置Tag
							setTags(FunctionDetailActivity.this,uid);
						}
						
						break;
					case 3: //关闭推送
						if(result == null || "".equals(s)){
							CommonTools.showToast(FunctionDetailActivity.this, "请求失败!");
						}else{
							pushopen.setImageResource(R.drawable.close);
							function.setId = s;
							function.value2 = "0";
							// Only the push column changes here; function.value is written back
							// unchanged. Push changes do not rebuild tags.
							FunctionListManager.getInstance(FunctionDetailActivity.this).updateOneFunction(function.functionId, uid, function.value, "0",s);
							disflag = false;
							CommonTools.showToast(FunctionDetailActivity.this,"关闭了新消息推送");
						}
						
						break;
					case 4: //打开推送
						if(result == null || "".equals(s)){
							CommonTools.showToast(FunctionDetailActivity.this, "请求失败!");
						}else{
							pushopen.setImageResource(R.drawable.open);
							function.value2 = "1";
							function.setId = s;
							FunctionListManager.getInstance(FunctionDetailActivity.this).updateOneFunction(function.functionId, uid, function.value, "1",s);
							disflag = true;
							CommonTools.showToast(FunctionDetailActivity.this,"开启了新消息推送");
						}
						
						break;
					case 5:
						CommonTools.showToast(FunctionDetailActivity.this, "请求失败");
						break;
				}
		    };  
		};
	}

	
	/*
	 * 标记已读
	 * */
	protected void markread(String groupId) {
		// Takes this group's unread count out of the total and clamps it at zero. For example, a
		// total of 7 minus a group count of 10 gives -3, which becomes 0. Groups with no entry are
		// left alone, and no broadcast is sent for them.
		if(Global.UpdateMsg.get(groupId)!=null){
			Global.msg_Count = Global.msg_Count-Global.UpdateMsg.get(groupId);//将此分组消息数从总消息数中去除
			Global.msg_Count = Global.msg_Count>=0?Global.msg_Count:0;
			Global.UpdateMsg.remove(groupId);
			//发送更新消息数广播
			Intent mainintent=new Intent("com.csbjstx.service.msg");
			// Lets listeners of this action refresh the shown message count.
			sendBroadcast(mainintent);
		}
		
	}


	/**找到控件*/
	protected void findViewById() {
		
		// Overload with no arguments, called from onCreate before initView. Note that pushopen is
		// bound to R.id.disturb.
		back = (Button) this.findViewById(R.id.back);
		stop = (Button) this.findViewById(R.id.stop);
		ficon = (ImageView) this.findViewById(R.id.ficon);
		pushopen = (ImageView) this.findViewById(R.id.disturb);
		funcname = (TextView) this.findViewById(R.id.funcname);
		stopflag = (TextView) this.findViewById(R.id.stopflag);
		tv_funcdetail = (TextView) this.findViewById(R.id.tv_funcdetail);
		look_title = (TextView) this.findViewById(R.id.look_title);
		rl_push = (RelativeLayout) this.findViewById(R.id.rl_push);
		look_layout = (RelativeLayout) this.findViewById(R.id.look_layout);
		openflag_img = (ImageView) this.findViewById(R.id.openflag);
		
		//绑定点击事件
		back.setOnClickListener(this);
		stop.setOnClickListener(this);
		pushopen.setOnClickListener(this);
		look_layout.setOnClickListener(this);
	}

	@Override
	protected void initView() {
		// Reads role, uid and token from preferences. If no function extra is present, it returns
		// and leaves the views as laid out.
		role=UserPreference.getInstance(this).getYouKe();
		uid=UserPreference.getInstance(this).getUid();
		token=UserPreference.getInstance(this).getToken();
		function = (Function) getIntent().getSerializableExtra("function");
		if(function==null){
			return;
		}
		// "1" means on. These flags start from the passed Function, and guest roles may override
		// them below.
		disflag = function.value2.equals("1");
		openflag = function.value.equals("1");
		funcname.setText(function.name);
		look_title.setText(function.name);
		
		if(function.name.equals("校信资讯")){
			ficon.setBackgroundResource(R.drawable.xx_news2);
			}
		if(function.name.equals("家庭作业")){
			// For the five guest-limited features, role "" or "1" forces both flags off. The
			// screen then renders as not enabled, and flag blocks the stop button.
			if(("").equals(role) || ("1").equals(role)){
				disflag=false;
				openflag =false;
				flag=true;
			}
			ficon.setBackgroundResource(R.drawable.homework2);
			}
		if(function.name.equals("防拐防丢")){
			ficon.setBackgroundResource(R.drawable.lost2);
			}
		if(function.name.equals("考勤")){
			ficon.setBackgroundResource(R.drawable.attendance2);
			}
		if(function.name.equals("素质教育")){
			if(("").equals(role) || ("1").equals(role)){
				disflag=false;
				openflag =false;
				flag=true;
			}
			ficon.setBackgroundResource(R.drawable.quality2);
			}
		if(function.name.equals("校园足球")){
			if(("").equals(role) || ("1").equals(role)){
				disflag=false;
				openflag =false;
				flag=true;
			}
			ficon.setBackgroundResource(R.drawable.football2);
			}
		if(function.name.equals("系统通知")){
			ficon.setBackgroundResource(R.drawable.systemnotice2);
			}
		if(function.name.equals("学校通知")){
			if(("").equals(role) || ("1").equals(role)){
				disflag=false;
				openflag =false;
				flag=true;
			}
			ficon.setBackgroundResource(R.drawable.schoolnotice2);
			}
		if(function.name.equals("班级通知")){
			if(("").equals(role) || ("1").equals(role)){
				disflag=false;
				openflag =false;
				flag=true;
			}
			ficon.setBackgroundResource(R.drawable.classnotice2);
			}
			
		// openflag alone picks the branch, so a guest-limited feature always renders as not
		// enabled here.
		if (function.value != null && openflag) {
			stop.setText("停用");
			stop.setBackgroundResource(R.drawable.selector_register1);
			stopflag.setText("已开启");
			openflag_img.setBackgroundResource(R.drawable.openflag);
			if(function.functionId.equals("5")||function.functionId.equals("6")||function.functionId.equals("8")){
				rl_push.setVisibility(View.GONE);
			}else{
				if (function.value2 != null && disflag) {
					pushopen.setImageResource(R.drawable.open);
				}else{
					pushopen.setImageResource(R.drawable.close);
				}
			}
			
		}else{
			stopflag.setText("未开启");
			stop.setText("开启");
			stop.setBackgroundResource(R.drawable.selector_register);
			openflag_img.setBackgroundResource(R.drawable.unopenflag);
			// A disabled feature hides both the push row and the row that opens the feature.
			rl_push.setVisibility(View.GONE);
			look_layout.setVisibility(View.GONE);
			
		}
		tv_funcdetail.setText(function.desc);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back://返回事件
				Intent mIntent = new Intent();
				// Hands the possibly changed settings back to the caller with result code 10.
				// onKeyDown does the same.
				mIntent.putExtra("value", function.value);
				mIntent.putExtra("value2", function.value2);
				mIntent.putExtra("setId", function.setId);
				// 设置结果，并进行传送  
				this.setResult(10, mIntent);  
				finish();
				break;
			case R.id.look_layout://去功能模块界面
				Intent lookIntent = null;
				// Four features record the visit time in RedPointManager under ids "1" to "4". The
				// others open their screen without recording.
				String time = Utils.getCurrentTime();
				if(function.name.equals("校信资讯")){
					RedPointManager.getInstance(this).changeTime(uid, "1", time);
					lookIntent = new Intent(this, XxnewsActivity.class);
					}
				if(function.name.equals("家庭作业")){
					RedPointManager.getInstance(this).changeTime(uid, "2", time);
					lookIntent = new Intent(this, HomeworkActivity.class);
					}
				if(function.name.equals("防拐防丢")){
					lookIntent = new Intent(this, AntiLostActivity.class);
					}
				if(function.name.equals("考勤")){
					lookIntent = new Intent(this, AttendanceActivity.class);
					}
				if(function.name.equals("素质教育")){
					lookIntent = new Intent(this, EducationsActivity.class);
					}
				if(function.name.equals("校园足球")){
					lookIntent = new Intent(this, FootBallActivity.class);
					}
				if(function.name.equals("系统通知")){
					lookIntent = new Intent(this, SchoolAdsActivity.class);
					}
				if(function.name.equals("学校通知")){
					RedPointManager.getInstance(this).changeTime(uid, "3", time);
					lookIntent = new Intent(this, SchoolNewsActivity.class);
					}
				if(function.name.equals("班级通知")){
					RedPointManager.getInstance(this).changeTime(uid, "4", time);
					lookIntent = new Intent(this, ClassInformActivity.class);
					}
				startActivity(lookIntent);
				break;

			case R.id.disturb://点击新消息推送
				System.out.println("disflag------------"+disflag);
				if (disflag) {
					// Type "2" targets the push setting. The third argument becomes msg.what in
					// mHandler.
					notifySet("0","2",3);
					
				} else {
					notifySet("1","2",4);
				}
				break;

			case R.id.stop: //开启或关闭
				if(!flag){
					if (openflag) {
						// Type "1" targets the feature itself. For example, an enabled feature
						// sends value "0" and expects code 1 back.
						notifySet("0","1",1);
					}else{
						notifySet("1","1",2);
					}
				}else{
					CommonTools.showToast(FunctionDetailActivity.this, "游客暂时无法开启此功能!");
				}
				break;

			default:
				break;
		}
	}
	/**
	 * 开启或关闭功能
	 * @param value
	 * @param type
	 * @param settype
	 */
	private void notifySet(String value, String type, int settype) {
		// type is appended to the path: "1" for the feature switch, "2" for push.
		String path = Global.UrlApiFunction + "api/v2/set/modifySet/" + type;
		final JSONObject obj = new JSONObject();
 		try {
 			obj.put("functionId", function.functionId);
 			obj.put("value", value);
 			// A null or empty setId is sent as "". A non-empty one is reused, so the server can
 			// update the existing setting.
 			if(function.setId == null || "".equals(function.setId)){
 				obj.put("setId", "");
 			}else{
 				obj.put("setId", function.setId);
 			}
 			// Without a network, only a toast is shown and no message reaches mHandler.
 			if(NetworkUtils.isNetworkAvailable(this)){
				// The post runs off the main thread. Its only way back to the UI is the messages
				// sent to mHandler.
				new Thread(){
 					@Override
 					public void run() {
 						super.run();
 						String result = JsonUtil.jsonDataPost(obj.toString(), path,uid,token);
						System.out.println("result---------"+result);
						// An empty response also counts as digits only and yields message 5; any
						// other non-JSON response, or one without setId, is logged and also yields message 5.
						if(TextUtils.isDigitsOnly(result)){
 							FunctionDetailActivity.this.mHandler.obtainMessage();
 							FunctionDetailActivity.this.mHandler.sendEmptyMessage(5);
 						}else{
 							try {
 								JSONObject obj =new JSONObject(result);
 								// A JSON reply without setId throws JSONException and ends in
 								// message 5.
 								s = obj.getString("setId");
 								Message msg = FunctionDetailActivity.this.mHandler.obtainMessage();
 								msg.obj= s;
 								//在这里发送操作的功能在本栏目是几
 								System.out.println("settype---------"+settype);
 								// Echoes settype so mHandler knows which of the four actions
 								// succeeded.
 								msg.what = settype;
 								FunctionDetailActivity.this.mHandler.sendMessage(msg);
 							} catch (JSONException e) {
 								e.printStackTrace();
 								FunctionDetailActivity.this.mHandler.sendEmptyMessage(5);
 							}
 						}
 					}
 				}.start();
			}else{
				CommonTools.showToast(FunctionDetailActivity.this, "网络连接不可用!");
 			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/*按返回键所做的操作*/
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		boolean isKeyDown = false;
		// Any other key goes to the superclass, and its result is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键  
			Intent mIntent = new Intent();
			mIntent.putExtra("value", function.value);
			mIntent.putExtra("value2", function.value2);
			mIntent.putExtra("setId", function.setId);
			// 设置结果，并进行传送  
			this.setResult(10, mIntent);
			finish();
		} else {  
			isKeyDown = super.onKeyDown(keyCode, event);  
		}  
		return isKeyDown;  
	}  
	@Override
	public void onResume() {
		super.onResume();
		// Reports page start and session resume to Umeng analytics under mPageName.
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);// 保证 onPageEnd 在onPause 之前调用,因为 onPause 中会保存信息
		MobclickAgent.onPause(this);
	}

	
	/*
	 * tag参数
	 * */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			System.out.println("--code--" + code);
			switch (code) {
			// 6002 is handled as a timeout. The same tags are posted to handler as message 1001
			// after 60,000 ms, and handler calls setTags again with this callback, so a repeated
			// timeout retries once a minute.
			case 6002:
				// 超时，一分钟后重新设置
				handler.sendMessageDelayed(
						handler.obtainMessage(1001, tags),
						1000 * 60);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Created when the activity is constructed. Message 1001 carries the tag Set in obj, from
	 * setTags or from a timeout retry.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				try {
					// Any exception thrown by the call is swallowed.
					JPushInterface.setTags(FunctionDetailActivity.this,
							(Set<String>) msg.obj, mAliasCallback);
				} catch (Exception e) {
				}
				break;
			}
		}
	};
	// 设置tag
	private void setTags(Activity activity,String uid) {
		try {
			/**
			 * 获取用户的包含关系
			 * */
			String citytag = FunctionListManager.getInstance(activity).getOneFunction(uid, "1").value;
			String provincetag = FunctionListManager.getInstance(activity).getOneFunction(uid, "2").value;
			String newstag = FunctionListManager.getInstance(activity).getOneFunction(uid, "9").value;
			String workcountry = FunctionListManager.getInstance(activity).getOneFunction(uid, "7").value;
			String footfootball = FunctionListManager.getInstance(activity).getOneFunction(uid, "10").value;
			String schooltalk = FunctionListManager.getInstance(activity).getOneFunction(uid, "3").value;
			
			
			ArrayList<Clazz> clazzs = ClazzListManager.getInstance(activity).getAllClazzList(uid,"1"); // 班级
			// Removes duplicate classIds. Scanning j downward from the end means a removal never
			// shifts an index still to be visited. For example, [A,B,A] becomes [A,B].
			for (int i = 0; i < clazzs.size()-1; i++) {
				for (int j = clazzs.size()-1; j > i; j--) {
					if (clazzs.get(j).classId.equals(clazzs.get(i).classId)) {
						clazzs.remove(j);
					}
				}
			}
			StringBuffer buffer = new StringBuffer();
			for(int i=0;i<clazzs.size();i++){
				// For each class it adds "_c_2" if function 2 is on and "_c_10" if function 10 is
				// on, and always "_c_100" and "_c_101". Each tag ends with a comma.
				if(provincetag.equals("1")){
					buffer.append(MD5(clazzs.get(i).classId)+"_c_2"+",");
				}
				if(footfootball.equals("1")){
					buffer.append(MD5(clazzs.get(i).classId)+"_c_10"+",");
				}
				buffer.append(MD5(clazzs.get(i).classId)+"_c_100"+",");
				buffer.append(MD5(clazzs.get(i).classId)+"_c_101"+",");
			}
			// list is the same object as clazzs, so this schoolId pass also shrinks clazzs. It
			// runs after the class tags are built, so they are unaffected.
			ArrayList<Clazz> list = clazzs;
			for (int i = 0; i < list.size()-1; i++) {
				for (int j = list.size()-1; j > i; j--) {
					if (list.get(j).schoolId.equals(list.get(i).schoolId)) {
						list.remove(j);
					}
				}
			}
			
			User user = UserInfoManager.getInstance(activity).getSingleUser(uid, uid, "1");
			
			//用户的切身相关的
			for(int i=0;i<list.size();i++){
				// Adds one "_s_9" tag per distinct school, only when function 9 is on.
				if(newstag.equals("1")){
					buffer.append(MD5(list.get(i).schoolId)+"_s_9"+",");
				}
			}
			
			String tag = "";
			// Prefixes are added in reverse: when all are on, the result begins
			// "all_3,all,all_1,", followed by the province, city and district tags and then the
			// class and school tags.
			if(citytag.equals("1")){
				tag = "all_1,"+MD5(user.provinceId)+"_P_1"+","+MD5(user.cityId)+"_C_1"+","+MD5(user.districtId)+"_A_1"+","+ buffer.toString();
			}else{
				tag = buffer.toString();
			}
			if(workcountry.equals("1")){
				tag = "all"+","+tag;
			}
			if(schooltalk.equals("1")){
				tag = "all_3"+","+tag;
			}
			
			System.out.println("tag===="+tag);
			// Hyphens are removed and the string is cut to 1024 characters. A cut can fall inside
			// a tag.
			String newtag = tag.replace("-", "");
			if(newtag.length()>1024){
				newtag = newtag.substring(0, 1024);
			}
			// split drops the trailing empty item left by the final comma.
			String[] sArray = newtag.split(",");
			// LinkedHashSet drops repeated tags and keeps their first-seen order.
			Set<String> tagSet = new LinkedHashSet<String>();
			for (String sTagItme : sArray) {
				// One invalid item stops the whole update, so no tags are sent.
				if (!Utils.isValidTagAndAlias(sTagItme)) {
					return;
				}
				tagSet.add(sTagItme);
			}

			// 调用JPush API设置Tag
			handler.sendMessage(handler.obtainMessage(1001, tagSet));

		} catch (Exception e) {
			
		}
		

	}
	/**
	 * MD5加密
	 * @param sourceStr
	 * @return
	 */
	private static String MD5(String sourceStr) {
	    String result = "";
	    try {
	        MessageDigest md = MessageDigest.getInstance("MD5");
	        md.update(sourceStr.getBytes());
	        byte b[] = md.digest();
	        int i;
	        StringBuffer buf = new StringBuffer("");
	        for (int offset = 0; offset < b.length; offset++) {
	            i = b[offset];
	            if (i < 0)
	                i += 256;
	            if (i < 16)
	                buf.append("0");
	            buf.append(Integer.toHexString(i));
	        }
	        result = buf.toString();
	        // Keeps hex characters 8 to 23. If MD5 is unavailable, the method returns "".
	        result = buf.toString().substring(8, 24);
	    } catch (NoSuchAlgorithmException e) {
	    }
	    return result;
	}
}
