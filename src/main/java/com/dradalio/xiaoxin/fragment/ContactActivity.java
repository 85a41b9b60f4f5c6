/*
 * Shows the signed-in user's friends under a header row of group, add-friend and new-friend
 * entries, with an alphabetical side index. On creation it posts the stored friend ids to the
 * server and merges the reply into Global.contacts. showList then sorts a copy of friendList by
 * pinyin into allList, which the adapter displays, and can also rewrite the local contact table on
 * a worker thread. A broadcast with the add action redisplays from Global.contacts, or from the
 * database when that map is empty, and refreshes the new-friend badge.
 */
package com.dradalio.xiaoxin.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.FriendListAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.contact.AddFriendActivity;
import com.dradalio.xiaoxin.contact.AddFriendListActivity;
import com.dradalio.xiaoxin.contact.FriendDetailActivity;
import com.dradalio.xiaoxin.contact.GroupActivity;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.manager.UserInfoManager;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.myself.SearchFriendActivity;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.PinyinComparatorList;
import com.dradalio.xiaoxin.util.SideBar;
import com.dradalio.xiaoxin.util.UserPreference;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人
 */
public class ContactActivity extends BaseActivity implements View.OnClickListener{
	private EditText et_search;//搜索
	private Button back;
	private ListView lv_friend;
	private RelativeLayout group;
	private RelativeLayout addfriend;
	private RelativeLayout newFriend;
	private RelativeLayout msg_count_bg;
	private TextView msg_count;
	/**
	 * Read from preferences in onCreate; used as the owner key for the request URL and every
	 * database call.
	 */
	private String uid = "";
	private FriendListAdapter friendListAdapter;
	/**
	 * Working list, replaced wholesale by network or database loads and rebuilt from
	 * Global.contacts.
	 */
	private ArrayList<User> friendList;
	/**
	 * The adapter holds this exact object, so it is cleared and refilled in place and never
	 * reassigned; a new list here would not be seen by the adapter.
	 */
	private ArrayList<User> allList;
	private View header;
	public static String flag = "";

	private SideBar indexBar;
	private WindowManager mWindowManager;
	/**
	 * Floating letter overlay added to the window and handed to the side bar; it is removed in
	 * onDestroy.
	 */
	private TextView mDialogText;
	private final String mPageName = "ContactActivity";
	/**
	 * Registered once in onCreate and unregistered in onDestroy.
	 */
	private AgreeReceiver agreeReceier = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		AppManager.getInstance().addActivity(this);
		flag = "yes";
		mWindowManager =  (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		uid = UserPreference.getInstance(this).getUid();
		friendList = new ArrayList<User>();
		allList = new ArrayList<User>();
		// The new-friend click broadcasts this same action, so that click also makes this
		// activity's own receiver refresh the list.
		IntentFilter intentAcceptFilter = new IntentFilter("com.csbjstx.service.add");
		if (null == agreeReceier) {
			agreeReceier = new AgreeReceiver();
			registerReceiver(agreeReceier, intentAcceptFilter);
		}
		// findViewById ends by calling getList, so the network load starts as soon as the activity
		// is created.
		findViewById();
	}

	@Override
	protected void findViewById() {
		et_search = (EditText) findViewById(R.id.et_search);
		back = (Button) findViewById(R.id.back);
		header = getLayoutInflater().inflate(R.layout.addresshead, null);
		group = (RelativeLayout) header.findViewById(R.id.group);
		addfriend = (RelativeLayout) header.findViewById(R.id.addfriend);
		msg_count_bg = (RelativeLayout) header.findViewById(R.id.msg_count_bg);
		newFriend = (RelativeLayout) header.findViewById(R.id.newfriend);
		msg_count = (TextView) header.findViewById(R.id.msg_count);
		// The badge is only made visible when a pending count exists; otherwise it keeps its
		// layout visibility.
		if (Global.count != 0) {
			msg_count.setText(Global.count + "");
			msg_count_bg.setVisibility(View.VISIBLE);
			msg_count.setVisibility(View.VISIBLE);
		}

		lv_friend = (ListView) findViewById(R.id.lv_friend);
		// The header must be added before setAdapter; it takes list position 0, so friend rows
		// start at position 1 and getItemAtPosition accounts for that offset.
		lv_friend.addHeaderView(header);// 添加头部
		friendListAdapter = new FriendListAdapter(this,allList);
		lv_friend.setAdapter(friendListAdapter);

		indexBar = (SideBar) findViewById(R.id.sideBar);
		indexBar.setListView(lv_friend);

		// If adding the overlay throws, the error is swallowed and the side bar still receives the
		// inflated view.
		try {
			mDialogText = (TextView)LayoutInflater.from(this).inflate(R.layout.list_position, null);
			mDialogText.setVisibility(View.INVISIBLE);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);
			mWindowManager.addView(mDialogText, lp);
		} catch(Exception e) {
		}
		indexBar.setTextView(mDialogText);

