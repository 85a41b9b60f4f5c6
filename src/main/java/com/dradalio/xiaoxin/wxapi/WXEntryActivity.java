/*
 * Receives the result of a WeChat share and, when a topic was shared, records the share on the
 * server. onCreate passes the launching intent to the WeChat SDK, which calls back onResp. onResp
 * either shows a toast and finishes, or calls Share, whose asynchronous POST callbacks finish the
 * activity. It reads Global.topicID, Global.ShareFlag, Global.UrlApi and
 * CricleTopicInfoActivity.shareposition, which must already be set when the result arrives.
 */
package com.dradalio.xiaoxin.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.cricle.CricleTopicInfoActivity;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	static int i = 0;
	private IWXAPI api;
	/**
	 * Page name passed to the analytics page start and end calls in onResume and onPause.
	 */
	private final String mPageName = "WXEntryActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppManager.getInstance().addActivity(this);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		// Parses the launching intent and dispatches to onReq or onResp on this activity; onCreate
		// itself never finishes the activity.
		api.handleIntent(this.getIntent(), this);
		
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// Holds a string resource id for the toast; the success id is shown here only when there
		// is no topic to record.
		int result = 0;

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			//1为朋友，2为朋友圈
			if(!Global.topicID.equals("")){
				Share(); 
			}else{
				Toast.makeText(this,result,Toast.LENGTH_LONG).show();
				finish();
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		 
		// Every other code ends here: a user cancel, for example, sets errcode_cancel, is
		// non-zero, and so shows its toast and closes the activity.
		if(resp.errCode != 0){
			Toast.makeText(this,result,Toast.LENGTH_LONG).show(); 
			finish();
		}

	}
	
	/**
	 * 分享成功后提交分享记录
	 * 
	 */
	@SuppressWarnings("deprecation")
	public void Share() { 
		// Without a network the share is not recorded; the failure toast shows and the activity
		// closes.
		if (NetworkUtils.isNetworkAvailable(this)) {
			try {
						String url = Global.UrlApi + "api/v2/topics/doShareSuccess";
						// These headers are added on the client itself rather than passed with
						// this request.
						AsyncHttpClientTools.getInstance().getAsyncHttpClient()
								.addHeader("Source", "102"); 
						
						AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("AccessToken", UserPreference.getInstance(this).getToken()); 
						
						AsyncHttpClientTools.getInstance().getAsyncHttpClient()
								.addHeader("Uid", UserPreference.getInstance(this).getUid());
						
						AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Content-Type", "application/json");
						
						JSONObject obj = new JSONObject();
							obj.put("topicID", Global.topicID);
						// shareAddr names the destination from Global.ShareFlag; any value other
						// than 1 or 2 sends the topic id alone.
						if (Global.ShareFlag == 1) {
							obj.put("shareAddr","微信好友");
						}else if(Global.ShareFlag==2){
							obj.put("shareAddr", "微信朋友圈");
						}
						Header[] headers = new Header[] {
								new BasicHeader("host", "api.server.example") };
						
						AsyncHttpClientTools.getInstance().getAsyncHttpClient()
								.post(this, url, headers,
										new StringEntity(obj.toString(), "utf-8"),
										"application/json;charset=utf-8",
										new AsyncHttpResponseHandler() {
											@Override
											public void onFailure(
													int statusCode,
													Header[] headers,
													Throwable error,
													String content) {
												super.onFailure(statusCode,
														headers, error, content);
												System.out.println("1statusCode-----------"+statusCode);
												System.out.println("content----------"+content);
												CommonTools.showToast(
														WXEntryActivity.this,
														"提交失败");
												finish();
											}

											@Override
											public void onSuccess(
													int statusCode,
													Header[] headers,
													String content) {
												super.onSuccess(statusCode,
														headers, content);
												// Only 201 counts as recorded; any other success
												// status, such as 200, gets the failure toast.
												if (statusCode == 201) { 	
													// Puts the shared position under three extra keys,
													// all with the same value, for receivers of this
													// action.
													Intent shareIntent = new Intent("com.csbjstx.service.circletopic");
													shareIntent.putExtra("shareposition",CricleTopicInfoActivity.shareposition); 
													shareIntent.putExtra("sharepositionmycreate",CricleTopicInfoActivity.shareposition);
													shareIntent.putExtra("sharepositionmyclike",CricleTopicInfoActivity.shareposition);
													WXEntryActivity.this.sendBroadcast(shareIntent);//发送广播
													 
													Toast.makeText(WXEntryActivity.this,R.string.errcode_success,Toast.LENGTH_LONG).show(); 
													finish();
												} else {
													CommonTools.showToast(
															WXEntryActivity.this,
															"提交失败");
													finish();
												}
	
												 
											}
										});					 

			} catch (JSONException e) {				                

				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {						
				e.printStackTrace();
			}
														
		} else {
			CommonTools.showToast(this, "提交失败");
			finish();
		}
	}
	
	
	public void onResume(){
		super.onResume();
		//统计
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}
	public void onPause(){
		super.onPause();
		//统计
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
}
