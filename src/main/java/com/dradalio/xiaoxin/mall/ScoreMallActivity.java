/*
 * Runs a score-shop screen that loads a medal list, a paged list of exchangeable goods, the user's
 * score and an account-availability string on background threads, and shows the goods in two
 * grids. Each worker thread posts a numbered Message to mHandler, which updates the lists,
 * adapters and views on the main thread. The loading dialog closes only once flag, flag1, flag2
 * and flag3 are all set. Tapping exchange or give opens a quantity popup. Its buttons run
 * SureListener, which posts the exchange, or StepListener, which opens recharge, friend choice or
 * the gift list, and a second popup reports the result.
 */
package com.dradalio.xiaoxin.mall;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.ScoreMallAdapter;
import com.dradalio.xiaoxin.adapter.ScoreMallAdapter.onExchangeListener;
import com.dradalio.xiaoxin.adapter.ScoreMallAdapter.onGiveListener;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.fragment.IndexActivity;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.manager.HisMsgManager;
import com.dradalio.xiaoxin.model.Goods;
import com.dradalio.xiaoxin.model.HisMsg;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;
import com.dradalio.xiaoxin.view.BottomLoadingScrollView;
import com.dradalio.xiaoxin.view.BottomLoadingScrollView.ScrollBottomListener;
import com.dradalio.xiaoxin.view.NoScrollGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreMallActivity extends BaseActivity implements OnClickListener {
	/** 勋章列表 */
	private ArrayList<Goods> medalList;

	/** 可兑换列表 */
	private ArrayList<Goods> exchangeList;

	/**
	 * Grid bound to medalAdapter, which reads medalList directly, so changing the list and calling
	 * notifyDataSetChanged updates this grid.
	 */
	private NoScrollGridView medal_gridview;

	/**
	 * Grid bound to exchangeAdapter over exchangeList.
	 */
	private NoScrollGridView exchange_gridview;

	/** 主页正在加载 */
	private boolean isLoading = false;

	/**
	 * Offset of the next goods page. Handler case 0 adds each appended batch's size to it, and
	 * case 2 resets it to the size of the fresh list.
	 */
	private int start = 0;
	/**
	 * Page size. In case 0 a batch of exactly this size means more pages may follow. Case 2 uses
	 * size >= limit for the same test.
	 */
	private int limit = 10;

	/**
	 * Allows the bottom-scroll listener to request another page. It is cleared by a short batch or
	 * a "204" response.
	 */
	private boolean hasData = false;
	/**
	 * Written by the getUserScore worker and reduced locally after a successful exchange. Popups
	 * compare it with price times quantity.
	 */
	private int userScore = 0;
	private SvgImageView icon;

	private TextView name;

	private TextView score;

	private TextView detail;

	private TextView get_score;
	private RelativeLayout title_layout;

	private RelativeLayout title_right_layout;
	private Button back;
	private TextView title_string;
	private Button recharge;

	/**
	 * Adapter whose exchange callback opens the quantity popup in exchange mode for a medal.
	 */
	private ScoreMallAdapter medalAdapter;

	/**
	 * Adapter for exchange goods, with both an exchange callback and a give callback.
	 */
	private ScoreMallAdapter exchangeAdapter;

	/**
	 * Quantity popup. It is rebuilt on every showPopupWindow call, and the listeners dismiss it.
	 */
	private PopupWindow popupWindow;

	/**
	 * Result popup built by showSuccessPopup.
	 */
	private PopupWindow successPopup;

	private TextView title;

	/**
	 * Quantity field of the most recent quantity popup. SureListener reads the count from it at
	 * click time.
	 */
	private EditText num;

	private TextView desc;

	private ImageView remove;

	private ImageView add;

	private ImageView img;

	private Button cancel;

	private Button sure;

	private Button complete;

	/**
	 * Its first child is cast to LinearLayout whenever the footer is added or removed, so the
	 * layout must keep that structure.
	 */
	private BottomLoadingScrollView scrollView;

	/**
	 * Loading row, added below the grids while a page request is running.
	 */
	private View footer;
	/**
	 * Set by the getMedal worker. flag1 comes from getExchange, flag2 from getUserScore and flag3
	 * from getIsAvailable. Nothing in the class clears them again.
	 */
	private boolean flag = false;

	private boolean flag1 = false;
	private boolean flag2 = false;
	private boolean flag3 = false;

	/**
	 * Quantity shown in the result popup. Each popup opening sets it to 1, and a confirmed
	 * exchange or StepListener type 2 overwrites it with the chosen quantity.
	 */
	private int count = 0;

	private RelativeLayout no_data;

	/**
	 * Set by handler case 8 so that the case-2 reload that follows ends by showing the result
	 * popup.
	 */
	private boolean isShowPopup = false;

	private TextView input;

	private ListView list;

	private TextView num_tv;

	/**
	 * Goods from the last successful exchange, kept until the reload finishes and the result popup
	 * can show it.
	 */
	private Goods flagGoods;

	private LinearLayout choosenum;

	/**
	 * Raw availability response. Exchange, give and recharge are allowed only when it equals
	 * "true". Until the request returns a non-digit result, those actions show the frozen-account
	 * toast.
	 */
	private String isAvailable = "";

	private final String mPageName = "ScoreMallActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_scoremall);
		// Runs on the main thread. Codes: 0 appends a page, 1 replaces medals, 2 replaces exchange
		// goods, 3 reports a failed request, 4 shows the score, 5 marks availability loaded, 6
		// reports a refused exchange, 7 handles a medal exchanged, 8 handles other goods
		// exchanged.
		mHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:
					ArrayList<Goods> list = (ArrayList<Goods>) msg.obj;
					// A full page keeps paging on. A short page ends it, and an odd-sized short
					// page also drops its last item. For example, 7 items become 6 and hasData
					// becomes false.
					if (list.size() == limit) {
						hasData = true;
					} else {
						if (list.size() % 2 == 1) {
							list.remove(list.size() - 1);
						}
						hasData = false;
					}
					exchangeList.addAll(list);
					// The trimmed size is what advances the offset, e.g. start 10 plus a batch of
					// 6 gives 16.
					start += list.size();
					exchangeAdapter.notifyDataSetChanged();
					isLoading = false;
					((LinearLayout) scrollView.getChildAt(0)).removeView(footer);
					break;
				case 1:
					// The medal list is replaced, not appended, and any odd non-empty count loses
					// its last item.
					medalList.clear();
					medalList.addAll((ArrayList<Goods>) msg.obj);
					if (medalList.size() > 0
							&& medalList.size() % 2 == 1) {
						medalList.remove(medalList.size() - 1);
					}
					medalAdapter.notifyDataSetChanged();
					// The dialog closes here only after all four initial requests have reported
					// back.
					if (flag && flag1 && flag2 && flag3) {
						DialogManager.getInstance().cancelDialog();
					}
					// arg1 carries the type passed to getMedal: 0 for the first load, 1 for a
					// reload after a medal exchange, which shows the result popup.
					int type = msg.arg1;
					if (type == 1) {
						DialogManager.getInstance().cancelDialog();
						showSuccessPopup(flagGoods, 2);
					}
					break;
				case 2:
					ArrayList<Goods> newList = (ArrayList<Goods>) msg.obj;
					// Case 2 replaces the whole list, which arrives from offset 0, so start
					// restarts from that batch's size.
					if (newList.size() >= limit) {
						hasData = true;
					} else {
						if (newList.size() % 2 == 1) {
							newList.remove(newList.size() - 1);
						}
						hasData = false;
					}
					start=0;
					start += newList.size();
					exchangeList.clear();
					exchangeList.addAll(newList);
					// The empty view shows only when both lists are empty at this moment.
					if (exchangeList.size() <= 0&& medalList.size()<=0) {
						no_data.setVisibility(View.VISIBLE);
					} else {
						no_data.setVisibility(View.GONE);
					}
					exchangeAdapter.notifyDataSetChanged();
					if (flag && flag1 && flag2 && flag3) {
						DialogManager.getInstance().cancelDialog();
					}
					// True only after case 8, so this reload closes the exchanging dialog and
					// reports the exchange.
					if (isShowPopup) {
						isShowPopup = false;
						DialogManager.getInstance().cancelDialog();
						showSuccessPopup(flagGoods, 2);
					}
					break;
				case 3:
					// A request failed or returned a status code. If a page load was pending,
					// isLoading is cleared and the footer removed so a later bottom scroll can try
					// again.
					if (flag && flag1 && flag2 && flag3) {
						DialogManager.getInstance().cancelDialog();
					}
					CommonTools.showToast(ScoreMallActivity.this,
							R.string.fail_to_request);
					if (isLoading) {
						isLoading = false;
						((LinearLayout) scrollView.getChildAt(0))
								.removeView(footer);
					}
					break;
				case 4:
					// userScore was already set by the worker thread. This case only displays it.
					score.setText(userScore + "");
					if (flag && flag1 && flag2 && flag3) {
						DialogManager.getInstance().cancelDialog();
					}
					break;
				case 5:
					if (flag && flag1 && flag2 && flag3) {
						DialogManager.getInstance().cancelDialog();
					}
					break;
				case 6:
					CommonTools.showToast(ScoreMallActivity.this, "兑换失败");
					break;
				case 7:
					// A medal exchange succeeded. getMedal(1) reloads the medals, and its case 1
					// shows the result popup. The score, a notification, a stored message record,
					// the unread counters and a broadcast are then updated.
					flagGoods = (Goods) msg.obj;
					getMedal(1);
					score.setText(userScore + "");
					showNotification();
					HisMsg hisMsg = new HisMsg();
					hisMsg.fromId = "103";
					hisMsg.isDel = "1";
					hisMsg.mid = UserPreference.getInstance(ScoreMallActivity.this).getUid();
					hisMsg.msgImg = "0";
					hisMsg.msgText = "兑换勋章成功,系统赠送红包";
					hisMsg.msgTime = Utils.getCurrentTime();
					hisMsg.msgTitle = "恭喜您获得了现金红包";
					hisMsg.chatType = "103";
					hisMsg.newNums = "0";
					HisMsgManager.getInstance(ScoreMallActivity.this).insertHisMsg(hisMsg);
					// The shared Global.hismsg map only receives the record when it already holds
					// entries.
					if (Global.hismsg != null && Global.hismsg.size() != 0) {
						Global.hismsg.put(hisMsg.fromId, hisMsg);
					}
					addIcon(hisMsg.fromId);
					Intent intent = new Intent(
							"com.csbjstx.service.msg");
					sendBroadcast(intent);
					break;
				case 8:
					isShowPopup=true;
					flagGoods = (Goods) msg.obj;
					// Reloads from offset 0 with the number of items already shown, so earlier
					// pages stay loaded. Case 2 then shows the result popup because isShowPopup is
					// set.
					getExchange(2, exchangeList.size(), 0);
					score.setText(userScore + "");
					break;
				}
			};
		};
		findViewById();
		initView();
		// The dialog is shown only with a network. The medal, goods and availability requests
		// start in parallel, and onResume then starts the score request.
		if (NetworkUtils.isNetworkAvailable(ScoreMallActivity.this))
			DialogManager.getInstance()
					.createLoadingDialog(ScoreMallActivity.this, "正在加载中...").show();
		getMedal(0);
		getExchange(2, limit, 0);
		getIsAvailable();
	}

	/**
	 * 是否被冻结
	 */
	private void getIsAvailable() {
		// Reports freeze status. Without a network, flag3 is never set.
		if (NetworkUtils.isNetworkAvailable(ScoreMallActivity.this)) {
			// An all-digit result is taken as a status code and reported through case 3. Any other
			// result is stored as isAvailable and reported through case 5.
			new Thread() {
				@Override
				public void run() {
					String result = JsonUtil
							.getIsAvailable(ScoreMallActivity.this);
					if (TextUtils.isDigitsOnly(result)) {
						Message msg = mHandler.obtainMessage();
						msg.obj = result;
						flag3 = true;
						msg.what = 3;
						mHandler.sendMessage(msg);
					} else {
						flag3 = true;
						isAvailable = result;
						mHandler.sendEmptyMessage(5);
					}
				};
			}.start();
		} else {
			CommonTools.showToast(ScoreMallActivity.this, R.string.useless_network);
		}
	}

	/**
	 * Adds one to the global unread total and to the per-sender count in Global.UpdateMsg. A
	 * sender not yet present starts at 1, and a sender at 2 goes to 3.
	 */
	public void addIcon(String userName) {
		Global.msg_Count = Global.msg_Count + 1;
		if (Global.UpdateMsg.get(userName) != null) {
			Global.UpdateMsg.put(userName, Global.UpdateMsg.get(userName) + 1);
		} else {
			Global.UpdateMsg.put(userName, 1);
		}
	}

	@Override
	protected void findViewById() {
		// Binds the views. It must run before initView, which uses every one of them.
		medal_gridview = (NoScrollGridView) findViewById(R.id.medal_gridview);
		exchange_gridview = (NoScrollGridView) findViewById(R.id.exchange_gridview);
		icon = (SvgImageView) findViewById(R.id.icon);
		name = (TextView) findViewById(R.id.name);
		score = (TextView) findViewById(R.id.score);
		detail = (TextView) findViewById(R.id.detail);
		get_score = (TextView) findViewById(R.id.get_score);
		back = (Button) findViewById(R.id.set_setting_black);
		title_layout = (RelativeLayout) findViewById(R.id.title_layout);
		title_right_layout = (RelativeLayout) findViewById(R.id.title_right_layout);
		title_string = (TextView) findViewById(R.id.title_string);
		recharge = (Button) findViewById(R.id.recharge);
		complete = (Button) findViewById(R.id.complete);
		scrollView = (BottomLoadingScrollView) findViewById(R.id.scrollview);
		no_data = (RelativeLayout) findViewById(R.id.no_data);
	}

	@Override
	protected void initView() {
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		title_layout.setVisibility(View.VISIBLE);
		title_right_layout.setVisibility(View.VISIBLE);
		title_string.setText("积分商城");
		complete.setText("我的礼物");
		complete.setOnClickListener(this);
		get_score.setOnClickListener(this);
		detail.setOnClickListener(this);
		recharge.setOnClickListener(this);
		name.setText(UserPreference.getInstance(ScoreMallActivity.this).getUserName());
		medalList = new ArrayList<Goods>();
		exchangeList = new ArrayList<Goods>();
		medalAdapter = new ScoreMallAdapter(ScoreMallActivity.this, medalList);
		exchangeAdapter = new ScoreMallAdapter(ScoreMallActivity.this,
				exchangeList);
		medal_gridview.setAdapter(medalAdapter);
		exchange_gridview.setAdapter(exchangeAdapter);
		// Inflated once and reused, so it is added and removed rather than recreated for each
		// page.
		footer = getLayoutInflater().inflate(R.layout.footer, null);
		// Each callback checks isAvailable first. It then resets count to 1 and opens the popup
		// with mode 1 (exchange) or 2 (give).
		medalAdapter.setOnExchangeListener(new onExchangeListener() {

			@Override
			public void exchange(int position) {
				if (!isAvailable.equals("true")) {
					CommonTools.showToast(ScoreMallActivity.this,
							"您的账户被冻结，无法兑换，请联系客服！");
				} else {
					count = 1;
					showPopupWindow(medalList.get(position), 1);
				}
			}
		});
		exchangeAdapter.setOnExchangeListener(new onExchangeListener() {

			@Override
			public void exchange(int position) {
				if (!isAvailable.equals("true")) {
					CommonTools.showToast(ScoreMallActivity.this,
							"您的账户被冻结，无法兑换，请联系客服！");
				} else {
					count = 1;
					showPopupWindow(exchangeList.get(position), 1);
				}
			}
		});
		exchangeAdapter.setOnGiveListener(new onGiveListener() {

			@Override
			public void give(int position) {
				if (!isAvailable.equals("true")) {
					CommonTools.showToast(ScoreMallActivity.this,
							"您的账户被冻结，无法赠送，请联系客服！");
				} else {
					count = 1;
					showPopupWindow(exchangeList.get(position), 2);
				}
			}
		});
		scrollView.setScrollBottomListener(new ScrollBottomListener() {

			@Override
			public void scrollBottom() {
				// The isLoading guard lets only one page request run at a time, and start supplies
				// its offset.
				if (hasData && !isLoading) {
					isLoading = true;
					((LinearLayout) scrollView.getChildAt(0)).addView(footer);
					getExchange(0, limit, start);
				}
			}
		});
		// Avatar URL is Global.baseURL followed by the stored avatar path.
		LoadingImgUtil.loadimg(Global.baseURL
				+ UserPreference.getInstance(ScoreMallActivity.this).getAvatar(),
				icon, null);
	}

	/**
	 * 获取勋章列表信息
	 */
	public void getMedal(final int type) {
		// Posts searchParams type 1 with no limit or start, so all medals come back in one
		// response.
		if (NetworkUtils.isNetworkAvailable(ScoreMallActivity.this)) {
			new Thread() {

				@Override
				public void run() {
					try {
						JSONObject json = new JSONObject();
						JSONObject obj = new JSONObject();
						obj.put("type", 1);
						json.put("searchParams", obj);
						String content = JsonUtil.jsonDataPost(json.toString(),
								Global.ChengLongApi + "api/v2/scoreshop/products",
								UserPreference.getInstance(ScoreMallActivity.this).getUid(),
								UserPreference.getInstance(ScoreMallActivity.this).getToken());
						// A response of digits only is treated as a status code and reported as a
						// failure.
						if (content.matches("^[0-9]*$")) {
							flag = true;
							mHandler.sendEmptyMessage(3);
						} else {
							ArrayList<Goods> goods = JsonUtil.getGoods(content, 1);
							flag = true;
							Message msg = mHandler.obtainMessage();
							msg.what = 1;
							// The caller's type travels in arg1 so handler case 1 can tell a first
							// load from a reload after an exchange.
							msg.arg1 = type;
							msg.obj = goods;
							mHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				};
			}.start();
		} else {
			CommonTools.showToast(ScoreMallActivity.this, R.string.useless_network);
		}
	}

	/**
	 * 获取兑换信息
	 */
	public void getExchange(final int type, final int limit, final int start) {
		// The limit and start parameters shadow the fields of the same names. type becomes
		// msg.what, so 0 appends a page and 2 replaces the list.
		if (NetworkUtils.isNetworkAvailable(ScoreMallActivity.this)) {
			new Thread() {
				@Override
				public void run() {
					try {
						JSONObject json = new JSONObject();
						JSONObject obj = new JSONObject();
						// searchParams type 0 asks for the exchangeable goods, paged by limit and
						// start.
						obj.put("type", 0);
						json.put("searchParams", obj);
						json.put("limit", limit);
						json.put("start", start);
						String content = JsonUtil.jsonDataPost(json.toString(),
								Global.ChengLongApi + "api/v2/scoreshop/products",
								UserPreference.getInstance(ScoreMallActivity.this).getUid(),
								UserPreference.getInstance(ScoreMallActivity.this).getToken());
						if (content.matches("^[0-9]*$")) {
							flag1 = true;
							// "204" clears hasData, so no further pages are requested, and posts
							// an empty batch.
							if (content.equals("204")) {
								hasData = false;
								Message msg = mHandler.obtainMessage();
								msg.what = type;
								msg.obj = new ArrayList<Goods>();
								mHandler.sendMessage(msg);
							} else {
								// Any other all-digit status is reported as a failure through case
								// 3.
								mHandler.sendEmptyMessage(3);
							}
						} else {
							ArrayList<Goods> list = JsonUtil
									.getGoods(content, 0);
							Message msg = mHandler.obtainMessage();
							msg.what = type;
							msg.obj = list;
							flag1 = true;
							mHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				};
			}.start();
		} else {
			CommonTools.showToast(ScoreMallActivity.this, R.string.useless_network);
		}
	}

	/**
	 * 获取用户积分
	 */
	public void getUserScore() {
		// The HTTP GET response either is a digit-only status code or contains a JSON object with
		// a "score" key.
		if (NetworkUtils.isNetworkAvailable(ScoreMallActivity.this)) {
			new Thread() {
				public void run() {
					String content = JsonUtil.jsonDataGet(Global.ChengLongApi
							+ "api/v2/account/userScore",
							UserPreference.getInstance(ScoreMallActivity.this).getUid(),
							UserPreference.getInstance(ScoreMallActivity.this).getToken());
					if (content.matches("^[0-9]*$")) {
						flag2 = true;
						mHandler.sendEmptyMessage(3);
					} else {
						try {
							JSONObject obj = new JSONObject(content);
							// If parsing fails, userScore keeps its old value, but case 4 is still
							// posted and shows it.
							userScore = obj.getInt("score");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						flag2 = true;
						mHandler.sendEmptyMessage(4);
					}
				};
			}.start();
		} else {
			CommonTools.showToast(ScoreMallActivity.this, R.string.useless_network);
		}
	}

	/**
	 * 显示信息
	 */
	public void showPopupWindow(final Goods goods, final int type) {
		// Builds a fresh popup on each call and reassigns the shared view fields that SureListener
		// and StepListener read later. Mode 1 exchanges; mode 2 gives to a friend.
		View view = getLayoutInflater().inflate(
				R.layout.layout_mall_score_popupwindow, null);
		title = (TextView) view.findViewById(R.id.title);
		num = (EditText) view.findViewById(R.id.num);
		desc = (TextView) view.findViewById(R.id.desc);
		img = (ImageView) view.findViewById(R.id.img);
		remove = (ImageView) view.findViewById(R.id.remove);
		add = (ImageView) view.findViewById(R.id.add);
		input = (TextView) view.findViewById(R.id.input);
		cancel = (Button) view.findViewById(R.id.cancel);
		sure = (Button) view.findViewById(R.id.sure);
		choosenum = (LinearLayout) view.findViewById(R.id.choosenum);
		list = (ListView) view.findViewById(R.id.list);
		num_tv  = (TextView) view.findViewById(R.id.num_tv);
		LoadingImgUtil.loadimg(Global.baseNormal
				+ goods.imgs,
				img, null);
		if (type == 1) {
			input.setVisibility(View.GONE);
		} else {
			// Give mode offers preset messages from R.array.message. Tapping one copies it into
			// input without its first two characters.
			list.setAdapter(new ArrayAdapter<String>(ScoreMallActivity.this,
					R.layout.layout_mall_score_message_item, R.id.tv,
					getResources().getStringArray(R.array.message)));
			list.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String msg = (String) parent.getItemAtPosition(position);
					input.setText(msg.substring(2, msg.length()));
				}
			});
			// The input text toggles the preset list. isShow lives in this listener, so each popup
			// starts with the list in its layout state.
			input.setOnClickListener(new OnClickListener() {
				boolean isShow = false;

				@Override
				public void onClick(View v) {
					if (isShow) {
						list.setVisibility(View.GONE);
						isShow = false;
					} else {
						list.setVisibility(View.VISIBLE);
						isShow = true;
					}
				}
			});
		}
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// Goods of type 1 hide the quantity chooser, so their quantity stays at the field's
		// initial value.
		if (goods.type == 1) {
			choosenum.setVisibility(View.GONE);
			num_tv.setVisibility(View.GONE);
		}
		num.setSelection(1);
		// On each change the quantity is clamped and the remove and add buttons updated. The cost
		// is then recomputed, and the sure button is rewired to recharge or to confirm or choose a
		// friend.
		num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int n;
				// Empty text or 0 is replaced by "1". That setText fires this watcher again with n
				// equal to 1.
				if (TextUtils.isEmpty(s.toString())) {
					num.setText("1");
					num.setSelection(1);
					remove.setImageResource(R.drawable.mall_score_remove);
					remove.setEnabled(false);
				} else {
					n = Integer.parseInt(s.toString());
					if (n == 0) {
						num.setText("1");
						num.setSelection(1);
						remove.setImageResource(R.drawable.mall_score_remove);
						remove.setEnabled(false);
					} else if (n == 1) {
						remove.setImageResource(R.drawable.mall_score_remove);
						remove.setEnabled(false);
					} else if (n > 1) {
						remove.setImageResource(R.drawable.mall_score_remove2);
						remove.setEnabled(true);
					}
					// A remainCount of zero or less means no upper clamp. With remainCount 5,
					// typing 8 resets the field to "5" and disables add.
					if (n > goods.remainCount&& goods.remainCount>0) {
						num.setText(goods.remainCount + "");
						num.setSelection(num.getText().toString().length());
						add.setEnabled(false);
					}else{
						add.setEnabled(true);
					}
				}
				// The field is read again because the setText calls above may have replaced the
				// value in s.
				n = Integer.parseInt(num.getText().toString());
				// Example: price 50, quantity 3 and score 120 give 150 > 120, so the
				// insufficient-score message shows and sure leads to recharge.
				if (userScore < goods.price * n) {
					desc.setText("所需积分" + goods.price * n + "，积分不足");
					cancel.setText("算了吧");
					sure.setText("去充值");
					sure.setOnClickListener(new StepListener(1, null, 0));
				} else {
					desc.setText("所需积分" + goods.price * n);
					cancel.setText("取消");
					if (type == 1) {
						sure.setText("确认");
						// After an edit, exchange mode confirms through result popup type 1, whose
						// button carries the SureListener. The chosen quantity is stored in count
						// first.
						sure.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								popupWindow.dismiss();
								ScoreMallActivity.this.count = Integer.parseInt(num.getText().toString());
								showSuccessPopup(goods, 1);
							}
						});
					} else {
						sure.setText("选好友");
						sure.setOnClickListener(new StepListener(2, goods,
								Integer.parseInt(num.getText().toString())));
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Remove and add only step the text by one; the watcher does all clamping and button-state
		// changes.
		remove.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int n = Integer.parseInt(num.getText().toString());
				num.setText(n - 1 + "");
				num.setSelection(num.getText().toString().length());
			}
		});
		add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int n = Integer.parseInt(num.getText().toString());
				num.setText(n + 1 + "");
				num.setSelection(num.getText().toString().length());
			}
		});
		if (type == 1) {
			title.setText(goods.name);
		} else {
			title.setText(goods.name);
		}
		// Sets the initial state for quantity 1, before any edit. Exchange mode sends directly
		// through SureListener with handler code 7 for medals (goods.type 1) or 8 otherwise.
		if (userScore < goods.price) {
			desc.setText("积分不足，不能兑换");
			cancel.setText("算了吧");
			sure.setText("去充值");
			sure.setOnClickListener(new StepListener(1, null, 0));
		} else {
			desc.setText("所需积分" + goods.price + "分");
			cancel.setText("取消");
			if (type == 1) {
				sure.setText("确认");
				if (goods.type == 1) {
					sure.setOnClickListener(new SureListener(goods, 7));
				} else {
					sure.setOnClickListener(new SureListener(goods, 8));
				}
			} else {
				sure.setText("选好友");
				sure.setOnClickListener(new StepListener(2, goods, Integer
						.parseInt(num.getText().toString())));
			}
		}
		// Background drawable, focusable and outside-touchable are set together so taps outside
		// the popup dismiss it.
		popupWindow = new PopupWindow(ScoreMallActivity.this);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(view);
		popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// Restores full window opacity when the popup closes, undoing the dimming applied below.
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		popupWindow.showAtLocation(
				((ViewGroup) findViewById(android.R.id.content)).getChildAt(0),
				Gravity.CENTER, 0, 0);
		// Dims the activity window to half opacity while the popup is open.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		popupWindow.update();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Recharge is blocked unless isAvailable is "true"; the other buttons do not check it.
		case R.id.recharge:
			if (!isAvailable.equals("true")) {
				CommonTools.showToast(ScoreMallActivity.this,
						"您的账户被冻结，无法充值，请联系客服！");
			} else {
				Intent intent = new Intent(ScoreMallActivity.this,
						RechargeActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.detail:
			Bundle bundle = new Bundle();
			bundle.putInt("score", userScore);
			openActivity(ScoreDetailActivity.class, bundle);
			break;
		case R.id.get_score:
			openActivity(GetScoreActivity.class);
			break;
		// Returns result code 1 with value "jifen", the same result onKeyDown sets for the
		// hardware back key.
		case R.id.set_setting_black:
			Intent resultIntent = new Intent();
			resultIntent.putExtra("value", "jifen");
			setResult(1, resultIntent);
			finish();
			break;
		case R.id.complete:
			Bundle bundle1= new Bundle();
			bundle1.putString("isAvailable", isAvailable);
			openActivity(MyGiftActivity.class,bundle1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 50 is ChooseFriendActivity, started by StepListener type 2. Result 60 carries
		// the goods given and shows result popup type 3.
		if (requestCode == 50 && resultCode == 60) {
			Goods g = (Goods) data.getSerializableExtra("goods");
			showSuccessPopup(g, 3);
		}
	}

	/**
	 * 显示信息
	 */
	public void showSuccessPopup(final Goods goods, final int type) {
		// Local title, count and desc shadow the popup fields, and this.count is the quantity.
		// Mode 1 asks for confirmation, mode 2 reports an exchange and mode 3 reports a gift.
		View view = getLayoutInflater().inflate(
				R.layout.layout_mall_score_result_popupwindow, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView count = (TextView) view.findViewById(R.id.count);
		TextView desc = (TextView) view.findViewById(R.id.desc);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		ImageView img = (ImageView) view.findViewById(R.id.img);
		Button success = (Button) view.findViewById(R.id.success);
		LoadingImgUtil.loadimg(Global.baseNormal
				+ goods.imgs,
				img, null);
		title.setText(goods.name);
		count.setText("数量：" + this.count);
		if (type == 1) {
			// Cost is price times this.count, e.g. price 30 and quantity 4 give 120.
			desc.setText("共消耗" + (goods.price * this.count) + "积分");
			success.setText("确认兑换");
			if (goods.type == 1) {
				success.setOnClickListener(new SureListener(goods, 7));
			} else {
				success.setOnClickListener(new SureListener(goods, 8));
			}
		} else if (type == 2) {
			desc.setText("共消耗" + (goods.price * this.count) + "积分");
			success.setText("兑换成功，点击查看");
			success.setOnClickListener(new StepListener(3, null, 0));
		} else if (type == 3) {
			tv.setText("赠送");
			desc.setText("赠送给：" + goods.tagTxt);
			success.setText("赠送成功，点击查看");
			success.setOnClickListener(new StepListener(4, null, 0));
		}
		successPopup = new PopupWindow(ScoreMallActivity.this);
		successPopup.setBackgroundDrawable(new BitmapDrawable());
		successPopup.setFocusable(true);
		successPopup.setTouchable(true);
		successPopup.setOutsideTouchable(true);
		successPopup.setContentView(view);
		successPopup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		successPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		successPopup.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		successPopup.showAtLocation(
				((ViewGroup) findViewById(android.R.id.content)).getChildAt(0),
				Gravity.CENTER, 0, 0);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		successPopup.update();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the score on every resume, including the first one and any return from
		// recharge.
		getUserScore();
		MobclickAgent.onPageStart("ScoreMallActivity");
		MobclickAgent.onResume(this);
	}

	@SuppressLint("NewApi")
	public void showNotification() {
		// The notification opens IndexActivity with extra id 0. It uses the fixed id 108, so a
		// newer one replaces an older one. FLAG_UPDATE_CURRENT refreshes the extras of an existing
		// pending intent.
		NotificationManager msgNotificatiomanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Bundle bundle = new Bundle();
		final Intent msgIntent = new Intent(this, IndexActivity.class);
		bundle.putInt("id", 0);
		msgIntent.putExtras(bundle);
		msgIntent.setAction(Intent.ACTION_MAIN);
		msgIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PendingIntent msgPendingintent = PendingIntent.getActivity(this, 0,
				msgIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification msgNotification = new Notification.Builder(this)
				.setAutoCancel(true).setSmallIcon(R.drawable.icont)
				.setTicker("你有新消息").setContentTitle("您收到了一个现金红包")
				.setContentText("系统奖励了一个现金红包")
				.setContentIntent(msgPendingintent).build();
		setAlarmParams(msgNotification);
		msgNotificatiomanager.notify(108, msgNotification);
	}

	/**
	 * A null or empty stored audio preference leaves the notification unchanged. Otherwise 0 gives
	 * no sound or vibration, 1 vibrates only, 2 plays the default sound only, and 3 does both.
	 * Other numbers change nothing.
	 */
	private void setAlarmParams(Notification notification) {
		String audio = UserPreference.getInstance(this).getAudio();
		if (audio == null || audio.equals("")) {
			return;
		}
		int audioType = Integer.parseInt(audio);
		switch (audioType) {
		case 0:
			notification.sound = null;
			notification.vibrate = null;
			break;
		case 1:
			notification.sound = null;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			break;
		case 2:
			// Plain assignment here replaces any earlier defaults, where the other cases OR flags
			// in.
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.vibrate = null;
			break;
		case 3:
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.defaults |= Notification.DEFAULT_SOUND;
			break;
		}
	}

	/**
	 * 兑换点击事件监听器
	 */
	class SureListener implements OnClickListener {
		/**
		 * Goods to exchange. type is the handler code posted on success: 7 for a medal, 8
		 * otherwise.
		 */
		private Goods goods;
		private int type;

		public SureListener(Goods goods, int type) {
			this.goods = goods;
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			// Both popups may be open at this point, so both are closed before the exchanging
			// dialog is shown.
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			if (successPopup != null) {
				successPopup.dismiss();
			}
			DialogManager.getInstance()
					.createLoadingDialog(ScoreMallActivity.this, "正在兑换中...")
					.show();
			new Thread() {
				public void run() {
					try {
						JSONObject obj = new JSONObject();
						obj.put("productId", goods.id);
						// The count is read from the most recent quantity popup's field, not from
						// the count field.
						obj.put("count", Integer.parseInt(num.getText()
								.toString()));
						String content = JsonUtil
								.jsonDataPost(
										obj.toString(),
										Global.ChengLongApi + "api/v2/scoreshop/exchange",
										UserPreference.getInstance(ScoreMallActivity.this)
												.getUid(),
										UserPreference.getInstance(ScoreMallActivity.this)
												.getToken());
						if (TextUtils.isDigitsOnly(content)) {
							mHandler.sendEmptyMessage(3);
						} else {
							JSONObject json = new JSONObject(content);
							// On success the activity's count is set from the field and userScore
							// is reduced locally, e.g. 500 - 40 * 3 = 380, before the handler
							// refreshes the lists. Any other status posts case 6.
							if (json.getString("status").equals("success")) {
								count = Integer.parseInt(num.getText()
										.toString());
								Message msg = mHandler.obtainMessage();
								msg.obj = goods;
								msg.what = type;
								userScore = userScore - goods.price
										* count;
								mHandler.sendMessage(msg);
							} else {
								mHandler.sendEmptyMessage(6);
							}
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(3);
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(3);
					}
				};
			}.start();
		}
	}

	/**
	 * 充值或送礼点击事件监听器
	 */
	class StepListener implements OnClickListener {
		/**
		 * 1 opens recharge, 2 opens the friend chooser for a gift, 3 opens the gift list after an
		 * exchange, and 4 opens it at position 2 after a gift.
		 */
		private int type;

		private Goods goods;

		private int count = 0;

		/**
		 * 
		 * @param type
		 * @param goods
		 *            type为2的时候有效
		 * @param count
		 *            type为2的时候有效
		 */
		public StepListener(int type, Goods goods, int count) {
			this.type = type;
			this.goods = goods;
			this.count = count;
		}

		@Override
		public void onClick(View v) {
			if (type == 1) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				Intent intent = new Intent(ScoreMallActivity.this,
						RechargeActivity.class);
				startActivity(intent);
			} else if (type == 2) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				// The friend chooser gets type 1, the goods, the quantity and, if typed, the
				// message from input as "extra".
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				bundle.putSerializable("goods", goods);
				bundle.putInt("count", count);
				if (input != null) {
					String msg = input.getText().toString();
					if (!TextUtils.isEmpty(msg)) {
						bundle.putString("extra", msg);
					}
				}
				// Copied to the activity so the gift result popup shows this quantity.
				ScoreMallActivity.this.count = count;
				Intent intent = new Intent(ScoreMallActivity.this,
						ChooseFriendActivity.class);
				intent.putExtras(bundle);
				// Request code 50 must match the check in onActivityResult.
				startActivityForResult(intent, 50);
			} else if (type == 3) {
				if (successPopup != null) {
					successPopup.dismiss();
				}
				Bundle bundle = new Bundle();
				bundle.putString("isAvailable", isAvailable);
				openActivity(MyGiftActivity.class,bundle);
				popupWindow.dismiss();
			} else if (type == 4) {
				if (successPopup != null) {
					successPopup.dismiss();
				}
				Bundle bundle = new Bundle();
				bundle.putInt("position", 2);
				bundle.putString("isAvailable", isAvailable);
				openActivity(MyGiftActivity.class,bundle);
				popupWindow.dismiss();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the same result as the back button before the default handling finishes the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("value", "jifen");
			setResult(1, resultIntent);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page and session begun in onResume.
		MobclickAgent.onPageEnd("ScoreMallActivity");
		MobclickAgent.onPause(this);
	}
}
