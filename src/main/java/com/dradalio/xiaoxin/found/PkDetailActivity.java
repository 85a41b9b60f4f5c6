/*
 * Shows one contest passed in through the launching intent: its title, status, dates, description
 * and picture. It then posts to the notice-detail endpoint to load rankings and the classes the
 * user may enter. The server reply picks one of three ranking views: a link to a results page, a
 * tappable list of top entries, or a "no ranking" line with the entrant count. Teams from the
 * reply go into the static teamMatch list, which decides whether the submit button appears and
 * whether tapping it opens the publish screen; onDestroy empties that list. onCreate runs
 * findViewById before initView, because initView writes into the views and adapter set up there.
 */
package com.dradalio.xiaoxin.found;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.TopMatchPkListAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.exiaoxin.ClazzPhotoActivity;
import com.dradalio.xiaoxin.exiaoxin.DetailNewsActivity;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.AllMatch;
import com.dradalio.xiaoxin.model.Match;
import com.dradalio.xiaoxin.model.TopMatch;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.dradalio.xiaoxin.view.NoScrollListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class PkDetailActivity extends BaseActivity implements View.OnClickListener {

	private HeaderLayout headerLayout;

	/**
	 * Contest read from the "match" intent extra in initView; the network call and both click
	 * handlers read its fields directly.
	 */
	private Match match;
	private ImageView icon;// 比赛图片
	private TextView tv_desc;

	private TextView toptext;
	private TextView mark;
	private TextView time;
	private TextView intro;
	private TextView ranking, provincerank;
	private ImageView img_line4;
	private Button btn_submit;
	/**
	 * Filled from UserPreference in initView just before getTeamListData, which sends both as
	 * request headers and uid as parentId in the body.
	 */
	private String uid = "", accessToken = "";
	/**
	 * 比赛Id
	 */
	public static String notiseId = "";
	/**
	 * 相关的班级信息集合
	 */
	public static ArrayList<TopMatch> teamMatch = new ArrayList<TopMatch>();

	private NoScrollListView lv_ranking;
	/**
	 * Backing list of the ranking adapter; item clicks index into it by position, so it must only
	 * change through additions followed by notifyDataSetChanged.
	 */
	private ArrayList<TopMatch> topMatchs = new ArrayList<TopMatch>();
	private TopMatchPkListAdapter topMatchPkListAdapter;
	/**
	 * Last parsed server reply; the results-link listener reads pkResult from this field when
	 * tapped, not when the listener was set.
	 */
	private AllMatch allMatch;
	/**
	 * Page name reported to MobclickAgent, so the start call in onResume and the end call in
	 * onPause match.
	 */
	private final String mPageName = "PkDetailActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
			AppManager.getInstance().addActivity(this);
			setContentView(R.layout.activity_pkdetail);
			findViewById();
			initView();
		
	}

	@Override
	protected void findViewById() {

		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);

		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_RIGHTBUTTON);
		img_line4 = (ImageView) findViewById(R.id.img_line4);

		provincerank = (TextView) findViewById(R.id.provincerank);

		ranking = (TextView) findViewById(R.id.rangking);
		toptext = (TextView) findViewById(R.id.toptext);
		mark = (TextView) findViewById(R.id.mark);
		time = (TextView) findViewById(R.id.time);

		intro = (TextView) findViewById(R.id.intro);

		tv_desc = (TextView) findViewById(R.id.desc);
		icon = (ImageView) findViewById(R.id.icon);
		icon.setOnClickListener(this);

		btn_submit = (Button) findViewById(R.id.btn_submit);

		lv_ranking = (NoScrollListView) findViewById(R.id.lv_ranking);
		// The adapter wraps the same topMatchs instance, so appending to that list and notifying
		// redraws the ranking without a new adapter.
		topMatchPkListAdapter = new TopMatchPkListAdapter(this, topMatchs);
		lv_ranking.setAdapter(topMatchPkListAdapter);

		lv_ranking.setFocusable(false);
		lv_ranking.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {

				// Position maps straight into topMatchs; the whole TopMatch is serialized under
				// "topMatch" for MatchPlayerActivity.
				TopMatch topMatch = topMatchs.get(position);
				Intent intent = new Intent(PkDetailActivity.this,
						MatchPlayerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("topMatch", topMatch);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		

		btn_submit.setOnClickListener(this);

	}
	
	private String type = "";
	@Override
	protected void initView() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;// 获取分辨率宽度

		// Stretches the header bar to the full screen width in pixels, with height left to its
		// content.
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("详情");
		headerLayout
				.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {

					@Override
					public void onClick() {
						finish();
					}
				});

		headerLayout.leftButtoClickListener();
		
		// The new Match is replaced at once by the intent extra, so every field shown comes from
		// the "match" extra.
		match = new Match();

		match = (Match) this.getIntent().getSerializableExtra("match");
		notiseId = match.p_Id;

		type = this.getIntent().getExtras().getString("type");

		// Only the exact value "pk" shows the PK label; any other value, or a missing "type"
		// extra, shows the contest label.
		if (type != null && "pk".equals(type)) {
			mark.setText(" PK ");
		} else {
			mark.setText(" 大赛 ");
		}

		// Status "1" marks a running contest and adds the in-progress suffix; any other value,
		// such as "0", adds the not-started-or-ended suffix.
		if (match != null && match.s_status.equals("1")) {
			toptext.setText(match.s_title + "【" + "正在进行中" + "】");
		} else {
			toptext.setText(match.s_title + "【" + "未开始或已结束" + "】");
		}

		time.setText(match.s_begin_time+"至"+match.s_end_time);

		intro.setText(match.s_desc);

		tv_desc.setText(match.s_htmlpart);

		// The stored path is relative and is appended to Global.baseURL; a null or empty path
		// shows the placeholder drawable.
		if (match.s_pic != null && !match.s_pic.equals("")) {
			LoadingImgUtil.loadimg(Global.baseURL
					+ match.s_pic, icon, null,true);
		} else {
			icon.setImageResource(R.drawable.falseimg);
		}
		// Read here, before getTeamListData, because that request sends both values as headers.
		accessToken = UserPreference.getInstance(this).getToken();
		uid = UserPreference.getInstance(this).getUid();
		getTeamListData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_submit:

			// Entry needs status "1" and a non-empty teamMatch; until the server reply fills
			// teamMatch, a tap only shows the cannot-join toast.
			if (match.s_status != null && match.s_status.equals("1")) {

				if (teamMatch == null || teamMatch.size() == 0) {
					CommonTools.showToast(this, "您暂时还不能参加此比赛!");
				} else {
					Intent intent = new Intent(PkDetailActivity.this,
							PublishMatchActivity.class);
					Bundle bundle = new Bundle();
					// Passes the contest id, unit and PK/contest type on, so the publish screen
					// knows what it is submitting to.
					bundle.putString("id", match.p_Id);
					bundle.putString("s_unit", match.s_unit);
					bundle.putString("type", type);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			} else {

				CommonTools.showToast(this, "此大赛未开始或已过期，不能报名参加!");
			}

			break;

		case R.id.icon:
			Bundle bundleimage = new Bundle();
			bundleimage.putInt("ID", 0);
			// ClazzPhotoActivity takes a semicolon-separated picture list under "pics"; here it is
			// a single entry opened at index 0, with the "/psmg/" path segment swapped for
			// "/pimgs/", so "a/psmg/x.jpg" becomes "a/pimgs/x.jpg;".
			bundleimage.putString("pics",match.s_pic.replace("/psmg/", "/pimgs/")+ ";");
			openActivity(ClazzPhotoActivity.class, bundleimage);
			break;
		}
	}

	/**
	 * 加载比赛详情及排名数据
	 */
	protected void getTeamListData() {

		// Without a network, no request is made, and the ranking line falls back to "no ranking"
		// with the entrant count.
		if (NetworkUtils.isNetworkAvailable(this)) {
			// The loading dialog is closed in both onSuccess and onFailure.
			DialogManager.getInstance()
					.createLoadingDialog(this, "正在加载...").show();

			String url = Global.TestApi + "api/v2/notices/"

					+ match.p_Id + "/noticesDetails";

			// These headers are added on the shared client returned by AsyncHttpClientTools, so
			// they stay set for later requests made through it.
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("AccessToken", accessToken);
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("Uid", uid);

			// Per-request headers, sent alongside the client-wide AccessToken and Uid headers.
			Header[] headers = { new BasicHeader("Host",
					"api.example") };
			JSONObject obj = new JSONObject();

			try {
				// The body is the JSON object {"parentId": uid}, sent as UTF-8 with a JSON content
				// type.
				obj.put("parentId", uid);

				
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.post(PkDetailActivity.this, url, headers, new StringEntity(obj
										.toString(), "utf-8"),
										"application/json;charset=utf-8",
										new AsyncHttpResponseHandler() {

											@Override
											@Deprecated
											public void onFailure(int statusCode,
													Header[] headers, Throwable error,
													String content) {
												super.onFailure(statusCode, headers,
														error, content);
												// A failed request still shows the entrant count,
												// with the no-ranking wording.
												ranking.setText("暂无排名(报名人数:"+
														match.s_active_number+")");
												DialogManager.getInstance()
														.cancelDialog();
											}

											@Override
											@Deprecated
											public void onSuccess(int statusCode,
													Header[] headers, String content) {
												super.onSuccess(statusCode, headers,
														content);
												DialogManager.getInstance()
														.cancelDialog();
												// A null result means the reply gave no usable data,
												// which leads to the no-ranking line and a toast.
												allMatch=JsonUtil
														.getTopListData(content);
												if (allMatch!=null ) {
													// A non-empty results URL takes precedence and the
													// top list is then not filled; only without it does
													// a non-empty topMatchs fill the list; otherwise the
													// no-ranking line shows.
													if(!"".equals(allMatch.pkResult.url)){
														ranking.setText("目前排名(报名人数:"+
																match.s_active_number+")");
														
														provincerank.setVisibility(View.VISIBLE);
														
														provincerank.setOnClickListener(new View.OnClickListener() {
															
															@Override
															public void onClick(View arg0) {
																Intent intent = new Intent(
																		PkDetailActivity.this,
																		DetailNewsActivity.class);
																Bundle b = new Bundle();
																// DetailNewsActivity gets the results URL, the full
																// picture URL, the contest title and the notice id
																// as newsCode.
																b.putString("url", allMatch.pkResult.url);
																b.putString(
																		"picurl",
																		Global.baseURL
																				+ match.s_pic);
																b.putString(
																		"title",
																		match.s_title
																				);
																b.putString(
																		"newsCode",
																		allMatch.pkResult.noticeId
																				);
																
																intent.putExtras(b);
																startActivity(intent);
															}
														});
													
													}else if(allMatch.topMatchs!=null&&allMatch.topMatchs.size()!=0){
														ranking.setText("目前排名(报名人数:"+
																match.s_active_number+")");
														// Each successful reply appends to the list rather
														// than replacing it.
														topMatchs.addAll(allMatch.topMatchs);
														topMatchPkListAdapter
																.notifyDataSetChanged();
													}
													else{
														ranking.setText("暂无排名(报名人数:"+
																match.s_active_number+")");
													}
													
													// teamMatch is static, so entries remain across
													// instances until onDestroy clears them; the button
													// is shown whenever the list is non-empty after this
													// append.
													teamMatch.addAll(allMatch.teamMatchs);
													if (teamMatch != null
															&& teamMatch.size() != 0) {
														btn_submit
																.setVisibility(View.VISIBLE);
													}
												} 
												else {
													ranking.setText("暂无排名(报名人数:"+
															match.s_active_number+")");
													CommonTools.showToast(
															PkDetailActivity.this,
															"暂无数据!");
												}
											}
										});

			} catch (JSONException e) {
				// On a JSON or encoding error, no request is sent and only the stack trace is
				// printed.
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		} else {
			ranking.setText("暂无排名(报名人数:"+
					match.s_active_number+")");
			CommonTools.showToast(this, "网络连接不可用!");
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Emptying the static list keeps this contest's teams from carrying into the next
		// PkDetailActivity opened.
		if (teamMatch != null) {
			teamMatch.clear();
		}

	}
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart(mPageName );
	    MobclickAgent.onResume(this);          
	}

	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd(mPageName ); 
	    MobclickAgent.onPause(this);
	}
}
