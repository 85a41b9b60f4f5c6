/*
 * Lets the user pick one of three subscription plans, check an optional invite code, pay through
 * ZFBPay or WeiXinPay, and then submit the order to the server. onCreate registers a receiver for
 * "com.Pay" and starts a background check of the account state. Worker threads report back to
 * mHandler on the main thread with message codes 1, 5, 6, 7, 8 and 9. A ZFBPay result with status
 * "9000" or a "com.Pay" broadcast leads to SubmitOrder, which posts the price and days set by the
 * last plan click. A non-numeric server reply finishes this screen, broadcasts a purchase event
 * and opens ChildLocationActivity.
 */
package com.dradalio.xiaoxin.appfindchild;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.pay.PayResult;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.WeiXinPay;
import com.dradalio.xiaoxin.util.ZFBPay;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InlinedApi", "HandlerLeak" })
public class AppFindByPhoneActivity extends BaseActivity implements View.OnClickListener{
	LinearLayout layout1,layout2,layout3;
	ImageView point1,point2,point3;
	Button btn_pay;
	EditText code; 
	
	// These name the codes that mHandler handles as a check result (2) and a payment result (1),
	// although the handler switches on the literal numbers.
	private static final int SDK_CHECK_FLAG = 2;
	private static final int SDK_PAY_FLAG = 1;
	
