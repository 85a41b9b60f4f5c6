/*
 * Settings hub for one watch, identified by the terminalid extra. The title shows the watch's
 * name, and each row opens the silence period screen, the baby profile screen or the general
 * settings screen. Only the profile screen is started for a result, and the UserInfo it returns
 * updates the summary text.
 */
package com.selravan.kids.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.extra.MetaDataUtil;
import com.selravan.kids.extra.bean.UserInfo;

/**
 * 手表设置：静默时段、宝贝资料、系统设置
 */
public class NewTerminalSettingActivity extends BaseActivity implements View.OnClickListener {
	String terminalId;
	private TextView babyInfoText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selravan_activity_terminal_setting);
		terminalId = getIntent().getStringExtra("terminalid");
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		((TextView) findViewById(R.id.title_bar_title_tv)).setText(MetaDataUtil.getTerminalName(terminalId));
		findViewById(R.id.terminal_setting_silence_rl).setOnClickListener(this);
		findViewById(R.id.terminal_setting_babyinfo_rl).setOnClickListener(this);
		findViewById(R.id.terminal_setting_system_rl).setOnClickListener(this);
		babyInfoText = (TextView) findViewById(R.id.terminal_setting_babyinfo_tv);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_bar_left_iv) {
			finish();
		} else if (id == R.id.terminal_setting_silence_rl) {
			Intent i = new Intent(this, SilenceActivity.class);
			i.putExtra("terminalid", terminalId);
			startActivity(i);
		} else if (id == R.id.terminal_setting_babyinfo_rl) {
			Intent i = new Intent(this, SetWeightAndHeightActivity.class);
			// The profile screen receives the same terminal id under the key imei.
			i.putExtra("imei", terminalId);
			startActivityForResult(i, 1);
		} else if (id == R.id.terminal_setting_system_rl) {
			startActivity(new Intent(this, SettingActivity.class));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the profile launch. A cancelled return, or one without data,
		// leaves the summary unchanged.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			UserInfo info = (UserInfo) data.getSerializableExtra("userinfo");
			// For example, a nickname X with height 120 and weight 22 shows as X  120cm  22kg.
			babyInfoText.setText(info.nickName + "  " + info.height + "cm  " + info.weight + "kg");
		}
	}
}
