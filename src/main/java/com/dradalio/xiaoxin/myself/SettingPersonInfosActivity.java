/*
 * Profile screen that shows name and code from the User passed as extra "user", and the avatar
 * from UserPreference rather than from that User. A receiver registered in onCreate listens for
 * the update-header broadcast and redraws the avatar, and onDestroy unregisters it. The first draw
 * and each update both go through showAvatar, which puts Global.baseURL in front of the path.
 */
package com.dradalio.xiaoxin.myself;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.HeaderLayout;

/**
 * 个人信息: 头像、姓名和校信号, 来自 extra "user"(本机用户)。
 * 头像换了(广播 com.csbjstx.service.updateheader)时重新显示。
 */
public class SettingPersonInfosActivity extends BaseActivity {

	private HeaderLayout headerLayout;
	private SvgImageView avatar;
	private TextView name, xxCode;
	private User user;
	MyBroadcast receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.set_person_infos);
		// May be null if the extra is missing; initView then leaves the name and code views as the
		// layout set them.
		user = (User) getIntent().getSerializableExtra("user");
		findViewById();
		initView();
		// Registered once the views are looked up, so onReceive always has an avatar view to draw
		// into.
		receiver = new MyBroadcast();
		registerReceiver(receiver, new IntentFilter("com.csbjstx.service.updateheader"));
	}

	@Override
	protected void findViewById() {
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		avatar = (SvgImageView) findViewById(R.id.person_avatar);
		name = (TextView) findViewById(R.id.person_name);
		xxCode = (TextView) findViewById(R.id.person_xxcode);
	}

	@Override
	protected void initView() {
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("个人信息");
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {

			@Override
			public void onClick() {
				finish();
			}
		});
		headerLayout.leftButtoClickListener();
		if (user != null) {
			name.setText(user.fullName);
			xxCode.setText(user.xxCode);
		}
		showAvatar(UserPreference.getInstance(this).getAvatar());
	}

	private void showAvatar(String path) {
		// Expects a path relative to Global.baseURL.
		LoadingImgUtil.loadimg(Global.baseURL + path, avatar, null, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check and reset keep unregisterReceiver from running for a receiver that was
		// never registered or already removed.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/** 头像更新: extra "headerurl" 为新头像, 没有时用保存的头像 */
	public class MyBroadcast extends BroadcastReceiver {

		/**
		 * An inner, non-static class, so onReceive can call the activity's showAvatar.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing or empty extra falls back to the saved avatar, so the broadcast also works
			// as a plain reload.
			String url = intent.getStringExtra("headerurl");
			if (url == null || url.equals("")) {
				url = UserPreference.getInstance(context).getAvatar();
			}
			showAvatar(url);
		}
	}
}
