/*
 * Lets the signed-in user pick one of their own class entries, or an extra "其他" entry, then
 * requests a verification code for binding with another user and opens the QR code screen.
 * findViewById reads the target user id, qrcan flag and phone number from the intent, and initView
 * builds the list and wires the header buttons. A row tap records studentId. The confirm button
 * needs a non-empty studentId before setQrcodeString sends an asynchronous GET. A successful reply
 * passes the code and the selection on to AppFindChildQrcodeActivity.
 */
package com.dradalio.xiaoxin.appfindchild;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.ClazzListManager;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * 绑定孩子首页内容
 **/
public class BindingChildActivity extends BaseActivity{
	
	/**
	 * Set in onCreate to the instance being created, so a later instance replaces an earlier one
	 * here.
	 */
	public static BindingChildActivity bindingChildActivity = null;
	
	private HeaderLayout headerLayout;
	//赋值用
    private String userId = "";
    /**
     * Filled by initView; once initView has run, its last element is the appended "其他" entry, and
     * the click handler depends on that position.
     */
    private ArrayList<Clazz> schoolRoleInfoList = new ArrayList<Clazz>();
	private ListView childlist;
	private RelativeLayout notData;
	private AppFindChildListViewAdapter tcAdapter;
	private final String mPageName = "BindingChildActivity";
	//被绑定用户ID
	private String bindinguserId = "";
	/**
	 * Empty until a row is tapped; the confirm button refuses to continue while it is null or
	 * empty.
	 */
	private String studentId = "";
	/**
	 * Used as a path segment of the verifyCode request URL.
	 */
	private String phoneNumber = "";
	
	//是否二维码返回
	private String qrcan = "";
	/** 用以接收解析json数据 */
	private HashMap<String, String> haspMap;
	//验证码编号
	private String codeNum = "";

	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_child_listview);
		AppManager.getInstance().addActivity(this);
		bindingChildActivity = this;
		findViewById();
		initView();
	 }

	@Override
	protected void findViewById() {
		// getStringExtra returns null when the extra is absent, so these fields can hold null
		// rather than the empty string.
		bindinguserId = getIntent().getStringExtra("userId");
		qrcan = getIntent().getStringExtra("qrcan");
		phoneNumber = getIntent().getStringExtra("phoneNumber");
		if(bindinguserId != null && !bindinguserId.equals("")){
		}
		childlist = (ListView) findViewById(R.id.app_child_class_listview);
		notData = (RelativeLayout) findViewById(R.id.app_class_notdata);
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
	}

	@Override
	protected void initView() {
		userId = UserPreference.getInstance(this).getUid();
		// Loads the current user's class entries, passing "1" as the second argument.
		ArrayList<Clazz> userInfoList = ClazzListManager.getInstance(this).getAllClazzList(userId, "1");
		if(userInfoList != null){
			for (int i = 0; i < userInfoList.size(); i++) {
				Clazz clazzs = userInfoList.get(i);
				// Keeps every entry whose role is anything other than "教师", so teacher entries
				// never appear in the list.
				if(!clazzs.role.equals("教师")){
					schoolRoleInfoList.add(clazzs);
				}
			}
		}
		// Sorting runs before "其他" is appended, so that entry stays last whatever its school name.
		Collections.sort(schoolRoleInfoList, new nameComparator());
		Clazz clazzsother = new Clazz();
		clazzsother.role = "其他";
		clazzsother.studentName = "其他";
		schoolRoleInfoList.add(clazzsother);
		tcAdapter = new AppFindChildListViewAdapter(this, schoolRoleInfoList);
		tcAdapter.setLayoutClickListener(new AppFindChildListViewAdapter.SetOnLayoutClickListener() {
			@Override
			public void clicklistener(int position) {
				// The final row is the synthetic "其他" entry, which has no studentId set, so the
				// literal "其他" is stored instead.
				if(position == schoolRoleInfoList.size() - 1){
					studentId = "其他";
				}else{
					studentId = schoolRoleInfoList.get(position).studentId;
				}
				tcAdapter.notifyDataSetChanged();
			}
		});
		childlist.setAdapter(tcAdapter);
		
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_RIGHTBUTTON);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		// Stretches the header's set_top view to the full screen width in pixels.
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP,LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("绑定");
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
			
			@Override
			public void onClick() {
				finish();
			}
		});
		headerLayout.leftButtoClickListener();
		
		headerLayout.setRightButtonTextAndListener("确定", null,new HeaderLayout.onRightButtonClickListener() {
			@Override
			public void onClick() {
				if(studentId != null && !studentId.equals("")){
				setQrcodeString(phoneNumber);
				}else{
					CommonTools.showToast(BindingChildActivity.this, "请选择孩子或者其他");
				}
			}
		});
		if(schoolRoleInfoList.size() == 0){
			notData.setVisibility(View.VISIBLE);
		}else{
			notData.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Orders by schoolName descending because rhs is compared to lhs: "B" sorts before "A".
	 */
	class nameComparator implements Comparator<Clazz> {

		@Override
		public int compare(Clazz lhs, Clazz rhs) {
			return rhs.schoolName.compareTo(lhs.schoolName);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	//获取二维码请求
	private void setQrcodeString(String phone){
		if (NetworkUtils.isNetworkAvailable(this)) {
			// For example, phone "123" and bindinguserId "u9" give base +
			// "api/v2/account/verifyCode/123/u9".
			String url = Global.ChengLongApi+"api/v2/account/verifyCode/"+phone+"/"+bindinguserId;
			System.out.println("url======="+url);
			Header[] headers = new Header[] {
					new BasicHeader("host", "api.service.example")
			};
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().get(getApplicationContext(), url, headers, null, new AsyncHttpResponseHandler(){
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					super.onFailure(statusCode, headers, responseBody, error);
					CommonTools.showToast(BindingChildActivity.this, "请求失败，请重新尝试!");
				}
				
				@Override
				@Deprecated
			    public void onSuccess(int statusCode,Header[] headers,String content) {
			        super.onSuccess(statusCode, headers, content);
			        // A non-empty parsed map counts as success, and the verification code is read
			        // from its "code" key.
			        haspMap = JsonUtil.getRegisterCertificationCode(content);
			        if(!haspMap.isEmpty()){
			        	codeNum = haspMap.get("code");
			        	// Carries the bound user id, the qrcan flag, the chosen studentId (or
			        	// "其他") and the code to the QR code screen.
			        	Bundle bundle = new Bundle();
			    		bundle.putString("userId", bindinguserId);
			    		bundle.putString("qrcan", qrcan);
			    		bundle.putString("studentId", studentId);
			    		bundle.putString("codeNum", codeNum);
			    		openActivity(AppFindChildQrcodeActivity.class, bundle);
			        }else{
			        	CommonTools.showToast(BindingChildActivity.this, "请求失败，请重新尝试!");
			        }
			    }
			});
		 }else {
		        CommonTools.showToast(this, "网络连接不可用!");
		    }			
	}
	
}
