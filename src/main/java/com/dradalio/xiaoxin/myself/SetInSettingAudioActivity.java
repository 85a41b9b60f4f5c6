/*
 * Lets the user turn sound and vibration alerts on or off, with both kept in one stored string. In
 * that string, 0 means both off, 1 vibration only, 2 sound only and 3 both. A tap on either button
 * reads the stored value, picks the value with that one toggle flipped and passes it through
 * messageRun and the handler to initImageBtn. initImageBtn stores the value and redraws both
 * buttons. A stored value outside 0 to 3 makes taps do nothing.
 */
package com.dradalio.xiaoxin.myself;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置--设置--新消息提醒
 */
public class SetInSettingAudioActivity extends BaseActivity implements
		View.OnClickListener {
	
	//友盟统计进入退出
	private final String mPageName = "SetInSettingAudioActivity";
	/**
	 * 新消息提醒
	 */
	private ImageButton voice, vibration;
	/**
	 * 返回
	 */
	private Button black;
	/**
	 * 新消息提醒数值
	 */
	private String audioStr = "";
	
	/**
	 * 自定义标题头对象
	 */
	private HeaderLayout headerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.set_seting_audio);
		findViewById();
		initView();
	}

	/**
	 * Registers the click listeners as well as binding the views, and must run before initView
	 * uses headerLayout.
	 */
	protected void findViewById() {
		voice = (ImageButton) this.findViewById(R.id.voice_imgbtn);
		vibration = (ImageButton) this.findViewById(R.id.vibration_imgbtn);
		black = (Button) this.findViewById(R.id.set_setting_black);
		voice.setOnClickListener(this);
		vibration.setOnClickListener(this);
		black.setOnClickListener(this);
		headerLayout = (HeaderLayout)findViewById(R.id.top_layout_header);
	}

	protected void initView() {
		// With no stored value, the buttons keep their layout backgrounds and no tap branch
		// matches.
		audioStr = UserPreference.getInstance(this).getAudio();
		if (audioStr != null && !audioStr.equals("")) {
			messageRun(audioStr);
		}
		//自定义标题头
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
		//重新改变大小
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        headerLayout.setTilte("新消息提示");
        headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
			
			@Override
			public void onClick() {
				SetInSettingAudioActivity.this.finish();
			}
		});
        headerLayout.leftButtoClickListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Sound flips between 0 and 2 and between 1 and 3. For example, stored 1 (vibration only)
		// becomes 3.
		case R.id.voice_imgbtn://声音提醒
			audioStr = UserPreference.getInstance(this).getAudio();
			if(audioStr != null && audioStr.equals("1")){
				messageRun("3");
				CommonTools.showToast(this, "开启了声音提醒");
			} else if(audioStr != null && audioStr.equals("3")){
				messageRun("1");
				CommonTools.showToast(this, "关闭了声音提醒");
			} else if(audioStr != null && audioStr.equals("2")){
				messageRun("0");
				CommonTools.showToast(this, "关闭了声音提醒");
			} else if(audioStr != null && audioStr.equals("0")){
				messageRun("2");
				CommonTools.showToast(this, "开启了声音提醒");
			}
			break;
		// Vibration flips between 0 and 1 and between 2 and 3. For example, stored 2 (sound only)
		// becomes 3.
		case R.id.vibration_imgbtn://震动提醒
			audioStr = UserPreference.getInstance(this).getAudio();
			if(audioStr != null && audioStr.equals("1")){
				messageRun("0");
				CommonTools.showToast(this, "关闭了震动提醒");
			} else if(audioStr != null && audioStr.equals("3")){
				messageRun("2");
				CommonTools.showToast(this, "关闭了震动提醒");
			} else if(audioStr != null && audioStr.equals("2")){
				messageRun("3");
				CommonTools.showToast(this, "开启了震动提醒");
			} else if(audioStr != null && audioStr.equals("0")){
				messageRun("1");
				CommonTools.showToast(this, "开启了震动提醒");
			}
			break;
		case R.id.set_setting_black:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 通过Handler发送提醒设置数值
	 * @param voicstr
	 */
	public void messageRun(String voicstr) {
		// The value is only posted here, so the store and redraw happen on a later pass of the
		// main loop rather than inside this call.
		Message msg = hanlder.obtainMessage();
		msg.what = 0;
		msg.obj = voicstr;
		hanlder.sendMessage(msg);
	}

	/**
	 * 异步初始化图片
	 */
	Handler hanlder = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String audio = (String) msg.obj;
				if (audio != null & !audio.equals("")) {
					initImageBtn(audio);
				}
				break;
			}
		}
	};

	/**
	 * 初始化图片
	 * @param voiceStr
	 */
	public void initImageBtn(String voiceStr) {
		// Stored before the redraw, so the next tap reads the new value. The value's two toggles
		// are then drawn as open or close backgrounds.
		UserPreference.getInstance(this).storeAudio(voiceStr);
		if (voiceStr != null && voiceStr.equals("0")) {
			voice.setBackgroundResource(R.drawable.close);
			vibration.setBackgroundResource(R.drawable.close);
		} else if (voiceStr != null && voiceStr.equals("1")) {
			voice.setBackgroundResource(R.drawable.close);
			vibration.setBackgroundResource(R.drawable.open);
		} else if (voiceStr != null && voiceStr.equals("2")) {
			voice.setBackgroundResource(R.drawable.open);
			vibration.setBackgroundResource(R.drawable.close);
		} else if (voiceStr != null && voiceStr.equals("3")) {
			voice.setBackgroundResource(R.drawable.open);
			vibration.setBackgroundResource(R.drawable.open);
		}
	}
	public void onResume() {
		super.onResume();
		// Page start and page end are paired across onResume and onPause, matching the main
		// settings screen.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
}
