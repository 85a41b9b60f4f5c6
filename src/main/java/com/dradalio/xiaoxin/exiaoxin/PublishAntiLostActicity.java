package com.dradalio.xiaoxin.exiaoxin;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 发布走失信息：填孩子的姓名、年龄、性别、走失时间、地点、联系人和描述，
 * POST api/v2/users/{uid}/missingSafe (type "1")。发布成功回给防拐防丢页结果 40，它据此重建各页。
 * extra "currentItem" 是打开时防拐防丢页所在的页。
 */
public class PublishAntiLostActicity extends BaseActivity implements View.OnClickListener {

	private Button back;
	private Button complete;
	private RelativeLayout title_layout;
	private RelativeLayout title_right_layout;
	private TextView title_string;
	private EditText et_name, et_age, et_sex, et_time, et_address, et_contacts, et_content;
	private int currentItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_publish_antilost);
		currentItem = getIntent().getIntExtra("currentItem", 0);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		back = (Button) findViewById(R.id.set_setting_black);
		title_layout = (RelativeLayout) findViewById(R.id.title_layout);
		title_string = (TextView) findViewById(R.id.title_string);
		complete = (Button) findViewById(R.id.complete);
		title_right_layout = (RelativeLayout) findViewById(R.id.title_right_layout);
		et_name = (EditText) findViewById(R.id.et_name);
		et_age = (EditText) findViewById(R.id.et_age);
		et_sex = (EditText) findViewById(R.id.et_sex);
		et_time = (EditText) findViewById(R.id.et_time);
		et_address = (EditText) findViewById(R.id.et_address);
		et_contacts = (EditText) findViewById(R.id.et_contacts);
		et_content = (EditText) findViewById(R.id.et_content);
	}

	@Override
	protected void initView() {
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		title_layout.setVisibility(View.VISIBLE);
		title_string.setText("发布走失信息");
		title_right_layout.setVisibility(View.VISIBLE);
		complete.setText("发布");
		complete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_setting_black:
			finish();
			break;
		case R.id.complete:
			publish();
			break;
		}
	}

	private String text(EditText et) {
		return et.getText().toString().trim();
	}

	private void publish() {
		if (TextUtils.isEmpty(text(et_name)) || TextUtils.isEmpty(text(et_address))
				|| TextUtils.isEmpty(text(et_content))) {
			CommonTools.showToast(this, "请填写孩子姓名、走失地点和描述");
			return;
		}
		if (!NetworkUtils.isNetworkAvailable(this)) {
			CommonTools.showToast(this, R.string.useless_network);
			return;
		}
		try {
			String uid = UserPreference.getInstance(this).getUid();
			String url = Global.UrlApi + "api/v2/users/" + uid + "/missingSafe";
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", uid);
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Source", "102");
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("AccessToken", UserPreference.getInstance(this).getToken());
			JSONObject obj = new JSONObject();
			obj.put("childName", text(et_name));
			obj.put("childAge", text(et_age));
			obj.put("childSex", text(et_sex));
			obj.put("missingTime", text(et_time));
			obj.put("address", text(et_address));
			obj.put("contacts", text(et_contacts));
			obj.put("content", text(et_content));
			obj.put("phone", UserPreference.getInstance(this).getPhoneNo());
			obj.put("type", "1");
			obj.put("pic", "");
			obj.put("provinceId", "");
			obj.put("cityId", "");
			obj.put("areaId", "");
			DialogManager.getInstance().createLoadingDialog(this, "正在发布...").show();
			Header[] headers = { new BasicHeader("host", "api.example") };
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(this, url, headers,
					new StringEntity(obj.toString(), "utf-8"), "application/json;charset=utf-8",
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, String content) {
							DialogManager.getInstance().cancelDialog();
							CommonTools.showToast(PublishAntiLostActicity.this, "发布成功!");
							getIntent().putExtra("currentItem", currentItem);
							setResult(40, getIntent());
							finish();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
							DialogManager.getInstance().cancelDialog();
							CommonTools.showToast(PublishAntiLostActicity.this, "发布失败!");
						}
					});
		} catch (Exception e) {
			DialogManager.getInstance().cancelDialog();
			e.printStackTrace();
		}
	}
}
