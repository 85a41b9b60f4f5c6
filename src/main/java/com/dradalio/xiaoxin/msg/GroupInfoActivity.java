/*
 * Screen for one class group's chat settings: it loads the group's stored Clazz, shows disturb,
 * shield and nickname switches plus a clear-history row, and keeps that Clazz, its database row
 * and the Global.cHashMap cache in step. Disturb and shield changes are posted to the server on a
 * worker thread; only a "201" reply flips disflag or shiflag, after which mHandler updates images,
 * storage and toasts on the main thread. Nickname changes are saved locally at once. Clearing
 * history deletes messages on a worker thread and reports through deleteMsghandler, and
 * pendingAction picks the broadcast sent on leaving.
 */
package com.dradalio.xiaoxin.msg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.ListViewMsgGroupAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.AlertDialogManager;
import com.dradalio.xiaoxin.manager.ClazzListManager;
import com.dradalio.xiaoxin.manager.HisMsgManager;
import com.dradalio.xiaoxin.manager.MsgManager;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.model.HisMsg;
import com.dradalio.xiaoxin.model.Msg;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfoActivity extends BaseActivity implements View.OnClickListener {

	private TextView clazzname; // 班级名字
	private TextView nickname; // 用户昵称
	private ImageView isnickname; //昵称开关
	private Button back; // 返回
	private RelativeLayout clearmessage;// 清空聊天记录
	private ImageView disturb, shield; // 消息操作
	private Clazz clazz;
	private String uid = "";
	/**
	 * Boolean mirrors of the Clazz string flags, where only "1" means true; disflag and shiflag
	 * change only after a successful server reply.
	 */
	private Boolean disflag = false;
	private Boolean shiflag = false;
	private Boolean nicknameflag = false;
	private String classId = "";
	private final String mPageName = "GroupInfoActivity";
	// 1: 聊天记录已清除, 2: 昵称设置已更改; 返回时据此发送广播
	private int pendingAction = 0;
	/**
	 * Points to the most recently created instance until it is destroyed.
	 */
	public static GroupInfoActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.groupmessage);
		// findViewById must run first, because initView sets images and text on the views it looks
		// up.
		findViewById();
		initView();

	}

	@Override
	protected void findViewById() {

		clazzname = (TextView) findViewById(R.id.clazzname);
		nickname = (TextView) findViewById(R.id.fullname);
		isnickname = (ImageView) findViewById(R.id.isnickname);
		back = (Button) findViewById(R.id.back);
		clearmessage = (RelativeLayout) findViewById(R.id.clearmessage);
		disturb = (ImageView) findViewById(R.id.disturb);
		shield = (ImageView) findViewById(R.id.shield);
		back.setOnClickListener(this);
		clearmessage.setOnClickListener(this);
		disturb.setOnClickListener(this);
		shield.setOnClickListener(this);
		isnickname.setOnClickListener(this);

	}

	@Override
	protected void initView() {

		// classId from the launching intent, together with the stored uid, selects the Clazz row
		// whose flags drive every switch.
		classId = getIntent().getExtras().getString("classId");
		uid = UserPreference.getInstance(GroupInfoActivity.this).getUid();
		clazz = ClazzListManager.getInstance(GroupInfoActivity.this)
				.getOneClazz(uid, classId);
		// Only exactly "1" counts as on; "0", an empty string or any other value shows the switch
		// as off.
		disflag = clazz.disflag.equals("1") ? true : false;
		shiflag = clazz.shiflag.equals("1") ? true : false;
		nicknameflag = clazz.isnickname.equals("1") ? true : false;
		if (disflag) {
			disturb.setImageResource(R.drawable.open);
		} else {
			disturb.setImageResource(R.drawable.close);
		}
		if (shiflag) {
			shield.setImageResource(R.drawable.open);
		} else {
			shield.setImageResource(R.drawable.close);
		}
		if (nicknameflag) {
			isnickname.setImageResource(R.drawable.open);
		} else {
			isnickname.setImageResource(R.drawable.close);
		}
		clazzname.setText(clazz.className);
		nickname.setText(UserPreference.getInstance(GroupInfoActivity.this)
				.getUserName());
		// By the time a message arrives, the worker in UpdateAboutMsg has already inverted disflag
		// or shiflag, so each case reads the new flag to choose the image and the value to store.
		// msg.obj is the string that was sent and only selects the toast.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case 1:

					String value = (String) msg.obj;
					if (!disflag) {
						disturb.setImageResource(R.drawable.close);
						// updateOneClazz takes all three flags, so the ones not being changed are
						// passed straight from clazz.
						ClazzListManager.getInstance(GroupInfoActivity.this)
								.updateOneClazz(classId, uid, "0",
										clazz.shiflag, clazz.isnickname, "1");
						clazz.disflag = "0";
						// The shared cache is refreshed only when it already holds this class; a
						// missing entry is never added here.
						if (Global.cHashMap.get(classId) != null) {
							Global.cHashMap.put(classId, clazz);
						}
					} else {
						disturb.setImageResource(R.drawable.open);
						ClazzListManager.getInstance(GroupInfoActivity.this)
								.updateOneClazz(classId, uid, "1",
										clazz.shiflag, clazz.isnickname, "1");
						clazz.disflag = "1";
						if (Global.cHashMap.get(classId) != null) {
							Global.cHashMap.put(classId, clazz);
						}
					}

					// Trace: with disflag true, a click sends value2 "1", the reply turns disflag
					// false, this handler stores "0", and the "1" toast is shown.
					if (value.equals("1")) {
						CommonTools.showToast(GroupInfoActivity.this, "接收新消息有推送提醒");
					} else if (value.equals("0")) {
						CommonTools.showToast(GroupInfoActivity.this, "接收新消息无推送提醒");
					}

					break;
				case 2:
					String value1 = (String) msg.obj;
					if (!shiflag) {
						shield.setImageResource(R.drawable.close);
						disturb.setEnabled(true);
						ClazzListManager.getInstance(GroupInfoActivity.this)
								.updateOneClazz(classId, uid, clazz.disflag,
										"0", clazz.isnickname, "1");
						clazz.shiflag = "0";
						if (Global.cHashMap.get(classId) != null) {
							Global.cHashMap.put(classId, clazz);
						}
					} else {
						// Turning the shield on also forces disturb to "1" in storage, in clazz
						// and in disflag, so both switches show open.
						disturb.setImageResource(R.drawable.open);
						shield.setImageResource(R.drawable.open);
						ClazzListManager.getInstance(GroupInfoActivity.this)
								.updateOneClazz(classId, uid, "1", "1",
										clazz.isnickname, "1");
						clazz.shiflag = "1";
						clazz.disflag = "1";
						disflag = true;
						if (Global.cHashMap.get(classId) != null) {
							Global.cHashMap.put(classId, clazz);
						}
					}
					System.out.println("value1-----------" + value1);
					if (value1.equals("1")) {
						CommonTools.showToast(GroupInfoActivity.this, "接收此群的新消息");
					} else if (value1.equals("0")) {
						CommonTools.showToast(GroupInfoActivity.this, "不再接收此群的新消息");
					}
					break;
				// Sent for any reply other than "201"; no flag or stored value changes.
				case 3:
					CommonTools.showToast(GroupInfoActivity.this, "更改失败！");
					break;
				default:
					break;
				}

			}

		};

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Only one broadcast is sent, and a cleared history (1) takes precedence over a
			// nickname change (2).
			if (pendingAction == 1) {
				Intent intent1 = new Intent("com.csbjstx.service.clearmsg");
				sendBroadcast(intent1);
			} else if (pendingAction == 2) {
				Intent intent2 = new Intent("com.csbjstx.service.updatemsg");
				sendBroadcast(intent2);
			}
			finish();
			break;
		case R.id.disturb:
			// While the shield is on, disturb cannot be changed, since switching the shield on has
			// already forced disturb on.
			if (shiflag) {
				CommonTools.showToast(GroupInfoActivity.this, "请先关闭屏蔽群消息");
				break;
			}

			// value is always "1", and value2 carries the current disturb state. The reply
			// handling sets disflag to the opposite of value2, so each successful call toggles it.
			String value = "1";
			if (disflag) {
				UpdateAboutMsg(1, value, "1");
			} else {
				UpdateAboutMsg(1, value, "0");
			}
			break;
		case R.id.shield:
			// value carries the current shield state, which the reply handling inverts: shiflag
			// true sends "1" and becomes false. value2 sends the opposite of the disturb state.
			String value2 = disflag ? "0" : "1";
			if (shiflag) {
				UpdateAboutMsg(2, "1", value2);
			} else {
				UpdateAboutMsg(2, "0", value2);
			}
			break;
		case R.id.clearmessage:
			// The confirm button only starts deleteMsgRecord; deleteMsghandler closes the dialog
			// after the delete either succeeds or fails.
			AlertDialogManager
					.getInstance()
					.createAlertDialog(GroupInfoActivity.this, "你确定要清除吗?",
							"取消", "确定", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									AlertDialogManager.getInstance()
											.cancelAlertDialog();

								}
							}, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									deleteMsgRecord();
								}
							}).show();
			break;
		case R.id.isnickname:
			// A pending clear (1) is never overwritten by a nickname change, because leaving sends
			// only one broadcast.
			if (pendingAction != 1) {
				pendingAction = 2;
			}
			// No server call is made: the image, stored row, clazz, cache and the adapter's static
			// isflag all change immediately.
			if (nicknameflag) {
				isnickname.setImageResource(R.drawable.close);
				ClazzListManager.getInstance(GroupInfoActivity.this)
				.updateOneClazz(classId, uid, clazz.disflag,
						clazz.shiflag, "0", "1");
				clazz.isnickname = "0";
				if (Global.cHashMap.get(classId) != null) {
					Global.cHashMap.put(classId, clazz);
				}
				ListViewMsgGroupAdapter.isflag = false;
				nicknameflag = false;
			}else{
				isnickname.setImageResource(R.drawable.open);
				ClazzListManager.getInstance(GroupInfoActivity.this)
				.updateOneClazz(classId, uid, clazz.disflag,
						clazz.shiflag, "1", "1");
				clazz.isnickname = "1";
				if (Global.cHashMap.get(classId) != null) {
					Global.cHashMap.put(classId, clazz);
				}
				ListViewMsgGroupAdapter.isflag = true;
				nicknameflag = true;
			}
			
			break;

		}

	}

	/**
	 * Created during activity construction on the main thread, so the delete worker's messages are
	 * handled there.
	 */
	public Handler deleteMsghandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On success the activity result is code 2 with flag "1". An empty group message
			// stamped with the current time is then inserted, with uid as both sender and
			// receiver.
			case 1:
				Intent intent = new Intent();
				intent.putExtra("flag", "1");
				setResult(2, intent);
				Msg message = new Msg();
				message.msgtype = "0";
				message.face = "";
				message.msgtext = "";
				message.datetime = Utils.getCurrentTime();
				message.chatflag = "2";
				message.isFrom = "y";
				message.isRead = "n";
				message.whoid = "";
				message.toUser = uid;
				message.fromUser = uid;
				// The history preview text for this class is blanked in storage and in
				// Global.hismsg, but only when that map is non-empty.
				if (Global.hismsg != null && Global.hismsg.size() != 0) {
					HisMsg hisMsg = Global.hismsg.get(classId);
					HisMsgManager.getInstance(GroupInfoActivity.this)
							.updateMsgText(uid, "", classId);
					hisMsg.msgText = "";
					Global.hismsg.put(classId, hisMsg);
				}
				MsgManager.getInstance(GroupInfoActivity.this)
						.insertGroupMsg(message);
				Utils.showToast(GroupInfoActivity.this, "清除成功!");
				AlertDialogManager.getInstance().cancelAlertDialog();
				break;
			// On failure the result is code 2 with flag "2", and the history preview is left
			// untouched.
			case 2:
				Intent intent1 = new Intent();
				intent1.putExtra("flag", "2");
				setResult(2, intent1);
				Utils.showToast(GroupInfoActivity.this, "删除失败,你确定有聊天记录?");
				AlertDialogManager.getInstance().cancelAlertDialog();
				break;
			default:
				break;
			}
		}
	};

	public void deleteMsgRecord() {
		new Thread() {
			@Override
			public void run() {
				// pendingAction is set to 1 before the success message is posted, so a later back
				// press sends the clear broadcast.
				boolean isSucc = MsgManager.getInstance(GroupInfoActivity.this)
						.deleteMsg(classId, "2", uid);
				if (isSucc) {
					pendingAction = 1;
					deleteMsghandler.sendEmptyMessage(1);
				} else {
					deleteMsghandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	/**
	 * Reports through mHandler: what equals flag (1 disturb, 2 shield) on a "201" reply, with the
	 * sent string as obj, or 3 on any other reply. Without a network it only shows a toast.
	 */
	public boolean UpdateAboutMsg(final int flag, final String value,
			final String value2) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			final String url = "" + Global.UrlApi + "api/v2/set/modifyChat/"
					+ 2 + "";

			JSONObject object = new JSONObject();
			try {
				object.put("value", value);
				object.put("value2", value2);
				object.put("groupId", classId);
				System.out.println("obj----------" + object.toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			final JSONObject obj = object;
			new Thread() {
				@Override
				public void run() {
					// The JSON body is posted with the stored uid and token, both read on the
					// worker thread.
					String content = JsonUtil.jsonDataPost(obj.toString(), url,
							UserPreference.getInstance(GroupInfoActivity.this)
									.getUid(), UserPreference.getInstance(
									GroupInfoActivity.this).getToken());
					System.out.println("content--------" + content);

					// The flag is inverted here, before the handler runs, which is why the handler
					// sees the new value.
					if (content.equals("201")) {
						if (flag == 1) {
							disflag = !value2.equals("1");
						} else if (flag == 2) {
							shiflag = !value.equals("1");
						}

						System.out.println("1disflag--------------"
								+ String.valueOf(disflag));
						System.out.println("1shiflag--------------"
								+ String.valueOf(shiflag));
						Message msg = mHandler.obtainMessage();
						msg.what = flag;
						if (flag == 1) {
							msg.obj = value2;
						} else if (flag == 2) {
							msg.obj = value;
						}
						mHandler.sendMessage(msg);

					} else {
						mHandler.sendEmptyMessage(3);
					}
				}
			}.start();
		} else {
			CommonTools.showToast(GroupInfoActivity.this, "网络连接不可用!");
		}

		// Returns disflag as read just after the worker starts, so the reply may not have changed
		// it yet; onClick ignores the result.
		return disflag;

	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start here and page end in onPause use the same mPageName, so the analytics calls
		// pair up.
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
	public void onDestroy() {
		super.onDestroy();
		// Cleared only if it still points here, so destroying an older instance does not wipe a
		// newer one.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key repeats the back button's single broadcast and finish. Other keys
		// go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (pendingAction == 1) {
				Intent intent1 = new Intent("com.csbjstx.service.clearmsg");
				sendBroadcast(intent1);
			} else if (pendingAction == 2) {
				Intent intent2 = new Intent("com.csbjstx.service.updatemsg");
				sendBroadcast(intent2);
			}
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
