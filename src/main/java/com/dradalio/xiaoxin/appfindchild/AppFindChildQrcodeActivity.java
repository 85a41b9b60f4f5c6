/*
 * Binds a child account to the signed-in guardian once the user enters a nickname and a
 * verification code equal to the codeNum passed in the launching intent. When the confirm button
 * is pressed, the locally stored child count is checked against the stored maximum. Below the
 * limit, the binding request is posted at once. At the limit, a dialog offers to buy one more slot
 * with points; the price and the user's balance were fetched on background threads in onCreate. A
 * successful purchase reaches setBudingChild through mHandler message 1, and a broadcast receiver
 * keeps the cached balance current until onDestroy unregisters it.
 */
package com.dradalio.xiaoxin.appfindchild;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.mall.RechargeActivity;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.DealWithContent;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class AppFindChildQrcodeActivity extends BaseActivity implements View.OnClickListener{
	
	private HeaderLayout headerLayout;
	private String bindinguserId="";
	/**
	 * The value "其他" is special: wherever it is used, an empty studentId is sent to the server
	 * instead.
	 */
	private String studentId="";
	private String qrcan="";
	/**
	 * Written by the getUserScore worker thread and by MyBroadcast, and read by showTypeDialog; it
	 * stays 0 until the balance response has been parsed.
	 */
	private int userScore;
	private EditText num_title,name_title;
	/**
	 * The expected code. The typed code is checked against it locally and then also sent to the
	 * server as verifyCode.
	 */
	private String codeNum="";
	MyBroadcast receiver;
	/**
	 * Filled in asynchronously by getScore. While it is still empty, showTypeDialog refuses to
	 * open and requests the price again.
	 */
	private String merchScore="";
	private Button dialog_button_cancle;
	private Button dialog_button_submit;
	private TextView dialog_text_comment,dialog_text_comment2;
	private Dialog  dialogtext;
	/**
	 * Set by each showTypeDialog call: true when the balance covers the price. The dialog's submit
	 * button then either buys a slot or opens RechargeActivity.
	 */
	private boolean flag=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_child_qrcode);
		AppManager.getInstance().addActivity(this);
		findViewById();
		initView();
		//获取所需的积分数
		getScore();
		getUserScore();
		// Created after the two fetch threads start, but only shoppingChildplaces posts to it, and
		// that runs later from a dialog click. Message 0 reports a failed purchase; message 1
		// moves on to binding on the main thread with the current nickname.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					DialogManager.getInstance().cancelDialog();
					CommonTools.showToast(AppFindChildQrcodeActivity.this,"名额增加失败，请重试...");
					break;
				case 1:
					setBudingChild(bindinguserId,studentId.equals("其他") ? "" : studentId,codeNum,name_title.getText().toString());
					break;
				default:
					break;
				}
			}
		};
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_button_cancle:
			dialogtext.dismiss();
			break;
		case R.id.dialog_button_submit:
			dialogtext.dismiss();
			// Uses the flag decided when this same dialog was built, so the button's label and its
			// action always agree.
			if(flag){
				shoppingChildplaces();
			}else{
				openActivity(RechargeActivity.class);
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void findViewById() {
		// All four extras are read here, before any view is set up; later steps compare qrcan and
		// studentId with fixed strings.
		bindinguserId=getIntent().getStringExtra("userId");
		qrcan=getIntent().getStringExtra("qrcan");
		studentId=getIntent().getStringExtra("studentId");
		codeNum=getIntent().getStringExtra("codeNum");
		headerLayout=(HeaderLayout) findViewById(R.id.top_layout_header);
		num_title=(EditText) findViewById(R.id.num_title);
		name_title=(EditText) findViewById(R.id.name_title);
	}
	@Override
	protected void initView() {
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_RIGHTBUTTON);
		// The header bar is stretched to the full screen width in pixels, measured from the
		// default display.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;// 获取当前屏幕宽度
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				widthP, LinearLayout.LayoutParams.WRAP_CONTENT);
		headerLayout.set_top.setLayoutParams(param);
		headerLayout.setTilte("绑定");
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
		headerLayout.leftButtoClickListener();
		headerLayout.setRightButtonTextAndListener("确定",null, new HeaderLayout.onRightButtonClickListener() {
					@Override
					public void onClick() {
						// Checks run in order: a non-blank nickname, then a non-blank code, then a
						// trimmed code equal to codeNum. For example, " 1234 " passes when codeNum
						// is "1234". A wrong code clears the field so it can be typed again.
						if (name_title.getText().toString() == null) {
							CommonTools.showToast(AppFindChildQrcodeActivity.this, "请给对方设置昵称");
							return;
						} else if ((name_title.getText().toString().trim()).equals("")) {
							CommonTools.showToast(AppFindChildQrcodeActivity.this, "请给对方设置昵称");
							return;
						} else if (num_title.getText().toString() == null) {
							CommonTools.showToast(AppFindChildQrcodeActivity.this, "请输入对方手机收到的验证码");
							return;
						} else if ((num_title.getText().toString().trim()).equals("")) {
							CommonTools.showToast(AppFindChildQrcodeActivity.this, "请输入对方手机收到的验证码");
							return;
						} else if (!((num_title.getText().toString().trim())).equals( codeNum)) {
							CommonTools.showToast(AppFindChildQrcodeActivity.this,"验证码错误");
							num_title.setText("");
							return;
						}
						// Both counts come from UserPreference, not from the server. With 3
						// children of a maximum of 3, the purchase dialog opens instead of
						// binding.
						int childCount=UserPreference.getInstance(AppFindChildQrcodeActivity.this).getChildCount();
						int childMaxCount=UserPreference.getInstance(AppFindChildQrcodeActivity.this).getChildMaxCount();
						if(childCount>=childMaxCount){
							showTypeDialog();
						}else{
							if (studentId.equals("其他")) {
								setBudingChild(bindinguserId, "",codeNum,name_title.getText().toString());
							}else{
							setBudingChild(bindinguserId, studentId,codeNum,name_title.getText().toString());
							}
						}
						
					}
				});
		IntentFilter filter = new IntentFilter(
				"com.csbjstx.service.appareascore");
		// The null check stops the receiver from being registered twice; onDestroy unregisters it
		// and sets it back to null.
		if (receiver == null) {
			receiver = new MyBroadcast();
			registerReceiver(receiver, filter);
		}
	}
	
	
	/**
	 * 绑定监护人宝贝
	 */
	private void setBudingChild(String userId,String studentId,String codeNum,String name) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			String url = Global.UrlApi + "api/v2/student/addUserStuMap";
			try {
				// These headers are added to the shared client on every call, so the newest token
				// and uid are always sent.
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken",UserPreference.getInstance(AppFindChildQrcodeActivity.this).getToken());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid",UserPreference.getInstance(AppFindChildQrcodeActivity.this).getUid());  
				 final JSONObject obj=new JSONObject();
				 obj.put("userId", userId);
				 obj.put("studentId", studentId);
				 obj.put("verifyCode", codeNum);
				 obj.put("aliasName", name);
				 System.out.println("obj.toString()======="+obj.toString());
				 // An explicit host header is passed with this single request, alongside the
				 // client-level headers.
				 Header headers[] = {  
						 new BasicHeader("host", "api.service-host.example")
						 }; 
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(this, url,headers,new StringEntity(obj.toString(), "utf-8"), 
						"application/json;charset=utf-8", new AsyncHttpResponseHandler() {

					@Override
					@Deprecated
					public void onFailure(int statusCode, Throwable error,String content) {
						super.onFailure(statusCode, error, content);
						DialogManager.getInstance().cancelDialog();
						System.out.println("content===11111111111111=="+content);
						if (content != null && content.length() > 0) {
							try {
								JSONObject json = new JSONObject(content);
								JSONObject error_obj = json.getJSONObject("error");
								String keyStr = error_obj.getString("key");

								if (keyStr != null && keyStr.equals("apis.student.user.map")) {
									CommonTools.showToast(AppFindChildQrcodeActivity.this, "已经绑定过该用户");
								}else if(keyStr != null && keyStr.equals("apis.user.map")){
									CommonTools.showToast(AppFindChildQrcodeActivity.this, "已经绑定过该用户");
								} else {
									CommonTools.showToast(AppFindChildQrcodeActivity.this, "绑定失败请重试");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								CommonTools.showToast(AppFindChildQrcodeActivity.this, "绑定失败请重试");
							}
						} else {
							CommonTools.showToast(AppFindChildQrcodeActivity.this, "绑定失败请重试");
						}
						finish();
					}
					@Override
					@Deprecated
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
		                System.out.println("content===22222222222222=="+content);
		                CommonTools.showToast(AppFindChildQrcodeActivity.this, "绑定成功");
		                if(qrcan.equals("ChildLocationActivity")){
		                	Intent intent=new Intent("com.dradalio.xiaoxin.appfindchild.appchild");
		                	intent.putExtra("flag", "true");
		                	sendBroadcast(intent);
		                }else{
		                	openActivity(ChildLocationActivity.class);
		                }
		    			if(BindingChildActivity.bindingChildActivity!=null){
		    				BindingChildActivity.bindingChildActivity.finish();
	    				} 
		                DialogManager.getInstance().cancelDialog();
	                    finish();
					}
				});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
			}
	
		}else {
			CommonTools.showToast(AppFindChildQrcodeActivity.this, getResources().getString(R.string.useless_network));
		}
	}



	private void showTypeDialog() {
		View textviews = LayoutInflater.from(this).inflate(R.layout.dialog_app_findchild_count, null);
		dialog_button_cancle=(Button) textviews.findViewById(R.id.dialog_button_cancle);
		dialog_button_submit=(Button) textviews.findViewById(R.id.dialog_button_submit);
		dialog_text_comment=(TextView) textviews.findViewById(R.id.dialog_text_comment);
		dialog_text_comment2=(TextView) textviews.findViewById(R.id.dialog_text_comment2);
		String price = merchScore;
		// The price may carry decimals; everything from the dot onwards is cut off. For example,
		// "30.00" becomes "30" and "30" stays as it is.
		int dot = price.indexOf(".");
		String merchScorestr = dot >= 0 ? price.substring(0,dot) : price;
		if (TextUtils.isEmpty(merchScorestr)) {
			CommonTools.showToast(AppFindChildQrcodeActivity.this, "正在获取积分信息，请稍后重试");
			getScore();
			return;
		}
		String comment = "达到监控人数上限，需消耗"+merchScorestr+"积分才可增加一个名额";
		String comment2="";
		// With price "30.0" and a balance of 25, 25 < 30, so flag becomes false and the button
		// reads "充积分" (recharge). With a balance of 40, flag becomes true and the button reads
		// "确定".
		if(userScore<Integer.parseInt(merchScorestr)){
			flag=false;
			comment2 = "积分不足，当前拥有"+userScore+"积分";
			dialog_button_submit.setText("充积分");
		}else{
			flag=true;
			comment2 = "当前拥有"+userScore+"积分";
			dialog_button_submit.setText("确定");
		}
		dialog_text_comment.setText(DealWithContent.getDealWithContent(AppFindChildQrcodeActivity.this,dialog_text_comment, comment, merchScorestr,""));
		dialog_text_comment2.setText(DealWithContent.getDealWithContent(AppFindChildQrcodeActivity.this,dialog_text_comment2, comment2, userScore+"",""));
		dialog_button_submit.setOnClickListener(this);
		dialog_button_cancle.setOnClickListener(this);
		// A new Dialog is built on every call, and dialogtext always points to the newest one,
		// which onClick dismisses.
		dialogtext = new Dialog(AppFindChildQrcodeActivity.this,R.style.textDialogStyle);
		dialogtext.setContentView(textviews);
		// Touching outside only dismisses the dialog; flag keeps the value computed above.
		dialogtext.setCanceledOnTouchOutside(true);
		dialogtext.show();
	}
	private void getScore() {
		
		
		if (NetworkUtils.isNetworkAvailable(this)) {
			// The product id in this URL is the same one exchanged in shoppingChildplaces; both
			// must name the same product, or the price shown will not match what is charged.
			final String url = Global.UrlApi + "api/v2/scoreshop/scoreProduct/detail/bbf7644b-7fa6-4fbf-8e9b-7bee0e1aed10";
			new Thread() {
				@Override
				public void run() {
					super.run();
				String content = JsonUtil.jsonDataAppGet(
									url,
									UserPreference.getInstance(AppFindChildQrcodeActivity.this).getUid(), UserPreference.getInstance(AppFindChildQrcodeActivity.this).getToken());
							System.out.println("content=1111111111111111111="+content);
							// A null or empty response leaves merchScore unchanged, so
							// showTypeDialog keeps asking for a retry.
							if(content!=null&&!"".equals(content)){
			       			try
			       			{
								JSONObject obj=new JSONObject(content);
								merchScore=obj.getString("price");
								System.out.println("merchScore====="+merchScore);
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
				}
			}.start();
			
		}else {
			CommonTools.showToast(
					this,
					getResources().getString(
							R.string.useless_network));
		}
		
	}
	
	public void  getUserScore(){
		   if (NetworkUtils.isNetworkAvailable(this))
			 {
		     new Thread() {
				@Override
				public void run() {
					String content =JsonUtil.jsonDataGet(Global.ChengLongApi+ "api/v2/account/userScore",
						UserPreference.getInstance(AppFindChildQrcodeActivity.this).getUid(), UserPreference.getInstance(AppFindChildQrcodeActivity.this).getToken());
					System.out.println("content=222222222222222222="+content);
	        		try {
						// If parsing fails, userScore keeps its previous value, which is 0 if no
						// balance has arrived yet.
						JSONObject obj=new JSONObject(content);
						userScore=obj.getInt("score");
						System.out.println("userScore=1111111111111111111="+userScore);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}.start();
			 }else {
					CommonTools.showToast(this,R.string.useless_network);
				}
		}
	
	
	public void shoppingChildplaces(){
		if (NetworkUtils.isNetworkAvailable(this))
		{
			// The loading dialog stays up through the whole purchase-then-bind chain. It is
			// cancelled by handler message 0 or by either callback of the binding request.
			DialogManager.getInstance().createLoadingDialog(AppFindChildQrcodeActivity.this, "正在绑定...").show();
			new Thread() {
				@Override
				public void run() {

					String content = "";
					try
					{
						JSONObject obj = new JSONObject();
						// Buys exactly one unit of the slot product, matching the single slot
						// described in the dialog.
						obj.put("productId", "bbf7644b-7fa6-4fbf-8e9b-7bee0e1aed10");
						obj.put("count", 1);
						content = JsonUtil.jsonDataPost(
								obj.toString(),
								Global.ChengLongApi
										+ "api/v2/scoreshop/exchange",
								UserPreference.getInstance(AppFindChildQrcodeActivity.this).getUid(), UserPreference.getInstance(AppFindChildQrcodeActivity.this).getToken());
						// A response made only of digits is treated as a failed exchange; anything
						// else counts as success and starts the binding. Work is sent back through
						// mHandler because this runs on a worker thread.
						if (TextUtils.isDigitsOnly(content))
						{
							mHandler.sendEmptyMessage(0);
						} else
						{
							System.out.println("content===="+content);
							mHandler.sendEmptyMessage(1);
						}
					} catch (NumberFormatException e)
					{
						e.printStackTrace();
					} catch (JSONException e)
					{
						e.printStackTrace();
					}

				}
			}.start();

		} else
		{
			CommonTools.showToast(
					this,
					getResources().getString(
							R.string.useless_network));
		}

	
	}
	/**
	 * Adds the integer "type" extra to the cached balance, so the dialog reflects points gained or
	 * spent elsewhere. For example, a balance of 20 with type 10 becomes 30. The value -1 marks a
	 * missing extra and is ignored, so a change of exactly -1 is never applied.
	 */
	public class MyBroadcast extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			
			if (intent.getAction().equals(
					"com.csbjstx.service.appareascore"))
			{
				int type = intent.getIntExtra("type", -1);
				if (type != -1)
				{
						userScore = userScore + type;
				}
			} 
			}
	}
	
	@Override
	protected void onDestroy()
	{

		// The receiver is unregistered before super.onDestroy so no broadcast reaches a destroyed
		// activity.
		if (receiver != null)
		{
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}
}
