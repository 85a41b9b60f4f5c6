/*
 * Third step of password recovery. It takes the phone number and verification code passed on by
 * FindPwdTwoActivity and lets the user type a new password twice. After the checks in verify, it
 * sends them as JSON in a PUT to the user's resetPassword endpoint. The user id used in the URL
 * and the Uid header is read from UserPreference in initView. A 204 reply stores the phone and
 * password, opens LoginActivity and closes this screen together with the earlier recovery steps.
 * Any other outcome shows a failure toast.
 */
package com.dradalio.xiaoxin.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: FindPwdThreeActivity.java
 * @Description: 忘记密码,第三步设置新密码
 */
public class FindPwdThreeActivity extends BaseActivity implements View.OnClickListener{
	
	private HeaderLayout headerLayout;
	private EditText pswone,pswtwo;
	private Button btn_submit,close,new_close;
	/**
	 * phone and codeNum come from the intent extras. onepsw and twopsw are trimmed snapshots taken
	 * when submit is pressed, and verify reads them from these fields.
	 */
	private String phone="",codeNum="",onepsw="",twopsw="";
	private final String mPageName = "FindPwdThreeActivity";
	/**
	 * Filled in initView from UserPreference, where FindPwdTwoActivity.getCode stores the userId
	 * returned with the code.
	 */
	private String uId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_findpsw);
		// findViewById must run first because initView uses headerLayout.
		findViewById();
		initView();
	}
	
	@Override
	protected void findViewById() {
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		pswone = (EditText) findViewById(R.id.pswone);
		pswtwo = (EditText) findViewById(R.id.pswtwo);
		new_close = (Button) findViewById(R.id.new_close);
		close = (Button) findViewById(R.id.close);
		btn_submit.setOnClickListener(this);
		close.setOnClickListener(this);
		new_close.setOnClickListener(this);
	}
	
	@Override
	protected void initView() {
		uId = UserPreference.getInstance(this).getUid();
		// Expects the extras that FindPwdTwoActivity sets when the entered code matched: "phone"
		// and "codeNum".
		Bundle bundle = this.getIntent().getExtras();
		phone = bundle.getString("phone");
		codeNum =bundle.getString("codeNum");
		DisplayMetrics dm = new DisplayMetrics();   
        getWindowManager().getDefaultDisplay().getMetrics(dm);   
        int widthP = dm.widthPixels;   
          
        //标题栏宽度铺满屏幕
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT);   
		headerLayout.set_top.setLayoutParams(linearParams);
		headerLayout.setTilte("设置密码");
		headerLayout.leftButtoClickListener();
		// Back in the header closes only this screen, so the user lands on the code entry step
		// again.
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				FindPwdThreeActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// close clears the confirmation field; new_close, further down, clears the first field.
		case R.id.close:
			pswtwo.setText("");
			break;
		case R.id.btn_submit:
			InputMethodManager imm = (InputMethodManager)
					getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			// Trimming means surrounding spaces do not count toward the length rule; "  abc123 "
			// becomes "abc123", which is 6 characters and passes.
			onepsw = pswone.getText().toString().trim();
			twopsw = pswtwo.getText().toString().trim();
			if(verify()){
				if (NetworkUtils.isNetworkAvailable(this)) {
					// The loading dialog is dismissed in both response callbacks and in each catch
					// block.
					DialogManager.getInstance().createLoadingDialog(this,"正在提交中...").show();
					// With uId "42" this is Global.UrlApi + "api/v2/users/42/resetPassword".
					String url = Global.UrlApi + "api/v2/users/"+uId+"/"+"resetPassword"; 
					JSONObject obj = new JSONObject();
					try {
						obj.put("verifyCode", codeNum);
						obj.put("phoneNum", phone);
						// verify has already ensured twopsw equals onepsw, so either value could
						// be sent.
						obj.put("newPassword", twopsw);
						// addHeader on the shared client keeps Uid on that client for later
						// requests too, not just this PUT.
						AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(this).getUid());
						Header[] headers = {new BasicHeader("Host", "api.sample-host.example")};
						// The StringEntity constructor can throw UnsupportedEncodingException,
						// which the catch below handles.
						AsyncHttpClientTools.getInstance().getAsyncHttpClient().put(this, url, headers, new StringEntity(obj.toString(),"utf-8"),  "application/json;charset=utf-8", new AsyncHttpResponseHandler(){
							@Deprecated
							@Override
						    public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
						          super.onFailure(statusCode, headers, error, content);
						          DialogManager.getInstance().cancelDialog();
						          CommonTools.showToast(FindPwdThreeActivity.this,"找回密码失败，请重新找回密码！");
						    }
							@Deprecated
							@Override
					        public void onSuccess(int statusCode, Header[] headers, String content) {
					            super.onSuccess(statusCode, headers, content);
					            DialogManager.getInstance().cancelDialog();
					            // Only 204 counts as success; a 200 with a body still shows the
					            // failure toast.
					            if(statusCode == 204){
					            	CommonTools.showToast(FindPwdThreeActivity.this,"恭喜密码找回成功!");
					            	UserPreference.getInstance(FindPwdThreeActivity.this).storePhoneNo(phone);
					            	UserPreference.getInstance(FindPwdThreeActivity.this).storePassword(twopsw);
					            	Intent intent = new Intent(FindPwdThreeActivity.this, LoginActivity.class);
									startActivity(intent);
					            	// The earlier steps are closed through their static instance
					            	// fields; each is null-checked because that screen may already
					            	// be gone.
					            	if(null != FindPwdOneActivity.instance)
					            		FindPwdOneActivity.instance.finish();
					            	if(null != FindPwdTwoActivity.instance)
					            		FindPwdTwoActivity.instance.finish();
					            	FindPwdThreeActivity.this.finish();
					            }else{
					            	CommonTools.showToast(FindPwdThreeActivity.this,"找回密码失败，请重新找回密码！");
					            }
					        }
					    });
					} catch (JSONException e) {
						DialogManager.getInstance().cancelDialog();
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						DialogManager.getInstance().cancelDialog();
						e.printStackTrace();
					} catch (Exception e) {
						DialogManager.getInstance().cancelDialog();
						e.printStackTrace();
					}
				}else {
					DialogManager.getInstance().cancelDialog();
					CommonTools.showToast(FindPwdThreeActivity.this,"网络连接不可用!");
				}
			}
			break;
		case R.id.new_close:
			pswone.setText("");
			break;

		default:
			break;
		}
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure: new password empty, confirmation
	 * empty, new password length outside 6–16, then mismatch. "abc12" twice fails on length (5);
	 * "abcdef" vs "abcdeg" fails on mismatch. Only onepsw's length is tested, which is enough
	 * because a passing twopsw must equal it.
	 */
	public boolean verify(){
		if("".equals(onepsw)){
			CommonTools.showToast(this, "请输入您要设置的新密码!");
			return false;
		}else if("".equals(twopsw)){
			CommonTools.showToast(this, "确认密码不能为空!");
			return false;
		}else if(6 > onepsw.length() || 16 < onepsw.length()){
			CommonTools.showToast(this, "密码长度只能是6-16位!");
			return false;
		}else if(!twopsw.equals(onepsw)){
			CommonTools.showToast(this, "两次输入的密码不一致!");
			return false;
		}
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page start and end calls are paired across onResume and onPause so the page's time is
		// measured while it is visible.
		MobclickAgent.onPageStart(mPageName); 
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
}
