/*
 * Lets the user change their full name. initView reads provinceId, cityId, districtId, fullName
 * and userId from the launching intent's extras and puts fullName into the name field. updateName
 * strips emoji from the typed name and sends it with the three region ids as a JSON PUT to the
 * users endpoint for userId. On a 204 reply it updates three local managers and returns result
 * code 20 with the new name under "username". Any failure shows a toast, and a failed request also
 * closes the screen.
 */
package com.dradalio.xiaoxin.myself;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.ClazzTimeManager;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.manager.FriendsCricleManager;
import com.dradalio.xiaoxin.manager.UserInfoManager;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;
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
 * 更新用户名
 * 
 */
public class UpdateNameActivity extends BaseActivity implements View.OnClickListener {
	

	private Button delete,update;
	private HeaderLayout headerLayout;
	private EditText editname;
	/**
	 * fullName is the name before editing and is also passed to ClazzTimeManager as the old value;
	 * name holds the value sent back to the caller.
	 */
	private String name="",username="",provinceId="",cityId="",districtId="",fullName="",userId="";
	private final String mPageName = "UpdateNameActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_updatename);
		findViewById();
		initView();
	}


	@Override
	protected void findViewById() {
		delete=(Button)findViewById(R.id.info_del);
		update=(Button)findViewById(R.id.update);
		editname=(EditText)findViewById(R.id.info_num);
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
	}

	@Override
	protected void initView() {
		delete.setOnClickListener(this);
		update.setOnClickListener(this);
		// getExtras() returns null when the intent has no extras, so the reads below depend on the
		// caller supplying them.
		Bundle bundle = getIntent().getExtras();
		provinceId = bundle.getString("provinceId");
		cityId = bundle.getString("cityId");
		districtId = bundle.getString("districtId");
		fullName = bundle.getString("fullName");
		userId = bundle.getString("userId");
		// If fullName is absent, the field shows the text "null", because concatenating a null
		// String produces that word.
		editname.setText(fullName + "");
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		 int widthP=dm.widthPixels;
		 headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("修改姓名");
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
		headerLayout.leftButtoClickListener();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.info_del:
			// The clear button only empties the field; nothing is sent.
			editname.setText("");
			break;
			
		case R.id.update:
			updateName();
			break;

		}

	}
	private void updateName() {
		username=editname.getText().toString().trim();
		if(!editname.equals("")){
			// Emoji are removed before the length check, so a name made only of emoji counts as
			// empty. The filtered value is the one put in the request.
			String comment=Utils.filterEmoji(username).trim();
			if(comment.length()==0){
				CommonTools.showToast(UpdateNameActivity.this,"亲，请填上你的名字");
			}else if(NetworkUtils.isNetworkAvailable(UpdateNameActivity.this)){
				 DialogManager. getInstance().createLoadingDialog(UpdateNameActivity.this,getResources().getString( R.string.submiting)).show();
				String url = Global.UrlApi + "api/v2/users/"+userId;
				JSONObject obj = new JSONObject();
				try {
					obj.put("provinceId", provinceId);
					obj.put("cityId", cityId);
					obj.put("districtId", districtId);
					obj.put("fullName", comment);
					// These headers are added to the client from AsyncHttpClientTools, not only to
					// this call, so they also go with later requests made through that client.
					AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(this).getToken());
					AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(this).getUid());
					Header[] headers = new Header[] { new BasicHeader("Host", "api.school-app.example") };
					// The body is the JSON object encoded as UTF-8; the Header array passed here
					// applies only to this request.
					AsyncHttpClientTools.getInstance().getAsyncHttpClient().put(UpdateNameActivity.this, url,headers,new StringEntity(obj.toString(),"utf-8"), "application/json;charset=utf-8", new AsyncHttpResponseHandler() {
						@Deprecated
						public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
							// A failed request hides the dialog and closes the screen without
							// setting a result, so the caller never receives result code 20.
							super.onFailure(statusCode, headers, error, content);
							DialogManager.getInstance().cancelDialog();
							CommonTools.showToast(UpdateNameActivity.this, R.string.updatefail);
							finish();
							
						};
						@Deprecated
						public void onSuccess(int statusCode, Header[] headers, String content) {
							super.onSuccess(statusCode, headers, content);
							// Only status 204 counts as success. Any other status, even another
							// 2xx, hides the dialog and keeps the screen open for a retry.
							if(statusCode==204){
								CommonTools.showToast(UpdateNameActivity.this,R.string.updatesucess);
								Intent data = new Intent();
								// The name returned and stored locally is read again from the
								// field and trimmed.
								name = editname.getText().toString().trim();
								data.putExtra("username", name);
								// The three local stores are updated by userId; ClazzTimeManager
								// also receives the old fullName alongside the new name.
								UserInfoManager.getInstance(UpdateNameActivity.this).updateUserUserName(userId, name,"1");
								ClazzTimeManager.getInstance(UpdateNameActivity.this).updateUserName(userId, fullName,name);
								FriendsCricleManager.getInstance(UpdateNameActivity.this).updateUserName(userId,name);
								DialogManager.getInstance().cancelDialog();
								// Result code 20 with the "username" extra tells the caller which
								// name to show.
								setResult(20, data);
								finish();
							}else{
								DialogManager.getInstance().cancelDialog();
								CommonTools.showToast(UpdateNameActivity.this, R.string.updatefail);
							}
						};
						
					});
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
			
		}else{
			Toast.makeText(UpdateNameActivity.this, getResources().getString(R.string.useless_network), Toast.LENGTH_SHORT).show();
		}
		}else{
			CommonTools.showToast(this, getResources().getString(R.string.inputname));
		}
	}
	/** 判断键盘消失 **/
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On touch down outside a focused EditText, the keyboard is hidden; the event is always
		// passed on so taps still reach their target.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Uses window coordinates and strict bounds, so a touch exactly on the field's edge counts as
	 * outside it. A null or non-EditText focus never hides the keyboard.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		boolean shouldHide = false;
		if (v != null && (v instanceof EditText)) {
			int[] location = { 0, 0 };
			v.getLocationInWindow(location);
			int left = location[0], top = location[1], bottom = top
					+ v.getHeight(), right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				shouldHide = false;
			} else {
				shouldHide = true;
			}
		}
		return shouldHide;
	}

	private void hideSoftInput(IBinder token) {
		// A null token, which comes from a view not attached to a window, is skipped.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page start here is paired with the page end in onPause, so the analytics agent
		// measures the time this screen is visible.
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
