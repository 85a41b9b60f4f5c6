/*
 * Hosts a two-tab pager, topics and members, for one circle whose CircleAndTopicModel arrives in
 * the launching intent under "datamodel". The overridden hooks fill in the titles, the header bar,
 * the fragment list and the tab strip. initHeaderLayout stores the model in the static datamodela,
 * and initmTabs then reads it to set isCreate, so the header hook must run before the tab hook.
 * Touch events are passed to every registered MyTouchListener before normal dispatch. Setting up
 * the tabs also posts a request whose created and followed circle counts are saved to
 * UserPreference.
 */
package com.dradalio.xiaoxin.cricle;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.fragment.TopTabFragmentActivity;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleTopicFragmentActivity extends TopTabFragmentActivity{
	/**
	 * Read from the "position" extra, with -1 when it is absent, and only passed on to
	 * CircleIntroduceActivity.
	 */
	private int position;
	/**
	 * The "" default is replaced in onCreate by getStringExtra, which returns null when the extra
	 * is missing.
	 */
	private String broadcastStr="";
	
	/**
	 * Listeners are kept in registration order, and duplicates are allowed, so a listener added
	 * twice is called twice for each event.
	 */
	private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<MyTouchListener>();
	
	/**
	 * Static, so one value is shared by all instances, and every call to initHeaderLayout
	 * overwrites it.
	 */
	public static CircleAndTopicModel datamodela;
	
	public interface MyTouchListener {

		boolean onTouchEvent(MotionEvent ev);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		position=getIntent().getIntExtra("position", -1);
		broadcastStr=getIntent().getStringExtra("broadcastStr");
	}
	@Override
	public void settabTitle() {
		title = new String[] { "话题", "成员" };
	}

	@Override
	public void initHeaderLayout() {
		// The intent must carry "datamodel", or reading groupName on the next lines throws.
		datamodela=(CircleAndTopicModel) getIntent().getSerializableExtra("datamodel");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleText.setText(datamodela.groupName);
		msg_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent accountIntent=new Intent(CircleTopicFragmentActivity.this,CircleIntroduceActivity.class);
				// The id is read again from this activity's own intent rather than from the static
				// field, which another instance may have replaced.
				accountIntent.putExtra("groupId", ((CircleAndTopicModel) getIntent().getSerializableExtra("datamodel")).id);
				accountIntent.putExtra("position", position);
				accountIntent.putExtra("broadcastStr", broadcastStr);
				startActivity(accountIntent);
			}
		});
	}
	@Override
	public void initFragments() {
		// The old list is dropped before rebuilding, so calling this again does not add duplicate
		// fragments.
		if (fragments != null) {
			fragments.clear();
			fragments = null;
		}
		fragments = new ArrayList<>();
		// Fragment order matches the titles: index 0 is topics and index 1 is members.
		fragments.add(new CircleTopicFragment());
		fragments.add(new CircleGroupMembersFragment());
	}
	@Override
	public void initmTabs() {
		String curitem=getIntent().getStringExtra("curitem");
		// Only "2" opens the second tab (index 1) and flags the model as isCreate; a missing extra
		// or any other value opens the first tab.
		if(curitem!=null&&"2".equals(curitem)){
			mViewPager.setCurrentItem(1);
			datamodela.isCreate=true;
		}
		else{
			mViewPager.setCurrentItem(0);
		}
		mTabs.setViewPager(mViewPager);
		mTabs.addFragmentsLsit(fragments);
		mTabs.setBackgroundResource(R.color.white);
		mTabs.setDividerColorResource(R.color.main_color);
		// The indicator height is title.length in dips, so 2 with the two titles set above.
		mTabs.setIndicatorHeight(dip2px(this, title.length));
		mTabs.setIndicatorColorResource(R.color.main_color);
		
		getHotCircleList();
		
	}
	
	public void registerMyTouchListener(MyTouchListener myTouchListener) {

		myTouchListeners.add(myTouchListener);
	}

	public void unRegisterMyTouchListener(MyTouchListener myTouchListener) {

		myTouchListeners.remove(myTouchListener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every listener sees each event, and their return values are ignored, so none of them can
		// stop the normal dispatch that follows.
		for (MyTouchListener listener : myTouchListeners) {

			listener.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
	/**
	 * 获取已创建和已关注的圈子数量并保存
	 */
	private void getHotCircleList(){
		// When offline, only a toast is shown and no request is sent.
		if (NetworkUtils.isNetworkAvailable(this)) {
			String url = Global.UrlApiCircle + "api/v2/groups/groupNumber";
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("Source", "102");
			AsyncHttpClientTools
					.getInstance()
					.getAsyncHttpClient()
					.addHeader("AccessToken",
							UserPreference.getInstance(this).getToken());
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("Uid", UserPreference.getInstance(this).getUid());
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("Content-Type", "application/json");
			// The per-request host header is sent together with an empty JSON body.
			Header[] headers = { new BasicHeader("host", "api.app.example") };
			try {
				AsyncHttpClientTools
						.getInstance()
						.getAsyncHttpClient()
						.post(getApplicationContext(),
								url,
								headers,
								new StringEntity("", "UTF-8"),
								"application/json;charset=utf-8",
								new AsyncHttpResponseHandler() {
									@Override
									@Deprecated
									public void onFailure(int statusCode,
											Header[] headers, Throwable error,
											String content) {
										super.onFailure(statusCode, headers,
												error, content);
										// The dialog is cancelled on failure as well as success;
										// this method does not open one itself.
										DialogManager.getInstance().cancelDialog();
									}
									@Override
									@Deprecated
									public void onSuccess(int statusCode,
											Header[] headers, String content) {
										super.onSuccess(statusCode, headers,
												content);
										DialogManager.getInstance().cancelDialog();
										// Only a 200 response is parsed, and it needs integer
										// createNum and attentNum. If either key is missing, the
										// JSONException is printed and neither count is stored,
										// because both reads come before any store.
										if (statusCode == 200) {
											try {
												JSONObject obj = new JSONObject(content);
												int createNum=obj.getInt("createNum");
												int attentNum=obj.getInt("attentNum");
												UserPreference.getInstance(
														CircleTopicFragmentActivity.this)
														.storeCreateCircle(createNum);
												UserPreference.getInstance(
														CircleTopicFragmentActivity.this)
														.storeAttentCircle(attentNum);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
								});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			CommonTools.showToast(this, "网络连接不可用!");
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The Umeng analytics pause and resume calls are kept paired with the activity lifecycle.
		MobclickAgent.onPause(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
