/*
 * Shows the user's gifts in a list with pull-down refresh and page-by-page loading, and lets each
 * gift be turned into points or sent to a friend. Network calls run on plain threads and report
 * back through mHandler by message code: 0 replaces the list, 1 appends a page, 3 carries a
 * digits-only status reply, 4 an exchange result and 5 the end of the availability check. lazyLoad
 * runs the first load once, fetching the first page and the account's availability together. The
 * loading dialog from that load closes only after both flag and flag1 are set. A popup picks a
 * count and then either sends an exchange request or opens ChooseFriendActivity, and a successful
 * result from either reloads the list.
 */
package com.dradalio.xiaoxin.mall;

import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.MyGiftAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.fragment.LazyLoadBaseFragment;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.Gift;
import com.dradalio.xiaoxin.model.Goods;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyExchangeFragment extends LazyLoadBaseFragment {

	private View view;
	private CustomListView listview;
	private TextView no_data;
	private MyGiftAdapter adapter;
	/**
	 * Set once the view is inflated and wired; lazyLoad does nothing before that.
	 */
	private boolean isPrepared = false;
	private boolean mHasLoadedOnce = false;
	/**
	 * Offset sent in the request URL. A type 0 load resets it to 0, and each received page adds
	 * its size.
	 */
	private int start = 0;
	/**
	 * Page size sent to the server. The handler decides whether more pages remain by comparing
	 * with the literal 10, not with this field.
	 */
	private int limit = 10;
	private ArrayList<Gift> changeList = new ArrayList<Gift>();
	/**
	 * True once a page came back with fewer than 10 items or the server answered "204". While
	 * true, footer loading requests nothing.
	 */
	private boolean noData = false;
	private View footer;
	/**
	 * Set by the gift-list thread and flag1 by the availability thread before each posts its
	 * message. The first-load dialog is cancelled only when both are true.
	 */
	private boolean flag = false;
	private boolean flag1 = false;
	private PopupWindow popupWindow;
	private TextView title, desc, input;
	private EditText num;
	private ImageView img, remove, add;
	private Button cancel, sure;
	private LinearLayout choosenum;
	private ListView list;
	
	/**
	 * Starts from the "isAvailable" argument and is later replaced by the server's reply. Exchange
	 * and give proceed only when it equals "true".
	 */
	private String isAvailable = "";
	
	private final String mPageName = "MyExchangeFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(getActivity());
		// Arguments must be set before this runs. A missing key leaves null, which the exchange
		// and give checks treat as a frozen account.
		isAvailable = getArguments().getString("isAvailable");
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls, so setup and the first lazyLoad happen only
		// once.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_mygift, container, false);
			initLayout();
			setListener();
			initHandler();
			isPrepared = true;
			lazyLoad();
		}
		/**
		 * 缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		 */
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void initLayout() {
		no_data = (TextView) view.findViewById(R.id.no_data);
		listview = (CustomListView) view.findViewById(R.id.listview);
		// The adapter shares changeList, so the handler only edits that list and calls
		// notifyDataSetChanged.
		adapter = new MyGiftAdapter(changeList, getActivity(),
				"MyExchangeFragment");
		listview.setAdapter(adapter);
	}
	
	private void setListener() {
		listview.setOnRefreshListner(new CustomListView.OnRefreshListner() {

			@Override
			public void onRefresh() {
				// A pull-down refresh reloads from offset 0 and replaces the whole list.
				getGift(0);
			}

		});
		// Inflated once so that the same footer instance can later be removed by reference.
		footer = getActivity().getLayoutInflater()
				.inflate(R.layout.footer, null);
		listview.setOnAddFootListener(new CustomListView.OnAddFootListener() {

			@Override
			public void addFoot() {
				if (!noData) {
					listview.addFooterView(footer);
				} else {
					listview.onFootLoadingComplete();
				}
			}

		});
		listview.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {

			@Override
			public void onFootLoading() {
				if (!noData) {
					// Asks for the next page from the current start offset, delivered as message
					// 1.
					getGift(1);
				}
			}

		});
		adapter.setOnExchangeListener(new MyGiftAdapter.onExchangeListener() {

			@Override
			public void exchange(int position) {
				// Type 1 opens the exchange popup. Otherwise the user gets a toast saying the
				// account is frozen.
				if (isAvailable != null && isAvailable.equals("true")) {
					showPopupWindow(changeList.get(position), 1);
				} else {
					CommonTools.showToast(getActivity(), "您的账户被冻结，无法兑换！");
				}
			}

		});
		adapter.setOnGiveListener(new MyGiftAdapter.onGiveListener() {

			@Override
			public void give(int position) {
				if (isAvailable != null && isAvailable.equals("true")) {
					// Type 2 opens the give popup.
					showPopupWindow(changeList.get(position), 2);
				} else {
					CommonTools.showToast(getActivity(), "您的账户被冻结，无法赠送！");
				}
			}

		});
	}

	@Override
	protected void lazyLoad() {
		// Loads only once, and only after the view is prepared and the fragment is visible.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		DialogManager.getInstance()
				.createLoadingDialog(getActivity(), "正在加载中...").show();
		getGift(0);
		getIsAvailable();
		mHasLoadedOnce = true;
	}

	private void getIsAvailable() {
		// Without a network the dialog is cancelled here, because flag1 would never be set to
		// close it.
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			new Thread() {
				public void run() {
					String result = JsonUtil.getIsAvailable(getActivity());
					// A digits-only reply is a status code, not data, and goes to case 5.
					// Otherwise the reply replaces isAvailable, which exchange and give require to
					// equal "true".
					if (TextUtils.isDigitsOnly(result)) {
						Message msg = mHandler.obtainMessage();
						msg.obj = result;
						flag1 = true;
						msg.what = 5;
						mHandler.sendMessage(msg);
					} else {
						flag1 = true;
						isAvailable = result;
						mHandler.sendEmptyMessage(5);
					}
				}
			}.start();
		} else {
			DialogManager.getInstance().cancelDialog();
			CommonTools.showToast(getActivity(), R.string.useless_network);
		}

	}

	@Override
	public void stateUpdate() {
		if (listview != null) {
			if (listview.getHeaderViewsCount() == 1) {
				listview.onRefreshComplete();
			}
		}

	}

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:
					ArrayList<Gift> list = (ArrayList<Gift>) msg.obj;
					// A full page means more may follow. For example, 10 items leave paging on,
					// and 7 items stop it.
					if (list.size() >= 10) {
						noData = false; // 有数据
					} else {
						noData = true;
					}
					changeList.clear();
					changeList.addAll(list);
					adapter.notifyDataSetChanged();
					listview.onRefreshComplete();
					// Start was reset to 0 before the request, so a refresh that returns 10 items
					// leaves start at 10 for the next footer load.
					start += list.size();
					if (flag && flag1) {
						DialogManager.getInstance().cancelDialog();
					}
					// An empty first page leaves no_data as it was; the "204" path in case 3 shows
					// it.
					if (list.size() > 0) {
						no_data.setVisibility(View.GONE);
					}
					break;
				case 1:
					ArrayList<Gift> list1 = (ArrayList<Gift>) msg.obj;
					changeList.addAll(list1);
					adapter.notifyDataSetChanged();
					listview.removeFooterView(footer);
					listview.onFootLoadingComplete();
					start += list1.size();
					// A page shorter than 10 ends footer paging.
					if (list1.size() < 10) {
						noData = true;
					} else {
						noData = false;
					}
					no_data.setVisibility(View.GONE);
					DialogManager.getInstance().cancelDialog();
					break;
				case 4:
					DialogManager.getInstance().cancelDialog();
					// A "success" status reloads the list from the first page to show the new
					// counts. An empty status from a parse failure counts as failure.
					if (((String) msg.obj).equals("success")) {
						CommonTools.showToast(getActivity(), "兑换成功");
						getGift(0);
					} else {
						CommonTools.showToast(getActivity(), "兑换失败");
					}
					break;
				case 3:
					try {
						DialogManager.getInstance().cancelDialog();
						// "204" means no more gifts: the empty view is shown if none are listed,
						// and paging stops without an error toast.
						if (((String) msg.obj).equals("204")) {
							if (changeList.isEmpty()) {
								no_data.setVisibility(View.VISIBLE);
							}
							noData = true;
						} else {
							if (changeList.isEmpty()) {
								no_data.setVisibility(View.VISIBLE);
							}
							CommonTools.showToast(getActivity(),
									R.string.fail_to_request);
						}
						// Ends whichever loading state was active: a pull-down refresh (state 3)
						// or a footer load.
						if (listview.state == 3) { // 下拉刷新出错
							listview.onRefreshComplete();
						} else if (listview.isFootLoading) {
							listview.removeFooterView(footer);
							listview.onFootLoadingComplete();
						}
					} catch (Exception e) {
						System.out.println(e);
					}
					if (flag && flag1) {
						DialogManager.getInstance().cancelDialog();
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
	 * Type 0 reloads from offset 0 and type 1 fetches the next page. The type also becomes the
	 * message code for the parsed list.
	 */
	public void getGift(final int type) {
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			new Thread() {
				public void run() {
					if (type == 0) {
						// Reset inside the thread, just before the URL is built, so the request
						// uses offset 0.
						start = 0;
					}
					// With start 20 and limit 10, the path ends in "userGifts/20/10/30001".
					String url = Global.ChengLongApi + "api/v2/scoreshop/userGifts/" + start + "/" + limit +
							"/30001";
					String content = JsonUtil.jsonDataGet(url, UserPreference
							.getInstance(getActivity()).getUid(),
							UserPreference.getInstance(getActivity())
									.getToken());
					// A digits-only reply is a status code and goes to case 3. flag is set on both
					// paths so the first-load dialog sees that the list request has ended.
					if (TextUtils.isDigitsOnly(content)) {
						Message msg = mHandler.obtainMessage();
						msg.what = 3;
						msg.obj = content;
						flag = true;
						mHandler.sendMessage(msg);
					} else {
						ArrayList<Gift> list = JsonUtil.getMyGift(content);
						Message msg = mHandler.obtainMessage();
						msg.what = type;
						msg.obj = list;
						flag = true;
						mHandler.sendMessage(msg);
					}
				}
			}.start();
		} else {
			CommonTools.showToast(getActivity(), R.string.fail_to_request);
			// Without a network, the refresh or footer load in progress is ended right away so the
			// list does not stay in its loading state.
			if (listview.state == 3) {
				listview.onRefreshComplete();
			} else if (listview.isFootLoading) {
				listview.removeFooterView(footer);
				listview.onFootLoadingComplete();
			}
		}
	}

	/**
	 * Builds a new popup each time it is called. Type 1 exchanges the gift for points, and type 2
	 * gives it to a friend with an optional preset message.
	 */
	public void showPopupWindow(final Gift gift, final int type) {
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
		list = (ListView) view.findViewById(R.id.list);
		if (type == 1) {
			input.setVisibility(View.GONE);
		} else {
			// The message list is filled from R.array.message and toggled by tapping input.
			list.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.layout_mall_score_message_item, R.id.tv, getResources().getStringArray(R.array.message)));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String msg = (String) parent.getItemAtPosition(position);
					// Drops the first two characters of the chosen entry, so every entry must be
					// at least two characters long.
					input.setText(msg.substring(2, msg.length()));
				}
				
			});
			input.setOnClickListener(new View.OnClickListener() {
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
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}

		});
		// Placing the cursor at 1 requires num's initial text to have at least one character.
		num.setSelection(1);
		num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps the count within 1 to gift.count. Each setText call re-enters this watcher
				// with the corrected value. For example, with gift.count 3, tapping add on "3"
				// writes "4"; the watcher writes "3" back and disables add.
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
					} else {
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
				// Remove is disabled at 1, so the count does not go below 1. A 0 would be reset to
				// 1 by the watcher anyway.
				int n = Integer.parseInt(num.getText().toString());
				num.setText((n - 1) + "");
				num.setSelection(num.getText().toString().length());
			}

		});
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int n = Integer.parseInt(num.getText().toString());
				num.setText((n + 1) + "");
				num.setSelection(num.getText().toString().length());
			}

		});

		title.setText(gift.productName);
		if (type == 1) {
			desc.setText("兑换成积分");
			sure.setText("确认");
			sure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					exchange(gift, Integer.parseInt(num.getText().toString()));
				}

			});
		} else {
			desc.setText("赠送给好友");
			sure.setText("选好友");
			sure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					// ChooseFriendActivity receives type 2, the gift's id, images and name as a
					// Goods object, the chosen count and an optional "extra" message.
					Bundle bundle = new Bundle();
					bundle.putInt("type", 2);
					Goods goods = new Goods();
					goods.id = gift.id;
					goods.imgs = gift.productImgs;
					goods.name = gift.productName;
					bundle.putSerializable("goods", goods);
					bundle.putInt("count",
							Integer.parseInt(num.getText().toString()));
					if (input != null) {
						String msg = input.getText().toString();
						if (!TextUtils.isEmpty(msg)) {
							bundle.putString("extra", msg);
						}
					}
					Intent intent = new Intent(getActivity(),
							ChooseFriendActivity.class);
					intent.putExtras(bundle);
					// Request code 50 is matched in onActivityResult with result code 60.
					startActivityForResult(intent, 50);
				}

			});
		}
		popupWindow = new PopupWindow(getActivity());
		// The background drawable is set so that outside touches can dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true); // 获取焦点
		popupWindow.setTouchable(true); // 设置popupwindow可点击
		popupWindow.setOutsideTouchable(true); // 设置popupwindow外部可点击
		popupWindow.setContentView(view); // 设置弹出窗体的布局
		popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// Restores the alpha that is lowered to 0.5 after the popup is shown, whichever way the
		// popup is closed.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			// 在dismiss中恢复透明度
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow()
						.getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);
			}
		});

		// 获取popupwindow 显示的View
		View parent = ((ViewGroup) getActivity().findViewById(
				android.R.id.content)).getChildAt(0);

		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		// 设置背景颜色变暗

		WindowManager.LayoutParams lp = getActivity().getWindow()
				.getAttributes();
		// Dims the whole activity window while the popup is open.
		lp.alpha = 0.5f;
		getActivity().getWindow().setAttributes(lp);
		popupWindow.update();
	}

	public void exchange(final Gift gift, final int count) {
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			DialogManager.getInstance()
					.createLoadingDialog(getActivity(), "正在兑换...").show();
			new Thread() {
				public void run() {
					try {
						JSONObject json = new JSONObject();
						// The request body is JSON holding the gift's productId and the chosen
						// count.
						json.put("productId", gift.id);
						json.put("count", count);
						String content = JsonUtil.jsonDataPut(
								json.toString(),
								Global.ChengLongApi + "api/v2/account/exChangeToScore", UserPreference.getInstance(getActivity())
										.getUid(), UserPreference
										.getInstance(getActivity()).getToken());
						// A digits-only reply goes to case 3, which shows the request-failed
						// toast. Otherwise the "status" field is passed to case 4.
						if (TextUtils.isDigitsOnly(content)) {
							Message msg = mHandler.obtainMessage();
							msg.what = 3;
							msg.obj = content;
							mHandler.sendMessage(msg);
						} else {
							JSONObject json2 = new JSONObject(content);
							String result = json2.getString("status");
							Message msg = mHandler.obtainMessage();
							msg.what = 4;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A reply that cannot be parsed is reported to case 4 with an empty
						// status, which shows the exchange-failed toast.
						mHandler.obtainMessage(4, "").sendToTarget();
					}
				}
			}.start();
		} else {
			CommonTools.showToast(getActivity(), R.string.useless_network);
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 60 from the give flow means the gift was sent, so the list is reloaded.
		if(requestCode == 50 && resultCode == 60) {
			CommonTools.showToast(getActivity(), "赠送成功！");
			getGift(0);
		}
	}
	
	public void onResume() {
		// Page start and end for analytics are paired under mPageName.
		MobclickAgent.onPageStart(mPageName);
		super.onResume();
	}

	public void onPause() {
		MobclickAgent.onPageEnd(mPageName);
		super.onPause();
	}

}
