/*
 * Form screen that reads an IMEI and a relation, posts a BindTerminalParams request through
 * NetUtils and handles the reply in its own BaseHandler. The wait dialog shown before posting is
 * dismissed by every reply; a null reply means a network failure, and result code 0 means success.
 */
package com.selravan.kids.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.BaseHandler;
import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.ToastUtil;
import com.selravan.kids.extra.net.BindTerminalParams;
import com.selravan.kids.view.WaitDialog;

/**
 * 添加设备：输入手表的IMEI和与宝贝的关系，绑定(1003)成功后终端列表需要重新加载
 */
public class AddDeviceActivity extends BaseActivity implements View.OnClickListener {
	private EditText imeiEdit;
	private EditText relationEdit;
	WaitDialog waitDialog;

	/**
	 * Success sets AppState.terminalListChanged and closes this screen; any other code only shows
	 * a failure toast and keeps the form open for another try.
	 */
	final BaseHandler handler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			waitDialog.dismiss();
			String json = (String) msg.obj;
			if (json == null) {
				ToastUtil.show(getApplicationContext(), "请检查网络连接");
			} else if (NetUtils.parseResultCode(json) == 0) {
				AppState.terminalListChanged = true;
				ToastUtil.show(getApplicationContext(), "添加成功");
				finish();
			} else {
				ToastUtil.show(getApplicationContext(), "添加失败");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selravan_activity_add_device);
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		((TextView) findViewById(R.id.title_bar_title_tv)).setText("添加设备");
		imeiEdit = (EditText) findViewById(R.id.add_device_imei_et);
		relationEdit = (EditText) findViewById(R.id.add_device_relation_et);
		findViewById(R.id.add_device_ok_btn).setOnClickListener(this);
		// Created here, before any click can show it, since both onClick and the handler use it.
		waitDialog = new WaitDialog(this, R.style.selravan_wait_dialog);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_bar_left_iv) {
			finish();
		} else if (v.getId() == R.id.add_device_ok_btn) {
			// Trimmed, so input of only spaces counts as empty and is rejected.
			String imei = imeiEdit.getText().toString().trim();
			if (TextUtils.isEmpty(imei)) {
				ToastUtil.show(getApplicationContext(), "请输入手表IMEI号");
				return;
			}
			waitDialog.show();
			// The relation is sent trimmed and may be empty; only the IMEI is required.
			NetUtils.postRequest(handler, new BindTerminalParams(AppState.userKey, AppState.userId, imei,
					relationEdit.getText().toString().trim()), this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.stopped = true;
	}
}
