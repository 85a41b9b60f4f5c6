/*
 * Shows system settings: a row that opens MapOfflineActivity and a collapsible group of four
 * notification options. The chosen option is stored under "notify_setting" as 1–4 and restored
 * when the views are built, with 1 as the default. Tapping the detail row toggles the group and
 * rotates its arrow.
 */
package com.selravan.kids.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.extra.PrefsUtil;
import com.selravan.kids.extra.ViewAnimations;

public class SettingActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,View.OnClickListener{
	private ImageView notifyArrowImage;
	
	private RadioGroup notifyRadioGroup;
	
	private void initViews(){
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		((TextView)findViewById(R.id.title_bar_title_tv)).setText("系统设置");

		
		findViewById(R.id.Offline_maps_layout).setOnClickListener(this);
		
		notifyRadioGroup = (RadioGroup) findViewById(R.id.notify_detail_group);
		notifyArrowImage = (ImageView)findViewById(R.id.notify_right_iv);
		
		findViewById(R.id.show_notify_detail_rl).setOnClickListener(this);
		
		notifyRadioGroup.setOnCheckedChangeListener(this);
		
		// Called after the change listener is attached, so check() fires onCheckedChanged and
		// writes the same value back.
		restoreNotifySetting();
	}
	
	private void restoreNotifySetting(){
		// A stored value outside 1–4 leaves radioId at 0, which is then passed to check().
		int id= PrefsUtil.getInt(getApplicationContext(), "notify_setting", 1);
		int radioId=0;
		switch (id) {
		case 1:
			radioId = R.id.notify_radioBtn1;
			break;
		case 2:
			radioId = R.id.notify_radioBtn2;
			break;
		case 3:
			radioId = R.id.notify_radioBtn3;
			break;
		case 4:
			radioId = R.id.notify_radioBtn4;
			break;
		default:
			break;
		}
		notifyRadioGroup.check(radioId);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		if (checkedId == R.id.notify_radioBtn1) {
			PrefsUtil.putInt(getApplicationContext(), "notify_setting", 1);

		} else if (checkedId == R.id.notify_radioBtn2) {
			PrefsUtil.putInt(getApplicationContext(), "notify_setting", 2);
		} else if (checkedId == R.id.notify_radioBtn3) {
			PrefsUtil.putInt(getApplicationContext(), "notify_setting", 3);
		} else if (checkedId == R.id.notify_radioBtn4) {
			PrefsUtil.putInt(getApplicationContext(), "notify_setting", 4);
		}
	}
	
	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_bar_left_iv) {
			finish();
		} else if (id == R.id.Offline_maps_layout) {
			Intent i=new Intent(this,MapOfflineActivity.class);
			startActivity(i);
		} else if (id == R.id.show_notify_detail_rl) {
			// The current visibility decides the direction. Opening rotates the arrow from 0 to 90
			// degrees and closing rotates it back, each with a duration argument of 200.
			if(notifyRadioGroup.getVisibility()==View.VISIBLE){
				notifyRadioGroup.setVisibility(View.GONE);
				ViewAnimations.rotateView(notifyArrowImage, 90f, 0f, 200);
			}else{
				notifyRadioGroup.setVisibility(View.VISIBLE);
				ViewAnimations.rotateView(notifyArrowImage, 0f, 90f, 200);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selravan_activity_setting);
		
		
		initViews();
	}

	

	
	
}
