/*
 * Posts a missing-child notice in two stages. Each camera photo is uploaded in turn and its
 * returned address appended to picUrls. Only after the last upload succeeds is the JSON body sent.
 * The loading dialog opened by publish is closed by whichever step ends the chain, on success or
 * failure.
 */
package com.dradalio.xiaoxin.exiaoxin;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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
import com.dradalio.xiaoxin.util.JsonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 发布走失信息：填孩子的姓名、年龄、性别、走失时间、地点、联系人和描述，
 * POST api/v2/users/{uid}/missingSafe (type "1")。发布成功回给防拐防丢页结果 40，它据此重建各页。
 * extra "currentItem" 是打开时防拐防丢页所在的页。
 * 孩子的照片(最多 3 张)用相机拍, 发布时逐张传到上传地址(Global.requestURL), 地址以 "u1;u2;" 放进 pic。
 */
public class PublishAntiLostActicity extends BaseActivity implements View.OnClickListener {

	private Button back;
	private Button complete;
	private RelativeLayout title_layout;
	private RelativeLayout title_right_layout;
	private TextView title_string;
	private EditText et_name, et_age, et_sex, et_time, et_address, et_contacts, et_content;
	private int currentItem;
	/**
	 * Request code for the camera intent, matched in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 1;
	private Button btn_pic;
	/** 相机正在写的文件 */
	private String path = "";
	/** 拍好的照片 */
	private ArrayList<String> pics = new ArrayList<String>();
	/**
	 * Collects the upload addresses for one publish attempt. It is recreated at each publish, so a
	 * retry does not carry addresses from an earlier attempt.
	 */
	private StringBuffer picUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_publish_antilost);
		// Kept only to be handed back unchanged in the result.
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
		btn_pic = (Button) findViewById(R.id.btn_pic);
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
		btn_pic.setOnClickListener(this);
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
		case R.id.btn_pic:
			// At three photos the button does nothing, which caps the list at three.
			if (pics.size() < 3) {
				// Each shot gets a new file, named by the current time in milliseconds, under the
				// "formats" folder of external storage.
				File dir = new File(Environment.getExternalStorageDirectory() + "/formats/");
				dir.mkdirs();
				// The path is kept in a field because the camera writes to this file, and
				// onActivityResult later reads the name from the field.
				path = new File(dir, System.currentTimeMillis() + ".jpg").getPath();
				Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
				startActivityForResult(camera, TAKE_PICTURE);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled shot is not recorded, and the size check again blocks a fourth photo.
		if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK && pics.size() < 3) {
			pics.add(path);
			btn_pic.setText("拍照片(" + pics.size() + ")");
		}
	}

	/** 传第 i 张照片, 传完了就发布 */
	private void upload(final int i) throws Exception {
		// Ends when i reaches the photo count. With no photos, upload(0) sends at once with an
		// empty pic string.
		if (i == pics.size()) {
			send(picUrls.toString());
			return;
		}
		RequestParams params = new RequestParams();
		// A missing photo file makes put throw. For i 0 the exception reaches publish's catch; for
		// later photos it reaches the previous upload's callback catch.
		params.put("myFile", new File(pics.get(i)));
		params.put("myFiletype", "png");
		Header[] headers = { new BasicHeader("Host", "api.example") };
		new AsyncHttpClient().post(this, Global.requestURL, headers, params, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					picUrls.append(JsonUtil.getFileUrlBig(content) + ";");
					// The next upload starts only from this callback, so photos go one at a time
					// and in order.
					upload(i + 1);
				} catch (Exception e) {
					DialogManager.getInstance().cancelDialog();
					CommonTools.showToast(PublishAntiLostActicity.this, "发布失败!");
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				// A failed upload stops the chain, and no report is sent.
				DialogManager.getInstance().cancelDialog();
				CommonTools.showToast(PublishAntiLostActicity.this, "发布失败!");
			}
		});
	}

	private String text(EditText et) {
		// Trimmed, so a field of only spaces counts as empty in the checks below.
		return et.getText().toString().trim();
	}

	private void publish() {
		// Only name, address and description are required; age, sex, time and contacts may be
		// blank.
		if (TextUtils.isEmpty(text(et_name)) || TextUtils.isEmpty(text(et_address))
				|| TextUtils.isEmpty(text(et_content))) {
			CommonTools.showToast(this, "请填写孩子姓名、走失地点和描述");
			return;
		}
		// Checked before the dialog opens, so an offline tap leaves no dialog to close.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			CommonTools.showToast(this, R.string.useless_network);
			return;
		}
		DialogManager.getInstance().createLoadingDialog(this, "正在发布...").show();
		try {
			picUrls = new StringBuffer();
			upload(0);
		} catch (Exception e) {
			DialogManager.getInstance().cancelDialog();
			CommonTools.showToast(this, "发布失败!");
			e.printStackTrace();
		}
	}

	private void send(String pic) {
		try {
			String uid = UserPreference.getInstance(this).getUid();
			String url = Global.UrlApi + "api/v2/users/" + uid + "/missingSafe";
			// The headers are added to the client returned by AsyncHttpClientTools. loopj's
			// addHeader keeps them for later requests made with that client too.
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
			// The phone number comes from the saved user preferences, not from the form.
			obj.put("phone", UserPreference.getInstance(this).getPhoneNo());
			obj.put("type", "1");
			obj.put("pic", pic);
			// The region ids are always sent as empty strings.
			obj.put("provinceId", "");
			obj.put("cityId", "");
			obj.put("areaId", "");
			Header[] headers = { new BasicHeader("host", "api.example") };
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(this, url, headers,
					new StringEntity(obj.toString(), "utf-8"), "application/json;charset=utf-8",
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, String content) {
							DialogManager.getInstance().cancelDialog();
							CommonTools.showToast(PublishAntiLostActicity.this, "发布成功!");
							// The caller's own intent is reused as the result, carrying
							// currentItem back with result code 40.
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
