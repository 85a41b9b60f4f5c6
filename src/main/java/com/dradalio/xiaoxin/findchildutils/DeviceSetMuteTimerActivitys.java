/*
 * Builds a command string from two 24-hour pickers and sends it through
 * ShakeAndVibrate.addLoveNumber while a loading dialog shows. The static instance, set in onCreate
 * and cleared in onDestroy, is where replies arrive; runData passes each reply to the handler,
 * which closes the dialog and shows a toast for it. Subclasses override layout, okText,
 * findInputs, onSubmit and listen to reuse this flow.
 */
package com.dradalio.xiaoxin.findchildutils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.TrackerObjectEntity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.socket.ShakeAndVibrate;
import com.dradalio.xiaoxin.util.CommonTools;

/**
 * 手表的静音时段设置(参数 trackerObject): 以指令 kt*jy*HH:mm-HH:mm*imei* 发给手表,
 * 应答经 SocketUtils 回到 runData("0" 成功, "1" 失败, "2" 手表不在线)。
 */
public class DeviceSetMuteTimerActivitys extends BaseActivity implements View.OnClickListener {

	/**
	 * The page that currently takes watch replies; only listen changes it.
	 */
	public static DeviceSetMuteTimerActivitys instance = null;
	protected TrackerObjectEntity trackerObject;
	private TimePicker startPicker, endPicker;
	private Button back, submit;

	/**
	 * Created when the activity is built on the main thread, so a reply from runData on any thread
	 * is handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each reply closes the loading dialog opened by send, whatever its value.
			DialogManager.getInstance().cancelDialog();
			String data = (String) msg.obj;
			if ("0".equals(data)) {
				CommonTools.showToast(DeviceSetMuteTimerActivitys.this, okText());
			} else if ("2".equals(data)) {
				CommonTools.showToast(DeviceSetMuteTimerActivitys.this, "手表不在线，请检测手表是否开机或者状态是否良好!");
			} else {
				CommonTools.showToast(DeviceSetMuteTimerActivitys.this, "设置失败，请重试!");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout());
		// Registers for replies before any view exists, so the page is reachable as soon as it is
		// created.
		listen(true);
		// A missing extra leaves trackerObject null, and onSubmit then dereferences it.
		trackerObject = (TrackerObjectEntity) getIntent().getSerializableExtra("trackerObject");
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		back = (Button) findViewById(R.id.back);
		submit = (Button) findViewById(R.id.submit);
		// Subclasses swap in their own inputs through this hook.
		findInputs();
	}

	@Override
	protected void initView() {
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	/*
	 * SoswebActivitys(SOS 号码设置)沿用本页, 只换下面几样: 布局, 成功的提示, 输入框, 指令,
	 * 以及收应答的 instance。
	 */
	protected int layout() {
		return R.layout.device_mute_timer;
	}

	protected String okText() {
		return "静音时间设置成功!";
	}

	protected void findInputs() {
		startPicker = (TimePicker) findViewById(R.id.mute_start);
		endPicker = (TimePicker) findViewById(R.id.mute_end);
		startPicker.setIs24HourView(true);
		endPicker.setIs24HourView(true);
	}

	/** 把设置以指令发给手表(类型 3), 应答回到 runData */
	protected void onSubmit() {
		// Start 7:05 and end 22:30 give "kt*jy*07:05-22:30*" + imei + "*".
		send(3, "kt*jy*" + time(startPicker) + "-" + time(endPicker) + "*" + trackerObject.imei + "*");
	}

	/** on: 本界面收手表的应答; 否则不再收 */
	protected void listen(boolean on) {
		// The instance is cleared only while it still points here, so an older page closing does
		// not unhook a newer one.
		if (on) {
			instance = this;
		} else if (instance == this) {
			instance = null;
		}
	}

	protected void send(int type, String cmd) {
		// The dialog stays open until a reply reaches the handler.
		DialogManager.getInstance().createLoadingDialog(this, "正在提交...").show();
		// The command type and the watch's id and imei go along with the command text.
		ShakeAndVibrate.addLoveNumber(type, cmd, trackerObject.id, trackerObject.imei);
	}

	/** 手表的应答(可在任何线程调用) */
	public void runData(String data) {
		handler.sendMessage(handler.obtainMessage(0, data));
	}

	private static String time(TimePicker picker) {
		int h = picker.getCurrentHour();
		int m = picker.getCurrentMinute();
		// Single digits get a leading zero: hour 9 and minute 5 give "09:05".
		return (h < 10 ? "0" + h : "" + h) + ":" + (m < 10 ? "0" + m : "" + m);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			onSubmit();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		listen(false);
		super.onDestroy();
	}
}
