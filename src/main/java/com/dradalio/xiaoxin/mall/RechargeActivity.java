/*
 * Lets the user buy points by paying from the account balance, Alipay or WeChat, and records each
 * paid purchase on the server. onCreate starts three background requests for the balance, the
 * points-to-money ratio and whether a payment password exists. Each request sets its own flag
 * before posting to the main-thread handler, and the loading dialog closes only once all three
 * flags are set. The chosen method is held in position, and the next button branches on it.
 * Balance payments go through a password popup; Alipay results come back through the handler and
 * WeChat results through a broadcast, and both then call uploadOrder to save the order.
 */
package com.dradalio.xiaoxin.mall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.AlertDialogManager;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.myself.SetUpdatePayPasswordsActivity;
import com.dradalio.xiaoxin.pay.PayResult;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.NewShowPopupWindowUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.WeiXinPay;
import com.dradalio.xiaoxin.util.ZFBPay;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 充值
 * 
 * 
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {
	private Button back,next;
	private TextView title_string;
	private RelativeLayout title_layout;
	private LinearLayout exiaoxin,zhifubao,weixin;
	/**
	 * Selection dots for the three payment rows; the index of each dot equals the position value
	 * of its method.
	 */
	private ImageView[] imageList = new ImageView[3];
	/**
	 * Selected payment method: 0 is the account balance, 1 is Alipay, 2 is WeChat; it starts on
	 * the balance.
	 */
	private int position = 0;
	private TextView remain,money;
	private EditText score;
	/**
	 * Filled by getRemainMoney on a worker thread; it stays 0.0 if the response cannot be parsed,
	 * so a balance payment is then refused.
	 */
	private double remainMoney = 0.00;
	
	private NewShowPopupWindowUtils showPopuWindow = null;
	private View headerLayout;
	
	private final String mPageName = "RechargeActivity";// 友盟统计
	private String passwordstr1 = "";//存储支付密码
	
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	
	/**
	 * Points per unit of money; every amount is computed as points divided by this value, and it
	 * stays 100 until getRatio replaces it.
	 */
	private int ratio = 100;
	
	/**
	 * The three load flags are set on worker threads just before their message is posted, so the
	 * handler sees them set when it checks all three.
	 */
	private boolean flag1 = false;//获取用户余额
	private boolean flag2 = false;//获取余额兑换比例
	private boolean flag3 = false;//判断用户是否存在支付密码
	
	private MyBroadCast broadcast = null;//微信支付用到的广播接受者
	
	/**
	 * Decides on the next tap whether a balance payment opens the password popup or asks the user
	 * to set a password first; it is set from the server reply or from the SetPass broadcast.
	 */
	private boolean payPassExists = false;		//是否存在支付密码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_recharge);
		
		
		IntentFilter filter = new  IntentFilter("com.Pay");
		IntentFilter filter1 = new  IntentFilter("SetPass");
		if(broadcast == null){
			broadcast = new MyBroadCast();
			// One receiver serves both actions; the single unregisterReceiver call in onDestroy
			// removes both registrations.
			registerReceiver(broadcast,  filter);
			registerReceiver(broadcast, filter1);
		}
		
		// Runs on the main thread; the worker threads and payment SDKs report here so that views
		// are only touched from the UI thread.
		mHandler = new Handler() {

			public void handleMessage(android.os.Message msg) {

				super.handleMessage(msg);
				switch (msg.what) {
				
					case 0 : // 得到余额的显示
						// Message 0 comes from getRemainMoney, including after a parse failure,
						// which then shows the default 0.0.
						remain.setText("可用余额："+remainMoney+"元");
						if(flag1&&flag2&&flag3)
							DialogManager.getInstance().cancelDialog();
						break;
						
						case 4 : // 是否存在支付密码
							
							String str=(String) msg.obj;
							
							// Only the exact string "true" counts as an existing password; a null
							// value or any other text leaves payPassExists false.
							if(str==null||!str.equals("true"))
							{
									payPassExists=false;
							}else
							{
								payPassExists=true;
							}
							
							if(flag1&&flag2&&flag3)
								DialogManager.getInstance().cancelDialog();
							
							break;
							
							case 5 : // 显示比例
								// Integer division of 1000 by the ratio, so a ratio of 100 shows
								// "10元" and a ratio of 300 shows "3元".
								money.setText(1000/ratio+"元");
								
								if(flag1&&flag2&&flag3)
									DialogManager.getInstance().cancelDialog();

								break;
								
							case 6 : // 关闭支付密码输入框
								// Posted 100 ms after the password is submitted, so the popup
								// closes on the main thread after the order upload has started.
								showPopuWindow.dismiss();
								break;
								
							case 10 : // 当请求出错的时候也取消加载框 
										// The error toast is held back until all three loads have
										// reported, so several failures produce at most one toast
										// per message that arrives after the last flag is set.
										if(flag1&&flag2&&flag3)
										{
											DialogManager.getInstance().cancelDialog();
											CommonTools.showToast(RechargeActivity.this, R.string.fail_to_request);
										}	
										
							    break;
							    
						// The same value as SDK_CHECK_FLAG.
						case 2:
							Toast.makeText(RechargeActivity.this, "检查结果为：" + msg.obj, 
									Toast.LENGTH_SHORT).show();
							
					        break;
		                case SDK_PAY_FLAG:
		                    PayResult payResult = new PayResult((String) msg.obj);
		                    // The status is read only after getResult has been called on the
		                    // parsed Alipay result string.
		                    payResult.getResult();
		                    String resultStatus = payResult.getResultStatus();
		                    
		                    // 判断resultStatus 为“9000”则代表支付成功
		                    if (TextUtils.equals(resultStatus, "9000")) {
		                        Toast.makeText(RechargeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
		                        DialogManager.getInstance().createLoadingDialog(RechargeActivity.this,"保存订单中...").show();
		                        // Type 1 marks an Alipay order, and the empty string is sent as
		                        // payCode because no password is involved.
		                        uploadOrder(1,"");//上传订单
		                    } else {
		                        // “8000”代表支付结果还在等待确认
		                        if (TextUtils.equals(resultStatus, "8000")) {
		                            Toast.makeText(RechargeActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

		                        } else {
		                            // 其他值判断为支付失败
		                            Toast.makeText(RechargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

		                        }
		                    }
		                    break;
		                
				default:
					break;
				}
			}

		};
		
		findViewById();
		initView();
		if(NetworkUtils.isNetworkAvailable(this))
			DialogManager.getInstance().createLoadingDialog(this,"正在加载中...").show();
		
		getRemainMoney();	//获取用户余额
		getRatio();	//获取余额兑换比例
		// All three requests run in parallel, and their replies may arrive in any order; the flags
		// make the dialog wait for the last one.
		judgePayPassExists();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.zhifubao:	//支付宝
				
				if(position!=1)
				{
					// The dot of the previous method is cleared before the new one is lit, so
					// exactly one dot stays selected.
					imageList[position].setImageResource(R.drawable.mall_point_unselected);
					imageList[1].setImageResource(R.drawable.mall_point_selected);
					position = 1;
				}
				
				break;
				
				case R.id.weixin:	//微信
					
					if(position!=2)
					{
						imageList[position].setImageResource(R.drawable.mall_point_unselected);
						imageList[2].setImageResource(R.drawable.mall_point_selected);
						position = 2;
					}
					
					break;
					
					case R.id.exiaoxin:	//e校信
						
						if(position!=0)
						{
							imageList[position].setImageResource(R.drawable.mall_point_unselected);
							imageList[0].setImageResource(R.drawable.mall_point_selected);
							position = 0;
						}
						
						break;
						
						case R.id.next:
							
						if(position==0)//e校信支付
						{
							
							// Without a password the balance route cannot go on, so the dialog
							// offers to open the password settings screen; a later SetPass
							// broadcast enables this route without reloading.
							if(!payPassExists)
							{
								 AlertDialogManager.getInstance().createAlertDialog(this, "请前往个人信息里面设置支付密码！", "取消", "确定", new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										AlertDialogManager.getInstance().cancelAlertDialog();
										}
									}, new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											
											Intent intent=new Intent(RechargeActivity.this,SetUpdatePayPasswordsActivity.class);
											startActivity(intent);
											
											AlertDialogManager.getInstance().cancelAlertDialog();
											}
										}).show();
							}else //存在支付密码
							{
								String moneyStr = money.getText().toString();
								// Removes the trailing "元" before parsing, so "1.5元" is compared
								// as 1.5 against the balance.
								moneyStr = moneyStr.substring(0,moneyStr.length()-1);
								
								double oo = Double.parseDouble(moneyStr);
								if (remainMoney>=oo)
								{
									setIntopassword("请输入提现密码");
								}
								else
									CommonTools.showToast(this, "余额不足，请选择其他支付方式");
								
							}
						}
						else if(position==1)//支付宝
						{
							// Passes points divided by the ratio as a decimal string; 150 points
							// at a ratio of 100 is sent as "1.5". The result arrives later as
							// SDK_PAY_FLAG.
							ZFBPay.getInstance(this, mHandler).pay("e校信积分", "此积分只用于e校信", new StringBuilder(String.valueOf(Integer.parseInt(score.getText().toString())/(ratio*1.0))).toString());
						}else if(position==2)//微信支付
						{							
							if(NetworkUtils.isNetworkAvailable(this)){
								try {
									
									// WeChat takes the amount in fen: 150 points at a ratio of 100
									// gives 1.5 × 100 = 150. The cast to int drops any fraction
									// left.
									int moneyint = (int) ((Integer.parseInt(score.getText().toString())/(ratio*1.0))*100);//微信单位是分
									// On success the order is saved from MyBroadCast when the
									// "com.Pay" broadcast arrives, not here.
									WeiXinPay.getInstance(this,new StringBuilder(String.valueOf(moneyint)).toString(), "e校信积分").weiXinPay();
									
								} catch (Exception e) {
									// 输入或支付调用出错时提示用户
									CommonTools.showToast(RechargeActivity.this, R.string.fail_to_request);
								}
							}
							else{
								CommonTools.showToast(this,R.string.useless_network);
							}
						}
						
					
				break;
				case R.id.set_setting_black:
					finish();
				break;
				

		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		back = (Button) findViewById(R.id.set_setting_black);
		next=(Button) findViewById(R.id.next);
		 
		title_layout = (RelativeLayout) findViewById(R.id.title_layout);
		title_string = (TextView) findViewById(R.id.title_string);
		
		remain=(TextView) findViewById(R.id.remain);
		score=(EditText) findViewById(R.id.score);
		exiaoxin=(LinearLayout) findViewById(R.id.exiaoxin);
		zhifubao=(LinearLayout) findViewById(R.id.zhifubao);
		weixin=(LinearLayout) findViewById(R.id.weixin);
		imageList[0] = (ImageView) findViewById(R.id.point);
		imageList[1] = (ImageView) findViewById(R.id.point1);
		imageList[2] = (ImageView) findViewById(R.id.point2);
		money=(TextView) findViewById(R.id.money);
		headerLayout = findViewById(R.id.header);
	}

	@Override
	protected void initView() {
		back.setOnClickListener(this);
		next.setOnClickListener(this);
		exiaoxin.setOnClickListener(this);
		zhifubao.setOnClickListener(this);
		weixin.setOnClickListener(this);
		
		back.setVisibility(View.VISIBLE);
		title_layout.setVisibility(View.VISIBLE);
		title_string.setText("购买积分");
		

		score.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// An emptied field is reset to one point; setting the text fires this watcher
				// again with "1", which recomputes the amount from the current ratio.
				if (s.toString().length() == 0) {
					money.setText("0.01元");
					score.setText("1");
					score.setSelection(1);
				}
				else{
					int num = Integer.parseInt(s.toString());
					
					// Converts points to money, for example 150 / 100 = 1.5; for 200 the result
					// "2.0" has its ".0" removed below, so "2元" is shown.
					String str = new StringBuilder(String.valueOf(num/(ratio*1.0))).toString();
					if(str.endsWith(".0"))
						str = str.substring(0, str.length()-2);
					
					money.setText(new StringBuilder(String.valueOf(str)).append("元").toString());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}
	
    /**
     * 点击空白区域 自动隐藏软键盘
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a press starts the check, so moves and releases never hide the keyboard.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }
    /**
     * 根据EditView的坐标来显示隐藏软键盘
     * @param v
     * @param event
     * @return
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = { 0, 0 };
            v.getLocationInWindow(l);
            // Builds the focused field's rectangle in window coordinates, which are then compared
            // with the touch point.
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
/**
 * 隐藏软键盘
 */
    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
            im.hideSoftInputFromWindow(token,InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    
		/**
		 * 判断提现密码是否存在
		 */
		public void judgePayPassExists()
		{
			if(NetworkUtils.isNetworkAvailable(this)){
				new Thread(){
					public void run() {
						String str=JsonUtil.jsonDataGet(Global.ChengLongApi+"api/v2/account/payPassword", UserPreference.getInstance(RechargeActivity.this).getUid(), UserPreference.getInstance(RechargeActivity.this).getToken());
						// A reply made only of digits is taken as a failed request and reported as
						// message 10 rather than parsed as JSON.
						if(TextUtils.isDigitsOnly(str)){
							Message msg = mHandler.obtainMessage();
							msg.what = 10;
							msg.obj=str;
							// Set before sending, so the handler's check of all three flags
							// already includes this load.
							flag3=true;
							mHandler.sendMessage(msg);
						}else{
							
							try {
								JSONObject jsonObj=new JSONObject(str);
								
								String isExists=jsonObj.getString("payPassExists");
								
								flag3=true;
								Message msg = mHandler.obtainMessage();
								msg.what = 4;
								msg.obj = isExists;
								mHandler.sendMessage(msg);
								
							} catch (JSONException e) {
								e.printStackTrace();
								flag3=true;
								mHandler.sendEmptyMessage(10);
							}
							
						}
							
					};
				}.start();
				
			}else{
				CommonTools.showToast(RechargeActivity.this,R.string.useless_network);
			}
		}
		
	    /**
	     * 获取用户余额
	     */
	    public void getRemainMoney(){
			if(NetworkUtils.isNetworkAvailable(this)){
				new Thread(){
					public void run() {
						String str=JsonUtil.jsonDataGet(Global.ChengLongApi+"api/v2/account/userMoney", UserPreference.getInstance(RechargeActivity.this).getUid(), UserPreference.getInstance(RechargeActivity.this).getToken());
						if(TextUtils.isDigitsOnly(str)){
							flag1=true;
							mHandler.sendEmptyMessage(10);
					}else{
							try {
								JSONObject jsonObj=new JSONObject(str);
								// If parsing fails the balance keeps its previous value, and
								// message 0 is still sent after the catch.
								remainMoney=jsonObj.getDouble("money");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							flag1=true;
							mHandler.sendEmptyMessage(0);
					}
						
						
					};
				}.start();
				
			}else{
				CommonTools.showToast(RechargeActivity.this,R.string.useless_network);
			}
	    }

	/**
	 * 上传订单到服务器
	 * @param type			0代表e校信支付    1代表支付宝支付    2代表微信支付
	 * @param pass			支付密码
	 */
	public void uploadOrder(int type,String pass){
		
		if(NetworkUtils.isNetworkAvailable(this)){
			try {
				// Headers added here stay on the shared client, so later requests made through it
				// also carry them.
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(this).getUid());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(this).getToken());
				JSONObject obj = new JSONObject();
				obj.put("payType", type);
				// Money is sent as points divided by the ratio as a float, the same amount that
				// was charged.
				obj.put("money", Integer.parseInt(score.getText().toString())/(ratio*1.0f));
				obj.put("payCode", pass);
				
				Header[] headers = new Header[]{new BasicHeader("Host", "api.service.example")};
				
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(this,new StringBuilder(String.valueOf(Global.ChengLongApi)).append("api/v2/account/byScore").toString(), headers, new StringEntity(obj.toString(),"utf-8"), "application/json;charset=utf-8", new AsyncHttpResponseHandler(){
					@Override
					@Deprecated 	
					public void onFailure(int statusCode, Throwable error, String content) {
						super.onFailure(statusCode, error, content);
						DialogManager.getInstance().cancelDialog();
						// Only a 500 reply is inspected; other failure codes only close the
						// loading dialog.
						if (statusCode == 500) {
							try {
								JSONObject json = new JSONObject(content);
								if(json!=null){
									JSONObject obj = json.getJSONObject("error");
									if(obj!=null){
										String key = obj.getString("key");
										// Two server error keys get their own messages and return
										// early; any other key, or JSON that cannot be parsed,
										// falls through to the generic toast.
										if(key!=null&&key.equals("api.account.money.noenough")){
											CommonTools.showToast(RechargeActivity.this,"您的账户余额不足！");
											return;
										}
										else if(key!=null&&key.equals("api.account.paycode.nomatch")){
											CommonTools.showToast(RechargeActivity.this,"提现密码输入错误！");
											return;
										}
									}
								}
							
							} catch (JSONException e) {
								e.printStackTrace();
							}
							CommonTools.showToast(RechargeActivity.this, R.string.fail_to_request);
						}
					}
					
					
					@Override
					@Deprecated
					public void onSuccess(String content) {
						super.onSuccess(content);
						DialogManager.getInstance().cancelDialog();
						CommonTools.showToast(RechargeActivity.this, "购买成功!");
						// The screen closes after a successful purchase, so the user is not left
						// on the payment form.
						RechargeActivity.this.finish();
						
						
					}
				});
			} catch (NumberFormatException e) {
				// Each exception path closes the loading dialog that was opened before the call,
				// so the screen is not left blocked.
				DialogManager.getInstance().cancelDialog();
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				DialogManager.getInstance().cancelDialog();
				e.printStackTrace();
			} catch (JSONException e) {
				DialogManager.getInstance().cancelDialog();
				e.printStackTrace();
			}
		}else{
			CommonTools.showToast(RechargeActivity.this,R.string.useless_network);
		}
		

	}
	
	   
    /**
     * 引导用户输入支付密码
     * @param title
     */
	public void setIntopassword(String title){
		// Dims the activity while the popup is open; the dismiss listener sets the alpha back to
		// 1.
		backgroundAlpha(0.5f);
		showPopuWindow = new NewShowPopupWindowUtils(this, headerLayout, 0,
				R.layout.account_number_paypassword,
				R.style.animationPasswordPopupFadeStyle, 0, null);
		
		showPopuWindow.setNumberPassword();
		showPopuWindow.setPasswordTitle(title);
		
		// Shows the same amount as the text field, points divided by the ratio, for example
		// "1.5元".
		showPopuWindow.setMoneyLayout(new StringBuilder(String.valueOf(Integer.parseInt(score.getText().toString())/(ratio*1.0))).append("元").toString());
		
		showPopuWindow.setGetStrListener(new NewShowPopupWindowUtils.GetStrListener() {
			
			@Override
			public void getStrListener() {
				
				passwordstr1 = showPopuWindow.getpasswordStr();
				
				DialogManager.getInstance().createLoadingDialog(RechargeActivity.this, "支付中...").show();
				
				// Type 0 marks a balance payment, and the password entered in the popup is sent as
				// payCode.
				uploadOrder(0,passwordstr1);
				
				new Thread(){

					@Override
					public void run() {
						try {
							sleep(100);
							Message msg = mHandler.obtainMessage();
							msg.what = 6;
							mHandler.sendMessage(msg);

						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					};
				}.start();
			}
		});

		showPopuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
				// Cleared so that each setIntopassword call builds a new popup.
				showPopuWindow = null;
			}
		});
	}
	   
    public void backgroundAlpha(float bgAlpha){
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The whole window's alpha is changed, so 0.5 makes the activity half transparent.
		lp.alpha = bgAlpha; //0.0-1.0
		getWindow().setAttributes(lp);
	}
    
    /**
     * 得到积分兑换金额的比例
     */
    public void getRatio(){
    	
		if(NetworkUtils.isNetworkAvailable(this)){
			new Thread(){
				public void run() {
					String str=JsonUtil.jsonDataGet(Global.ChengLongApi+"api/v2/account/scorePropertion", UserPreference.getInstance(RechargeActivity.this).getUid(), UserPreference.getInstance(RechargeActivity.this).getToken());
					if(TextUtils.isDigitsOnly(str)){
						flag2=true;
						mHandler.sendEmptyMessage(10);
					}else{
							try {
								JSONObject jsonObj=new JSONObject(str);
								String value = jsonObj.getString("value");
								// The ratio comes from the "value" string of the reply; until it
								// does, the default of 100 stays in use.
								ratio = Integer.parseInt(value);
								flag2=true;
								mHandler.sendEmptyMessage(5);
							} catch (JSONException e) {
								e.printStackTrace();
								flag2=true;
								mHandler.sendEmptyMessage(10);
							}
					}
				};
			}.start();
			
		}else{
			CommonTools.showToast(RechargeActivity.this,R.string.useless_network);
		}
    }

    
	/**
	 * 广播接收者，微信支付完成及支付密码设置成功时
	 */
	class MyBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			
			if(action.equals("com.Pay")){
				// "com.Pay" signals a finished WeChat payment, and the order is saved as type 2
				// with no password.
				DialogManager.getInstance().createLoadingDialog(context, "保存订单中...").show();
				
				uploadOrder(2,"");		//保存订单
				
			}else if(action.equals("SetPass"))		//支付密码设置成功
			{
				// Lets the next tap on the next button open the password popup instead of the
				// set-password dialog.
				payPassExists=true;
				
			}
				
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The receiver is registered in onCreate only when broadcast is null, so this null check
		// pairs with that registration.
		if(broadcast!=null){
			unregisterReceiver(broadcast);
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Page start and resume are recorded here and paired with the end and pause calls in
		// onPause.
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
    
    
}