	HeaderLayout top_layout_header;
	ImageView img;
	MyReceiver receiver = null;
	// days and price start at the first plan's values, matching layout1. Plan clicks overwrite
	// them, and both pay buttons and SubmitOrder read them.
	int days = 90;
	int price = 30;
	/**
	 * 判断是否被冻结
	 */
	private boolean isFreeze=false;
	// Holds the raw non-numeric reply of JsonUtil.getIsAvailable. The worker thread writes it and
	// message 5 reads it.
	private String isAvailable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pay);
		AppManager.getInstance().addActivity(this);
		findViewById();
		initView();
		
		// The check runs asynchronously, so isFreeze stays false until message 5 arrives. A pay
		// tap before then shows the frozen-account toast.
		getIsAvailable();
		
		// The receiver stays registered until onDestroy. Each "com.Pay" broadcast submits a
		// "weixin" order.
		IntentFilter filter =new IntentFilter();
		filter.addAction("com.Pay");
		receiver=new MyReceiver();
		registerReceiver(receiver, filter);
	}

	protected void findViewById() {
		
		layout1 = (LinearLayout) findViewById(R.id.layout1);
		layout2 = (LinearLayout) findViewById(R.id.layout2);
		layout3 = (LinearLayout) findViewById(R.id.layout3);
		point1 = (ImageView) findViewById(R.id.point1);
		point2 = (ImageView) findViewById(R.id.point2);
		point3 = (ImageView) findViewById(R.id.point3);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		code = (EditText) findViewById(R.id.code);
		top_layout_header = (HeaderLayout) findViewById(R.id.top_layout_header);
		img = (ImageView) findViewById(R.id.img);
		img.setOnClickListener(this);
	}
	
	@SuppressWarnings("deprecation")
	protected void initView() {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int width = displayMetrics.widthPixels;
		// The bitmap is shown at full screen width with its height scaled to keep the aspect
		// ratio. For example, a 720x480 image on a 1080-pixel screen gives 480*1080/720 = 720.
		// Multiplying before dividing keeps integer precision.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.find_pay_bg); 
		// 得到bitmap的宽度和高度
		int bw = bmp.getWidth();
		int bh = bmp.getHeight();
		int height = (bh * width) / bw;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				width, height);
		img.setLayoutParams(layoutParams);
		img.setImageBitmap(bmp);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
		
		top_layout_header.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
		// Width is read again here from the default display and used only for the header bar.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		top_layout_header.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
		top_layout_header.leftButtoClickListener();
		top_layout_header.setTilte("订阅e校信");
		top_layout_header.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				AppFindByPhoneActivity.this.finish();
			}
		});
	}

	// Handles clicks from the activity's own views and from the payment dialog, because the dialog
	// inflated under btn_pay registers this same listener on layout_pay1 and layout_pay2.
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.img:
			Intent intent = new Intent(AppFindByPhoneActivity.this,UseJieShaoActivity.class);
			startActivity(intent);
			break;
		case R.id.layout1:
			point1.setBackgroundResource(R.drawable.select);
			point2.setBackgroundResource(R.drawable.unselect);
			point3.setBackgroundResource(R.drawable.unselect);
			// Plans map price to days: 30 gives 90, 60 gives 240 and 80 gives 360. The selected
			// dot is the only one drawn as select.
			price = 30;
			days = 90;
			break;
		case R.id.layout2:
			point1.setBackgroundResource(R.drawable.unselect);
			point2.setBackgroundResource(R.drawable.select);
			point3.setBackgroundResource(R.drawable.unselect);
			price = 60;
			days = 240;
			break;
		case R.id.layout3:
			point1.setBackgroundResource(R.drawable.unselect);
			point2.setBackgroundResource(R.drawable.unselect);
			point3.setBackgroundResource(R.drawable.select);
			price = 80;
			days = 360;
			break;
		case R.id.btn_pay:
			
			if (isFreeze) {
				
				// A new dialog is inflated on every tap. It replaces dialogtext and the image
				// fields that the later pay clicks and handler cases use.
				View textviews = LayoutInflater.from(AppFindByPhoneActivity.this).inflate(R.layout.dialog_pay_pop, null);
				layout_pay1 = (RelativeLayout) textviews.findViewById(R.id.layout_pay1);
				layout_pay2 = (RelativeLayout) textviews.findViewById(R.id.layout_pay2);
				layout_pay1.setOnClickListener(this);
				layout_pay2.setOnClickListener(this);
			
				image2 = (ImageView) textviews.findViewById(R.id.image2);
				image4 = (ImageView) textviews.findViewById(R.id.image4);
				layout_image1 = (RelativeLayout) textviews.findViewById(R.id.layout_image1);
				layout_image3 = (RelativeLayout) textviews.findViewById(R.id.layout_image3);
				dialogtext = new Dialog(AppFindByPhoneActivity.this,R.style.textDialogStyle);
				dialogtext.setContentView(textviews);
				dialogtext.setCanceledOnTouchOutside(true);
				
				
				// An empty invite code skips validation and opens the dialog at once. Otherwise
				// the server checks the code first: message 8 opens the dialog and message 7 shows
				// the invalid-code toast.
				if (code.getText().toString().trim().equals("")) {
					dialogtext.show();
				}else {
					if (NetworkUtils.isNetworkAvailable(AppFindByPhoneActivity.this)) {
						final String url = Global.UrlApi + "api/v2/user/validInviteCode/"
								+code.getText().toString().trim();
						new Thread(){
							public void run() {
								String codestr = null;
								codestr = JsonUtil.jsonDataGetCode(url, UserPreference.getInstance(AppFindByPhoneActivity.this).getUid(), 
										UserPreference.getInstance(AppFindByPhoneActivity.this).getToken());
								// Only the exact reply "200" counts as a valid code.
								if (codestr.equals("200")) {
									mHandler.sendEmptyMessage(8);
								}else {
									mHandler.sendEmptyMessage(7);
								}
							};
						}.start();
					}else {
						CommonTools.showToast(AppFindByPhoneActivity.this, getResources().getString(R.string.useless_network));
					}
				}
			}else {
				CommonTools.showToast(AppFindByPhoneActivity.this, "您的账户已经被冻结");
			}
			break;
		case R.id.layout_pay1:
			// ZFBPay is handed mHandler. Handler case 1 parses the result it delivers, and a
			// "9000" status triggers SubmitOrder("alipay").
			ZFBPay.getInstance(AppFindByPhoneActivity.this, mHandler).pay(
				"订阅手机智能定位服务", "e校信手机智能定位服务", price+"");
			
			// image2 and image4 mark which payment method was picked last.
			image2.setVisibility(View.VISIBLE);
			image4.setVisibility(View.GONE);
			break;
		case R.id.layout_pay2:
			// The amount goes to WeiXinPay in hundredths, so price 30 is sent as "3000".
			// Completion comes back through the "com.Pay" receiver, not through mHandler.
			WeiXinPay.getInstance(AppFindByPhoneActivity.this, price*100+"", "订阅手机智能定位服务").weiXinPay();
			image2.setVisibility(View.GONE);
			image4.setVisibility(View.VISIBLE);
			break;		
		default:
			break;
		}
	}
	
	
