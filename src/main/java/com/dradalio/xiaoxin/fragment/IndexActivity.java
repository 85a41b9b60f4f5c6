package com.dradalio.xiaoxin.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.cricle.CircleClassFragment;
import com.dradalio.xiaoxin.manager.UserLoginXmppManager;
import com.dradalio.xiaoxin.manager.XmppConnectionManager;
import com.dradalio.xiaoxin.util.UserPreference;
import com.umeng.analytics.MobclickAgent;

/**
 * 主界面: 底部五个标签(消息、联系人、圈子、发现、我的), 用 hide/show 切换各页。
 * 打开时显示参数 "id" 指定的标签(没有时为 0), 再次打开时(onNewIntent)切到新的 "id"。
 */
public class IndexActivity extends FragmentActivity implements View.OnClickListener {

	private static final int[] TAB_IDS = { R.id.tab_msg, R.id.tab_contact, R.id.tab_circle, R.id.tab_found,
			R.id.tab_myself };
	private Fragment[] fragments = new Fragment[TAB_IDS.length];
	private TextView[] tabs = new TextView[TAB_IDS.length];
	private TextView tv_msg_count;
	private int current = -1;
	private MsgReceiver receiver;
	private final String mPageName = "IndexActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_index);
		for (int i = 0; i < TAB_IDS.length; i++) {
			tabs[i] = (TextView) findViewById(TAB_IDS[i]);
			tabs[i].setOnClickListener(this);
		}
		tv_msg_count = (TextView) findViewById(R.id.tv_msg_count);
		receiver = new MsgReceiver();
		IntentFilter filter = new IntentFilter("com.csbjstx.service.msg");
		filter.addAction("com.csbjstx.service.updatemsg");
		filter.addAction("com.csbjstx.service.clearmsg");
		filter.addAction("com.csbjstx.service.xxad");
		filter.addAction("com.csbjstx.service.agree");
		registerReceiver(receiver, filter);
		showTab(getTabId(getIntent()));
		updateMsgCount();
		joinClassRooms();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showTab(getTabId(intent));
	}

	private int getTabId(Intent intent) {
		Bundle bundle = intent.getExtras();
		int id = bundle == null ? 0 : bundle.getInt("id", 0);
		return id >= 0 && id < TAB_IDS.length ? id : 0;
	}

	/** 显示第 index 页, 隐藏其他页; 页面第一次显示时才创建 */
	public void showTab(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i != index && fragments[i] != null) {
				ft.hide(fragments[i]);
			}
		}
		if (fragments[index] == null) {
			fragments[index] = createFragment(index);
			ft.add(R.id.index_content, fragments[index]);
		} else {
			ft.show(fragments[index]);
		}
		ft.commitAllowingStateLoss();
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == index);
		}
		current = index;
	}

	private Fragment createFragment(int index) {
		switch (index) {
		case 1:
			return new ContactFragment();
		case 2:
			return new CircleClassFragment();
		case 3:
			return new FoundFragment();
		case 4:
			return new MySelfFragment();
		default:
			return new MsgFragment();
		}
	}

	/** 消息标签上的未读总数 */
	private void updateMsgCount() {
		if (Global.msg_Count > 0) {
			tv_msg_count.setVisibility(View.VISIBLE);
			tv_msg_count.setText(Global.msg_Count > 99 ? "99+" : String.valueOf(Global.msg_Count));
		} else {
			tv_msg_count.setVisibility(View.GONE);
		}
	}

	/** 已登录聊天服务器而还没加入班级群时, 加入各班级的群聊 */
	private void joinClassRooms() {
		if (XmppConnectionManager.getInstance().getConnection() != null && Global.mucs.isEmpty()) {
			String uid = UserPreference.getInstance(this).getUid();
			new UserLoginXmppManager(this).userLoginTwo(uid, "XMPP_PASSWORD_PLACEHOLDER", new Handler());
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (v.getId() == TAB_IDS[i]) {
				showTab(i);
			}
		}
	}

	/** 消息、清空、更新、广告、好友同意: 刷新会话列表和未读数 */
	private class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateMsgCount();
			if (fragments[0] != null) {
				((MsgFragment) fragments[0]).stateUpdate();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
		updateMsgCount();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
}
