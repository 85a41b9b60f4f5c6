/*
 * Collects a watch order (colour, recipient, region, postcode, address and an optional coupon
 * code), then posts it to the server and opens the payment screen. The confirm click runs verify,
 * then either checks the coupon on a background thread or goes straight to createOrder. The coupon
 * result returns through mHandler, which calls createOrder only for a usable code. proPosition
 * indexes imgs, types and watchIds together, and the province, city and area ids filled by the
 * region broadcast are sent in the order body.
 */
package com.dradalio.xiaoxin.findchildutils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.YhCode;
import com.dradalio.xiaoxin.myself.RegAreaActivity;
import com.dradalio.xiaoxin.pay.PayActivity;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 买手表页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class BuyWatchActivity extends BaseActivity implements View.OnClickListener {
	private HeaderLayout headerLayout;
	private ImageView img;
	private GridView grid;
	private LinearLayout ll_area;
	private EditText et_address, et_name, et_phone, et_zip_code,yhcode;// 收货人姓名、手机号，地址,邮编，优惠码
	private TextView area;
	/**
	 * imgs, types and watchIds are parallel arrays of four entries, all read at the same index
	 * proPosition, so they must stay the same length and order.
	 */
	private int[] imgs = { R.drawable.green_watch, R.drawable.orange_watch, R.drawable.pink_watch, R.drawable.blue_watch };// 手表图片
	private String[] types = { "绿色", "黄色", "粉色", "蓝色" };// 手表类型
	private String[] watchIds = { "20140903160004", "20140903160005", "20140903160006", "20140903160007" };// 手表ID
	private  final String mPageName = "BuyWatchActivity";
	/**
	 * Starts at 0 to match the first grid item, which the adapter draws as selected; -1 means the
	 * user cleared the choice, and verify rejects that.
	 */
	private int proPosition = 0;// 当前选中的手表类型
	private String name = "", areaId = "", cityId = "", provinceId = "", address = "";
	private MyBroadcast broadcast = null;
	/**
	 * Rebuilt on every createOrder call, so each attempt sends a new id.
	 */
	private StringBuilder orderId=null;
	private String youhuicode="",code="";
	/**
	 * Static handle to the live screen; onDestroy clears it only if it still points at this
	 * instance.
	 */
	public static BuyWatchActivity instance=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		instance=this;
		setContentView(R.layout.activity_buywatch_layout);
		findViewById();
		initView();
		// Runs on the main thread with the coupon lookup result: hasUsed "0" means already used,
		// "1" means usable if flag is "1" and otherwise expired, "2" means not yet claimed, and a
		// null result means the code does not exist. Any other hasUsed value shows nothing.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				YhCode   code=(YhCode) msg.obj;
				if(code!=null){
					if("0".equals(code.hasUsed)){//已经使用
					CommonTools.showToast(BuyWatchActivity.this, "此优惠码已使用!");
				  }else if("1".equals(code.hasUsed)){//未使用,可兑换
							if("1".equals(code.flag)){//1 代表效验通过
								// The coupon's money is passed on so the success callback can add
								// the discount and code to the payment bundle.
								createOrder(code.money);
							}else{//代表已过期
						CommonTools.showToast(BuyWatchActivity.this, "此优惠码已过期!");
						}
				  }else if("2".equals(code.hasUsed)){//未被领取，所以不能兑换
						CommonTools.showToast(BuyWatchActivity.this, "此优惠码未领取!");
				  }
				}else{//不能兑换
			    CommonTools.showToast(BuyWatchActivity.this, "此优惠码不存在!");
				}
				
			}
		};
	}

	@Override
	protected void findViewById() {
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_RIGHTBUTTON);
		img = (ImageView) findViewById(R.id.img);
		grid = (GridView) findViewById(R.id.grid);
		// A transparent selector hides the grid's default highlight, because selection is shown by
		// each item's text view state instead.
		grid.setSelector(new ColorDrawable(0));
		ll_area = (LinearLayout) findViewById(R.id.ll_area);
		ll_area.setOnClickListener(this);
		area = (TextView) findViewById(R.id.area);
		findViewById(R.id.make_sure).setOnClickListener(this);
        et_address = (EditText) findViewById(R.id.address);
		et_name = (EditText) findViewById(R.id.name);
		et_phone = (EditText) findViewById(R.id.phone);
		et_zip_code = (EditText) findViewById(R.id.zip_code);
		yhcode=(EditText) findViewById(R.id.yhcode);
	}

	@Override
	protected void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int w_screen = dm.widthPixels;
		// Makes the header bar exactly as wide as the screen in pixels.
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(w_screen, LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("订购设备");
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
		headerLayout.leftButtoClickListener();
		// A coupon code passed in by the launching intent is pre-filled so the user does not have
		// to type it.
		code = getIntent().getStringExtra("code");
		if(code !=null && !"".equals(code)){
		yhcode.setText(code);
		}
		IntentFilter filter = new IntentFilter("com.RegQu");
	    // The null check keeps the receiver from being registered twice; onDestroy unregisters it
	    // and resets the field.
	    if (broadcast == null) {
				broadcast = new MyBroadcast();
				registerReceiver(broadcast, filter);
			}
		
		MyAdapter adapter = new MyAdapter(types);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a new item selects it, clears the old item unless nothing was selected,
				// and swaps the preview image. Tapping the selected item again clears it and sets
				// proPosition to -1.
				if (position != proPosition) {
					grid.getChildAt(position).findViewById(R.id.text).setSelected(true);
					if (proPosition != -1)
						grid.getChildAt(proPosition).findViewById(R.id.text).setSelected(false);
					img.setImageResource(imgs[position]);
					proPosition = position;
				} else {
					grid.getChildAt(position).findViewById(R.id.text).setSelected(false);
					proPosition = -1;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_area:
			openActivity(RegAreaActivity.class);
			break;
		case R.id.make_sure:// 确定按钮
			// Validation and the coupon check run only when a network is available; otherwise only
			// a toast is shown.
			if(NetworkUtils.isNetworkAvailable(this)){
				if (verify()) {
					youhuicode =yhcode.getText().toString().trim();
					// A non-empty coupon code defers order creation until the lookup returns
					// through mHandler; with no code the order is created at once with an empty
					// discount.
					if(youhuicode!=null&&!"".equals(youhuicode)){//有优惠码的情况下，先效验优惠码的有效性  存在，没有使用
						getYHCode(youhuicode);//优惠码的有效性
					}else{
					createOrder("");
				    }
				}
			}else{
				CommonTools.showToast(this, R.string.useless_network);
			}
			
			break;
		}
	}
	
	/**
	 * 创建本地订单
	 */
	@SuppressWarnings("deprecation")
	private void createOrder(final String money) {
		try {
			DialogManager.getInstance().createLoadingDialog(BuyWatchActivity.this, "创建订单中...").show();
			// The pattern's S field is milliseconds without padding, so the text is 15 to 17
			// characters long. Zeros pad it to 18 and four random digits are appended: with
			// milliseconds 7 the text has 15 characters, three zeros follow, and the id ends up 22
			// characters long.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssS");
			orderId = new StringBuilder(sdf.format(new java.util.Date()));// 年、月、日 时、分、秒、毫秒
			for (int i = orderId.length(); i < 18; i++) {
				orderId.append("0");
			}
			for (int i = 0; i < 4; i++) {
				orderId.append(((int) (Math.random() * 10)) + "");
			}
		
			String url = Global.UrlApi + "api/v2/users/" + UserPreference.getInstance(BuyWatchActivity.this).getUid()+ "/orders/types/1";
			// These headers are added to the shared client on every call, before the request is
			// posted.
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Source", "102");
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(this).getToken());
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(this).getUid());
			// The region text has its hyphens turned into spaces before the street address is
			// appended, so "A-B-C" and "Room 1" become "A B C Room 1".
			address = area.getText().toString().trim().replace("-", " ") + " " + et_address.getText().toString().trim();
			final JSONObject obj = new JSONObject();
			obj.put("id", orderId.toString());
			// verify has already rejected proPosition -1, so the index is always in range here.
			obj.put("productId", watchIds[proPosition]);
			obj.put("productNum", "1");
			obj.put("price", "699");// 价格写死为699
			obj.put("userId", UserPreference.getInstance(this).getUid());
			obj.put("receiver", et_name.getText().toString().trim());
			obj.put("address", address);
			obj.put("phone", et_phone.getText().toString().trim());
			obj.put("provinceId", provinceId);
			obj.put("cityId", cityId);
			obj.put("areaId", areaId);
			obj.put("postCode", et_zip_code.getText().toString().trim());
			obj.put("appertain", "手机端订购");
			Header[] headers = new Header[1];
			// A fixed host header is sent along with the request.
			headers[0] = new BasicHeader("host", "api.vendor.example");
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(BuyWatchActivity.this, url, headers, new StringEntity(obj.toString(), "utf-8"), "application/json;charset=utf-8", new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					super.onFailure(statusCode, headers, responseBody, error);
					CommonTools.showToast(BuyWatchActivity.this, "创建订单失败");
					DialogManager.getInstance().cancelDialog();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					super.onSuccess(statusCode, headers, responseBody);
			     	Bundle bundle=new Bundle();
			     	bundle.putString("p_name", "e校信智能卫星定位手表");
			     	bundle.putString("type", types[proPosition]);
			     	// Discount fields go into the bundle only when a coupon passed the check; the
			     	// payment screen also gets the full order JSON.
			     	if(money!=null&&!"".equals(money)){//使用了优惠码
			     		bundle.putString("youhui", money);//优惠的金额
			     	    bundle.putString("yhcode", yhcode.getText().toString().trim());//优惠码
			     	}
			     	bundle.putString("json", obj.toString());
			     	DialogManager.getInstance().cancelDialog();
					openActivity(PayActivity.class,bundle);
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			DialogManager.getInstance().cancelDialog();
		} catch (JSONException e) {
			e.printStackTrace();
			DialogManager.getInstance().cancelDialog();
		} catch (Exception e) {
			e.printStackTrace();
			DialogManager.getInstance().cancelDialog();
		}
	}
	
	/**
	 * 获取优惠码的信息
	 */
	private void getYHCode(final String youhuicode) {
		final String path = Global.UrlApi + "api/v2/coupon/getCoupons/" + youhuicode;
		final JSONObject obj = new JSONObject();
		// The coupon request runs on a plain thread because jsonDataPost is a blocking call; the
		// parsed YhCode, possibly null, goes back to the main thread through mHandler.
		new Thread(){
			public void run() {
				super.run();
				String result = JsonUtil.jsonDataPost(obj.toString(), path, UserPreference.getInstance(BuyWatchActivity.this).getUid(), UserPreference.getInstance(BuyWatchActivity.this).getToken());
				System.out.println("result==="+result);
				YhCode code=JsonUtil.getCodeCertification(result);
				Message msg=mHandler.obtainMessage();
				msg.obj=code;
				mHandler.sendMessage(msg);
			};
		}.start();
	}
	

	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		super.onPause();
		// The analytics page end and pause calls pair with the start and resume calls in onResume.
		MobclickAgent.onPageEnd(mPageName);		
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(broadcast!=null){
			unregisterReceiver(broadcast);
			broadcast=null;
		}
		// The check leaves instance alone if a newer instance has already replaced it.
		if(instance==this){
			instance=null;
		}
	}
	
	/**
	 * 校验选项非空
	 */
	public boolean verify() {
		// 如果用户未选择手表类型
		if (proPosition == -1) {
			// Checks run in the order type, name, phone, region, postcode and address; only the
			// first missing item is reported.
			CommonTools.showToast(BuyWatchActivity.this, "请选择手表类型!");
			return false;
		} else if (et_name.getText().toString().trim() == null || et_name.getText().toString().trim().equals("")) {// 收货人姓名
			CommonTools.showToast(BuyWatchActivity.this, "请输入收货人姓名!");
			return false;
		} else if (et_phone.getText().toString().trim() == null || et_phone.getText().toString().trim().equals("")) {// 收货人手机号
			CommonTools.showToast(BuyWatchActivity.this, "请输入收货人手机号!");
			return false;
		} else if (area.getText().toString().trim() == null || area.getText().toString().trim().equals("")) {// 收货人所在地
			CommonTools.showToast(BuyWatchActivity.this, "请选择所在地区!");
			return false;
		} else if (et_zip_code.getText().toString().trim() == null || et_zip_code.getText().toString().trim().equals("")) {// 收货人邮政编码
			CommonTools.showToast(BuyWatchActivity.this, "请输入邮编地址!");
			return false;
		} else if (et_address.getText().toString().trim() == null || et_address.getText().toString().trim().equals("")) {// 收货人详细地址
			CommonTools.showToast(BuyWatchActivity.this, "请输入详细地址!");
			return false;
		}
		return true;
	}

	// adapter
	class MyAdapter extends BaseAdapter {
		private String[] list = null;

		public MyAdapter(String[] list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// Fixed at 4 to match the length of types, imgs and watchIds.
			return 4;
		}

		@Override
		public String getItem(int position) {
			return list[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.gridview_watchtype_item, null);
				holder = new HolderView();
				holder.tv = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			holder.tv.setText(getItem(position));
			// Position 0 is drawn selected to match the initial proPosition of 0.
			if(position == 0)
				holder.tv.setSelected(true);
			return convertView;
		}

		class HolderView {
			TextView tv;
		}
	}
	
	public class MyBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver fills in the region label and the province, city and area ids that
			// createOrder sends.
			name = intent.getExtras().getString("name");
			area.setText(name);
			provinceId = intent.getExtras().getString("puuid");
			cityId = intent.getExtras().getString("cuuid");
			areaId = intent.getExtras().getString("quuid");
		}
	}
}
