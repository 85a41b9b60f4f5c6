/*
 * Displays how one homework assignment was completed. The header's counts, date, text and picture
 * list come from the launching Intent, and the per-student list comes from a server POST. The
 * network callback parses the reply and passes the students through mHandler to the list adapter.
 * onCreate finds views first, then initView fills the fields from the Intent, and only after that
 * do getAllStudent and initImageGridUI read classId, homeworkid and pic. The loading dialog opened
 * before the request is closed by the failure callback, the non-200 branch or the handler.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.AllStudentAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.Student;
import com.dradalio.xiaoxin.ninegridview.Image;
import com.dradalio.xiaoxin.ninegridview.NineGridlayout;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.CollapsibleTextView;
import com.dradalio.xiaoxin.view.CustomListView;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

/**
 * 说明：作业完成情况
 */
public class FinishDetailActivity extends BaseActivity {
	@SuppressWarnings("unused")
	private final String mPageName = "FinishDetailActivity";
	private HeaderLayout headerLayout;
	CustomListView allStudentList;
	AllStudentAdapter allStudentAdapter;
	ArrayList<Student> students;
	/**
	 * Request path parts taken from the Intent extras in initView; they stay empty strings until
	 * then.
	 */
	String classId = "",homeworkid = "";
	TextView finishnumber,unfinishnumber,day;
	/**
	 * pic is a semicolon-separated list of picture paths, each later prefixed with Global.baseURL.
	 */
	String finishNum ="",unfinishNum = "",createTime,content="",pic="";
	NineGridlayout iv_ngrid_layout;
	CollapsibleTextView tv_content;
	/**
	 * Inflated header holding the collapsible text and the picture grid, shown above the student
	 * rows.
	 */
	View header;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.homeworkfinishdetail);
		findViewById();
		initView();
		// getAllStudent and initImageGridUI depend on the Intent values read in initView, so both
		// must run after it.
		getAllStudent();
		initImageGridUI();
	}
	
	@Override
	protected void findViewById() {
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);	
		finishnumber = (TextView) findViewById(R.id.finishnumber);
		unfinishnumber = (TextView) findViewById(R.id.unfinishnumber);
		day = (TextView) findViewById(R.id.day);
		allStudentList = (CustomListView) findViewById(R.id.allstudent);
		header = View.inflate(this, R.layout.homework_finish_header, null);
		tv_content = (CollapsibleTextView) header.findViewById(R.id.tv_content);
		iv_ngrid_layout = (NineGridlayout) header.findViewById(R.id.iv_ngrid_layout);
		// The header is added here, before initView calls setAdapter, because older ListView
		// versions reject headers added after an adapter is set.
		allStudentList.addHeaderView(header);
	}

	@Override
	protected void initView() {
		Intent intent = getIntent();
		classId = intent.getStringExtra("classid");
		homeworkid = intent.getStringExtra("homeworkid");
		finishNum =  intent.getStringExtra("finishnum");
		unfinishNum = intent.getStringExtra("unfinishnum");
		createTime = intent.getStringExtra("createTime");
		content = intent.getStringExtra("content");
		pic = intent.getStringExtra("pic");
		finishnumber.setText(finishNum);
		unfinishnumber.setText(unfinishNum);
		// Keeps characters 5 to 9, so a "yyyy-MM-dd ..." string shows as "MM-dd"; createTime must
		// be non-null and at least ten characters long.
		day.setText(createTime.substring(5, 10));
		tv_content.setDesc(content, TextView.BufferType.NORMAL);
		students = new ArrayList<Student>();
		// The adapter shares the students list, so the handler only has to append to it and
		// notify.
		allStudentAdapter = new AllStudentAdapter(FinishDetailActivity.this, students);
		allStudentList.setAdapter(allStudentAdapter);
		allStudentList.state = 5;
		allStudentList.changeHeadViewOfState();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		// Stretches the header bar to the full screen width in pixels.
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("作业详情");
		//返回
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
		headerLayout.leftButtoClickListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	//获取作业完成情况
	public void getAllStudent(){
		// The class and homework ids are placed in the path, and the call is a POST with an empty
		// JSON body.
		String urlapi = Global.UrlApi + "api/v2/classes/"+classId+"/getHomeworkDeail/" + homeworkid;
		// This dialog stays up until one of the callbacks or mHandler cancels it through
		// DialogManager.
		DialogManager.getInstance().createLoadingDialog(this, "正在加载...").show();
		// Token and uid are added as headers on the client returned by AsyncHttpClientTools,
		// separate from the per-request host header below.
		AsyncHttpClientTools.getInstance()
		.getAsyncHttpClient()
		.addHeader("AccessToken",
				UserPreference.getInstance(this)
				.getToken());
		AsyncHttpClientTools.getInstance()
		.getAsyncHttpClient()
		.addHeader("Uid",
				UserPreference.getInstance(this)
				.getUid());
		try {
			Header[] headers = new Header[1];
			headers[0] = new BasicHeader("host", "api.example");
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
			.post(this, urlapi, headers,
					new StringEntity("", "UTF-8"), "application/json;charset=utf-8",
					new AsyncHttpResponseHandler() {
				@Deprecated
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable error, String content) {
					super.onFailure(statusCode, headers, error, content);
					DialogManager.getInstance().cancelDialog();
					CommonTools.showToast(FinishDetailActivity.this, "获取数据失败！");
				}
				@Deprecated
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String content) {
					super.onSuccess(statusCode, headers, content);
					// Only status 200 is parsed; any other success code is reported with the same
					// toast as a failure.
					if(statusCode == 200){
						ArrayList<Student> data = JsonUtil.getStudentsFinishStatus(content);
						// Hands the parsed list to mHandler with what = 1, so the adapter change
						// happens in handleMessage.
						Message msg = mHandler.obtainMessage();
						msg.obj = data;
						msg.what = 1;
						mHandler.sendMessage(msg);
					}else{
						DialogManager.getInstance().cancelDialog();
						CommonTools.showToast(FinishDetailActivity.this, "获取数据失败！");
					}
				}
			});
		} catch (Exception e) {
			// Exceptions thrown while building or sending the request end up here, where they are
			// only logged after a progress dialog is dismissed through CommonTools.
			CommonTools.dismissProgressDialog();
			e.printStackTrace();
		}
	}
	
	/**
	 * 说明：表示获取到了所有的作业完成情况
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				ArrayList<Student> data = (ArrayList<Student>) msg.obj;
				// A null or empty result leaves the list as it is, but the dialog is still
				// cancelled below.
				if(data != null && data.size() > 0){
					students.addAll(data);
					allStudentAdapter.notifyDataSetChanged();
				}
				DialogManager.getInstance().cancelDialog();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 加载图片九宫格
	 */
	private void initImageGridUI() {
		// For example, "a.jpg;b.jpg" gives two entries, and "a.jpg;" gives one because split drops
		// trailing empty strings.
		final String[] picUrlStr = pic.split(";");
		// An empty pic splits to a single empty string, which hides the grid.
		if(picUrlStr != null && picUrlStr.length == 1 && picUrlStr[0].equals("")){
			iv_ngrid_layout.setVisibility(View.GONE);
			return;
		}
		else if(picUrlStr == null || picUrlStr.length < 1){
			return;
		}else{
			iv_ngrid_layout.setVisibility(View.VISIBLE);
		}
		ArrayList<Image> itemList = new ArrayList<Image>();
		for (int i = 0; i < picUrlStr.length; i++) {
			Image image = new Image(Global.baseURL + picUrlStr[i], 0, 0);
			itemList.add(image);
		}
		iv_ngrid_layout.setImagesData(itemList);
		iv_ngrid_layout.setonNineGirdItemClickListener(new NineGridlayout.onNineGirdItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// Passes the tapped index and the raw semicolon string, so the photo screen can
				// build its own list and open at that picture.
				Bundle bundle = new Bundle();
				bundle.putInt("ID", position);
				bundle.putString("pics", pic);
				Intent intent = new Intent(FinishDetailActivity.this, ClazzPhotoActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the page span opened in onResume under the same page name.
		MobclickAgent.onPageEnd("FinishDetailActivity");
		MobclickAgent.onPause(this); 
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FinishDetailActivity");
		MobclickAgent.onResume(this); 
	}
}
