/*
 * Shows one student's education record: a header row with the picture, score and level passed in
 * the Intent, and a list below filled from the getMyEducation API. getRecord posts the first
 * request (flag "1") on a worker thread, and MyFoodListener fetches later pages (flag "0") using
 * the last seen index. Both hand their parsed lists to handler, which appends them to educations
 * on the main thread and advances smallcode. Tapping a record row opens RecordActivity with that
 * record, and tapping the picture opens ClazzPhotoActivity with the full-size path.
 */
package com.dradalio.xiaoxin.found;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.RecordAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.exiaoxin.ClazzPhotoActivity;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.Educations;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SportsDetailActivity extends BaseActivity implements
		View.OnClickListener {
	TextView name, score, level;
	CustomListView sportsList;
	View view;
	ImageView pic, img;
	Button back;
	Educations education;
	ArrayList<Educations> educations;
	ArrayList<Educations> educationsData;
	/**
	 * Logged-in user's id, read in initView and sent with every request along with the stored
	 * token.
	 */
	private String uid = "";
	/**
	 * Path of the first picture in educationPic, kept so the picture click can open the full-size
	 * version.
	 */
	private String url = "";
	RecordAdapter recordAdapter;
	/**
	 * educationIndex of the last loaded record, sent as the paging cursor for the next page; stays
	 * 0 until the first non-empty page arrives.
	 */
	int smallcode = 0;
	String stuname;

	/********
	 * 添加统计代码
	 **********/
	private final String mPageName = "SportsDetailActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.today_sports_detail);
		// Views must be found before initView uses them, and the list must have its adapter before
		// getRecord's results are delivered.
		findViewById();
		initView();
		getRecord();
		setListener();
	}

	@Override
	protected void findViewById() {
		name = (TextView) this.findViewById(R.id.name);
		sportsList = (CustomListView) this.findViewById(R.id.projects);
		back = (Button) this.findViewById(R.id.back);
	}

	@Override
	protected void initView() {
		uid = UserPreference.getInstance(this).getUid();
		educations = new ArrayList<Educations>();
		educationsData = new ArrayList<Educations>();
		recordAdapter = new RecordAdapter(this, educations);
		// The "Education" extra is required, because the next line dereferences it with no null
		// check.
		education = (Educations) getIntent().getSerializableExtra("Education");
		name.setText(education.stuName);
		view = View.inflate(this, R.layout.sports_detail, null);
		sportsList.addHeaderView(view);
		sportsList.setAdapter(recordAdapter);
		pic = (ImageView) view.findViewById(R.id.img);
		score = (TextView) view.findViewById(R.id.score);
		level = (TextView) view.findViewById(R.id.level);
		if (education.educationPic == null
				|| education.educationPic.equals("")) {
			pic.setImageResource(R.drawable.falseimg);
		} else {
			// educationPic holds semicolon-separated paths and only the first is shown, so
			// "a.jpg;b.jpg" loads Global.baseURL + "a.jpg".
			url = education.educationPic.split(";")[0];
			LoadingImgUtil.loadimg(Global.baseURL + url,
					pic, null, true);
		}
		pic.setOnClickListener(this);
		score.setText(education.eduIntegration);
		level.setText(education.eduLevel);
		back.setOnClickListener(this);
		sportsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Record rows start at position 2, so position 2 maps to educations.get(0);
					// positions 0 and 1 open ImageActivity instead.
					if (position - 1 > 0) {
						Intent intent = new Intent(SportsDetailActivity.this,
								RecordActivity.class);
						intent.putExtra("record",
								educations.get(position - 2));
						startActivity(intent);
					} else {
						Intent intent = new Intent(SportsDetailActivity.this,
								ImageActivity.class);
						startActivity(intent);
					}
				} catch (Exception e) {
				}
			}
		});
		sportsList.state = 5;
		sportsList.changeHeadViewOfState();
	}

	private void getRecord() {
		if ((NetworkUtils.isNetworkAvailable(this))) {
			DialogManager.getInstance()
					.createLoadingDialog(this, "正在加载中...").show();
			new Thread() {
				public void run() {
					String url = Global.TestApi
							+ "/api/v2/education/getMyEducation";
					JSONObject obj = new JSONObject();
					String content;
					try {
						// The list is emptied before the first page so a reload does not duplicate
						// rows.
						educations.clear();
						obj.put("stuId",education.eduStudentId);
						obj.put("flag","1");
						content = JsonUtil.jsonDataPost(
								obj.toString(),
								url, uid, UserPreference
										.getInstance(SportsDetailActivity.this)
										.getToken());
						// The result goes back as message 1, so the list and adapter are only
						// changed on the main thread.
						educationsData = JsonUtil.getEducations(content);
						Message msg = handler.obtainMessage();
						msg.obj = educationsData;
						msg.what = 1;
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				};
			}.start();
		} else {
			CommonTools.showToast(SportsDetailActivity.this, "网络连接失败");
		}

	}

	private void setListener() {
		footer = View.inflate(this, R.layout.footer, null);
		sportsList
				.setOnAddFootListener(new CustomListView.OnAddFootListener() {
					@Override
					public void addFoot() {
						// The load-more footer is added only once at least 15 records are shown,
						// so a shorter first page gets no footer.
						if (educations.size() >= 15) {
							sportsList.addFooterView(footer);
						}
					}
				});
		sportsList.setOnFootLoadingListener(new MyFoodListener());

	}

	private View footer;

	class MyFoodListener implements CustomListView.OnFootLoadingListener {
		@Override
		public void onFootLoading() {
			if (NetworkUtils.isNetworkAvailable(SportsDetailActivity.this)) {
				new Thread() {
					public void run() {
						String url = Global.TestApi
								+ "/api/v2/education/getMyEducation";
						JSONObject obj = new JSONObject();
						String content;
						try {
							// Later pages send flag "0" with the last seen educationIndex and
							// eduStudentId. The first request sends flag "1" and the same
							// eduStudentId.
							obj.put("educationIndex", smallcode);
							obj.put("stuId", education.eduStudentId);
							// The result comes back as message 2, which appends rows and removes
							// the footer.
							obj.put("flag", "0");
							content = JsonUtil.jsonDataPost(
									obj.toString(),
									url, uid, UserPreference.getInstance(
											SportsDetailActivity.this).getToken());
							educationsData = JsonUtil.getEducations(content);
							Message msg = handler.obtainMessage();
							msg.obj = educationsData;
							msg.what = 2;
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					};
				}.start();
			} else {
				// Without a network the footer is cleared at once, so the list does not stay in
				// the loading state.
				sportsList.onFootLoadingComplete();
				sportsList.removeFooterView(footer);
				CommonTools.showToast(SportsDetailActivity.this, "网络连接不可用!");
			}
		}

	}
    
	/**
	 * 创建消息处理器进行数据操作
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				educationsData = (ArrayList<Educations>) msg.obj;
				if (educationsData == null || educationsData.size() == 0) {

				} else {
					educations.addAll(educationsData);
					// The cursor comes from the last row; if that record's educationIndex is "42",
					// the next page request sends 42. A non-numeric index throws here.
					smallcode = Integer.parseInt(educations.get(educations.size() - 1).educationIndex);
					recordAdapter.notifyDataSetChanged();
				}
				DialogManager.getInstance().cancelDialog();
				break;
			case 2:
				educationsData = (ArrayList<Educations>) msg.obj;
				if (educationsData == null || educationsData.size() == 0) {

				} else {
					// The cursor is read from the new batch before appending, which gives the same
					// value as the list's last row after the append.
					smallcode = Integer
							.parseInt(educationsData
									.get(educationsData.size() - 1).educationIndex);
					educations.addAll(educationsData);
					recordAdapter.notifyDataSetChanged();
				}
				// Loading is ended and the footer removed after every page, even an empty one, so
				// the user can trigger another load.
				sportsList.onFootLoadingComplete();
				sportsList.removeFooterView(footer);
				break;
			}

		};
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.img:
			Bundle bundleimage=new Bundle();
			bundleimage.putInt("ID", 0);
			// The thumbnail path is turned into the full-size path and given a trailing separator,
			// so "x/psmg/1.jpg" becomes "x/pimgs/1.jpg;" and is opened at index 0.
			bundleimage.putString("pics", url.replace("/psmg/", "/pimgs/")+";");
			openActivity(ClazzPhotoActivity.class,bundleimage);
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		/********
		 * 添加统计代码
		 **********/
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		/********
		 * 添加统计代码
		 **********/
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

}
