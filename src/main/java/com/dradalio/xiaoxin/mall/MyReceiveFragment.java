/*
 * Shows the user's received gifts in a pull-to-refresh list loaded page by page, and lets the user
 * exchange a chosen gift for points through a popup. Each network call runs on its own thread and
 * posts its result to mHandler, where msg.what picks the work: 0 replaces the list, 1 appends a
 * page, 3 handles a numeric status reply, 4 reports an exchange result and 5 marks the account
 * status as fetched. lazyLoad starts the gift request and the account-status request together
 * behind one loading dialog. On messages 0, 3 and 5 that dialog closes only after flag and flag1
 * are both set. The paging state (start, limit, noData) is written by the worker threads and by
 * the handler.
 */
package com.dradalio.xiaoxin.mall;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.MyGiftAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.fragment.LazyLoadBaseFragment;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.Gift;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiveFragment extends LazyLoadBaseFragment {
	private View view;
	/**
	 * 标志位，标志已经初始化完成
	 */
	private boolean isPrepared = false;
	/**
	 * 是否已被加载过一次，第二次就不再去请求数据了
	 */
	private boolean mHasLoadedOnce = false;
	private CustomListView listview;
	private TextView no_data;
	private MyGiftAdapter adapter;
	private ArrayList<Gift> giftList = new ArrayList<Gift>();
	private View footer;

	/**
	 * Offset of the next page, sent in the request path. A refresh resets it to 0, and each
	 * received page adds its size: after a full first page of 10, start is 10, so the next request
	 * asks for /10/10/.
	 */
	private int start = 0;
	/**
	 * Page size. Any page shorter than this sets noData, which stops further footer loads.
	 */
	private int limit = 10;
	// 礼物列表请求完成标志位
	private boolean flag = false;
	// 判断是否冻结标志位
	private boolean flag1 = false;
	// 数据是否加载完毕标志位
	private boolean noData = false;
	// 是否冻结
	private String isAvailable = "";

	// 弹窗0
	private PopupWindow popupWindow;
	private Button cancel;
	private Button sure;
	private TextView desc;
	private ImageView img;
	private ImageView remove;
	private ImageView add;
	private TextView input;
	private EditText num;
	private TextView title;
	private LinearLayout choosenum;
	// 弹窗0结束
	private final String mPageName = "MyReceiveFragment";

	private int chooseCount = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(getActivity());
		// Initial account status from the arguments, so a Bundle is required. getIsAvailable may
		// later replace it, and exchanging is allowed only when it equals "true".
		isAvailable = getArguments().getString("isAvailable");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and cached, so the list, adapter, listeners and handler are
		// set up only on the first call; later calls return the same view.
		if (view == null) {
			view = inflater
					.inflate(R.layout.fragment_mygift, container, false);
			no_data = (TextView) view.findViewById(R.id.no_data);
			// 初始化头部信息
			listview = (CustomListView) view.findViewById(R.id.listview);
			adapter = new MyGiftAdapter(giftList, getActivity(),mPageName);
			listview.setAdapter(adapter);
			setListener();
			initHandler();
			// isPrepared must be set before lazyLoad is called, or its guard returns early and the
			// first load never starts.
			isPrepared = true;
			lazyLoad();
		}
		// 缓存的view需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个view已经有parent的错误。
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;

	}

	private void initHandler() {
		// 异步获取数据
		mHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// 下拉刷新或者第一次进来
					ArrayList<Gift> list3 = (ArrayList<Gift>) msg.obj;
					giftList.clear();
					giftList.addAll(list3);
					adapter.notifyDataSetChanged();
					listview.onRefreshComplete();
					// The offset becomes the size of the fresh page: with 7 gifts, start is 7 and
					// noData is true because 7 < 10.
					start = 0;
					start += list3.size();
					if (list3.size() < limit) {
						noData = true;
					} else {
						noData = false;
					}
					// An empty reply leaves no_data's visibility as it was; this case never shows
					// it.
					if (list3.size() > 0) {
						no_data.setVisibility(View.GONE);
					}
					// Both requests from lazyLoad must have reported before the shared loading
					// dialog closes. After the first load both flags stay true, so later refreshes
					// close it at once.
					if (flag && flag1) {
						DialogManager.getInstance().cancelDialog();
					}
					break;
				case 1:
					// Appends the next page and removes the footer that addFoot attached while
					// loading.
					ArrayList<Gift> list = (ArrayList<Gift>) msg.obj;
					giftList.addAll(list);
					adapter.notifyDataSetChanged();
					listview.removeFooterView(footer);
					listview.onFootLoadingComplete();
					start += list.size();
					if (list.size() < limit) {
						noData = true;
					} else {
						noData = false;
					}
					no_data.setVisibility(View.GONE);
					DialogManager.getInstance().cancelDialog();
					break;
				case 3:
					// 联网失败
					if (flag && flag1) {
						DialogManager.getInstance().cancelDialog();
					}
					// The reply "204" means there is nothing (more) to load: it stops paging
					// without a toast. Any other code shows the failure toast. Exchange failures
					// also arrive here with their code.
					if (((String) msg.obj).equals("204")) {
						if (giftList.isEmpty()) {
							no_data.setVisibility(View.VISIBLE);
						}
						noData = true;
					} else {
						if (giftList.isEmpty()) {
							no_data.setVisibility(View.VISIBLE);
						}
						CommonTools.showToast(getActivity(),
								R.string.fail_to_request);
					}
					// 3: 正在刷新
					if (listview.state == 3) {
						listview.onRefreshComplete();
					} else if (listview.isFootLoading) {
						listview.removeFooterView(footer);
						listview.onFootLoadingComplete();
					}
					break;
				case 4:
					DialogManager.getInstance().cancelDialog();
					String status = (String) msg.obj;
					// A successful exchange reloads the list from offset 0. Any other status,
					// including the empty string sent on a JSON error, shows the failure toast.
					if (status.equals("success")) {
						CommonTools.showToast(getActivity(), "兑换成功");
						// 刷新页面
						getGift(0);
					} else {
						CommonTools.showToast(getActivity(), "兑换失败");
					}
					break;
				case 5:
					if (flag && flag1) {
						DialogManager.getInstance().cancelDialog();
					}
					break;
				default:
					break;
				}
			}

		};
	}

	/**
	 * 获取账号状态
	 */
	private void getIsAvailable() {
		// Fetches the account status off the main thread. Both branches set flag1, so the
		// first-load dialog can close even when the reply is only a status code.
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			new Thread() {
				@Override
				public void run() {
					String json = JsonUtil.getIsAvailable(getActivity());
					// A digits-only reply is a status code and leaves isAvailable as it is; any
					// other reply becomes the new isAvailable value.
					if (TextUtils.isDigitsOnly(json)) {
						Message msg = mHandler.obtainMessage();
						msg.obj = json;
						flag1 = true;
						msg.what = 5;
						mHandler.sendMessage(msg);
					} else {
						flag1 = true;
						isAvailable = json;
						mHandler.sendEmptyMessage(5);
					}
				}
			}.start();
		} else {
			CommonTools.showToast(getActivity(), R.string.useless_network);
		}
	}

	private void setListener() {
		listview.setOnRefreshListner(new CustomListView.OnRefreshListner() {// 下拉刷新
							@Override
							public void onRefresh() {
								getGift(0);
							}
						});
		// One footer view is inflated here and reused: addFoot attaches it, and handler cases 1
		// and 3 and getGift's offline path detach it.
		footer = getActivity().getLayoutInflater().inflate(R.layout.footer,
				null);
		listview.setOnAddFootListener(new CustomListView.OnAddFootListener() {
			public void addFoot() {
				// Once noData is set, the footer is not added and foot loading is ended at once.
				if (!noData) {
					listview.addFooterView(footer);
				} else {
					listview.onFootLoadingComplete();
				}
			}
		});
		listview.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {

			public void onFootLoading() {
				if (!noData) {
					getGift(1);
				} else {
					listview.onFootLoadingComplete();
				}
			}
		});
		adapter.setOnExchangeListener(new MyGiftAdapter.onExchangeListener() {

			@Override
			public void exchange(int position) {
				// A null status or any value other than exactly "true" blocks the exchange and
				// shows the frozen-account toast.
				if (isAvailable != null && isAvailable.equals("true")) {
					showPopupWindow(giftList.get(position));
				} else {
					CommonTools.showToast(getActivity(), "您的账户被冻结，无法兑换！");
				}
			}
		});
	}

	@Override
	protected void lazyLoad() {
		// The load runs at most once, and only after the view is built and while isVisible is
		// true.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		DialogManager.getInstance().createLoadingDialog(getActivity(), "正在加载中...")
				.show();
		// Both requests run in parallel. mHasLoadedOnce keeps later visibility changes from
		// starting them again.
		getGift(0);
		getIsAvailable();
		mHasLoadedOnce = true;

	}

	@Override
	public void stateUpdate() {
		if (listview != null) {
			// A refresh is ended here only when the list has exactly one header view.
			if (listview.getHeaderViewsCount() == 1) {
				listview.onRefreshComplete();
			}
		}
	}

	/**
	 * type is 0 for a refresh from the start and 1 for the next page, and it is reused as the
	 * handler message code for the parsed result.
	 */
	public void getGift(final int type) {
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			new Thread() {
				@Override
				public void run() {
					if (type == 0) {
						start = 0;
					}
					String uri = Global.ChengLongApi
							+ "api/v2/scoreshop/userGifts/" + start + "/"
							+ limit + "/" + 30002;
					String json = JsonUtil.jsonDataGet(uri, UserPreference
							.getInstance(getActivity()).getUid(),
							UserPreference.getInstance(getActivity())
									.getToken());
					// A digits-only reply is a status code rather than gift JSON, and it goes to
					// case 3.
					if (TextUtils.isDigitsOnly(json)) {
						Message msg = mHandler.obtainMessage();
						msg.what = 3;
						flag = true;
						msg.obj = json;
						mHandler.sendMessage(msg);
					} else {
						// This local list shadows the field. The parsed page is handed to the
						// handler, so the shown list changes only on the main thread.
						ArrayList<Gift> giftList = JsonUtil.getMyGift(json);
						Message msg = mHandler.obtainMessage();
						msg.what = type;
						msg.obj = giftList;
						flag = true;
						mHandler.sendMessage(msg);
					}
				}
			}.start();
		} else {
			CommonTools.showToast(getActivity(), R.string.fail_to_request);
			DialogManager.getInstance().cancelDialog();
			// No message will arrive when offline, so the refresh or footer state is ended here
			// directly.
			if (listview.state == 3) {
				listview.onRefreshComplete();
			} else if (listview.isFootLoading) {
				listview.removeFooterView(footer);
				listview.onFootLoadingComplete();
			}
		}

	}

	/**
	 * Builds a fresh popup on each call and reassigns the view fields. The quantity field is kept
	 * between 1 and the gift's count.
	 */
	public void showPopupWindow(final Gift gift) {
		View view = getActivity().getLayoutInflater().inflate(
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
		input.setVisibility(View.GONE);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		LoadingImgUtil.loadimg(Global.baseNormal + gift.productImgs, img, null);
		num.setSelection(1);
		num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty or zero entry is reset to "1", and remove is disabled at 1. An entry
				// above gift.count is replaced by the count: with a count of 5, typing 8 gives
				// "5". Each setText re-enters this watcher with the new value.
				if (TextUtils.isEmpty(s.toString())) {
					num.setText("1");
					num.setSelection(1);
					remove.setImageResource(R.drawable.mall_score_remove);
					remove.setEnabled(false);
				} else {
					int n = Integer.parseInt(s.toString());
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
					if (n > gift.count) {
						num.setText(gift.count + "");
						num.setSelection(num.getText().toString().length());
						add.setEnabled(false);
					}else{
						add.setEnabled(true);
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
		remove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps the quantity by one. The watcher then applies the bounds and updates the
				// buttons.
				int n = Integer.parseInt(num.getText().toString());
				num.setText(n - 1 + "");
				num.setSelection(num.getText().toString().length());
			}
		});
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int n = Integer.parseInt(num.getText().toString());
				num.setText(n + 1 + "");
				num.setSelection(num.getText().toString().length());
			}
		});
		title.setText(gift.productName);
		desc.setText("兑换成积分");
		sure.setText("确认");
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is dismissed first, restoring the window alpha, and then the current
				// quantity is sent.
				popupWindow.dismiss();
				exchange(gift, Integer.parseInt(num.getText().toString()));
			}

		});

		popupWindow = new PopupWindow(getActivity());
		// The background drawable, together with focusable and outside-touchable, lets a tap
		// outside the popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(view);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Every way of closing the popup (cancel, confirm or an outside tap) restores full window
		// alpha after the 0.5 dimming applied when it is shown.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow()
						.getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);
			}
		});
		popupWindow.showAtLocation(((ViewGroup) getActivity().findViewById(
				android.R.id.content)).getChildAt(0), Gravity.CENTER, 0, 0);
		WindowManager.LayoutParams lp = getActivity().getWindow()
				.getAttributes();
		lp.alpha = 0.5f;
		getActivity().getWindow().setAttributes(lp);
		popupWindow.update();
	}

	/**
	 * Sends productId and count as a JSON PUT. A numeric reply goes to case 3, otherwise its
	 * status field goes to case 4. A JSONException sends case 4 with an empty status, which closes
	 * the dialog and shows a failure.
	 */
	public void exchange(final Gift gift, final int count) {
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			DialogManager.getInstance()
					.createLoadingDialog(getActivity(), "正在兑换...").show();
			new Thread() {

				@Override
				public void run() {
					try {
						JSONObject json1 = new JSONObject();
						json1.put("productId", gift.id);
						json1.put("count", count);
						String content = JsonUtil.jsonDataPut(json1.toString(),
								Global.ChengLongApi
										+ "api/v2/account/exChangeToScore",
								UserPreference.getInstance(getActivity())
										.getUid(),
								UserPreference.getInstance(getActivity())
										.getToken());
						if (TextUtils.isDigitsOnly(content)) {
							Message msg = mHandler.obtainMessage();
							msg.what = 3;
							msg.obj = content;
							mHandler.sendMessage(msg);
						} else {
							JSONObject json = new JSONObject(content);
							String status = json.getString("status");
							Message msg = mHandler.obtainMessage();
							msg.what = 4;
							msg.obj = status;
							mHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Message msg = mHandler.obtainMessage();
						msg.what = 4;
						msg.obj = "";
						mHandler.sendMessage(msg);
					}
				}
			}.start();
		} else {
			// Offline, no loading dialog has been shown, so only the toast is needed.
			CommonTools.showToast(getActivity(), R.string.useless_network);
		}
	}

	@Override
	public void onResume() {
		// Page tracking start and end are paired through onResume and onPause under mPageName.
		MobclickAgent.onPageStart(mPageName);
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(mPageName);
		super.onPause();
	}

}
