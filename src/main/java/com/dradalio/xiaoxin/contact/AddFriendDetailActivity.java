/*
 * Shows a user passed in the "user" intent extra, with name, avatar and number, and lets the
 * current user open the avatar full size or send a friend request. The request runs on a
 * background thread through Constants.addFriendsToRoster, and its boolean result is posted back
 * through the inherited mHandler. On the main thread the handler shows a toast, closes the loading
 * dialog and finishes the screen only on success. mHandler is assigned in onCreate before the
 * views are wired, so it exists before any click can start the thread.
 */
package com.dradalio.xiaoxin.contact;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Constants;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.exiaoxin.ClazzPhotoActivity;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.umeng.analytics.MobclickAgent;

/**
 * 添加朋友之搜索单个朋友详细信息类
 * **/

public class AddFriendDetailActivity extends BaseActivity implements View.OnClickListener{

	private TextView userName,xxnum;
	private SvgImageView img;
	/**
	 * Filled from the intent extra in initView, which reads fields from it at once, so the screen
	 * needs that extra to start.
	 */
	private User user;
	private HeaderLayout headerLayout;
	private Button btn_send;

	private final String mPageName = "AddFriendDetailActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_frienddetail);
		//获取是否发送成功的handler
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// msg.obj holds the Boolean boxed from the roster call's result.
				boolean flag = (Boolean) msg.obj;
				if(flag){
					CommonTools.showToast(AddFriendDetailActivity.this, R.string.invitation_has_sent);				
					DialogManager.getInstance().cancelDialog();
					finish();
				}else{
					CommonTools.showToast(AddFriendDetailActivity.this, R.string.request_failed);
					DialogManager.getInstance().cancelDialog();
				}
			}
		};
		findViewById();
		initView();

	}

	@Override
	protected void findViewById() {
		headerLayout = (HeaderLayout)findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_RIGHTBUTTON);
		userName = (TextView)findViewById(R.id.msg_set_detail_username);
		xxnum = (TextView)findViewById(R.id.xxnum);
		img = (SvgImageView)findViewById(R.id.ficon);
		btn_send = (Button)findViewById(R.id.msg_send);
		btn_send.setOnClickListener(this);
		img.setOnClickListener(this);
	}

	@Override
	protected void initView() {
		DisplayMetrics dm = new DisplayMetrics();    
		getWindowManager().getDefaultDisplay().getMetrics(dm);    
		// The screen width in pixels is applied to the header's top bar so it spans the full
		// width.
		int widthP = dm.widthPixels;

		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP,LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("详细信息");
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {			
			@Override
			public void onClick() {
				finish();
			}
		});
		headerLayout.leftButtoClickListener();

		user = (User) getIntent().getSerializableExtra("user");
		userName.setText(user.fullName);

		// A null or empty image path falls back to the bundled placeholder; otherwise the path is
		// appended to Global.baseURL.
		if (user.userImageUrl == null || user.userImageUrl.equals("")) {
			img.setImageResource(R.drawable.falseimg);
		}else {
			LoadingImgUtil.loadimg(Global.baseURL+user.userImageUrl, img, null, false);
		}
		xxnum.setText(getString(R.string.number_of_xiaoxin)+user.xxCode);
	}

	@Override
	public void onClick(View v) {
		Bundle bundleimage;
		switch (v.getId()) {
		case R.id.ficon:
			// With no image path, tapping the avatar does nothing.
			if (user.userImageUrl == null || user.userImageUrl.equals("")) {
				break;
			}
			bundleimage = new Bundle();
			bundleimage.putInt("ID", 0);
			// A path of a/psmg/x.jpg becomes a/pimgs/x.jpg; with the trailing separator added.
			bundleimage.putString("pics",user.userImageUrl.replace("/psmg/","/pimgs/")+";");
			openActivity(ClazzPhotoActivity.class, bundleimage);			
			break;
		case R.id.msg_send:
			if(NetworkUtils.isNetworkAvailable(this)){
				// Only the exact value "0" blocks the request; a null registered field lets it go
				// ahead.
				if(user.registered != null && user.registered.equals("0")){
					CommonTools.showToast(this, "该用户尚未注册!");
				}else{
					DialogManager.getInstance().createLoadingDialog(this, "请求发送中...").show();
					//添加好友
					new Thread(){
						@Override
						public void run() {
							super.run();
							// The first argument is userId with "@im.example" appended.
							boolean flag = Constants.addFriendsToRoster(user.userId + "@im.example",user.userId);
							Message msg = mHandler.obtainMessage();
							msg.obj = flag;
							mHandler.sendMessage(msg);
						}
					}.start();
				}
			}else{
				CommonTools.showToast(this, R.string.useless_network);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		//友盟统计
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
