/*
 * Menu screen with five tappable tiles, each leading to a different activity page. findViewById
 * binds the tiles and routes their clicks to onClick. onClick checks the saved login state first:
 * when it equals "1" it shows the error_login_elsewhere message instead of opening the page, and
 * any other value opens it. onCreate sets the layout before binding the views.
 */
package com.dradalio.xiaoxin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.found.MatchActivity;
import com.dradalio.xiaoxin.found.PkActivity;
import com.dradalio.xiaoxin.found.SocialPracticeActivity;
import com.dradalio.xiaoxin.found.StarShowsActivity;
import com.dradalio.xiaoxin.found.TodaySportsActivity;
import com.dradalio.xiaoxin.util.DialogUtil;
import com.dradalio.xiaoxin.util.UserPrefs;

public class EduActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout matchButton;
	private LinearLayout pkButton;
	private LinearLayout starButton;
	private LinearLayout todayButton;
	private LinearLayout socialButton;

	@Override
	protected void findViewById() {
		matchButton = (LinearLayout) findViewById(R.id.match_layout);
		pkButton = (LinearLayout) findViewById(R.id.pk);
		starButton = (LinearLayout) findViewById(R.id.star);
		todayButton = (LinearLayout) findViewById(R.id.today);
		socialButton = (LinearLayout) findViewById(R.id.social);

		// Listeners are attached here because initView does nothing.
		matchButton.setOnClickListener(this);
		pkButton.setOnClickListener(this);
		starButton.setOnClickListener(this);
		todayButton.setOnClickListener(this);
		socialButton.setOnClickListener(this);
	}

	@Override
	protected void initView() {

	}

	@Override
	public void onClick(View v) {
		// All five cases repeat the same login-state check.
		switch (v.getId()) {
		case R.id.match_layout:
			if (!UserPrefs.getInstance(EduActivity.this).getLoginState().equals("1")) {
				startActivity(new Intent(EduActivity.this, MatchActivity.class));
			} else {
				DialogUtil.showMessageRes(EduActivity.this,
						R.string.error_login_elsewhere);
			}
			break;

		case R.id.pk:
			if (!UserPrefs.getInstance(EduActivity.this).getLoginState().equals("1")) {
				startActivity(new Intent(EduActivity.this, PkActivity.class));
			} else {
				DialogUtil.showMessageRes(EduActivity.this,
						R.string.error_login_elsewhere);
			}
			break;

		case R.id.star:
			if (!UserPrefs.getInstance(EduActivity.this).getLoginState().equals("1")) {
				startActivity(new Intent(EduActivity.this,
						StarShowsActivity.class));
			} else {
				DialogUtil.showMessageRes(EduActivity.this,
						R.string.error_login_elsewhere);
			}
			break;

		case R.id.today:
			if (!UserPrefs.getInstance(EduActivity.this).getLoginState().equals("1")) {
				startActivity(new Intent(EduActivity.this,
						TodaySportsActivity.class));
			} else {
				DialogUtil.showMessageRes(EduActivity.this,
						R.string.error_login_elsewhere);
			}
			break;

		case R.id.social:
			if (!UserPrefs.getInstance(EduActivity.this).getLoginState().equals("1")) {
				startActivity(new Intent(EduActivity.this,
						SocialPracticeActivity.class));
			} else {
				DialogUtil.showMessageRes(EduActivity.this,
						R.string.error_login_elsewhere);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		// The layout must be set before findViewById, or the lookups return null and setting the
		// listeners throws.
		setContentView(R.layout.edufragment);
		findViewById();
		initView();
	}
}