/**
 * 提交订阅订单
 * @param pay 支付方式
 */
	private void SubmitOrder(final String pay) {
		// Posts the order with type "1". The payment array holds one object keyed by the payment
		// method: pay "alipay" with price 30 gives [{"alipay":{"cash":30}}]. With no network
		// nothing is sent and no loading dialog appears.
		if (NetworkUtils.isNetworkAvailable(AppFindByPhoneActivity.this)) {
			final String url = Global.UrlApi+"api/v2/user/addUserStuMap";
			DialogManager.getInstance().createLoadingDialog(AppFindByPhoneActivity.this, "支付已完成,正在拉取数据...").show();
			final JSONObject obj = new JSONObject();
			try {
				obj.put("days", days);
				obj.put("type", "1");
				obj.put("price", price);
				obj.put("inviteCode",code.getText().toString().trim());
				JSONArray arr = new JSONArray();
				JSONObject object = new JSONObject();
				JSONObject objec = new JSONObject();
				object.put("cash", price);
				objec.put(pay, object);
				arr.put(objec);
				obj.put("payment", arr);
				new Thread(){
					public void run() {
						String content =JsonUtil.jsonDataPostAppFind(obj.toString(), url,UserPreference.getInstance(AppFindByPhoneActivity.this).getUid(), UserPreference.getInstance(AppFindByPhoneActivity.this).getToken());
						// An all-digit reply, including an empty one, is treated as failure and
						// sent as message 9. Any other text becomes message 6 and is parsed as
						// JSON there.
						if (!TextUtils.isDigitsOnly(content)) {
							Message msg =new Message();
							msg.obj = content;
							msg.what = 6;
							mHandler.sendMessage(msg);
						}else {
							mHandler.sendEmptyMessage(9);
						}
					};
				}.start();
				
			} catch (JSONException e) {
				// If building the JSON fails, this closes the loading dialog that was opened
				// above, since no thread will report back.
				DialogManager.getInstance().cancelDialog();
				e.printStackTrace();
			}
			
		}
	}
	
	
	private Dialog dialogtext;
	RelativeLayout layout_image1,layout_image3;

	RelativeLayout layout_pay1,layout_pay2;
	ImageView image2,image4;
	
	// Created as a field while the activity is built on the main thread, so every case runs on the
	// UI thread and may touch views sent from worker threads.
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1: 
				PayResult payResult = new PayResult((String) msg.obj);
				
				// 支付宝返回此次支付结果及加签
				String resultInfo = payResult.getResult();
				
				String resultStatus = payResult.getResultStatus();
				
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(AppFindByPhoneActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					// An order is submitted only on "9000". A "8000" status shows its toast but
					// leaves the payment dialog open and submits nothing.
					SubmitOrder("alipay");
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(AppFindByPhoneActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						// 其他值判断为支付失败
						Toast.makeText(AppFindByPhoneActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
						dialogtext.dismiss();
					}
				}
				break;
			case 2:
				Toast.makeText(AppFindByPhoneActivity.this, "检查结果为：" + msg.obj, 
						Toast.LENGTH_SHORT).show();
				break;
				
			case 5:
				// Only the exact text "true" sets isFreeze to true; any other text gives false.
				if (isAvailable.equals("false")) {
					 isFreeze = false;
				}else if (isAvailable.equals("true")) {
					isFreeze = true;
				}else {
					isFreeze = false;
				}
				break;
			case 6: {
				String result = (String) msg.obj;
				// The activity finishes in both branches. The broadcast and the start of
				// ChildLocationActivity still run from the finishing activity.
				if (dialogtext != null) {
					dialogtext.dismiss();
					AppFindByPhoneActivity.this.finish();
				}else {
					AppFindByPhoneActivity.this.finish();
				}
				Intent intented0 = new Intent("com.csbjstx.service.purchase");
				sendBroadcast(intented0);
				Intent intent = new Intent(AppFindByPhoneActivity.this,ChildLocationActivity.class);
				try {
					// The reply must carry "code" and "money". If either is missing, parsing
					// throws and no new screen opens, though this one has already finished.
					JSONObject obj = new JSONObject(result);
					String code = obj.getString("code");
					String money = obj.getString("money");
					intent.putExtra("code", code);
					intent.putExtra("money", money);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
				break;
			case 7:
				CommonTools.showToast(AppFindByPhoneActivity.this, "您的邀请码无效，请输入正确的邀请码");
				break;
			case 8:
				dialogtext.show();
				break;
			case 9:
				CommonTools.showToast(AppFindByPhoneActivity.this, "拉取失败");
				// Closes the loading dialog that SubmitOrder opened.
				DialogManager.getInstance().cancelDialog();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the "com.Pay" receiver registered in onCreate.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}	
		if (img != null) {
			// Recycles the background bitmap that initView decoded into img.
			BitmapDrawable bd = (BitmapDrawable) img.getDrawable();
			if (bd != null) {
				Bitmap bitmap = bd.getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
		img = null;
	}
	
	class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes any shared loading dialog before SubmitOrder opens its own.
			DialogManager.getInstance().cancelDialog();
			SubmitOrder("weixin");
		}
	} 
	
	/**
	 * 判断当前登陆的用户有没有被冻结
	 */
	private void getIsAvailable(){
		// A null or empty reply leaves the state unchanged. An all-digit reply sets isFreeze to
		// false directly on the worker thread. Any other text is stored and applied on the main
		// thread through message 5. Exceptions are only printed.
		if(NetworkUtils.isNetworkAvailable(AppFindByPhoneActivity.this)){			
			new Thread(){
				public void run() {
					try {
						String result=JsonUtil.getIsAvailable(AppFindByPhoneActivity.this);				
						if( result==null|| result.equals("")){
							
						}else if ( TextUtils.isDigitsOnly(result)) {
							isFreeze = false;
						}else{
							isAvailable=result;
							mHandler.sendEmptyMessage(5);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}else{
			// With no network the check never runs, so isFreeze stays false.
			CommonTools.showToast(AppFindByPhoneActivity.this,
					R.string.useless_network);
		}
		
	}
	
	// Page name passed to MobclickAgent when the page starts in onResume and ends in onPause.
	private final String mPageName = "AppFindByPhoneActivity";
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
