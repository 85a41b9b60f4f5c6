/*
 * Lets the user pick one of four learning cards in a grid, fill in receiver name, phone, region,
 * postcode and detailed address, and create an order on the server before moving on to payment.
 * The region comes from RegAreaActivity through a broadcast that fills the region text and three
 * region ids. Tapping confirm checks the network, runs verify, builds an order id and JSON body,
 * and posts it; on success the body and card label go to PayActivity. proPosition is shared by the
 * grid listener, the adapter, verify and the order builder, and indexes both cardType and cardIds.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.myself.RegAreaActivity;
import com.dradalio.xiaoxin.pay.PayActivity;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.dradalio.xiaoxin.view.NoScrollGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class BuyWatchActivity extends BaseActivity implements View.OnClickListener {
	private HeaderLayout headerLayout;
	private NoScrollGridView grid;
	private LinearLayout ll_area;
	private EditText et_name, et_phone, et_address, et_zip_code;
	private TextView area;
	/**
	 * Card labels from R.array.cardType; each label must contain "￥" followed by the price, which
	 * the order body extracts.
	 */
	private String[] cardType = null;
	private final String mPageName = "BuyWatchActivity";
	/**
	 * Index of the selected card, or -1 when none is selected; starting at 0 makes the first card
	 * preselected.
	 */
	private int proPosition = 0;
	/**
	 * Product ids sent as productId, matched by index to the cardType labels.
	 */
	private String[] cardIds = new String[] { "20140903160000",
			"20140903160001", "20140903160002", "20140903160003" };
	/**
	 * Points at the live activity from onCreate until onDestroy, so other code can reach it
	 * statically.
	 */
	public static BuyWatchActivity instance = null;
	private String name = "";
	/**
	 * Region ids filled only by MyBroadcast; they stay empty strings until a region is chosen.
	 */
	private String areaId = "";
	private String cityId = "";
	private String provinceId = "";
	private String address = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		instance = this;
		setContentView(R.layout.activity_buylearningcard);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_RIGHTBUTTON);
		grid = (NoScrollGridView) findViewById(R.id.grid);
		// A fully transparent selector, so a chosen card shows only through its text view's
		// selected state.
		grid.setSelector(new ColorDrawable(0));
		ll_area = (LinearLayout) findViewById(R.id.ll_area);
		ll_area.setOnClickListener(this);
		area = (TextView) findViewById(R.id.area);
		findViewById(R.id.make_sure).setOnClickListener(this);
		et_address = (EditText) findViewById(R.id.address);
		et_name = (EditText) findViewById(R.id.name);
		et_phone = (EditText) findViewById(R.id.phone);
		et_zip_code = (EditText) findViewById(R.id.zip_code);
	}

	@Override
	protected void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		// Stretches the header bar to the full screen width in pixels.
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(
				widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("购买学习卡");
		headerLayout    
				.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
					@Override
					public void onClick() {
						finish();
					}
				});
		headerLayout.leftButtoClickListener();
		IntentFilter filter = new IntentFilter("com.RegQu");
		// The null check keeps the receiver from being registered twice; onDestroy unregisters it
		// and resets the field.
		if (broadcast == null) {
			broadcast = new MyBroadcast();
			registerReceiver(broadcast, filter);
		}
		cardType = getResources().getStringArray(R.array.cardType);
		MyAdapter adapter = new MyAdapter(cardType);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a new card selects it and clears the old one; tapping the selected card
				// again clears it and sets -1, which verify then rejects.
				if (position != proPosition) {
					grid.getChildAt(position).findViewById(R.id.text)
							.setSelected(true);
					if (proPosition != -1)
						grid.getChildAt(proPosition).findViewById(R.id.text)
								.setSelected(false);
					proPosition = position;
				} else {
					grid.getChildAt(position).findViewById(R.id.text)
							.setSelected(false);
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
		case R.id.make_sure:
			if (NetworkUtils.isNetworkAvailable(this)) {
				if (verify()) {
					try {
						DialogManager.getInstance()
								.createLoadingDialog(this, "创建订单中...").show();
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyyMMddHHmmssS");
						// The pattern gives 14 date-time digits plus milliseconds with no padding,
						// so 15 to 17 characters; for 7 ms the result is 15 characters.
						orderId = new StringBuilder(sdf.format(new Date()));
						// Pads with zeros to 18 characters, so 7 ms gets three zeros; with the
						// four random digits below, every id has 22 characters.
						while (orderId.length() < 18)
							orderId.append("0");
						for (int i = 0; i < 4; i++) {
							orderId.append(((int) (Math.random() * 10)) + "");
						}
						String url = Global.UrlApi
								+ "api/v2/users/"
								+ UserPreference.getInstance(this).getUid()
								+ "/orders/types/1";
						// The Source, AccessToken and Uid headers are set on the shared client
						// before the post so they go with this request.
						AsyncHttpClientTools.getInstance().getAsyncHttpClient()
								.addHeader("Source", "102");
						AsyncHttpClientTools
								.getInstance()
								.getAsyncHttpClient()
								.addHeader(
										"AccessToken",
										UserPreference.getInstance(this)
												.getToken());
						AsyncHttpClientTools.getInstance().getAsyncHttpClient()
								.addHeader("Uid", UserPreference.getInstance(this).getUid());
						// Region text such as "A-B-C" becomes "A B C", then a space and the
						// detailed address are added.
						address = area.getText().toString().trim()
								.replace("-", " ")
								+ " "
								+ et_address.getText().toString().trim();
						final JSONObject obj = new JSONObject();
						obj.put("id", orderId.toString());
						// proPosition is not -1 here because verify returned true.
						obj.put("productId", cardIds[proPosition]);
						obj.put("productNum", "1");
						// Takes everything after the first "￥", so "card￥199" gives "199"; without
						// "￥" indexOf gives -1 and the whole label is used.
						obj.put(
								"price",
								cardType[proPosition].substring(
										cardType[proPosition].indexOf("￥") + 1,
										cardType[proPosition].length()));
						obj.put("userId",
								UserPreference.getInstance(this).getUid());
						obj.put("receiver", et_name.getText().toString().trim());
						obj.put("address", address);
						obj.put("phone", et_phone.getText().toString().trim());
						obj.put("provinceId", provinceId);
						obj.put("cityId", cityId);
						obj.put("areaId", areaId);
						obj.put("postCode", et_zip_code.getText().toString()
								.trim());
						obj.put("appertain", "手机端订购");
						Header[] headers = { new BasicHeader("host",
								"api.example") };
						AsyncHttpClientTools
								.getInstance()
								.getAsyncHttpClient()
								.post(this, url, headers,
										new StringEntity(obj.toString(),
												"utf-8"),
										"application/json;charset=utf-8",
										new AsyncHttpResponseHandler() {
											// On failure the user sees a toast and the loading
											// dialog opened above is closed; the order body is
											// dropped.
											@Override
											public void onFailure(
													int statusCode,
													Header[] headers,
													byte[] b, Throwable error) {
												super.onFailure(statusCode,
														headers, b, error);
												CommonTools.showToast(
														BuyWatchActivity.this,
														"创建订单失败");
												DialogManager.getInstance()
														.cancelDialog();
											}

											@Override
											public void onSuccess(
													int statusCode,
													Header[] headers,
													byte[] responseBody) {
												super.onSuccess(statusCode,
														headers, responseBody);
												// PayActivity gets the product name, the chosen card
												// label and the exact JSON that was posted, so it
												// can show and pay for the same order.
												Bundle bundle = new Bundle();
												bundle.putString("p_name",
														"e校信同桌学习卡");
												bundle.putString(
														"type",
														cardType[proPosition]);
												bundle.putString("json",
														obj.toString());
												DialogManager.getInstance()
														.cancelDialog();
												openActivity(
														PayActivity.class,
														bundle);
											}
										});
					} catch (UnsupportedEncodingException e) {
						// Each catch closes the loading dialog, which would otherwise stay open
						// because no response handler runs.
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
			} else {
				CommonTools.showToast(this, R.string.useless_network);
			}
			break;
		}
	}

	/**
	 * Checks the card, then name, phone, region, postcode and address in that order; the first
	 * empty one shows its own toast and the method returns false, so only one message appears per
	 * tap.
	 */
	public boolean verify() {
		boolean flag = false;
		if (proPosition == -1)
			CommonTools.showToast(this, "请选择学习卡类型!");
		else if ((et_name.getText().toString().trim() == null)
				|| (et_name.getText().toString().trim().equals("")))
			CommonTools.showToast(this, "请输入收货人姓名!");
		else if ((et_phone.getText().toString().trim() == null)
				|| (et_phone.getText().toString().trim().equals("")))
			CommonTools.showToast(this, "请输入收货人手机号!");
		else if ((area.getText().toString().trim() == null)
				|| (area.getText().toString().trim().equals("")))
			CommonTools.showToast(this, "请选择所在地区!");
		else if ((et_zip_code.getText().toString().trim() == null)
				|| (et_zip_code.getText().toString().trim().equals("")))
			CommonTools.showToast(this, "请输入邮编地址!");
		else if ((et_address.getText().toString().trim() == null)
				|| (et_address.getText().toString().trim().equals("")))
			CommonTools.showToast(this, "请输入详细地址!");
		else {
			flag = true;
		}
		return flag;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume under the same page name so analytics measure time on
		// this screen.
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	class MyAdapter extends BaseAdapter {
		private String[] list = null;

		public MyAdapter(String[] list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// Always shows four cells, matching the four cardIds; getItem reads cardType, so the
			// array needs at least four entries.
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
			// Inflates a cell and caches its text view in a holder only when no recycled view is
			// given; recycled views reuse the cached holder.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.gridview_cardtype_item, null);
				holder = new HolderView();
				holder.tv = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			holder.tv.setText(getItem(position));
			// Marks the card at proPosition as selected and clears the rest.
			holder.tv.setSelected(position == proPosition);
			return convertView;
		}

		class HolderView {
			TextView tv;
		}

	}

	private MyBroadcast broadcast = null;
	private StringBuilder orderId = null;

	public class MyBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Extras name, puuid, cuuid and quuid carry the region label and the province, city
			// and area ids; the label is shown and checked by verify.
			name = intent.getExtras().getString("name");
			area.setText(name);
			provinceId = intent.getExtras().getString("puuid");
			cityId = intent.getExtras().getString("cuuid");
			areaId = intent.getExtras().getString("quuid");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters only when a receiver was registered, then clears the field so the null check
		// in initView works again.
		if (broadcast != null) {
			unregisterReceiver(broadcast);
			broadcast = null;
		}
		// Clears the static reference only if it still points here, so a newer instance set in its
		// own onCreate is kept.
		if (instance == this)
			instance = null;
	}
}
