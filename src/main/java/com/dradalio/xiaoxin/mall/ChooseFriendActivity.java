/*
 * Lets the user pick one friend as the recipient of a mall item and then sends it. On creation it
 * reads the goods, count, extra text and mode from the launching intent, then fetches the friend
 * list on a background thread. The worker threads report back only through mHandler messages,
 * which update the shared list, close the loading dialog and show toasts. Tapping a row stores its
 * position in both which and the adapter; the "赠送" button opens a confirmation popup, and
 * confirming calls exchange_give for mode 1 or give for mode 2. A "success" status finishes the
 * screen with result code 60 and the goods in the result intent.
 */
package com.dradalio.xiaoxin.mall;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.Goods;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseFriendActivity extends BaseActivity implements
		OnClickListener {

	private MyAdapter adapter;
	private Button back, complete;
	private ListView listview;
	private RelativeLayout title_layout, title_right_layout;
	private TextView title_string;
	private PopupWindow successPopup;

	/**
	 * Current user's id, read in onCreate and used to build the friend-search URL.
	 */
	private String Uid = "";
	/**
	 * Backing list shared by reference with the adapter; its contents are replaced in place on the
	 * main thread (message 1), so the adapter shows the new rows after notifyDataSetChanged.
	 */
	private ArrayList<User> list = new ArrayList<User>();
	/**
	 * Position of the chosen recipient in list, or -1 while none is chosen; the give button
	 * refuses to open the popup at -1, and the give requests read list.get(which).
	 */
	private int which = -1;
	/**
	 * Item quantity from the intent (default 0), shown in the popup and sent as "count" in both
	 * requests.
	 */
	private int count = 0;
	/**
	 * Note text sent with the gift; a missing or empty intent value is normalized to "" so the
	 * request carries a string.
	 */
	private String extra = "";

	/*
	 * = 1 ，为兑换后赠送 = 2，为直接赠送
	 */
	private int type = 0;
	// 用于赠送的商品
	private Goods goods;
	private final String mPageName = "ChooseFriendActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		Uid = UserPreference.getInstance(this).getUid();
		setContentView(R.layout.activity_mall_choose_friend);
		goods = (Goods) getIntent().getSerializableExtra("goods");
		count = getIntent().getIntExtra("count", 0);
		extra = getIntent().getStringExtra("extra");
		type = getIntent().getIntExtra("type", 0);
		if (TextUtils.isEmpty(extra)) {
			extra = "";
		}
		// Message codes: 1 delivers the parsed friend list, 3 means a request failed or returned
		// an all-digit response, 4 carries the server's status string for a give, and 6 means the
		// exchange or give was rejected. Each of these cases closes the loading dialog.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				case 1:
					list.clear();
					// msg.obj is the new ArrayList built by the worker thread; copying it into the
					// existing list keeps the adapter's reference valid.
					list.addAll((ArrayList<User>) msg.obj);
					adapter.notifyDataSetChanged();
					DialogManager.getInstance().cancelDialog();
					break;
				case 3:
					DialogManager.getInstance().cancelDialog();
					CommonTools.showToast(ChooseFriendActivity.this,
							R.string.fail_to_request);
					break;
				case 4:
					DialogManager.getInstance().cancelDialog();
					if (((String) msg.obj).equals("success")) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// In the exchange-then-give mode the recipient's name is written into
						// tagTxt on the goods before it goes back to the caller.
						if (type == 1) {
							goods.tagTxt = list.get(which).fullName;
						}
						bundle.putSerializable("goods", goods);
						intent.putExtras(bundle);
						// The caller receives result code 60 with the possibly updated goods as
						// the "goods" extra.
						setResult(60, intent);
						finish();
					} else {
						CommonTools.showToast(ChooseFriendActivity.this, "赠送失败");
					}

					break;

				case 6:
					DialogManager.getInstance().cancelDialog();
					CommonTools.showToast(ChooseFriendActivity.this, "赠送失败");

					break;
				}
			}
		};
		// Views must be bound before initView wires listeners, and the adapter must exist before
		// getList's message 1 can notify it.
		findViewById();
		initView();
		getList();
	}

	@Override
	protected void findViewById() {
		back = (Button) findViewById(R.id.set_setting_black);
		title_layout = (RelativeLayout) findViewById(R.id.title_layout);
		title_string = (TextView) findViewById(R.id.title_string);
		complete = (Button) findViewById(R.id.complete);
		title_right_layout = (RelativeLayout) findViewById(R.id.title_right_layout);
		listview = (ListView) findViewById(R.id.list);
	}

	@Override
	protected void initView() {
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		title_layout.setVisibility(View.VISIBLE);
		title_string.setText("选择接收人");
		title_right_layout.setVisibility(View.VISIBLE);
		complete.setText("赠送");
		complete.setOnClickListener(this);
		adapter = new MyAdapter(list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The selection is kept twice: which drives the requests and the adapter's index
				// drives the check mark; notifyDataSetChanged redraws the visible rows so the
				// previous mark is cleared.
				which = position;
				adapter.setSelected(position);
				adapter.notifyDataSetChanged();

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_setting_black:
			finish();
			break;
		case R.id.complete:
			if (which == -1) {
				CommonTools.showToast(this, "请选择接收人");
			} else {
				showSuccessPopup(goods);
			}

			break;
		}
	}

	/**
	 * Renders the friend list with a selection check mark, the avatar, the name and a role header
	 * that groups consecutive users with the same totalRole.
	 */
	class MyAdapter extends BaseAdapter {
		private ArrayList<User> list;
		/**
		 * Position drawn as selected, -1 for none; changed only through setSelected.
		 */
		private int index = -1;

		public MyAdapter(ArrayList<User> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public User getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setSelected(int i) {
			index = i;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			final User user = getItem(position);
			// Row views are recycled through a ViewHolder stored in the tag, so every field below
			// is set on each call to avoid showing a recycled row's old state.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.layout_mall_choose_friend, null);
				holder.choose = (ImageView) convertView
						.findViewById(R.id.choose);
				holder.img = (SvgImageView) convertView.findViewById(R.id.img);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.role = (TextView) convertView.findViewById(R.id.role);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (index == position) {
				holder.choose.setSelected(true);
			} else {
				holder.choose.setSelected(false);
			}
			// 角色标题只在每组的第一项显示
			if (position == 0) {
				// An empty role on the first row is replaced in the User object itself with
				// "普通用户", so the next row's comparison sees that value.
				if (TextUtils.isEmpty(user.totalRole)) {
					user.totalRole = "普通用户";
				}
				holder.role.setText(user.totalRole);
				holder.role.setVisibility(View.VISIBLE);
			} else {
				User u = getItem(position - 1);
				// Example: roles [教师, 教师, 家长] show a header on rows 0 and 2 and hide it on row 1.
				if (u.totalRole.equals(user.totalRole)) {
					holder.role.setVisibility(View.GONE);
				} else {
					holder.role.setText(user.totalRole);
					holder.role.setVisibility(View.VISIBLE);
				}
			}
			holder.name.setText(user.fullName);

			// Avatar paths from the server are relative and are prefixed with Global.baseURL.
			LoadingImgUtil.loadimg(Global.baseURL + user.userImageUrl,
					holder.img, null);

			return convertView;
		}

		class ViewHolder {
			ImageView choose;
			SvgImageView img;
			TextView name, role;
		}
	}

	/**
	 * Posts the saved friend ids to the searchFriends endpoint on a worker thread and hands the
	 * parsed users to the handler as message 1; any exception or an all-digit response becomes
	 * message 3. Without a network only a toast is shown and no dialog is opened.
	 */
	private void getList() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			DialogManager.getInstance()
					.createLoadingDialog(this, "正在加载中...").show();
			new Thread() {
				public void run() {
					try {
						String url = Global.UrlApi + "api/v2/users/" + Uid
								+ "/searchFriends";
						// Friend ids are stored as one ';'-separated string; for "a;;b" the split
						// gives ["a", "", "b"] and the loop below sends ["a", "b"].
						String[] friendIds = UserPreference.getInstance(
								ChooseFriendActivity.this).getFriendUids()
								.split(";");
						JSONObject obj = new JSONObject();
						JSONArray friendIdArray = new JSONArray();
						for (int i = 0; i < friendIds.length; i++) {
							if (!"".equals(friendIds[i])
									&& friendIds[i] != null) {
								friendIdArray.put(friendIds[i]);
							}

						}
						obj.put("friendIds", friendIdArray);
						String content = JsonUtil.jsonDataPost(obj.toString(),
								url, UserPreference.getInstance(
										ChooseFriendActivity.this).getUid(),
								UserPreference.getInstance(
										ChooseFriendActivity.this).getToken());
						if (TextUtils.isDigitsOnly(content)) {
							mHandler.sendEmptyMessage(3);
						} else {
							Message msg = mHandler.obtainMessage(1,
									new ArrayList<User>(JsonUtil.getFriends(content)));
							mHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(3);
					}
				}
			}.start();
		} else {
			CommonTools.showToast(ChooseFriendActivity.this, "网络连接不可用!");
		}
	}

	/**
	 * Builds the confirmation popup on first use and reuses it afterwards; the goods picture, name
	 * and count are filled only at that first build, while the recipient line is refreshed on
	 * every show.
	 */
	public void showSuccessPopup(Goods goods) {
		if (successPopup == null) {
			View view = getLayoutInflater().inflate(
					R.layout.layout_mall_score_result_popupwindow, null);
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView tv = (TextView) view.findViewById(R.id.tv);
			TextView count = (TextView) view.findViewById(R.id.count);
			ImageView img = (ImageView) view.findViewById(R.id.img);
			Button success = (Button) view.findViewById(R.id.success);
			LoadingImgUtil
					.loadimg(Global.baseNormal + goods.imgs, img, null);
			tv.setText("赠送");
			title.setText(goods.name);
			count.setText("数量：" + this.count);
			success.setText("确认赠送");
			success.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (type == 1) {
						exchange_give();
					} else if (type == 2) {
						give();
					}
					// The popup is dismissed right after the request thread is started, without
					// waiting for its result.
					successPopup.dismiss();
				}
			});
			successPopup = new PopupWindow(this);
			// A background drawable together with outside touchable lets a tap outside the popup
			// close it.
			successPopup.setBackgroundDrawable(new BitmapDrawable());
			successPopup.setFocusable(true);
			successPopup.setTouchable(true);
			successPopup.setOutsideTouchable(true);
			successPopup.setContentView(view);
			successPopup.setWidth(LayoutParams.WRAP_CONTENT);
			successPopup.setHeight(LayoutParams.WRAP_CONTENT);
			// Restores full window opacity whenever the popup closes, undoing the 0.5 dim applied
			// before it is shown.
			successPopup.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1.0F;
					getWindow().setAttributes(lp);
				}
			});
		}
		// 接收人可能已变更，每次显示前刷新
		TextView desc = (TextView) successPopup.getContentView().findViewById(R.id.desc);
		desc.setText("赠送给：" + list.get(which).fullName);
		LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5F;
		getWindow().setAttributes(lp);

		// The popup is centered over the first child of the activity's content view.
		successPopup.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0),
				Gravity.CENTER, 0, 0);

	}

	/**
	 * Two chained POSTs on a worker thread: the exchange call must report status "success" and
	 * return an id, which is then sent as userGiftId to doSendGift with the recipient, count and
	 * extra. The second call's status string reaches the handler as message 4; a non-success
	 * exchange status sends message 6, and an all-digit response from either call sends message 3.
	 */
	public void exchange_give() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			DialogManager.getInstance()
					.createLoadingDialog(this, "正在赠送...").show();
			new Thread() {
				public void run() {
					try {
						JSONObject obj1 = new JSONObject();
						obj1.put("productId", goods.id);
						obj1.put("count", count);
						String content = JsonUtil.jsonDataPost(obj1.toString(),
								Global.ChengLongApi + "api/v2/scoreshop/exchange",
								UserPreference.getInstance(ChooseFriendActivity.this).getUid(),
								UserPreference.getInstance(ChooseFriendActivity.this).getToken());

						if (TextUtils.isDigitsOnly(content)) {
							mHandler.sendEmptyMessage(3);
						} else {
							JSONObject json = new JSONObject(content);
							String result = json.getString("status");
							if (result.equals("success")) {
								final String id = json.getString("id");
								try {
									JSONObject obj = new JSONObject();
									obj.put("accessUser", list.get(which).userId);
									obj.put("userGiftId", id);
									obj.put("count", count);
									obj.put("extra", extra);
									String content1 = JsonUtil
											.jsonDataPost(
													obj.toString(),
													Global.ChengLongApi
															+ "api/v2/scoreshop/doSendGift",
													UserPreference.getInstance(
															ChooseFriendActivity.this)
															.getUid(),
													UserPreference.getInstance(
															ChooseFriendActivity.this)
															.getToken());
									if (TextUtils.isDigitsOnly(content1)) {
										mHandler.sendEmptyMessage(3);
									} else {
										String result1 = new JSONObject(content1)
												.getString("status");

										Message msg = mHandler.obtainMessage();
										msg.what = 4;
										msg.obj = result1;
										mHandler.sendMessage(msg);

									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								mHandler.sendEmptyMessage(6);
							}

						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			CommonTools.showToast(ChooseFriendActivity.this,
					R.string.useless_network);
		}
	}

	/**
	 * Sends the goods id directly as userGiftId to doSendGift, with no exchange step; the status
	 * goes to the handler as message 4, an all-digit response as message 3, and a JSON error as
	 * message 6.
	 */
	public void give() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			DialogManager.getInstance()
					.createLoadingDialog(this, "正在赠送...").show();
			new Thread() {
				public void run() {

					try {
						JSONObject obj = new JSONObject();
						obj.put("accessUser", list.get(which).userId);
						obj.put("userGiftId", goods.id);
						obj.put("count", count);
						obj.put("extra", extra);
						String content1 = JsonUtil
								.jsonDataPost(
										obj.toString(),
										Global.ChengLongApi
												+ "api/v2/scoreshop/doSendGift",
										UserPreference
												.getInstance(
														ChooseFriendActivity.this)
												.getUid(),
										UserPreference
												.getInstance(
														ChooseFriendActivity.this)
												.getToken());
						if (TextUtils.isDigitsOnly(content1)) {
							mHandler.sendEmptyMessage(3);
						} else {
							String result1 = new JSONObject(content1)
									.getString("status");

							Message msg = mHandler.obtainMessage();
							msg.what = 4;
							msg.obj = result1;
							mHandler.sendMessage(msg);

						}
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(6);
					}
				}
			}.start();
		} else {
			CommonTools.showToast(ChooseFriendActivity.this,
					R.string.useless_network);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page timing starts here and ends in onPause under the same page name.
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
