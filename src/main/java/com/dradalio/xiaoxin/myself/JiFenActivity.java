/*
 * Shows the signed-in user's points screen. onCreate binds the views, then initView reads the user
 * id and access token from UserPrefs, attaches an empty list to the custom list view and asks the
 * server for the points total. The request is a JSON POST whose reply goes to PointTotalCallback,
 * which gets this activity; the list's item and scroll listeners receive it too. Page start, end,
 * pause and resume are reported to the Umeng analytics agent.
 */
package com.dradalio.xiaoxin.myself;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.PointsAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.model.PointItem;
import com.dradalio.xiaoxin.util.DialogUtil;
import com.dradalio.xiaoxin.util.HttpClientHolder;
import com.dradalio.xiaoxin.util.NetworkUtil;
import com.dradalio.xiaoxin.util.UserPrefs;
import com.dradalio.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class JiFenActivity extends BaseActivity implements View.OnClickListener{

	private final String logTag = "JiFenActivity";
	private TextView headerView;
	private Button backButton;
	CustomListView pointsListView;
	TextView pointsTotalView,pointsHintView;
	ArrayList<PointItem> pointsList;
	String userId = "";
	String accessToken = "";
	String sourceTag = "";
	ImageView errorImage;
	PointsAdapter pointsAdapter;
	View footerView;
	
	/**
	 * 设置监听器
	 */
	private void setListeners() {
		// The footer layout is kept in a field and inflated before the listeners that receive this
		// activity are attached.
		footerView = View.inflate(JiFenActivity.this, R.layout.pointitem_footer, null);
		pointsListView.setItemListener(new PointsItemListener(this));
		pointsListView.setScrollListener(new PointsScrollListener(this));
	}
	
	/**
	 * 载入列表的总数(初始化)
	 */
	protected void loadPointTotal() {
		// With no network the error image is shown with a message; if building the body throws,
		// the error image is shown and the progress dialog opened just before is dismissed.
		if (NetworkUtil.isNetworkAvailable(JiFenActivity.this)) {
			// 显示进度条
			DialogUtil.showProgress(JiFenActivity.this, "", "正在加载...");
			
			// Identity goes out as headers taken from the fields initView filled, while Source is
			// a fixed value.
			HttpClientHolder.getInstance().getClient().addHeader("AccessToken", accessToken);
			HttpClientHolder.getInstance().getClient().addHeader("Uid",userId);
			HttpClientHolder.getInstance().getClient().addHeader("Source","102");
			
			// 提交的参数放到此处
			JSONObject jsonObject = new JSONObject();
			try {
				// The body carries only flag set to -1. JSONObject.put and the UTF-8 StringEntity
				// constructor can both throw, which the catch below handles.
				jsonObject.put("flag", "-1");
				StringEntity entity = new StringEntity(jsonObject.toString(),"utf-8");			
				
				// 发送请求
				HttpClientHolder.getInstance().getClient().post(JiFenActivity.this, Global.UrlApi + "api/v2/pointTotal", entity, "application/json;charset=utf-8",
						new PointTotalCallback(JiFenActivity.this));
				
			} catch (Exception e) {
				errorImage.setVisibility(View.VISIBLE);
				e.printStackTrace();
				DialogUtil.dismissProgress();
			}

		} else {
			errorImage.setVisibility(View.VISIBLE);
			// 如果网络状态为不可用，则提示用户
			DialogUtil.showMessage(JiFenActivity.this, "网络连接不可用!");			
		}
		
	}

	@Override
	protected void findViewById() {
		backButton = (Button)findViewById(R.id.btn_Back_Point);
		pointsTotalView = (TextView)findViewById(R.id.tv_Points_Total);
		pointsHintView = (TextView)findViewById(R.id.tv_Point_Hint);
		headerView = (TextView)findViewById(R.id.tv_Point_Title);
		pointsListView = (CustomListView)findViewById(R.id.lv_Points);
		errorImage = (ImageView)findViewById(R.id.iv_Error);
		backButton.setOnClickListener(this);	

	}

	@Override
	protected void initView() {
		// These must be read before loadPointTotal runs at the end of this method, because its
		// headers are built from them.
		userId = UserPrefs.getInstance(this).getUserId();
		accessToken = UserPrefs.getInstance(this).getAccessToken();
		pointsList = new ArrayList<PointItem>();
		pointsAdapter = new PointsAdapter(JiFenActivity.this, pointsList);	
		pointsListView.setAdapter(pointsAdapter);	
		pointsListView.pageSize =5;
		
		setListeners();
		loadPointTotal();	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_Back_Point:
			this.finish();
			break;

		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_points);
		// findViewById must run before initView, since initView uses the list view and
		// loadPointTotal may use the error image.
		findViewById();
		initView();	
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(logTag); 
		MobclickAgent.onPause(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(logTag);
		MobclickAgent.onResume(this);
	}
}
