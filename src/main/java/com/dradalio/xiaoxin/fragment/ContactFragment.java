/*
 * Shows the user's friends sorted by FriendComparator, under a header with group and new-friend
 * entries and a badge driven by Global.count. Friends come from the shared AppConfig.friendMap:
 * refreshFriendList copies its values into allFriends, sorts them, and refills displayFriends, the
 * list the adapter shows. When the map is empty, loadFriends starts a FriendLoadThread instead.
 * searchFriends POSTs the saved friend ids to the server, gated by loadState. A broadcast receiver
 * and the resume and unhide events all repeat the refresh-or-load choice. A letter overlay for the
 * side index is added to the window manager and removed in onDestroy.
 */
package com.dradalio.xiaoxin.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.FriendAdapter;
import com.dradalio.xiaoxin.config.AppConfig;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.contact.AddFriendActivity;
import com.dradalio.xiaoxin.contact.AddFriendListActivity;
import com.dradalio.xiaoxin.contact.GroupActivity;
import com.dradalio.xiaoxin.db.DbHelper;
import com.dradalio.xiaoxin.model.PhotoItem;
import com.dradalio.xiaoxin.util.DialogUtil;
import com.dradalio.xiaoxin.util.HttpClientHolder;
import com.dradalio.xiaoxin.util.SideBar;
import com.dradalio.xiaoxin.util.NetworkUtil;
import com.dradalio.xiaoxin.util.FriendComparator;
import com.dradalio.xiaoxin.util.UserPrefs;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通讯录好友列表页面，按字母排序显示好友
 * */

public class ContactFragment extends Fragment implements View.OnClickListener {

	private final String TAG = "ContactFragment";
	// 通讯录页面创建后置为"yes"
	public static String TAG_STATE = "";
	// 全局ListView列表
	private ListView contact_list;
	private View rootView;
	private View view;
	// 定义朋友类适配器
	FriendAdapter fa;
	// 通讯录的全部好友
	ArrayList<PhotoItem> allFriends;
	// 当前显示的好友
	private ArrayList<PhotoItem> displayFriends;
	// 通讯录中的我的群聊窗口的ListView的item
	private RelativeLayout groupEntry, addFriendEntry;
	// 显示通讯录中的包含我的群聊窗口的Header
	private View headerView;
	LinearLayout badgeLayout;
	TextView badgeText;
	private Button addButton, refreshButton;
	// 右侧显示通讯录的字母列表
	private SideBar sideBar;
	private WindowManager windowManager;
	private TextView letterOverlay;

	String userId = "";
	/**
	 * searchFriends only sends while this is 0; refreshFriendList and the refresh button set it
	 * back to 0.
	 */
	int loadState = 0;

	/**
	 * Registered once in onCreate and unregistered in onDestroy.
	 */
	private AgreeReceiver agreeReceiver = null;

	final void loadFriends() {
		// Starts a new thread on each call.
		new FriendLoadThread(this).start();
	}

	Handler handler = new ContactHandler(this);

