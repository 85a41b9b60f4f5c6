/*
 * Shows one question in detail: the question JSON is fetched from the "url" extra of the launching
 * intent and fills a header view that sits above a list of its answers. onCreate runs findViewById
 * before initView because the request callbacks write into the header views and the adapter
 * created there. The response replaces the shared questions field, which a tap on the image later
 * reads to open ShowAskPicActivity with the photo URL. A loading dialog is shown before the
 * request and cancelled on every path of both callbacks.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.ListAnswersAdapter;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.Answer;
import com.dradalio.xiaoxin.model.Questions;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 问题详情界面
 * 
 */
public class AskQuestionsActivity extends BaseActivity implements
		View.OnClickListener {

	private HeaderLayout headerLayout;

	/**
	 * Starts as an empty object so onClick has something to read before the response arrives; a
	 * successful parse replaces it.
	 */
	private Questions questions = new Questions();

	private TextView tv_title, tv_username, tv_contents, tv_answer;

	private ImageView img_content;

	/**
	 * The same list instance is handed to the adapter, so answers are appended in place and then
	 * announced with notifyDataSetChanged.
	 */
	private ArrayList<Answer> answers;

	private ListView lv_askanswer;

	private ListAnswersAdapter listAnswersAdapter;

	private View headview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_askanswer);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_RIGHTBUTTON);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		// Stretches the header's top part to the full display width in pixels.
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(
				widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("问题详情");
		headerLayout
				.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {

					@Override
					public void onClick() {
						AskQuestionsActivity.this.finish();
					}
				});
		headerLayout.leftButtoClickListener();

		// Inflated with no parent because the list takes it over through addHeaderView below.
		headview = getLayoutInflater().inflate(R.layout.headanswer, null);
		tv_title = (TextView) headview.findViewById(R.id.tv_title);
		tv_username = (TextView) headview.findViewById(R.id.tv_username);
		tv_contents = (TextView) headview.findViewById(R.id.tv_contents);
		tv_answer = (TextView) headview.findViewById(R.id.tv_answer);

		img_content = (ImageView) headview.findViewById(R.id.img_content);

		lv_askanswer = (ListView) findViewById(R.id.lv_askanswer);
		answers = new ArrayList<Answer>();

		// Passing false makes the header unselectable as a list row. It is added before
		// setAdapter, which older platform versions require.
		lv_askanswer.addHeaderView(headview, null, false);
		listAnswersAdapter = new ListAnswersAdapter(this, answers);
		lv_askanswer.setAdapter(listAnswersAdapter);
		img_content.setOnClickListener(this);
	}

	@Override
	protected void initView() {
		DialogManager.getInstance()
				.createLoadingDialog(AskQuestionsActivity.this, "正在加载中...")
				.show();
		// Requires the launching intent to carry extras with a "url" string.
		String url = getIntent().getExtras().getString("url");
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// Turns HTML line breaks into newlines before parsing, so the text views show real
				// line breaks.
				content = content.replace("<br />", "\n");
				// If parsing throws, the screen is handled the same way as a failed request and
				// the fields below are left unfilled.
				try {
					questions = JsonUtil.parseQuestions(content);
				} catch (Exception e) {
					e.printStackTrace();
					tv_answer.setText("暂无回答!");
					DialogManager.getInstance().cancelDialog();
					return;
				}
				tv_title.setText(questions.title);
				tv_username.setText("提问者:" + questions.username);
				tv_contents.setText(questions.contents);
				System.out.println("questions.photourl=============="
						+ questions.photourl);
				// A null or empty photo URL hides the image; otherwise it is shown and loaded into
				// the view.
				if (TextUtils.isEmpty(questions.photourl)) {
					img_content.setVisibility(View.GONE);
				} else {
					img_content.setVisibility(View.VISIBLE);
					LoadingImgUtil.loadimg(questions.photourl, img_content,
							null, true);
				}
				// A null list shows the no-answer text. An empty but non-null list still takes
				// this branch and shows the answers heading over no rows.
				if (questions.answers != null) {
					answers.addAll(questions.answers);
					listAnswersAdapter.notifyDataSetChanged();
					tv_answer.setText("问题答案");
					DialogManager.getInstance().cancelDialog();
				} else {
					tv_answer.setText("暂无回答!");
					DialogManager.getInstance().cancelDialog();
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				tv_answer.setText("暂无回答!");
				DialogManager.getInstance().cancelDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_content:
			Bundle bundleimage = new Bundle();
			// The picture screen receives index 0 and the single photo URL.
			bundleimage.putInt("ID", 0);
			bundleimage.putString("pic", questions.photourl);
			openActivity(ShowAskPicActivity.class, bundleimage);
			break;

		default:
			break;
		}

	}

	/**
	 * The same name is passed to page start in onResume and page end in onPause so the analytics
	 * calls pair up.
	 */
	private final String mPageName = "AskQuestionsActivity";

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
