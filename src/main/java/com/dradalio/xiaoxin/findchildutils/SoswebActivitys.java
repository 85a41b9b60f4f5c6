package com.dradalio.xiaoxin.findchildutils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.TrackerObjectEntity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.socket.ShakeAndVibrate;
import com.dradalio.xiaoxin.util.CommonTools;

/**
 * 手表的 SOS 号码设置(参数 trackerObject): 最多三个号码, 以指令 kt*sos*号码1*号码2*号码3*imei* 发给手表,
 * 应答经 SocketUtils 回到 runData("0" 成功, "1" 失败, "2" 手表不在线)。
 */
public class SoswebActivitys extends BaseActivity implements View.OnClickListener {

	public static SoswebActivitys instance = null;
	private TrackerObjectEntity trackerObject;
	private EditText[] numbers = new EditText[3];
	private Button back, submit;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogManager.getInstance().cancelDialog();
			String data = (String) msg.obj;
			if ("0".equals(data)) {
				CommonTools.showToast(SoswebActivitys.this, "SOS号码设置成功!");
			} else if ("2".equals(data)) {
				CommonTools.showToast(SoswebActivitys.this, "手表不在线，请检测手表是否开机或者状态是否良好!");
			} else {
				CommonTools.showToast(SoswebActivitys.this, "设置失败，请重试!");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sos_setting);
		instance = this;
		trackerObject = (TrackerObjectEntity) getIntent().getSerializableExtra("trackerObject");
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		back = (Button) findViewById(R.id.back);
		submit = (Button) findViewById(R.id.submit);
		numbers[0] = (EditText) findViewById(R.id.sos_number_1);
		numbers[1] = (EditText) findViewById(R.id.sos_number_2);
		numbers[2] = (EditText) findViewById(R.id.sos_number_3);
	}

	@Override
	protected void initView() {
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	/** 手表的应答(可在任何线程调用) */
	public void runData(String data) {
		handler.sendMessage(handler.obtainMessage(0, data));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			String cmd = "kt*sos*";
			boolean any = false;
			for (EditText number : numbers) {
				String n = number.getText().toString().trim();
				any = any || !n.equals("");
				cmd += n + "*";
			}
			if (!any) {
				CommonTools.showToast(this, "请至少填写一个SOS号码!");
				return;
			}
			DialogManager.getInstance().createLoadingDialog(this, "正在提交...").show();
			ShakeAndVibrate.addLoveNumber(5, cmd + trackerObject.imei + "*", trackerObject.id, trackerObject.imei);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
