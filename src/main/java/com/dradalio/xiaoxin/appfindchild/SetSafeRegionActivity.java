/*
 * Lets the user name a safe region and pick which fence notification it raises, then creates or
 * modifies that region on the server. The launching intent supplies the student ID, range data,
 * current name, the mode ("add" or "update"), the area ID and the current notice type. onCreate
 * must call findViewById before initView, because initView reads the fields that findViewById
 * fills. Submitting runs vertify, then posts JSON on a worker thread. The worker reports back
 * through mHandler, whose callback closes the loading dialog and, on success, broadcasts a refresh
 * and finishes.
 */
package com.dradalio.xiaoxin.appfindchild;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class SetSafeRegionActivity extends BaseActivity implements View.OnClickListener {
	RelativeLayout layout_default, layout_in, layout_out, layout_in_out;
	ImageView delete;
	ImageView img_default, img_in, img_out, img_in_out;
	Button back;
	EditText safe_region;
	private Button more_btn;
	private String studentid = "";// 用户ID
	private String rangData = "";// 区域范围数据
	private String railingName = "";// 安全区域名称
	private String pattern = "";// 安全区域是添加还是修改
	private String areaID = "";// 安全区域ID
	/**
	 * -1 means no option is chosen yet, and vertify blocks submission while it stays -1; otherwise
	 * it is sent as the request's "type".
	 */
	private int position = -1;// 0：默认，1：入栏通知，2：出栏通知 3：进出通知
	private String policetype = "";
	private final String mPageName = "SetSafeRegionActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_saferegion_activity);
		findViewById();
		initView();

		// Worker threads send 0 after a successful add, 1 after a successful modify and 2 after
		// any failure. Because this handler is built on the main thread, its callback can touch
		// the dialog and the activity.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					CommonTools.showToast(SetSafeRegionActivity.this, "添加成功");
					DialogManager.getInstance().cancelDialog();
					finish();
					sendBroadcastFunction();
					break;

				case 1:
					CommonTools.showToast(SetSafeRegionActivity.this, "修改成功");
					sendBroadcastFunction();
					DialogManager.getInstance().cancelDialog();
					finish();
					break;

				// On failure only the dialog is dismissed, so the screen stays open with its input
				// and the user can submit again.
				case 2:
					DialogManager.getInstance().cancelDialog();
					break;
				}
			}
		};
	}

	@Override
	protected void findViewById() {
		layout_default = (RelativeLayout) findViewById(R.id.layout_default);
		// getStringExtra returns null for an absent extra, so every one of these fields can end up
		// null; initView checks policetype for null before using it.
		studentid = getIntent().getStringExtra("userId");
		rangData = getIntent().getStringExtra("rangData");
		railingName = getIntent().getStringExtra("railingName");
		pattern = getIntent().getStringExtra("pattern");
		areaID = getIntent().getStringExtra("areaID");
		policetype = getIntent().getStringExtra("policetype");
		layout_in = (RelativeLayout) findViewById(R.id.layout_in);
		layout_out = (RelativeLayout) findViewById(R.id.layout_out);
		layout_in_out = (RelativeLayout) findViewById(R.id.layout_in_out);
		layout_default = (RelativeLayout) findViewById(R.id.layout_default);
		safe_region = (EditText) findViewById(R.id.safe_region);
		delete = (ImageView) findViewById(R.id.delete);
		img_in = (ImageView) findViewById(R.id.img_in);
		img_out = (ImageView) findViewById(R.id.img_out);
		img_in_out = (ImageView) findViewById(R.id.img_in_out);
		img_default = (ImageView) findViewById(R.id.img_default);
		more_btn = (Button) findViewById(R.id.more_btn);
		back = (Button) findViewById(R.id.back);

		// All seven clickable views share the one onClick, which tells them apart by view ID.
		layout_in.setOnClickListener(this);
		layout_out.setOnClickListener(this);
		layout_in_out.setOnClickListener(this);
		layout_default.setOnClickListener(this);
		delete.setOnClickListener(this);
		more_btn.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	protected void initView() {
		// 如果区域名称不为空显示安全区域名称
		safe_region.setText(railingName);
		// A policetype of "0" to "3" sets position to the same number and highlights the matching
		// icon. Any other value, for example "5", falls through every branch and leaves position
		// at -1 with nothing highlighted.
		if (policetype == null || policetype.equals("")) {
			position = -1;
		} else {
			if (policetype.equals("1")) {
				// 入栏
				img_in.setBackgroundResource(R.drawable.select1);
				position = 1;
			} else if (policetype.equals("2")) {
				// 出栏
				position = 2;
				img_out.setBackgroundResource(R.drawable.select1);
			} else if (policetype.equals("3")) {
				// 进出栏
				position = 3;
				img_in_out.setBackgroundResource(R.drawable.select1);
			} else if (policetype.equals("0")) {
				// 默认
				position = 0;
				img_default.setBackgroundResource(R.drawable.select1);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.more_btn:
			// The mode from the intent picks the endpoint. After vertify passes, a value other
			// than "add" or "update" sends nothing.
			if (vertify()) {
				if (pattern.equals("add"))
					addSafeArea();
				else if (pattern.equals("update"))
					setSafeArea();
			}
			break;

		case R.id.delete:
			// 点击删除安全区域名称
			safe_region.setText("");
			break;

		// 默认推送
		case R.id.layout_default:
			// Each option case marks its own icon selected and resets the other three, so exactly
			// one icon is highlighted and position always matches it.
			img_in.setBackgroundResource(R.drawable.unselect1);
			img_out.setBackgroundResource(R.drawable.unselect1);
			img_in_out.setBackgroundResource(R.drawable.unselect1);
			img_default.setBackgroundResource(R.drawable.select1);
			position = 0;
			break;

		// 入栏通知
		case R.id.layout_in:
			img_in.setBackgroundResource(R.drawable.select1);
			img_out.setBackgroundResource(R.drawable.unselect1);
			img_in_out.setBackgroundResource(R.drawable.unselect1);
			img_default.setBackgroundResource(R.drawable.unselect1);
			position = 1;
			break;

		// 出栏通知
		case R.id.layout_out:
			img_in.setBackgroundResource(R.drawable.unselect1);
			img_out.setBackgroundResource(R.drawable.select1);
			img_in_out.setBackgroundResource(R.drawable.unselect1);
			img_default.setBackgroundResource(R.drawable.unselect1);
			position = 2;
			break;

		// 进出通知
		case R.id.layout_in_out:
			img_in.setBackgroundResource(R.drawable.unselect1);
			img_out.setBackgroundResource(R.drawable.unselect1);
			img_in_out.setBackgroundResource(R.drawable.select1);
			img_default.setBackgroundResource(R.drawable.unselect1);
			position = 3;
			break;
		}
	}

	/********************* 修改安全区域 ***************************/
	private void setSafeArea() {
		// The dialog is shown before the network check, so every path afterwards (no network, JSON
		// error, or the handler's reply) must cancel it.
		DialogManager.getInstance().createLoadingDialog(SetSafeRegionActivity.this, "正在加载中...").show();
		if (NetworkUtils.isNetworkAvailable(SetSafeRegionActivity.this)) {
			final String url = Global.UrlApi + "api/v2/railing/modify";
			final JSONObject obj = new JSONObject();
			try {
				// Modify sends the area ID so the server knows which region to change; addSafeArea
				// leaves it out.
				obj.put("ID", areaID);
				obj.put("studentID", studentid);
				obj.put("railingName", safe_region.getText().toString().trim());
				obj.put("rangData", rangData);
				// vertify has already ruled out -1, so the type here is always 0 to 3.
				obj.put("type", position);

				// The POST runs off the UI thread, and its outcome reaches the UI only as a
				// message to mHandler.
				new Thread() {
					@Override
					public void run() {
						String result = JsonUtil.jsonDataPost(obj.toString(), url,
								UserPreference.getInstance(SetSafeRegionActivity.this).getUid(),
								UserPreference.getInstance(SetSafeRegionActivity.this).getToken());
						System.out.println("result----------" + result);
						// Only the exact string "201" from jsonDataPost counts as success; any
						// other returned string sends message 2.
						if (result.equals("201"))
							mHandler.sendEmptyMessage(1);
						else
							mHandler.sendEmptyMessage(2);
					}
				}.start();
			} catch (JSONException e) {
				DialogManager.getInstance().cancelDialog();
				e.printStackTrace();
			}
		} else {
			DialogManager.getInstance().cancelDialog();
			CommonTools.showToast(SetSafeRegionActivity.this, getResources().getString(R.string.useless_network));
		}
	}

	/********************* 发送广播刷新安全区域列表 ***************************/
	private void sendBroadcastFunction() {
		// Receivers registered for this action get type 1 and can reload the safe-region list once
		// a change has been saved.
		Intent intent = new Intent("com.csbjstx.service.appareadata");
		intent.putExtra("type", 1);
		sendBroadcast(intent);
	}

	/********************* 验证安全区域设置 ***************************/
	private boolean vertify() {
		boolean flag = false;
		// The name is checked first, so when both the name and the option are missing, only the
		// name prompt is shown.
		if (safe_region.getText().toString().trim().equals(""))
			CommonTools.showToast(SetSafeRegionActivity.this, "请设置安全区域名称！");
		else if (position == -1)
			CommonTools.showToast(SetSafeRegionActivity.this, "请选择围栏进出通知！");
		else
			flag = true;
		return flag;
	}

	/********************* 添加安全区域 ***************************/
	private void addSafeArea() {
		DialogManager.getInstance().createLoadingDialog(SetSafeRegionActivity.this, "正在加载中...").show();
		if (NetworkUtils.isNetworkAvailable(SetSafeRegionActivity.this)) {
			// Creating a region posts to the base railing path without an ID; modifying posts to
			// its "/modify" path with one.
			final String url = Global.UrlApi + "api/v2/railing";
			final JSONObject obj = new JSONObject();
			try {
				obj.put("studentID", studentid);
				obj.put("railingName", safe_region.getText().toString().trim());
				obj.put("rangData", rangData);
				obj.put("type", position);
				System.out.println("obj-----------" + obj.toString());
				new Thread() {
					@Override
					public void run() {
						String result = JsonUtil.jsonDataPost(obj.toString(), url,
								UserPreference.getInstance(SetSafeRegionActivity.this).getUid(),
								UserPreference.getInstance(SetSafeRegionActivity.this).getToken());
						System.out.println("1result----------" + result);
						if (result.equals("201"))
							mHandler.sendEmptyMessage(0);
						else
							mHandler.sendEmptyMessage(2);
					}
				}.start();
			} catch (JSONException e) {
				DialogManager.getInstance().cancelDialog();
				e.printStackTrace();
			}
		} else {
			DialogManager.getInstance().cancelDialog();
			CommonTools.showToast(SetSafeRegionActivity.this, getResources().getString(R.string.useless_network));
		}
	}

	@Override
	public void onPause() {
		// Umeng page tracking pairs this end call with the onPageStart call in onResume under the
		// same page name.
		MobclickAgent.onPageEnd(mPageName);
		super.onPause();
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart(mPageName);
		super.onResume();
	}
}
