/*
 * Shows the profile of a user passed as the "user" extra and offers either a chat or a friend
 * request, chosen by the "isFriend" extra, which defaults to false. initView fills the name,
 * intro, avatar and account label, and wires the clicks. For friends, the button opens
 * MessageActivity and finishes this screen and any open message or group screens. Otherwise it
 * shows a sending dialog and starts FriendRequestThread. Tapping the avatar opens
 * ClazzPhotoActivity with a larger image path.
 */
package com.dradalio.xiaoxin.found;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.exiaoxin.ClazzPhotoActivity;
import com.dradalio.xiaoxin.model.PhotoItem;
import com.dradalio.xiaoxin.msg.GroupInfoActivity;
import com.dradalio.xiaoxin.msg.GroupMessageActivity;
import com.dradalio.xiaoxin.msg.MessageActivity;
import com.dradalio.xiaoxin.util.DialogUtil;
import com.dradalio.xiaoxin.util.ImageLoader;
import com.dradalio.xiaoxin.util.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

public class NearDetailActivity extends BaseActivity implements View.OnClickListener {

	private final String tag = "NearDetailActivity";
	
	private TextView fullNameText, userNameText, tutorInfoText;
	private ImageView avatarImage;
	private Button backButton, friendButton;

	/**
	 * Profile data for the displayed user, read from the "user" extra in initView.
	 */
	PhotoItem userProfile;
	private boolean isFriend;

	@Override
	protected void findViewById() {

		fullNameText = (TextView) this.findViewById(R.id.fullname_lq);
		userNameText = (TextView) this.findViewById(R.id.username_lq);
		tutorInfoText = (TextView) this.findViewById(R.id.addcontent_lq);
		backButton = (Button) this.findViewById(R.id.back_bt_lq);
		friendButton = (Button) this.findViewById(R.id.friend_bt_lq);
		avatarImage = (ImageView) this.findViewById(R.id.headPhoto_lq);

	}

	@Override
	protected void initView() {

		backButton.setOnClickListener(this);
		friendButton.setOnClickListener(this);
		avatarImage.setOnClickListener(this);

		userProfile = (PhotoItem) this.getIntent().getSerializableExtra("user");
		isFriend = this.getIntent().getBooleanExtra("isFriend", false);

		if (isFriend) {
			friendButton.setText(R.string.start_chat);
		} else {
			friendButton.setText(R.string.add_friend);
		}

		// 显示当前联系人的信息
		fullNameText.setText(userProfile.fullName);
		// An intro that is null or whitespace only gets the no-intro text; anything else is
		// prefixed with the intro label.
		if (userProfile.tutorInfo == null || userProfile.tutorInfo.equals(" ")
				|| userProfile.tutorInfo.trim().equals("")) {
			tutorInfoText.setText(R.string.intro_no);
		} else {
			tutorInfoText.setText(getResources().getString(R.string.intro)
					+ userProfile.tutorInfo);
		}

		if (userProfile.userImageUrl == null
				|| userProfile.userImageUrl.equals("")) {
			avatarImage.setBackgroundResource(R.drawable.photo_default);
		} else {
			// The regex removes one trailing slash from the base URL before the relative image
			// path is appended, so a base ending in "/" and a path starting with "/" join with a
			// single slash.
			String userImageUrl = com.dradalio.xiaoxin.config.Global.UrlApi.replaceAll("/$", "") + userProfile.userImageUrl;
			ImageLoader.display(userImageUrl, avatarImage, null, false);

		}

		userNameText.setText(getResources().getString(R.string.xiaoxinhao)
				+ userProfile.userName);
		// Created in initView, which runs from onCreate before any click can start
		// FriendRequestThread.
		mHandler = new UiHandler(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.friend_bt_lq: {
			if (isFriend) {
				Bundle bundle = new Bundle();
				bundle.putString("currentfriendName", userProfile.fullName);
				openActivity(MessageActivity.class, bundle);
				finish();

				// Each static instance is finished when it is non-null, so the newly opened chat
				// is left without older message or group screens behind it.
				if (MessageActivity.instance != null) {
					MessageActivity.instance.finish();
				}
				if (GroupMessageActivity.instance != null) {
					GroupMessageActivity.instance.finish();
				}
				if (GroupInfoActivity.instance != null) {
					GroupInfoActivity.instance.finish();
				}

			} else {
				if (NetworkUtil.isNetworkAvailable(this)) {

					DialogUtil.showMessage(this, "",
							getString(R.string.sending));
					new FriendRequestThread(NearDetailActivity.this).start();

				} else {
					DialogUtil.showMessage(this, R.string.conn);
				}
			}
		}
			break;
		case R.id.headPhoto_lq: {
			Bundle bundle = new Bundle();
			bundle.putInt("ID", 0);
			// The avatar path is switched from the "/psmg/" folder to "/pimgs/". It is passed as a
			// single ';'-terminated entry in "pics", with "ID" set to 0.
			String imageUrlDetail = userProfile.userImageUrl.replace("/psmg/",
					"/pimgs/");
			bundle.putString("pics", imageUrlDetail + ";");
			openActivity(ClazzPhotoActivity.class, bundle);
		}
			break;
		case R.id.back_bt_lq: {
			finish();
		}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppManager.get().add(this);
		setContentView(R.layout.activity_add_item_detail);

		findViewById();
		initView();
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart(tag);
		MobclickAgent.onResume(this);
	}
}
