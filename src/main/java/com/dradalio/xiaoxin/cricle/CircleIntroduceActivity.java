/*
 * Shows one circle's details, loaded from the server by the groupId passed in the Intent, and lets
 * the user follow or unfollow it. onCreate wires views, reads the extras, then starts getData; the
 * reply is posted to mHandler, which fills the views and sets the follow button. A button click
 * calls addCircle, whose success callback updates the shared datamodel, the member count, the
 * stored follow counter, the local circle list and the caller via broadcast. pendingMsgAction, set
 * by deleteMsgRecord, decides which broadcast is sent when the page is left by the header or the
 * back key.
 */
package com.dradalio.xiaoxin.cricle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.AlertDialogManager;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.manager.HisMsgManager;
import com.dradalio.xiaoxin.manager.LoginCircleListManager;
import com.dradalio.xiaoxin.manager.MsgManager;
import com.dradalio.xiaoxin.model.GroupIntroduce;
import com.dradalio.xiaoxin.model.HisMsg;
import com.dradalio.xiaoxin.model.LoginCircle;
import com.dradalio.xiaoxin.model.Msg;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleIntroduceActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Follow/unfollow toggle; hidden when the current user created the circle, and its label and
	 * background follow datamodel.create.
	 */
	private Button set_setting_exit_btn;
	private SvgImageView item_avatar;
	private TextView name, tv_number, create_time, tv_function_content,
			tv_top_name, tv_location, tv_property;
	private RelativeLayout rl_top, rl_location;
	private HeaderLayout headerLayout;
	private String groupId;
	/**
	 * Index handed back in the broadcasts to broadcastStr; -1 when the caller passed no "position"
	 * extra.
	 */
	private int position;
	private String uid = "";
	private String broadcastStr = "";
	/**
	 * Last group loaded by getData; null until the first reply reaches mHandler, and addCircle's
	 * callbacks edit it in place.
	 */
	private GroupIntroduce datamodel;
	/** 页面名称 */
	private final String mPageName = "CircleIntroduceActivity";
	/**
	 * 0 means nothing to report on exit, 1 sends the clear-messages broadcast and 2 the
	 * update-messages broadcast; only deleteMsgRecord sets it, to 1.
	 */
	private int pendingMsgAction = 0;
	private LoginCircle loginCircle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_introduce);
		AppManager.getInstance().addActivity(this);
		findViewById();
		initView();
		// getData runs before mHandler is assigned, but its HTTP callback is delivered later on
		// the main thread, after onCreate returns, so mHandler is set by then.
		getData();
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what 0 carries the GroupIntroduce parsed in getData's success callback; a null
				// object skips the view updates but still closes the loading dialog.
				switch (msg.what) {
				case 0:
					datamodel = (GroupIntroduce) msg.obj;
					if (datamodel != null) {
						LoadingImgUtil.loadimg(Global.baseURL
								+ datamodel.s_group_pic, item_avatar, null,
								false);
						name.setText(datamodel.s_group_name);
						tv_number.setText("成员:" + datamodel.s_group_num + "人");
						create_time.setText("创建时间:"
								+ datamodel.s_create_time.substring(2, 10));
						tv_function_content.setText(datamodel.s_group_desc
								.trim());
						tv_top_name.setText(datamodel.s_creator_name);
						tv_location.setText(datamodel.s_group_area);
						tv_property.setText(datamodel.s_group_key);
						if (datamodel.s_creator.equals(UserPreference
								.getInstance(CircleIntroduceActivity.this)
								.getUid())) {
							set_setting_exit_btn.setVisibility(View.GONE);
						} else {
							set_setting_exit_btn.setVisibility(View.VISIBLE);
						}
						// create is true when the user already follows the circle, so the button
						// offers to unfollow; onClick reads the same flag to choose the request.
						if (datamodel.create) {
							set_setting_exit_btn.setText("取消关注");
							set_setting_exit_btn
									.setBackgroundResource(R.drawable.selector_register1);
						} else {
							set_setting_exit_btn.setText("关注");
							set_setting_exit_btn
									.setBackgroundResource(R.drawable.selector_register);
						}
					}
					DialogManager.getInstance().cancelDialog();
					break;
				}
			}
		};
	}

	@Override
	protected void findViewById() {
		set_setting_exit_btn = (Button) findViewById(R.id.set_setting_exit_btn);
		item_avatar = (SvgImageView) findViewById(R.id.item_avatar);
		name = (TextView) findViewById(R.id.name);
		tv_number = (TextView) findViewById(R.id.tv_number);
		create_time = (TextView) findViewById(R.id.create_time);
		tv_function_content = (TextView) findViewById(R.id.tv_function_content);
		tv_top_name = (TextView) findViewById(R.id.tv_top_name);
		tv_location = (TextView) findViewById(R.id.tv_location);
		tv_property = (TextView) findViewById(R.id.tv_property);
		rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		rl_location = (RelativeLayout) findViewById(R.id.rl_location);

		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		set_setting_exit_btn.setOnClickListener(this);
		rl_top.setOnClickListener(this);
		rl_location.setOnClickListener(this);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		// Stretches the header's top bar to the full screen width measured just above.
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(
				widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("圈子详情");
		headerLayout
				.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {

					@Override
					public void onClick() {
						// The header back button and onKeyDown share this exit logic, so a change
						// to one should be made in both.
						if (pendingMsgAction == 1) {
							Intent intent = new Intent(
									"com.csbjstx.service.clearmsg");
							sendBroadcast(intent);
						} else if (pendingMsgAction == 2) {
							Intent intent = new Intent(
									"com.csbjstx.service.updatemsg");
							sendBroadcast(intent);
						}
						finish();
					}
				});
		headerLayout.leftButtoClickListener();
	}

	@Override
	protected void initView() {
		uid = UserPreference.getInstance(this).getUid();
		groupId = getIntent().getStringExtra("groupId");
		position = getIntent().getIntExtra("position", -1);
		broadcastStr = getIntent().getStringExtra("broadcastStr");
		// Local record of this circle for the current user; it must run after uid and groupId are
		// read above.
		loginCircle = LoginCircleListManager.getInstance(this)
				.getOneLoginCircle(uid, groupId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_setting_exit_btn:
			// Flag "0" asks the server to unfollow and "1" to follow; datamodel must already be
			// loaded, so a tap before the first reply has no model to read.
			if (datamodel.create) {
				addCircle(groupId, "0");
			} else {
				addCircle(groupId, "1");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Receives deleteMsgRecord's result on the main thread: 1 for success, 2 for failure.
	 */
	public Handler deleteMsghandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				// 通知上个界面刷新
				Intent deleteMsgI = new Intent();
				deleteMsgI.putExtra("flag", "1");
				// Result code 2 with flag "1" lets the opening screen know the chat was cleared.
				setResult(2, deleteMsgI);
				// 记录清空标示
				Msg msgObj = new Msg();
				msgObj.msgtype = "0";
				msgObj.face = "";
				msgObj.msgtext = "";
				msgObj.datetime = Utils.getCurrentTime();
				msgObj.chatflag = "2";
				msgObj.isFrom = "y";
				msgObj.isRead = "n";
				msgObj.whoid = "";
				msgObj.toUser = uid;
				msgObj.fromUser = uid;
				// Blanks the cached last-message text for this group in both the database and the
				// in-memory Global.hismsg map, only when that map holds entries.
				if (Global.hismsg != null && Global.hismsg.size() != 0) {
					HisMsg h = Global.hismsg.get(groupId);
					HisMsgManager.getInstance(CircleIntroduceActivity.this)
							.updateMsgText(uid, "", groupId);
					h.msgText = "";
					Global.hismsg.put(groupId, h);
				}
				MsgManager.getInstance(CircleIntroduceActivity.this)
						.insertGroupMsg(msgObj);
				Utils.showToast(CircleIntroduceActivity.this, "清除成功!");
				AlertDialogManager.getInstance().cancelAlertDialog();
				break;
			case 2:
				Intent showMsgI = new Intent();
				showMsgI.putExtra("flag", "2");
				// Flag "2" tells the opening screen that nothing was deleted.
				setResult(2, showMsgI);
				Utils.showToast(CircleIntroduceActivity.this, "删除失败,你确定有聊天记录?");
				AlertDialogManager.getInstance().cancelAlertDialog();
				break;
			}
		}
	};

	// 清除本地聊天记录
	public void deleteMsgRecord() {
		// Deletion runs off the main thread; the outcome comes back through deleteMsghandler,
		// since views and toasts must be touched on the main thread.
		new Thread() {
			@Override
			public void run() {
				boolean isSucc = MsgManager.getInstance(
						CircleIntroduceActivity.this).deleteMsg(groupId, "10",
						uid);
				if (isSucc) {
					// Set before the message is sent, so leaving the page afterwards sends the
					// clear-messages broadcast.
					pendingMsgAction = 1;
					// 通知页面层
					deleteMsghandler.sendEmptyMessage(1);
				} else {
					// 通知页面层
					deleteMsghandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	/**
	 * POSTs an empty JSON body to the group endpoint; the loading dialog shown first is closed in
	 * every branch, here on failure or no network and in mHandler on success.
	 */
	public void getData() {
		DialogManager.getInstance()
				.createLoadingDialog(CircleIntroduceActivity.this, "正在加载...")
				.show();
		String url = Global.UrlApi + "api/v2/groups/" + groupId;
		if (NetworkUtils.isNetworkAvailable(this)) {
			// Headers added to the shared client apply to later requests made with it as well, not
			// only to this one.
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("AccessToken", UserPreference.getInstance(this).getToken());
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("Uid", uid);
			Header[] headers = new Header[] { new BasicHeader("host",
					"api.circle.example") };
			StringEntity entity;
			try {
				entity = new StringEntity("", "UTF-8");
				AsyncHttpClientTools
						.getInstance()
						.getAsyncHttpClient()
						.post(getApplicationContext(),
								url,
								headers,
								entity,
								"application/json;charset=utf-8",
								new AsyncHttpResponseHandler() {
									@Override
									@Deprecated
									public void onFailure(int statusCode,
											Throwable error, String content) {
										super.onFailure(statusCode, error,
												content);
										DialogManager.getInstance()
												.cancelDialog();
										CommonTools
												.showToast(
														CircleIntroduceActivity.this,
														"请求失败");
									}

									@Override
									@Deprecated
									public void onSuccess(int statusCode,
											String content) {
										super.onSuccess(statusCode, content);
										// Only status 200 is parsed; any other success code is
										// treated like a failure.
										if (statusCode == 200) {
											GroupIntroduce data = JsonUtil
													.getGroupInfo(content);
											System.out
													.println("content-------------"
															+ content);

											Message msg = mHandler
													.obtainMessage();
											msg.obj = data;
											msg.what = 0;
											mHandler.sendMessage(msg);
										} else {
											DialogManager.getInstance()
													.cancelDialog();
											CommonTools
													.showToast(CircleIntroduceActivity.this,
															"请求失败");
										}
									}
								});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			DialogManager.getInstance().cancelDialog();
			CommonTools.showToast(this, R.string.useless_network);
		}
	}

	// 关注或取消关注圈子
	private void addCircle(final String id, final String flag) {

		if (NetworkUtils.isNetworkAvailable(this)) {
			try {
				DialogManager.getInstance()
						.createLoadingDialog(this, "正在加载...").show();
				String url = Global.UrlApiCircle + "api/v2/groups/attent";
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Source", "102");
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("AccessToken", UserPreference.getInstance(this).getToken());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Uid", uid);
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Content-Type", "application/json");
				JSONObject obj = new JSONObject();
				obj.put("groupID", id);
				obj.put("flag", flag);
				Header[] headers = new Header[] { new BasicHeader("host",
						"api.circle.example") };
				AsyncHttpClientTools
						.getInstance()
						.getAsyncHttpClient()
						.post(this,
								url,
								headers,
								new StringEntity(obj.toString(), "utf-8"),
								"application/json;charset=utf-8",
								new AsyncHttpResponseHandler() {
									@Override
									@Deprecated
									public void onFailure(int statusCode,
											Header[] headers, Throwable error,
											String content) {
										super.onFailure(statusCode, headers,
												error, content);
										// Picks a toast by the server's error key in the body:
										// circle-creation limit, follow limit, or circle full; an
										// empty body or an unknown key closes the dialog with no
										// message.
										if (content != null
												&& !content.equals("")) {
											if (content
													.contains("apis.groups.groupsLimit")) {
												CommonTools.showToast(
														CircleIntroduceActivity.this,
														"你创建的圈子数已达上限!");
											} else if (content
													.contains("apis.groups.groupsAttentLimit")) {
												CommonTools.showToast(
														CircleIntroduceActivity.this,
														"你关注的圈子数已达上限!");
											} else if (content
													.contains("apis.groups.groupsAttentNumberLimit")) {
												CommonTools.showToast(
														CircleIntroduceActivity.this,
														"此圈子人数已满!");
											}
										}
										DialogManager.getInstance()
												.cancelDialog();
									}

									@Override
									@Deprecated
									public void onSuccess(int statusCode,
											Header[] headers, String content) {
										super.onSuccess(statusCode, headers,
												content);
										// The success path does not check statusCode, so every
										// success callback is treated as a completed follow
										// change.
										DialogManager.getInstance()
												.cancelDialog();
										Intent circle = new Intent(
												"com.csbjstx.service.circle");
										// General broadcast so other screens showing the circle
										// list can refresh.
										sendBroadcast(circle);
										// Copy of the loaded group for the local circle list; only
										// the follow branch stores it.
										LoginCircle l = new LoginCircle();
										l.groupID = id;
										l.groupName = datamodel.s_group_name;
										l.groupArea = datamodel.s_group_area;
										l.groupKey = datamodel.s_group_key;
										l.groupDesc = datamodel.s_group_desc;
										l.groupPic = datamodel.s_group_pic;
										l.createTime = datamodel.s_create_time;
										l.creator = datamodel.s_creator;
										l.cretorName = datamodel.s_creator_name;
										l.groupFlag = datamodel.s_group_flag;
										l.groupNum = datamodel.s_group_num;
										// Unfollow branch: the broadcast adds flag 1 so the caller
										// can tell removal from addition at that position.
										if (flag.equals("0")) {

											Intent reCircle = new Intent(
													broadcastStr);
											reCircle.putExtra("position",
													position);
											reCircle.putExtra("flag", 1);
											sendBroadcast(reCircle);
											datamodel.create = false;
											// Static model shared with
											// CircleTopicFragmentActivity; kept in step so that
											// screen shows the new follow state.
											CircleTopicFragmentActivity.datamodela.isCreate = false;
											set_setting_exit_btn
													.setText("关注");
											// Member count is kept as a string and adjusted
											// locally, for example "12" becomes "11"; a
											// non-numeric value throws NumberFormatException.
											datamodel.s_group_num = String
													.valueOf(Integer
															.parseInt(datamodel.s_group_num) - 1);
											tv_number.setText("成员:"
													+ datamodel.s_group_num
													+ "人");
											set_setting_exit_btn
													.setBackgroundResource(R.drawable.selector_register);
											// Stored count of followed circles, lowered by one
											// here and raised by one in the follow branch.
											int attentCount = UserPreference
													.getInstance(
															CircleIntroduceActivity.this)
													.getAttentCircle();
											UserPreference
													.getInstance(
															CircleIntroduceActivity.this)
													.storeAttentCircle(
															attentCount - 1);
											LoginCircleListManager
													.getInstance(
															CircleIntroduceActivity.this)
													.deleteOneLoginCircle(uid,
															id);
										} else {
											LoginCircleListManager
													.getInstance(
															CircleIntroduceActivity.this)
													.insertOneLoginCircles(l,
															uid);
											Intent reCircle = new Intent(
													broadcastStr);
											reCircle.putExtra("position",
													position);
											sendBroadcast(reCircle);
											datamodel.create = true;
											// Follow branch mirrors the unfollow branch: store the
											// circle, notify the caller, flip the flags, add one
											// member and one followed circle.
											CircleTopicFragmentActivity.datamodela.isCreate = true;
											set_setting_exit_btn
													.setText("取消关注");
											datamodel.s_group_num = String
													.valueOf(Integer
															.parseInt(datamodel.s_group_num) + 1);
											tv_number.setText("成员:"
													+ datamodel.s_group_num
													+ "人");
											set_setting_exit_btn
													.setBackgroundResource(R.drawable.selector_register1);
											int attentCount = UserPreference
													.getInstance(
															CircleIntroduceActivity.this)
													.getAttentCircle();
											UserPreference
													.getInstance(
															CircleIntroduceActivity.this)
													.storeAttentCircle(
															attentCount + 1);
										}
									}
								});
			} catch (JSONException e) {
				DialogManager.getInstance().cancelDialog();
				e.printStackTrace();
			} catch (Exception e) {
				DialogManager.getInstance().cancelDialog();
				e.printStackTrace();
			}

		} else {
			CommonTools.showToast(this, "网络连接不可用!");
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Page-level analytics start here and end in onPause under the same page name.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here and returns false after finish; every other key goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (pendingMsgAction == 1) {
				Intent intent = new Intent("com.csbjstx.service.clearmsg");
				sendBroadcast(intent);
			} else if (pendingMsgAction == 2) {
				Intent intent = new Intent("com.csbjstx.service.updatemsg");
				sendBroadcast(intent);
			}
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
}
