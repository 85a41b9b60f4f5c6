/*
 * Takes a phone number typed by the user, rejects an empty entry or the user's own number, then
 * asks the server which user id belongs to that phone. With an id in hand, it tries
 * UserInfoManager's single-user lookup; a user with a non-empty name opens FriendDetailActivity,
 * otherwise the id is posted to a search endpoint and the first returned user opens
 * AddFriendDetailActivity. Both routes hand over the User as a serializable "user" extra and
 * finish this screen. The loading dialog shown before the first request stays open across both
 * requests until a result or failure callback closes it.
 */
package com.dradalio.xiaoxin.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.manager.UserInfoManager;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加朋友：通过手机号搜索
 * **/

public class AddFriendActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * btn_del empties the input field and btn_search starts the lookup.
	 */
	private Button btn_back,btn_search,btn_del;
	private EditText info_num;
	/**
	 * The signed-in user's id, read once in onCreate; both request URLs embed it and it is also
	 * sent as the Uid header.
	 */
	private String uid="";
	private final String mPageName = "AddFriendActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_addfriend);
		// Read before any click can start a request, because an empty uid would put an empty path
		// segment into both URLs.
		uid = UserPreference.getInstance(this).getUid();
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		btn_back = (Button)findViewById(R.id.back);
		btn_search = (Button)findViewById(R.id.search);
		btn_del = (Button)findViewById(R.id.info_del);
		info_num = (EditText)findViewById(R.id.info_num);
		btn_back.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		btn_del.setOnClickListener(this);
	}

	@Override
	protected void initView() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.info_del:
			info_num.setText("");
			break;
		case R.id.search:
			getOneUid();
			break;

		default:
			break;
		}
	} 

	//通过输入手机号获取该用户uid
	private void getOneUid() {
		// Trimming means an entry of only spaces counts as empty and a number with stray spaces
		// still matches the saved own number.
		String phone = info_num.getText().toString().trim();
		if(!phone.equals("")){
			if(phone.equals(UserPreference.getInstance(this).getPhoneNo())){
				CommonTools.showToast(this, "您当前输入的是自己的手机号!");
			}else{
				if(NetworkUtils.isNetworkAvailable(this)){
					// This dialog is not closed here; the callbacks of this request or of
					// getOneInfo close it.
					DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
					try {
						// For own uid 42 and phone 13800000000 the path is
						// api/v2/users/42/friends/13800000000 after the Global.UrlApi prefix.
						String url = Global.UrlApi + "api/v2/users/" + this.uid + "/friends/" + phone;
						System.out.println("url===" + url);
						// AccessToken and Uid are added to the client object the tools return, not
						// to the per-request header array passed below.
						AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("AccessToken", UserPreference.getInstance(this).getToken());
						AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", uid);
						// The per-request array carries only a fixed Host header.
						Header[] headers = { new BasicHeader("host","api.campus-app.example") };		
						AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.get(getApplicationContext(), url, headers, null, new AsyncHttpResponseHandler() {

							@Deprecated
							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable error,String content) {
								super.onFailure(statusCode, headers, error, content);
								DialogManager.getInstance().cancelDialog();
								CommonTools.showToast(AddFriendActivity.this, "该用户不存在!");
							}
							@Deprecated
							@Override
							public void onSuccess(int statusCode, Header[] headers, String content) {
								super.onSuccess(statusCode, headers, content);
								// A null or empty id from the reply means no user has that phone.
								String userId = JsonUtil.getUserId(content);
								if(userId != null && !"".equals(userId)){
									User user = UserInfoManager.getInstance(AddFriendActivity.this).getSingleUser(userId,uid,"2");
									// Only a user with a non-empty userName counts as found here;
									// otherwise the server search runs with the dialog still open.
									if(user != null && !user.userName.equals("")){
										DialogManager.getInstance().cancelDialog();
										Intent intent = new Intent(AddFriendActivity.this,FriendDetailActivity.class);
										Bundle bundle = new Bundle();
										bundle.putSerializable("user", user);
										intent.putExtras(bundle);
										startActivity(intent);
										// Finishing means backing out of the detail screen skips
										// this search screen.
										finish();
									}else {
										getOneInfo(userId);
									}
								}else{
									DialogManager.getInstance().cancelDialog();
									CommonTools.showToast(AddFriendActivity.this, "该用户不存在!");
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(this, "网络连接不可用!", Toast.LENGTH_SHORT).show();
				}
			}

		}else{
			CommonTools.showToast(this, "请输入您想要添加的手机号!");
		}
	}

	//根据uid获取个人信息
	private void getOneInfo(String uuid) {
		// Checked again because this runs later from the first callback; the no-network branch
		// must also close the dialog getOneUid opened.
		if(NetworkUtils.isNetworkAvailable(this)){
			try {
				// The body sent is {"friendIds":[id]}, a one-element array holding the id found by
				// phone.
				String url = Global.UrlApi + "api/v2/users/" + this.uid + "/searchFriends";
				JSONObject obj = new JSONObject();
				JSONArray friendIdArray = new JSONArray();
				friendIdArray.put(uuid);
				obj.put("friendIds", friendIdArray);
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
				.addHeader("AccessToken", UserPreference.getInstance(this).getToken());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", uid);
				Header[] headers = { new BasicHeader("host","api.campus-app.example") };		
				// The entity is encoded as UTF-8 and the content type declares the same charset.
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
				.post(
						this, 
						url, 
						headers, 
						new StringEntity(obj.toString(), "utf-8"), 
						"application/json;charset=utf-8",
						new AsyncHttpResponseHandler() {
							@Deprecated
							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable error,String content) {
								super.onFailure(statusCode, headers, error, content);
								DialogManager.getInstance().cancelDialog();
								CommonTools.showToast(AddFriendActivity.this, "请求失败!");
							}

							@Deprecated
							@Override
							public void onSuccess(int statusCode, Header[] headers, String content) {
								super.onSuccess(statusCode, headers, content);
								// The reply is parsed into a list; only its first user is used,
								// and a null or empty list is treated as a failure.
								ArrayList<User> users = JsonUtil.getContactJson(content);
								// Closed before branching so both outcomes leave no dialog on
								// screen.
								DialogManager.getInstance().cancelDialog();
								if(users != null && users.size() != 0){
									Intent intent = new Intent(AddFriendActivity.this,AddFriendDetailActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("user", users.get(0));
									intent.putExtras(bundle);
									startActivity(intent);
									finish();
								}else{
									CommonTools.showToast(AddFriendActivity.this, "请求失败!");
								}
							}
						}
						);		
			}catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			DialogManager.getInstance().cancelDialog();
			CommonTools.showToast(this, "网络连接不可用!");
		}

	}
	@Override
	public void onResume() {
		super.onResume();
		//友盟统计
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