	public class AgreeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only this action is registered in onCreate, so action is that string here.
			if (action.equals("com.csbjstx.service.add")) {
				if (AppConfig.friendMap != null && AppConfig.friendMap.size() != 0) {
					refreshFriendList(0);
				} else {
					loadFriends();
				}
				// Only shows the badge; hiding it and zeroing the count happen when the new-friend
				// entry is tapped.
				if (Global.count != 0) {
					badgeText.setText(Global.count + "");
					badgeLayout.setVisibility(View.VISIBLE);
					badgeText.setVisibility(View.VISIBLE);
				}

			}
		}
	}

	private void setupHeader(View parent, Bundle savedInstanceState) {
		// 这里嵌入我的群聊窗口通讯录选择键
		headerView = getLayoutInflater(savedInstanceState).inflate(
				R.layout.contact_listview_header_item, null);
		groupEntry = (RelativeLayout) headerView
				.findViewById(R.id.contact_grouplistitem);
		badgeLayout = (LinearLayout) headerView.findViewById(R.id.badge_layout);
		addFriendEntry = (RelativeLayout) headerView
				.findViewById(R.id.rl_add_friend);
		badgeText = (TextView) headerView.findViewById(R.id.badge_text);
		if (Global.count != 0) {
			badgeText.setText(Global.count + "");
			badgeLayout.setVisibility(View.VISIBLE);
			badgeText.setVisibility(View.VISIBLE);
		}
		refreshButton = (Button) parent.findViewById(R.id.contact_refresh);
		contact_list = (ListView) parent.findViewById(R.id.contact_list);
		// The header is added before setAdapter, as older ListView versions require.
		contact_list.addHeaderView(headerView);
		// 定义全局适配器
		fa = new FriendAdapter(getActivity(), displayFriends);
		contact_list.setAdapter(fa);
		sideBar = (SideBar) parent.findViewById(R.id.sidrbar);
		// 将字母列表和通讯录列表连接起来
		sideBar.setListView(contact_list);
		// The overlay is non-focusable and non-touchable so it never takes touches from the list.
		// If inflating or adding fails, the exception is swallowed and whatever letterOverlay
		// holds is still passed to the side bar.
		try {
			letterOverlay = (TextView) LayoutInflater.from(getActivity())
					.inflate(R.layout.overlay, null);
			letterOverlay.setVisibility(View.INVISIBLE);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);
			windowManager.addView(letterOverlay, lp);
		} catch (Exception e) {

		}
		// 添加显示当前选中字母的TextView
		sideBar.setLetterView(letterOverlay);
		// 通讯录好友窗口中的添加选项的Item
		addButton = (Button) parent.findViewById(R.id.contact_add_button);
		addButton.setOnClickListener(this);
		groupEntry.setOnClickListener(this);
		addFriendEntry.setOnClickListener(this);
		refreshButton.setOnClickListener(this);

		// 点击好友项
		contact_list.setOnItemClickListener(new FriendItemClickListener(this));
	}

	/**
	 * 根据本地保存的好友ID，向服务器查询好友信息
	 * 
	 * */
	final void searchFriends() {
		if (loadState == 0) {
			if (NetworkUtil.isNetworkAvailable(getActivity())) {
				try {
					String urlString = Global.UrlApi + "api/v2/users/" + userId
							+ "/searchFriends";
					// 本地保存的好友ID
					String[] friendIds = UserPrefs
							.getInstance(getActivity()).getFriendIds()
							.split(";");
					// 构造请求体
					JSONObject jo = new JSONObject();
					JSONArray jsonArray = new JSONArray();
					for (int j = 0; j < friendIds.length; j++)
						jsonArray.put(friendIds[j]);
					jo.put("friendIds", jsonArray);
					HttpClientHolder
							.getInstance()
							.getClient()
							.addHeader(
									"AccessToken",
									UserPrefs.getInstance(getActivity())
											.getAccessToken());
					HttpClientHolder
							.getInstance()
							.getClient()
							.addHeader(
									"Uid",
									UserPrefs.getInstance(getActivity())
											.getUserId());
					HttpClientHolder
							.getInstance()
							.getClient()
							.post(getActivity(),
									urlString,
									new StringEntity(jo.toString(), "utf-8"),
									"application/json;charset=utf-8",
									new FriendSearchCallback(this));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// The dialog shown by the refresh button is closed here because no request will
				// complete.
				DialogUtil.dismissProgressDialog();
				DialogUtil.showMessage(getActivity(), "网络连接不可用!");
			}
		}
	}

	/**
	 * 刷新显示的好友列表
	 */
	public void refreshFriendList(int order) {
		try {
			// Rebuilds allFriends from the map's values, so its order follows the map until the
			// sort below. Any exception, such as a null map, is swallowed and the list is left as
			// it was.
			if (allFriends.size() != 0) {
				allFriends.clear();
			}
			for (Map.Entry<String, PhotoItem> temp : AppConfig.friendMap
					.entrySet()) {
				allFriends.add(temp.getValue());
			}
			// 清空已经显示的好友列表
			if (displayFriends.size() != 0) {
				displayFriends.clear();
			}
			// Only order 1 persists: rows for this user with type "2" are deleted and then
			// rewritten from allFriends, so the database mirrors the map.
			if (order == 1) {
				DbHelper.getInstance(getActivity())
						.deleteFriends(userId, "2");
				DbHelper.getInstance(getActivity())
						.saveFriends(allFriends, userId, "2");
			}

			if (allFriends != null) {
				Collections.sort(allFriends, new FriendComparator());
				displayFriends.addAll(allFriends);
			}

			fa.notifyDataSetChanged();
			loadState = 0;
		} catch (Exception e) {

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Either result code only triggers a re-read of the cached map; no server call is made.
		if (20 == resultCode) {
			refreshFriendList(0);
		}
		if (30 == resultCode) {
			refreshFriendList(0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contact_grouplistitem:
			startActivity(new Intent(getActivity(), GroupActivity.class));
			break;
		case R.id.rl_add_friend:
			Intent intent = new Intent(getActivity(),
					AddFriendListActivity.class);
			startActivityForResult(intent, 30);
			// Clears the badge on screen and in saved preferences, so it stays hidden after a
			// restart.
			badgeLayout.setVisibility(View.GONE);
			badgeText.setVisibility(View.GONE);
			Global.count = 0;
			UserPrefs.getInstance(getActivity()).setNewFriendCount(Global.count);
			break;
		case R.id.contact_add_button:
			Intent addIntent = new Intent(getActivity(), AddFriendActivity.class);
			startActivity(addIntent);
			break;
		case R.id.contact_refresh:
			DialogUtil.showProgressDialog(getActivity(), "", "正在加载中...");
			// Resets the gate so a manual refresh always sends a request.
			loadState = 0;
			searchFriends();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(getActivity());
		TAG_STATE = "yes";
		// Fetched here because setupHeader, run from onCreateView, adds the overlay through it.
		windowManager = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		userId = UserPrefs.getInstance(getActivity()).getUserId();
		allFriends = new ArrayList<PhotoItem>();
		displayFriends = new ArrayList<PhotoItem>();
		IntentFilter filter = new IntentFilter("com.csbjstx.service.add");
		// The null check keeps a second onCreate on the same object from registering twice.
		if (agreeReceiver == null) {
			agreeReceiver = new AgreeReceiver();
			getActivity().registerReceiver(agreeReceiver, filter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		rootView = inflater.inflate(R.layout.fragment_contact, container, false);
		setupHeader(rootView, savedInstanceState);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (agreeReceiver != null) {
			// Nulled so the onCreate check can register again.
			getActivity().unregisterReceiver(agreeReceiver);
			agreeReceiver = null;
		}
		try {
			// In a try block because the overlay may never have been added.
			windowManager.removeViewImmediate(letterOverlay);
		} catch (Exception e) {

		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// A null rootView means the views do not exist yet, so nothing is refreshed.
			if (rootView != null) {
				if (AppConfig.friendMap != null
						&& AppConfig.friendMap.size() != 0) {
					refreshFriendList(0);
				} else {
					loadFriends();
				}
			}
		}
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("ContactFragment");
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ContactFragment");
		// Every resume either redraws from the cached map or starts a background load.
		if (AppConfig.friendMap != null && AppConfig.friendMap.size() != 0) {
			refreshFriendList(0);
		} else {
			loadFriends();
		}
	}
}