		group.setOnClickListener(this);
		addfriend.setOnClickListener(this);
		newFriend.setOnClickListener(this);
		back.setOnClickListener(this);
		et_search.setOnClickListener(this);

		lv_friend.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				User user;
				user = (User) parent.getItemAtPosition(position);
				Intent intent = new Intent(ContactActivity.this, FriendDetailActivity.class);
				// Subtracts this friend's unread count from the total, clamping at zero. For
				// example, 5 total with 3 for this friend leaves 2, while 7 for this friend leaves
				// 0. It then drops the entry and broadcasts MSG_COMPLETED.
				if (Global.UpdateMsg != null && user != null && 
						Global.UpdateMsg.get(user.userId) != null) {
					Global.msg_Count = Global.msg_Count - Global.UpdateMsg.get(user.userId);
					Global.msg_Count = Global.msg_Count < 0 ? 0 : Global.msg_Count;
					Global.UpdateMsg.remove(user.userId);
					Intent msgIntent = new Intent(MSG_COMPLETED);
					sendBroadcast(msgIntent);
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("user", user);
				intent.putExtras(bundle);
				// Request code 20; onActivityResult only looks at the result code, not this
				// request code.
				startActivityForResult(intent, 20);
			}

		});
		getList();
	}
	public static final String MSG_COMPLETED = "com.csbjstx.service.msg";
	/**
	 * What codes: 0 redisplays from Global.contacts, 1 fetches from the network, 2 closes the
	 * dialog then displays and stores friendList, 3 clears the stored contacts.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				showList(0);
				break;
			case 1:
				getList();
				break;
			case 2:
				//加载完成
				DialogManager.getInstance().cancelDialog();
				showList(1);
				break;
			case 3:
				DialogManager.getInstance().cancelDialog();
				UserInfoManager.getInstance(ContactActivity.this).deleteAllUser(uid, "2");
				friendListAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * With db other than 1, friendList is rebuilt from the values of Global.contacts. With db
	 * equal to 1, friendList is kept as loaded and also written to the database. In both cases it
	 * is sorted and copied into allList.
	 */
	public void showList(int db){
		try {
			if (db != 1) {
				if (friendList.size() != 0) {
					friendList.clear();
				}
				Iterator<Map.Entry<String, User>> it = Global.contacts.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, User> entry = it.next();
					friendList.add(entry.getValue());
				}
			}

			if (allList.size() != 0) {
				allList.clear();
			}
			if (db == 1) {
				// A snapshot is handed to the thread so the in-place sort below cannot change the
				// list while it is being stored.
				final ArrayList<User> toStore = friendList == null ? null : new ArrayList<User>(friendList);
				new Thread(){
					@Override
					public void run() {
						// Deleting before inserting replaces the stored set for this uid and type
						// "2"; the reverse order would wipe the rows just inserted.
						UserInfoManager.getInstance(ContactActivity.this).deleteAllUser(uid, "2");
						UserInfoManager.getInstance(ContactActivity.this).insertAllContact(toStore, uid, "2");
					}
				}.start();
			}
			if (friendList != null) {
				Collections.sort(friendList,new PinyinComparatorList());
				allList.addAll(friendList);
			}
			friendListAdapter.notifyDataSetChanged();
			// Closes the loading dialog that getList opened, whichever path led here.
			DialogManager.getInstance().cancelDialog();
		} catch (Exception e) {
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result of either 20 or 30 redisplays from Global.contacts; any other result leaves the
		// list as it is.
		if (20 == resultCode) {
			showList(0);
		}
		if (30 == resultCode) {
			showList(0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		Intent intentnew;
		Intent intentcount;
		Intent intentsearch;
		Intent intentgroup;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.et_search:
			intentsearch = new Intent(this,SearchFriendActivity.class);
			startActivity(intentsearch);
			break;
		case R.id.addfriend:
			intent = new Intent(this, AddFriendActivity.class);
			startActivity(intent);
			break;
		// Opens the request list with code 30, hides the badge, and zeroes the count in Global and
		// in preferences. It then broadcasts the add action; because the count is now 0, the
		// receiver only refreshes the list.
		case R.id.newfriend:
			intentnew = new Intent(this, AddFriendListActivity.class);
			startActivityForResult(intentnew, 30);
			msg_count_bg.setVisibility(View.GONE);
			msg_count.setVisibility(View.GONE);
			Global.count = 0;
			UserPreference.getInstance(this).storeNewCode(0);
			intentcount = new Intent("com.csbjstx.service.add");
			sendBroadcast(intentcount);
			break;
		case R.id.group:
			intentgroup = new Intent(this,GroupActivity.class);
			startActivity(intentgroup);
			break;
		default:
			break;
		}
	}
	/**
	 * Loads stored contacts on a worker thread. A non-empty result is put into Global.contacts
	 * keyed by userId, with later duplicates overwriting earlier ones, and then message 0 is sent.
	 * An empty result sends message 1, which falls back to getList.
	 */
	private void initData() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// friendList is assigned from this worker thread before the handler redisplays
					// it.
					friendList = UserInfoManager.getInstance(ContactActivity.this).getAllContactsList(uid, "2");
					Message msg = new Message();
					if (friendList.size() > 0) {
						msg.what = 0;
						for (int i = 0; i < friendList.size(); i++) {
							Global.contacts.put(friendList.get(i).userId, friendList.get(i));
						}
					} else {
						msg.what = 1;
					}

					mHandler.sendMessage(msg);
				} catch (Exception e) {

				}
			};
		}.start();
	}

	private void getList() {
		// Every path below cancels this dialog.
		DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
		if (NetworkUtils.isNetworkAvailable(this)) {
			new Thread() {
				@Override
				public void run() {
					try {
						// Each ";"-separated id from preferences becomes one array element; for
						// example "a;b" gives ["a","b"].
						String url = Global.UrlApi + "api/v2/users/" + uid + "/searchFriends";
						String[] friendIds = null;
						friendIds = UserPreference.getInstance(ContactActivity.this).getFriendUids().split(";");
						JSONObject obj = new JSONObject();
						JSONArray friendIdArray = new JSONArray();
						for (int i = 0; i < friendIds.length; i++) {
							friendIdArray.put(friendIds[i]);
						}
						obj.put("friendIds", friendIdArray);
						// The reply is sorted into three cases: an empty reply or an all-digit
						// reply shows a failure toast, and anything else is parsed as the contact
						// list.
						String content = JsonUtil.jsonDataPost(obj.toString(), url, 
								UserPreference.getInstance(ContactActivity.this).getUid(),
								UserPreference.getInstance(ContactActivity.this).getToken());
						if (!TextUtils.isEmpty(content)) {
							if (TextUtils.isDigitsOnly(content)) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										DialogManager.getInstance().cancelDialog();
										CommonTools.showToast(ContactActivity.this, "请求失败!");
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											// Parsing runs on the UI thread. A leading entry whose
											// userId is empty is dropped before the merge.
											friendList = JsonUtil.getContactJson(content);
											System.out.println("friendList.size()==" + friendList.size());
											if (friendList != null && friendList.size() != 0 && "".equals(friendList.get(0).userId)) {
												friendList.remove(0);
											}
											for (int i = 0; i < friendList.size(); i++) {
												// Merges by userId, so returned friends replace
												// existing entries and entries not in the reply stay
												// in the map.
												Global.contacts.put(friendList.get(i).userId, friendList.get(i));
											}
											// Passing 1 keeps the parsed list, stores it in the
											// database, and displays it.
											showList(1);
										} catch (Exception e) {
											DialogManager.getInstance().cancelDialog();
											e.printStackTrace();
										}
									}
								});
							}
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									DialogManager.getInstance().cancelDialog();
									CommonTools.showToast(ContactActivity.this, "请求失败!");
								}
							});
						}
					} catch (JSONException e) {
						DialogManager.getInstance().cancelDialog();
						e.printStackTrace();
					}
				};
			}.start();
		} else {
			DialogManager.getInstance().cancelDialog();
			CommonTools.showToast(this, "网络连接不可用!");
		}
	}
	@Override
	protected void initView() {

	}

	public class AgreeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the add action triggers a refresh.
			if (intent.getAction().equals("com.csbjstx.service.add")) {
				// When the cached map is empty, initData reads the database, which in turn falls
				// back to the network.
				if (Global.contacts != null && Global.contacts.size() != 0 ) {
					showList(0);
				} else {
					initData();
				}
				// The receiver only ever turns the badge on; it is hidden by the new-friend click.
				if (Global.count != 0) {
					msg_count.setText(Global.count + "");
					msg_count_bg.setVisibility(View.VISIBLE);
					msg_count.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking for analytics, paired with the end call in onPause.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulling the field keeps the unregister from running twice.
		if (null != agreeReceier) {
			unregisterReceiver(agreeReceier);
			agreeReceier = null;
		}
		try {
			// Wrapped in try because the overlay may never have been added if addView threw during
			// setup.
			mWindowManager.removeViewImmediate(mDialogText);
		} catch(Exception e) {
		}
	}
}
