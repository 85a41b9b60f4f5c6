package com.dradalio.xiaoxin.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Constants;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.HisMsgManager;
import com.dradalio.xiaoxin.manager.MsgManager;
import com.dradalio.xiaoxin.manager.UserInfoManager;
import com.dradalio.xiaoxin.manager.XmppConnectionManager;
import com.dradalio.xiaoxin.model.HisMsg;
import com.dradalio.xiaoxin.model.JsonParam;
import com.dradalio.xiaoxin.model.Msg;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.PingYinUtil;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;
import com.umeng.analytics.MobclickAgent;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPException;

/**
 * Shows an incoming friend request for the User passed in the "user" extra. Agree and reject call
 * the server on a background thread and report back through mHandler.
 */
public class YanZhengActivity extends BaseActivity implements View.OnClickListener {

	private TextView userName, xxnum;
	private SvgImageView img;
	private Button btn_back, btn_agree, btn_reject;
	private User user;
	private String uid = "";
	/** 统计页面 */
	private final String mPageName = "YanZhengActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 将活动添加到管理类
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_yanzhengdetail);

		uid = UserPreference.getInstance(YanZhengActivity.this).getUid();
		// Runs on the main thread. what 0 is agree and what 1 is reject, and obj is the Boolean
		// result of the server call. Success returns result code 20 with "uid" and "addFlag" ("1"
		// agreed, "2" rejected), then finishes. Failure only shows a toast.
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:// 同意
					boolean flag = (Boolean) msg.obj;
					if (flag) {
						// Friend uids are kept as one ";"-separated string, so each acceptance
						// appends ";" plus the new userId.
						UserPreference.getInstance(YanZhengActivity.this)
								.storeFriendUids(
										UserPreference.getInstance(
												YanZhengActivity.this)
												.getFriendUids()
												+ ";"
												+ user.userId);
						// 删除
						UserInfoManager.getInstance(YanZhengActivity.this)
								.deleteSingleContact(user.userId, uid, "2");
						// Pinyin is filled in only for a non-empty fullName, and before the insert
						// so the stored contact carries it.
						if (!TextUtils.isEmpty(user.fullName))
							user.pinyin = PingYinUtil.getPinYin(user.fullName);
						UserInfoManager.getInstance(YanZhengActivity.this)
								.insertOneContact(user, uid, "2");
						// 更新好友表
						UserInfoManager.getInstance(YanZhengActivity.this)
								.updateSingleAddFlag(user.userId, "1", uid, "3");
						Global.contacts.put(user.userId, user);
						// Without an XMPP connection no greeting is sent, but the contact is still
						// stored and the result still returned.
						if (XmppConnectionManager.getInstance().getConnection() != null) {
							// 建立新会话
							chatmanager = XmppConnectionManager.getInstance()
									.getConnection().getChatManager();
							newchat = chatmanager.createChat(user.userId
									+ "@im.example", null);

							// The greeting goes from uid to the new friend. Its body is the JSON
							// form of JsonParam with type "0".
							org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
							message.setType(org.jivesoftware.smack.packet.Message.Type.chat);
							message.setTo(user.userId + "@im.example");
							message.setFrom(uid + "@im.example");

							JsonParam jsonParam = new JsonParam();
							jsonParam.nickname = UserPreference.getInstance(
									YanZhengActivity.this).getUserName();
							jsonParam.type = "0";
							// Global.date is loaded from the stored server time only while it is
							// still 0.
							if (0 == Global.date) {
								Global.date = UserPreference.getInstance(
										YanZhengActivity.this).getServerTime();
							}
							jsonParam.timeSend = Utils.getCurrentTime();
							// 会话内容
							jsonParam.content = "我已添加你为好友，现在我们可以开始聊天了";
							jsonParam.face = UserPreference.getInstance(
									YanZhengActivity.this).getAvatar();
							Gson gson = new Gson();
							String result = gson.toJson(jsonParam);
							message.setBody(result);
							try {
								newchat.sendMessage(message);
								// Local message and history records are written only after
								// sendMessage returns. On XMPPException none are stored, yet the
								// activity still finishes with success.
								Msg msg1 = new Msg();
								msg1.chatflag = "1";
								msg1.whoid = uid;
								msg1.isFrom = "n";
								msg1.isRead = "y";
								msg1.clazzid = user.userId;
								msg1.face = user.userImageUrl;
								msg1.fromUser = user.userId;
								msg1.toUser = uid;
								msg1.msgtype = jsonParam.type;
								msg1.msgtext = jsonParam.content;
								msg1.datetime = jsonParam.timeSend;
								msg1.username = UserPreference.getInstance(
										YanZhengActivity.this).getUserName();

								MsgManager.getInstance(YanZhengActivity.this)
										.insertMsg(msg1);

								HisMsg hismsg = new HisMsg();
								hismsg.fromId = user.userId;
								hismsg.isDel = "0";
								hismsg.mid = uid;
								hismsg.msgImg = user.userImageUrl;
								hismsg.msgText = jsonParam.content;
								hismsg.msgTime = jsonParam.timeSend;
								hismsg.msgTitle = msg1.username;
								hismsg.chatType = "1";
								hismsg.newNums = "0";
								HisMsgManager.getInstance(YanZhengActivity.this)
										.insertHisMsg(hismsg);

								// The in-memory history map is updated only when it already holds
								// entries. A null or empty map is left alone.
								if (null != Global.hismsg
										&& 0 != Global.hismsg.size()) {
									Global.hismsg.put(hismsg.fromId, hismsg);

								}
							} catch (XMPPException e) {
								e.printStackTrace();
							}
						}
						Intent data = new Intent();
						data.putExtra("uid", user.userId);
						data.putExtra("addFlag", "1");
						YanZhengActivity.this.setResult(20, data);
						finish();
					} else {
						CommonTools.showToast(YanZhengActivity.this, "验证失败!");
					}
					break;
				case 1:// 拒绝
					boolean flag1 = (Boolean) msg.obj;
					if (flag1) {
						UserInfoManager.getInstance(YanZhengActivity.this)
								.updateSingleAddFlag(user.userId, "2", uid, "3");

						Intent data = new Intent();
						data.putExtra("uid", user.userId);
						data.putExtra("addFlag", "2");
						YanZhengActivity.this.setResult(20, data);
						finish();
					} else {
						CommonTools.showToast(YanZhengActivity.this, "验证失败!");
					}
					break;
				}
			}
		};

		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		userName = (TextView) findViewById(R.id.msg_set_detail_username);
		xxnum = (TextView) findViewById(R.id.xxnum);
		img = (SvgImageView) findViewById(R.id.ficon);
		btn_back = (Button) findViewById(R.id.back);
		btn_agree = (Button) findViewById(R.id.agree);
		btn_reject = (Button) findViewById(R.id.reject);
		btn_back.setOnClickListener(this);
		btn_agree.setOnClickListener(this);
		btn_reject.setOnClickListener(this);

	}

	@Override
	protected void initView() {
		// The "user" extra is required, because a null user would throw at the next line.
		user = (User) getIntent().getSerializableExtra("user");
		userName.setText(user.fullName);
		// A null or empty image path falls back to the falseimg drawable. Otherwise the path is
		// appended to Global.baseURL.
		if (user.userImageUrl != null && !user.userImageUrl.equals("")) {
			LoadingImgUtil.loadimg(Global.baseURL + user.userImageUrl, img,
					null, false);
		} else {
			img.setBackgroundResource(R.drawable.falseimg);
		}

		xxnum.setText("校信号：" + user.xxCode);
	}

	// 聊天会话
	protected Chat newchat;
	// 聊天管理
	private ChatManager chatmanager;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.agree:// 同意
			if (NetworkUtils.isNetworkAvailable(this)) {

				// The network call runs off the main thread. Its result reaches the UI only
				// through mHandler.
				new Thread() {
					public void run() {
						super.run();
						boolean flag = Constants.addFriendsagree(user.userId
								+ "@im.example");
						Message msg = mHandler.obtainMessage();
						msg.obj = flag;
						msg.what = 0;
						mHandler.sendMessage(msg);

					};
				}.start();

			} else {
				CommonTools.showToast(this, "网络连接不可用!");
			}

			break;

		case R.id.reject:// 拒绝
			if (NetworkUtils.isNetworkAvailable(this)) {
				new Thread() {
					public void run() {
						super.run();
						boolean flag = Constants.addFriendsreject(user.userId
								+ "@im.example");
						Message msg = mHandler.obtainMessage();
						msg.obj = flag;
						msg.what = 1;
						mHandler.sendMessage(msg);

					};
				}.start();
			} else {
				CommonTools.showToast(this, "网络连接不可用!");
			}
			break;

		default:
			break;
		}
	}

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
