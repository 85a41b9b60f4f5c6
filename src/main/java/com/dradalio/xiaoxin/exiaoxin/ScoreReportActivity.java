/*
 * Shows an exam score report for each child of the signed-in user, with one ViewPager page per
 * child-and-class entry and a sliding tab strip above the pages. initView loads the user's class
 * list, drops entries whose role is "教师", removes repeated student/class pairs, builds the tab
 * titles and then attaches ScorePagerAdapter. The pager asks for each page the first time it is
 * needed; the page is then inflated, cached in viewList and given a POST request, and the response
 * fills the page's header and subject list. The right title button opens HistoryScoreActivity with
 * the filtered list. onResume and onPause report page timing to MobclickAgent.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.SubjectScoreAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.ClazzListManager;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.model.Exam;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.ScorePagerSlidingTabStrip;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreReportActivity extends BaseActivity implements View.OnClickListener {
	ScorePagerSlidingTabStrip tab;
	ViewPager pager;
	ScorePagerAdapter pagerAdapter;
	private View v1, v2;
	/**
	 * Page views indexed like clazzs, sized in initView and filled by instantiateItem; a page that
	 * leaves the screen and comes back reuses its cached view and does not request its data again.
	 */
	FrameLayout[] viewList = null;
	/**
	 * Tab labels, one per entry of clazzs; the array stays empty until initView replaces it, and
	 * getPageTitle checks for that case.
	 */
	String[] titles = {};
	/**
	 * Filtered and de-duplicated entries; their order sets page positions, titles and viewList
	 * indices, so all three must be changed together.
	 */
	ArrayList<Clazz> clazzs;
	private Button back, complete;
	private RelativeLayout title_layout, title_right_layout;
	private TextView title_string;
	String userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_scorereport);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		tab = (ScorePagerSlidingTabStrip) findViewById(R.id.tab);
		pager = (ViewPager) findViewById(R.id.pager);
		v1 = findViewById(R.id.v1);
		v2 = findViewById(R.id.v2);
		back = (Button) findViewById(R.id.set_setting_black);
		title_layout = (RelativeLayout) findViewById(R.id.title_layout);
		title_string = (TextView) findViewById(R.id.title_string);
		complete = (Button) findViewById(R.id.complete);
		title_right_layout = (RelativeLayout) findViewById(R.id.title_right_layout);
	}

	@Override
	protected void initView() {
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		title_layout.setVisibility(View.VISIBLE);
		title_string.setText(R.string.score_report);
		title_right_layout.setVisibility(View.VISIBLE);
		complete.setText("查看历史");
		complete.setOnClickListener(this);
		userId = UserPreference.getInstance(this).getUid();
		clazzs = ClazzListManager.getInstance(this).getAllClazzList(userId,"1");
		// Walks backward so that removing index i does not shift the entries that are still to be
		// checked.
		for (int i = clazzs.size() - 1; i >= 0; i--) {
			Clazz c = clazzs.get(i);
			if (c.role.equals("教师"))
				clazzs.remove(i);
		}
		if(clazzs.size()==0)
		{
			CommonTools.showToast(ScoreReportActivity.this,"您还没有孩子信息，无法查看成绩");
			finish();
		}
			
		//去除重复数据
			if (clazzs != null && clazzs.size() > 1) {
				// Each later entry j is compared with every earlier entry; if one has the same
				// non-null studentId and classId, j is removed and the scan stops. Walking j
				// downward keeps indices below j stable, so the first copy of a pair survives; for
				// example [A, B, A'] with A' matching A loses index 2.
				for (int j = clazzs.size() - 1; j > 0; j--) {
					for (int i = 0; i < j; i++) {
						if (clazzs.get(i).studentId != null
								&& clazzs.get(j).studentId != null
								&& clazzs.get(i).studentId.equals(clazzs.get(j).studentId)) {
							if (clazzs.get(i).classId != null
									&& clazzs.get(j).classId != null
									&& clazzs.get(i).classId.equals(clazzs.get(j).classId)) {
								clazzs.remove(j);
								break;
							}
						}
					}
				}
			}
		
			
			
			
		viewList = new FrameLayout[clazzs.size()];
		titles = new String[clazzs.size()];
		for (int i = 0; i < clazzs.size(); i++) {
			Clazz clazz = clazzs.get(i);
			// Title format is className;studentName, e.g. class "C1" and student "S" give "C1;S".
			titles[i] = clazz.className + ";" + clazz.studentName;
		}
		pagerAdapter = new ScorePagerAdapter();
		// Keeps one page on each side of the current page attached.
		pager.setOffscreenPageLimit(1);
		pager.setAdapter(pagerAdapter);
		// Converts 4 dp to pixels for the screen density, e.g. 8 px at density 2.0.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		tab.setViewPager(pager);
		tab.setBackgroundResource(R.color.white);
		tab.setDividerColorResource(R.color.light_grey);
		tab.setIndicatorHeight(CommonTools.dip2px(this, 2));
		tab.setIndicatorColorResource(R.color.main_color);
		
		// With a single entry the tab strip and the views v1 and v2 are hidden, and onSuccess
		// writes the class and student name into the page header instead.
		if (clazzs.size() == 1) {
			tab.setVisibility(View.GONE);
			v1.setVisibility(View.GONE);
			v2.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.set_setting_black:
			finish();
			break;
		case R.id.complete:
			Intent intent = new Intent(this, HistoryScoreActivity.class);
			Bundle bundle = new Bundle();
			// Passes the filtered, de-duplicated list, so the history screen sees the same entries
			// as the tabs.
			bundle.putSerializable("clazzs", clazzs);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds each page on demand; isViewFromObject works because instantiateItem returns the
	 * FrameLayout itself as the page key.
	 */
	class ScorePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return clazzs.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.length > 0 ? titles[position] : "";
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			FrameLayout ll;
			// First request for this position: inflate the page and start its fetch. Later
			// requests only re-attach the cached view.
			if (viewList[position] == null) {
				final FrameLayout ll_in = (FrameLayout) View.inflate(
						ScoreReportActivity.this,R.layout.layout_scorereportdesc, null);
				final ListView listview = (ListView) ll_in
						.findViewById(R.id.scorelist);
				final View header = View.inflate(ScoreReportActivity.this,
						R.layout.layout_scorereportdesc_header, null);
				if (NetworkUtils.isNetworkAvailable(ScoreReportActivity.this)) {
					// Only position 0 opens the loading dialog, but every callback calls
					// cancelDialog, so the response for any page can close it.
					if (position == 0) {
						DialogManager.getInstance()
								.createLoadingDialog(
										ScoreReportActivity.this, "正在加载中...")
								.show();
					}
					try {
						// Token and Uid headers are set on the shared client instance, so they
						// also go out with later requests made through that client.
						AsyncHttpClientTools
								.getInstance()
								.getAsyncHttpClient()
								.addHeader(
										"AccessToken",
										UserPreference.getInstance(
												ScoreReportActivity.this)
												.getToken());
						AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Uid", userId);
						// The JSON body names this page's entry by its studentId and classId.
						JSONObject obj = new JSONObject();
						obj.put("s_stu_id",
								clazzs.get(position).studentId);
						obj.put("s_class_uuid",
								clazzs.get(position).classId);
						Header[] headers = new Header[] { new BasicHeader(
								"host", "api.scoreservice.example") };
						AsyncHttpClientTools
								.getInstance()
								.getAsyncHttpClient()
								.post(ScoreReportActivity.this,Global.TestApi+"api/v2/score/getScoreDetail",
										headers,
										new StringEntity(obj.toString(),
												"utf-8"),
										"application/json;charset=utf-8",
										new AsyncHttpResponseHandler() {
											@Override
											@Deprecated
											public void onFailure(
													int statusCode,
													Throwable error,
													String content) {
												super.onFailure(statusCode,
														error, content);
												// On failure the page shows its failure view, which
												// replaces the score list it would otherwise hold.
												ll_in.findViewById(
														R.id.ll_fail_request)
														.setVisibility(
																View.VISIBLE);
												DialogManager.getInstance()
														.cancelDialog();
												CommonTools
														.showToast(
																ScoreReportActivity.this,
																R.string.fail_to_request);
											}

											@Override
											@Deprecated
											public void onSuccess(
													int statusCode,
													String content) {
												super.onSuccess(statusCode,
														content);
												Exam exam = JsonUtil
														.getExam(content);
												// An empty exam time is taken to mean there is no
												// exam, so the no-data view is shown and the list
												// stays empty.
												if (TextUtils
														.isEmpty(exam.s_exam_time)) {
													ll_in.findViewById(
															R.id.ll_nodata)
															.setVisibility(
																	View.VISIBLE);
													DialogManager
															.getInstance()
															.cancelDialog();
												} else {
													TextView examname = (TextView) header
															.findViewById(R.id.examname);
													TextView score = (TextView) header
															.findViewById(R.id.score);
													TextView rank = (TextView) header
															.findViewById(R.id.rank);
													TextView classdesc = (TextView) header
															.findViewById(R.id.classdesc);
													final TextView clazz= (TextView) header
															.findViewById(R.id.clazz);
													score.setText(exam.s_total_score);
													rank.setText(exam.s_rank);
													classdesc.setText("全班"
															+ exam.stunum
															+ "人，平均"
															+ exam.s_ave_score
															+ "分，最高分"
															+ exam.s_high_score);
													// Reads fixed positions in s_exam_time: characters
													// 0–3 as the year, 5–6 as the month and 8–9 as the
													// day. parseInt drops leading zeros, so "03" in
													// positions 5–6 becomes month 3.
													int year = Integer
															.parseInt(exam.s_exam_time
																	.substring(
																			0,
																			4));
													int month = Integer
															.parseInt(exam.s_exam_time
																	.substring(
																			5,
																			7));
													int day = Integer
															.parseInt(exam.s_exam_time
																	.substring(
																			8,
																			10));
													examname.setText(year+"年"
															+month+"月"
															+day+"日"
															+exam.s_exam_type);
													// Tabs are hidden when there is only one entry, so
													// its names go into the header here.
													if (clazzs.size() == 1) {
														clazz.setText(clazzs
																.get(0).className
																+ "\t" + clazzs.get(0).studentName);
														clazz.setVisibility(View.VISIBLE);
													}
													// The header is added before setAdapter, because
													// older ListView versions reject addHeaderView after
													// an adapter is set.
													listview.addHeaderView(header);
													listview.setAdapter(new SubjectScoreAdapter(
																	exam.list,
																	ScoreReportActivity.this));
													listview.setSelection(0);
													DialogManager
															.getInstance()
															.cancelDialog();
												}
											}
										});
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					CommonTools.showToast(ScoreReportActivity.this,
							R.string.useless_network);
				}
				// The page is attached at once, and its list is filled later when the asynchronous
				// response arrives.
				container.addView(ll_in);
				viewList[position] = ll_in;
				ll = ll_in;
			} else {
				container.addView(viewList[position]);
				ll = viewList[position];
			}
			return ll;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; the view stays in viewList so instantiateItem can attach it
			// again without another request.
			container.removeView(viewList[position]);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page timing and session tracking are started here and ended in onPause, so the two calls
		// must stay paired.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	/**
	 * Name reported to MobclickAgent for this screen's page timing.
	 */
	private final String mPageName = "ScoreReportActivity";
}
