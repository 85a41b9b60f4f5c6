/*
 * Collects a zone name and, for circular zones, a center and radius, then posts a save request or
 * an update request depending on the intent type. onCreate reads every extra and prefills the
 * fields. onClick checks the name and builds the description string. The shared handler then
 * closes the wait dialog and either finishes with the result code or shows a toast. Zones that are
 * not circular keep the description they arrived with, unchanged.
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
import com.selravan.kids.extra.PrefsUtil;
import com.selravan.kids.extra.ToastUtil;
import com.selravan.kids.extra.net.SaveFencingParams;
import com.selravan.kids.extra.net.UpdateFencingParams;
import com.selravan.kids.view.WaitDialog;

/**
 * 添加(intenttype 1)或编辑(2)一个安全区域。圆形描述为 "纬度*1E6,经度*1E6,半径"；
 * 保存成功后以 10087 返回，SafetyActivity 重新查询
 */
public class SafetyEditActivity2 extends BaseActivity implements View.OnClickListener {
	String terminalId;
	int intentType;
	String fencingId;
	int fencingType;
	String fencingDesc;
	int notice;
	EditText nameEdit;
	EditText radiusEdit;
	EditText centerEdit;
	WaitDialog waitDialog;

	/**
	 * Receives the reply to both the save request and the update request. msg.obj is the raw JSON,
	 * null means no response arrived, and a parsed result code of 0 is the only success.
	 */
	final BaseHandler handler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			waitDialog.dismiss();
			String json = (String) msg.obj;
			if (json == null) {
				ToastUtil.show(getApplicationContext(), "请检查网络连接");
			} else if (NetUtils.parseResultCode(json) == 0) {
				setResult(10087);
				finish();
			} else {
				ToastUtil.show(getApplicationContext(), "保存失败");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selravan_activity_safety_edit);
		terminalId = getIntent().getStringExtra("terminalid");
		// Missing extras fall back to add mode (1), the circular type (1) and notice 3, so a start
		// that carries only a terminal id opens an empty add form.
		intentType = getIntent().getIntExtra("intenttype", 1);
		fencingId = getIntent().getStringExtra("fencingid");
		fencingType = getIntent().getIntExtra("fencingtype", 1);
		fencingDesc = getIntent().getStringExtra("fencingdesc");
		notice = getIntent().getIntExtra("notice", 3);
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		findViewById(R.id.safety_edit_save_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_bar_title_tv)).setText(intentType == 1 ? "添加安全区域" : "编辑安全区域");
		nameEdit = (EditText) findViewById(R.id.safety_edit_name_et);
		radiusEdit = (EditText) findViewById(R.id.safety_edit_radius_et);
		centerEdit = (EditText) findViewById(R.id.safety_edit_center_et);
		nameEdit.setText(getIntent().getStringExtra("fencingname"));
		// A circular description splits into three parts, and the first two are rejoined for the
		// center field: "39500000,116400000,300" gives center "39500000,116400000" and radius
		// "300". Editing a non-circular zone leaves both fields empty.
		if (fencingType == 1 && !TextUtils.isEmpty(fencingDesc)) {
			String[] v = fencingDesc.split(",");
			centerEdit.setText(v[0] + "," + v[1]);
			radiusEdit.setText(v[2]);
		} else if (intentType == 1) {
			// 新的安全区域以地图上次的中心为圆心，半径500米
			String lat = PrefsUtil.getString(getApplicationContext(), "lat" + AppState.userId, "39.915");
			String lng = PrefsUtil.getString(getApplicationContext(), "lng" + AppState.userId, "116.404");
			// The per-user keys hold decimal degrees, and the default strings apply when nothing
			// is stored for this user. The value is scaled to the integer form used in
			// descriptions and the long cast truncates, so 39.5 becomes 39500000.
			centerEdit.setText((long) (Double.parseDouble(lat) * 1E6) + "," + (long) (Double.parseDouble(lng) * 1E6));
			radiusEdit.setText("500");
		}
		waitDialog = new WaitDialog(this, R.style.selravan_wait_dialog);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_bar_left_iv) {
			finish();
			return;
		}
		String name = nameEdit.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			ToastUtil.show(getApplicationContext(), "请输入名称");
			return;
		}
		// A circular zone is rebuilt from the two fields, so center "39500000,116400000" and
		// radius "500" give "39500000,116400000,500". Other types send back the original
		// fencingDesc.
		String desc = fencingType == 1 ? centerEdit.getText().toString().trim() + ","
				+ radiusEdit.getText().toString().trim() : fencingDesc;
		waitDialog.show();
		// Add mode sends no fencing id. Edit mode sends the id received in the intent.
		if (intentType == 1) {
			NetUtils.postRequest(handler, new SaveFencingParams(AppState.userKey, terminalId, name, fencingType,
					desc, notice), this);
		} else {
			NetUtils.postRequest(handler, new UpdateFencingParams(AppState.userKey, terminalId, fencingId, name,
					fencingType, desc, notice), this);
		}
	}
}
