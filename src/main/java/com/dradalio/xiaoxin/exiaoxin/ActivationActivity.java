/*
 * Activation screen where the user enters a card number and password. Both values are trimmed and
 * checked for emptiness. JsonUtil.getDataInCourse then sends them on a worker thread with the
 * stored phone number and OnlineLearningActivity's cookieStore. The reply's content field decides
 * the outcome on the UI thread. A digits-only reply means failure. Text containing false means a
 * wrong or already used card. Anything else is success, which sets result code 20 and finishes.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.dradalio.xiaoxin.view.HeaderLayout.HeaderStyle;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ActivationActivity extends BaseActivity implements OnClickListener {
	private HeaderLayout headerLayout;
    private Button btn_submit;
    private EditText et_kanum,et_kapsw;
    /**
     * Trimmed copies of the two inputs, refreshed on each submit and read by verify and the worker
     * thread.
     */
    private String kanum="",kapsw="";
	public ActivationActivity() {
		mPageName = "ActivationActivity";
	}
	private final String mPageName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_activation);
		findViewById();
		initView();
	}
	@Override
	protected void findViewById() {
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderStyle.TITLE_LEFT_RIGHTBUTTON);
        // Sizes the header to the full screen width in pixels.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthP = dm.widthPixels;	
        headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("激活");	
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
		headerLayout.leftButtoClickListener();

		btn_submit = (Button) findViewById(R.id.btn_submit);		
		et_kanum = (EditText) findViewById(R.id.et_kanum);
		et_kapsw = (EditText) findViewById(R.id.et_kapsw);
		btn_submit.setOnClickListener(this);
	}
	@Override
	protected void initView() {
		
	}
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btn_submit:	
			// Trimming means whitespace-only input counts as empty in verify.
			kanum = et_kanum.getText().toString().trim();		
			kapsw = et_kapsw.getText().toString().trim();	
	
			if (verify()) {
				if (NetworkUtils.isNetworkAvailable(ActivationActivity.this)) {					
					// The loading dialog is shown before the thread starts; each result branch
					// below cancels it on the UI thread.
					DialogManager.getInstance().createLoadingDialog(ActivationActivity.this,	"正在激活中...").show();
					new Thread() {
						public void run() {

							HashMap<String, String> params = new HashMap<String, String>();							
							params.put("cardnum", kanum);
							params.put("cardpwd", kapsw);
							params.put("mobiles", UserPreference.getInstance(ActivationActivity.this).getPhoneNo());
							// Request parameters are cardnum, cardpwd and mobiles, and the content
							// entry of the returned map is cast to String.
							final String content = (String) JsonUtil.getDataInCourse(Global.UrlApi, params,OnlineLearningActivity.cookieStore ).get("content");
							if (!TextUtils.isEmpty(content)) {
								// A reply made only of digits, for example 123, is treated as a
								// failed activation.
								if(TextUtils.isDigitsOnly(content)){
								    runOnUiThread(new Runnable() {
										@Override
										public void run() {
											//激活失败
											CommonTools.showToast(ActivationActivity.this, "激活失败!");
											DialogManager.getInstance().cancelDialog();
										}
									});
								}else{
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
										     DialogManager.getInstance().cancelDialog();
											// Any reply containing the text false, anywhere,
											// counts as a rejected card.
											if(content.contains("false")){
											   CommonTools.showToast(ActivationActivity.this, "卡号密码错误或已被激活过!");
											}else { 
											   CommonTools.showToast(ActivationActivity.this, "激活成功!");
										       Intent data=new Intent();
											   // Hands result code 20 and an empty Intent back to
											   // the calling activity before closing.
											   setResult(20, data);
			                                   finish();
											}
										} 
									});								
								}
							}
						}
					}.start();
				} else {
					CommonTools.showToast(this, "网络连接不可用!");
				}
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Checks the card number first, then the password, and shows a toast only for the first empty
	 * one; it returns true only when both are non-empty.
	 */
	public boolean verify() {
		boolean flag = false;
		if ("".equals(kanum)) {
			CommonTools.showToast(this, "卡号不能为空!");
		}  else if ("".equals(kapsw)) {
			CommonTools.showToast(this, "密码不能为空!");
		}else {
			flag = true;
		}
		return flag;
	}
	@Override
	public void onResume() {
	  super.onResume();
	  // Starts page and session tracking in MobclickAgent after the base class resumes.
	  MobclickAgent.onPageStart(mPageName); //统计页面
	  MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
	  super.onPause();
	  MobclickAgent.onPageEnd(mPageName); // 保证 onPageEnd 在onPause 之前调用
	  MobclickAgent.onPause(this);
	}
}
