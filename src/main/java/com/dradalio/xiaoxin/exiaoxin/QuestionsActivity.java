/*
 * Shows one course's questions as a list fetched from the server, and lets the user switch course.
 * On creation, loginTongzhuo logs in with the stored phone number. If the reply lacks "true",
 * registerTongzhuo registers on a worker thread and retries the login; otherwise getData loads the
 * first course. getData appends its parsed results to allQuestions, the list the adapter wraps, so
 * callers clear allQuestions first to replace what is shown. A new course comes from the dropdown
 * over the title or from a result with code 20, and tapping a row opens its url in
 * AskQuestionsActivity.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.ListQuestionsAdapter;
import com.dradalio.xiaoxin.adapter.PopListAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.Questions;
import com.dradalio.xiaoxin.util.CSBService;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class QuestionsActivity extends BaseActivity implements View.OnClickListener {
	private ListQuestionsAdapter listQuestionsAdapter;
	private ArrayList<Questions> lQuestions;
	private ArrayList<Questions> allQuestions;
	private HeaderLayout headerLayout;
	private Button back, ask;
	private ListView lv_questions;
	private TextView course_title,no_data;
	/**
	 * dataid and data are parallel arrays: popup row i shows data[i] and requests course id
	 * dataid[i], so row 1 sends t1="2". Both must keep the same length and order.
	 */
	private String[] dataid = { "1", "2", "3", "4", "5", "6", "7", "8", "9",
			"10" };
	private String[] data = { "语文", "数学", "英语", "政治", "历史", "地理", "化学", "物理",
			"生物", "奥数" };
	/**
	 * Holds the label of the selected course so the popup can tell a re-pick of it from a change.
	 * It starts as data[0], matching the initial title text and the first getData(dataid[0])
	 * request.
	 */
	private String title = "语文";
	private PopupWindow mPopWin;
	private final String mPageName = "QuestionsActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_questions);
		findViewById();
		initView();
		loginTongzhuo();
	}
	/**
	 * Clears the persistent cookie store before the GET so the login starts with no saved session.
	 * A body containing "true" counts as success. getData later builds a PersistentCookieStore on
	 * the same context without clearing it, so it sends the cookies stored by this login.
	 */
	public void loginTongzhuo() {
		DialogManager.getInstance().createLoadingDialog(this, "正在加载中...")
				.show();
		RequestParams params = new RequestParams();
		params.put("username", UserPreference.getInstance(this).getPhoneNo());
		params.put("userpwd", "YOUR_TONGZHUO_PASSWORD");
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		myCookieStore.clear();
		client.setCookieStore(myCookieStore);
		client.get(Global.UrlApi, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						DialogManager.getInstance().cancelDialog();
						if (!content.contains("true")) {
							registerTongzhuo();
						}else{
							getData(dataid[0]);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						DialogManager.getInstance().cancelDialog();
					}
				});
	}

	/**
	 * The register call runs off the main thread. Only a reply containing "true" posts
	 * loginTongzhuo back to the UI thread, which it needs because that method shows a dialog. Any
	 * other reply ends the flow, leaving the list empty.
	 */
	private void registerTongzhuo() {
		new Thread() {
			public void run() {
				super.run();
				CSBService csbService = new CSBService();
				String content = csbService.getTongzhuoRegister(UserPreference
						.getInstance(QuestionsActivity.this).getPhoneNo());
				if (content.contains("true")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loginTongzhuo();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Sends the course id as t1 with the session cookies. The results are appended to
	 * allQuestions, so the shown list is only replaced when the caller has already cleared it.
	 */
	private void getData(String dataid) {
		RequestParams params = new RequestParams();
		params.put("t1", dataid);
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.get(Global.UrlApi + "MyProxiaoxin.php", params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(String content) {
						super.onSuccess(content);
						DialogManager.getInstance().cancelDialog();
						try {
							// lQuestions is cleared before parsing, so if parsing throws it stays
							// an empty list and the size check below shows no_data.
							lQuestions.clear();
							listQuestionsAdapter.notifyDataSetChanged();
							lQuestions = JsonUtil.parseQuestionsList(content);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(lQuestions.size() != 0){
							allQuestions.addAll(lQuestions);
							listQuestionsAdapter.notifyDataSetChanged();
							no_data.setVisibility(View.GONE);
						}else{
							no_data.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						no_data.setVisibility(View.VISIBLE);
						DialogManager.getInstance().cancelDialog();
					}
				});
	}

	@Override
	protected void findViewById() {
		back = (Button) findViewById(R.id.back);
		ask = (Button) findViewById(R.id.ask);
		no_data = (TextView)findViewById(R.id.no_data);
		course_title = (TextView) findViewById(R.id.course_title);
		course_title.setText("语文");
		lv_questions = (ListView) findViewById(R.id.lv_questions);
		lQuestions = new ArrayList<Questions>();
		allQuestions = new ArrayList<Questions>();
		listQuestionsAdapter = new ListQuestionsAdapter(this, allQuestions);
		lv_questions.setAdapter(listQuestionsAdapter);
		// The list has no header rows, so position indexes allQuestions directly.
		lv_questions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
					String url = allQuestions.get(position).url;
					Intent intent = new Intent(QuestionsActivity.this,
							AskQuestionsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("url", url);
					intent.putExtras(bundle);
					startActivity(intent);
			}
		});
		back.setOnClickListener(this);
		ask.setOnClickListener(this);
		course_title.setOnClickListener(this);
	}

	@Override
	protected void initView() {

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 20 is handled. Its courseid and coursetitle extras become the current
		// course, and the old rows are cleared before fetching.
		if(20 == resultCode){
			String courseid = data.getExtras().getString("courseid");
			String coursetitle = data.getExtras().getString("coursetitle");
			course_title.setText(coursetitle);
			if(allQuestions.size() != 0){
				allQuestions.clear();
			}
			getData(courseid);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the course list from data each time it is called and shows the popup as a dropdown
	 * below the title, as wide as the title view.
	 */
	private void showPopWindow() {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.pop_list, null);

		ListView lv_pop = (ListView) layout.findViewById(R.id.lv_pop);
		PopListAdapter pAdapter = new PopListAdapter(this, data);
		lv_pop.setAdapter(pAdapter);
		lv_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long id) {
				// Picking the course already shown only closes the popup, which avoids a repeat
				// request.
				if (data[position].equals(title)) {
					mPopWin.dismiss();
				} else {
					 System.out.println("data.length-----"+data.length);
					title = data[position];
					course_title.setText(title);
					if(allQuestions.size() != 0){
						allQuestions.clear();
					}
					getData(dataid[position]);
					mPopWin.dismiss();
				}
			}
		});
		// The PopupWindow is created once and reused on later calls. It is focusable, and outside
		// touches together with a non-null background drawable let a tap outside dismiss it.
		if (mPopWin == null) {
			mPopWin = new PopupWindow(layout, course_title.getWidth(),
					LayoutParams.WRAP_CONTENT, true);
			mPopWin.setTouchable(true);
			mPopWin.setOutsideTouchable(true);
			mPopWin.setBackgroundDrawable(new BitmapDrawable());
		}
		mPopWin.showAsDropDown(course_title, 0, 0);
		mPopWin.update();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.course_title:
			showPopWindow();
			break;
		case R.id.ask:
			Intent intent = new Intent(this, AskAnswerActivity.class);
			// Request code 20 is the same value onActivityResult checks as the result code.
			startActivityForResult(intent,20);
			break;
		default:
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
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
