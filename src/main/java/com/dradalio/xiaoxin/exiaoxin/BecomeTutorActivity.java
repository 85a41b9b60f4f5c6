package com.dradalio.xiaoxin.exiaoxin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成为导师: 填写导师介绍, 存到自己的资料里(PUT api/v2/users/{uid} {"tutorInfo"}), 附近的人搜到自己时显示它。
 */
public class BecomeTutorActivity extends BaseActivity implements View.OnClickListener {

	private Button back, submit;
	private EditText tutorInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.become_tutor);
		// what 1: 保存成功, 0: 失败
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				DialogManager.getInstance().cancelDialog();
				if (msg.what == 1) {
					CommonTools.showToast(BecomeTutorActivity.this, "提交成功");
					finish();
				} else {
					CommonTools.showToast(BecomeTutorActivity.this, "提交失败，请重试!");
				}
			}
		};
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		back = (Button) findViewById(R.id.back);
		submit = (Button) findViewById(R.id.submit);
		tutorInfo = (EditText) findViewById(R.id.tutor_info);
	}

	@Override
	protected void initView() {
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			String info = tutorInfo.getText().toString().trim();
			if (info.equals("")) {
				CommonTools.showToast(this, "请填写导师介绍!");
				return;
			}
			if (!NetworkUtils.isNetworkAvailable(this)) {
				CommonTools.showToast(this, getResources().getString(R.string.useless_network));
				return;
			}
			final String uid = UserPreference.getInstance(this).getUid();
			final String token = UserPreference.getInstance(this).getToken();
			final JSONObject obj = new JSONObject();
			try {
				obj.put("tutorInfo", info);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			DialogManager.getInstance().createLoadingDialog(this, "正在提交...").show();
			new Thread() {
				public void run() {
					String result = JsonUtil.jsonDataPut(obj.toString(), Global.UrlApi + "api/v2/users/" + uid, uid, token);
					// 失败时为状态码(非 2xx)或 ""
					boolean ok = !result.equals("") && !(result.matches("\\d+") && !result.startsWith("2"));
					mHandler.sendEmptyMessage(ok ? 1 : 0);
				}
			}.start();
			break;
		}
	}
}
