/*
 * Shows one contest or PK notice passed in by the launching screen, then posts to the
 * notice-details API to fill in its ranking and decide whether the user may enter. onCreate reads
 * the Match extra, findViewById wires the views and the ranking list adapter, and initView fills
 * the fixed fields from the Match before calling getTeamListData, which must run after the token
 * and uid are loaded. The response either links to a provincial ranking page or fills topMatchs
 * for the list, and it appends to the static teamMatch list that gates the submit button. Tapping
 * a ranking row opens MatchPlayerActivity, and tapping the icon opens a full-size image viewer.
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
import com.dradalio.xiaoxin.view.MatchSlideShowView;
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

/**
 * 大赛详情
 */
public class MatchDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private HeaderLayout headerLayout;
	private TextView ranking, // 排名
			provincerank,//省榜排名
			mark, // 类型标识
			time, // 时间
			intro, // 简介
			tv_desc, toptext;
	private ImageView icon, // 标志图
			img_line4;
	/**
	 * Static, so it is shared across instances; it is filled from the response's teamMatchs and
	 * emptied in onDestroy. A non-empty list both reveals btn_submit and lets onClick open the
	 * publish screen.
	 */
	public static ArrayList<TopMatch> teamMatch = new ArrayList<TopMatch>();
	/**
	 * Static copy of the current notice's p_Id, set in onCreate before any view work.
	 */
	public static String notiseId = "";
	private Match match;// 基本信息
	private String type = "";
	private NoScrollListView lv_ranking;
	private Button btn_submit;
	private TopMatchPkListAdapter topMatchPkListAdapter;
	private String uid = "", accessToken = "";
	private final String mPageName = "MatchDetailActivity";
	// 图片轮播相关----------------------------------------------------------------------------
	private MatchSlideShowView slideshowView;
	/**
	 * Backing list for topMatchPkListAdapter; rows are appended on a successful load and looked up
	 * by position when a row is tapped.
	 */
	private ArrayList<TopMatch> topMatchs = new ArrayList<TopMatch>();// PK榜情况

	// ---------------------------------------------------------------------------
	private AllMatch allMatch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		match = new Match();
		// The launching intent must carry a Serializable "match" extra; the fresh Match from the
		// line above is replaced here, and p_Id is read from it right away.
		match = (Match) getIntent().getSerializableExtra("match");
		notiseId = match.p_Id;
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_matchdetail);
		findViewById();
		initView();
	}

	protected void findViewById() {
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_RIGHTBUTTON);
		img_line4 = (ImageView) findViewById(R.id.img_line4);
		provincerank=(TextView)findViewById(R.id.provincerank);
		ranking = (TextView) findViewById(R.id.rangking);
		toptext = (TextView) findViewById(R.id.toptext);
		mark = (TextView) findViewById(R.id.mark);
		time = (TextView) findViewById(R.id.time);
		intro = (TextView) findViewById(R.id.intro);
		tv_desc = (TextView) findViewById(R.id.desc);
		icon = (ImageView) findViewById(R.id.icon);
		slideshowView = (MatchSlideShowView) findViewById(R.id.slideshowView);
		icon.setOnClickListener(this);

		btn_submit = (Button) findViewById(R.id.btn_submit);
		lv_ranking = (NoScrollListView) findViewById(R.id.lv_ranking);
		topMatchPkListAdapter = new TopMatchPkListAdapter(this, topMatchs);
		lv_ranking.setAdapter(topMatchPkListAdapter);
		lv_ranking.setFocusable(false);
		// Row positions map directly to topMatchs indexes because the adapter was built on that
		// same list; the tapped entry is sent whole as the "topMatch" extra.
		lv_ranking.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TopMatch topMatch = topMatchs.get(position);
				Intent intent = new Intent(MatchDetailActivity.this,MatchPlayerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("topMatch", topMatch);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		btn_submit.setOnClickListener(this);
	}

	protected void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(
				widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("详情");
		headerLayout
				.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {

					@Override
					public void onClick() {
						finish();
					}
				});
		headerLayout.leftButtoClickListener();
		// Any type other than "pk", including a missing one, labels the notice as a contest; the
		// same value is forwarded to the publish screen.
		type = getIntent().getExtras().getString("type");

		if (type != null && "pk".equals(type)) {
			mark.setText(" PK ");

		} else {
			mark.setText(" 大赛 ");
		}
		// Only an s_status of "1" counts as running; null or any other value gives the
		// not-started-or-ended suffix, and onClick applies the same test to block entry.
		if (match != null && match.s_status != null && match.s_status.equals("1")) {
			toptext.setText(match.s_title + "【"+"正在进行中"+"】");
		}else{
			toptext.setText(match.s_title + "【"+"未开始或已结束"+"】");
		}
		time.setText(match.s_begin_time + "至" + match.s_end_time);
		intro.setText(match.s_desc);
		tv_desc.setText(match.s_htmlpart);
		// A null or empty s_pic falls back to a local placeholder; otherwise the path is relative
		// and is prefixed with Global.baseURL.
		if (match.s_pic != null && !match.s_pic.equals("")) {
			LoadingImgUtil.loadimg(Global.baseURL + match.s_pic, icon, null,
					true);// 加载大图标
		} else {
			icon.setImageResource(R.drawable.falseimg);
		}

		 // Both values are read before getTeamListData, which sends them as request headers.
		 accessToken = UserPreference.getInstance(this).getToken();
		 uid = UserPreference.getInstance(this).getUid();
		getTeamListData();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_submit:
			 //此大赛未开始不能报名
            if(match.s_status!=null&&match.s_status.equals("1")){
            	if(teamMatch==null||teamMatch.size()==0){
            		  CommonTools.showToast(MatchDetailActivity.this, "您暂时还不能参加此比赛!");
            	}else{
            		   Intent intent = new Intent(MatchDetailActivity.this,PublishMatchActivity.class);
            		   Bundle bundle = new Bundle();
                 	   bundle.putString("id", match.p_Id);
                 	   bundle.putString("s_unit", match.s_unit);
                 	   bundle.putString("type", type);
                 	   intent.putExtras(bundle);
                 	   startActivity(intent);
            	}
            }else{
             	  CommonTools.showToast(MatchDetailActivity.this, "此大赛未开始或已过期，不能报名参加!");  
            }
                 
	          break;
		case R.id.icon:
		      // 打开大图浏览，使用大图路径
		      Bundle bundleimage = new Bundle();
		      bundleimage.putInt("ID", 0);
		      // Swaps the small-image folder for the large one and appends ";" because the viewer
		      // takes a semicolon-separated list, with ID as the starting index; for example
		      // ".../psmg/a.jpg" becomes ".../pimgs/a.jpg;".
		      bundleimage.putString("pics",match.s_pic.replace("/psmg/", "/pimgs/")+";");
		      openActivity(ClazzPhotoActivity.class, bundleimage);
			break;
		}

	}

	// -------------------PK大赛和单项大赛接口整理---------------------------------------------------------
	protected void getTeamListData() {
		// Without a network the loading dialog is never shown, and the rank line falls back to the
		// no-ranking text with the registration count.
		if (NetworkUtils.isNetworkAvailable(this)) {
			DialogManager.getInstance().createLoadingDialog(
					MatchDetailActivity.this, "正在加载...").show();

			// post parentId uid 单项大赛详情
			String url = Global.TestApi+ "api/v2/notices/" + match.p_Id + "/noticesDetails";

			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("AccessToken", accessToken);
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("Uid", uid);
			// The Host header goes with this request only, while AccessToken and Uid above are
			// added to the client object itself.
			Header[] headers = { new BasicHeader("Host", "service.example") };
			JSONObject obj = new JSONObject();
			try {
				// The body is a JSON object whose parentId is the stored uid, sent as UTF-8; JSON
				// and encoding exceptions are only printed.
				obj.put("parentId", uid);
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.post(MatchDetailActivity.this, url, headers,
								new StringEntity(obj.toString(), "utf-8"),
								"application/json;charset=utf-8",
								new AsyncHttpResponseHandler() {

									@Deprecated
									@Override
									public void onFailure(int statusCode,
											Header[] headers, Throwable error,
											String content) {
										// On any failure the dialog is dismissed and the rank line
										// shows no ranking, only the registration count.
										super.onFailure(statusCode, headers,
												error, content);
										ranking.setText("暂无排名(报名人数:" + match.s_active_number
												+ ")");
										DialogManager.getInstance()
												.cancelDialog();
									}

									@Deprecated
									@Override
									public void onSuccess(int statusCode,
											Header[] headers, String content) {
										super.onSuccess(statusCode, headers,
												content);
										DialogManager.getInstance()
												.cancelDialog();
										// A null result from the parser is handled by the final
										// else branch, which shows the no-ranking text and a
										// no-data toast.
										allMatch = JsonUtil
												.getTopListData(content);
										 //省地区情况
										if (allMatch != null) {
											// A non-empty pkResult.url selects the provincial
											// ranking mode: the list stays empty, and provincerank
											// opens that URL in DetailNewsActivity, passing
											// noticeId as newsCode.
											if(!"".equals(allMatch.pkResult.url)){
												//显示跳转省榜页面
												ranking.setText("目前排名(报名人数:" + match.s_active_number + ")");
												provincerank.setVisibility(View.VISIBLE);
												provincerank.setOnClickListener(new View.OnClickListener() {
													
													@Override
													public void onClick(View v) {
														Intent intent = new Intent(MatchDetailActivity.this,DetailNewsActivity.class);
														Bundle b = new Bundle();
														b.putString("url",allMatch.pkResult.url);
														b.putString("picurl",Global.baseURL+match.s_pic);
														b.putString("title", match.s_title);
														b.putString("newsCode",allMatch.pkResult.noticeId);
														intent.putExtras(b);
														startActivity(intent);
													}
												});
											}else{
												 //普通情况显示
												 if( allMatch.topMatchs!= null && allMatch.topMatchs.size()!=0){
											            ranking.setText("目前排名(报名人数:" + match.s_active_number + ")");
											            topMatchs.addAll(allMatch.topMatchs);
											            topMatchPkListAdapter.notifyDataSetChanged();
											        }else{
											            ranking.setText("暂无排名(报名人数:" + match.s_active_number + ")");
											        } 		
											}
											 // Runs in both modes, so team entries control the
											 // submit button whether or not a ranking list was
											 // shown.
											 teamMatch.addAll(allMatch.teamMatchs);
												if(teamMatch!=null&&teamMatch.size()!=0){
													btn_submit.setVisibility(View.VISIBLE);
												}	
										} else {
											ranking.setText("暂无排名(报名人数:" + match.s_active_number
													+ ")");
											CommonTools.showToast(MatchDetailActivity.this,
													"暂无数据!");
										}
									}
								});
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			ranking.setText("暂无排名(报名人数:" + match.s_active_number + ")");
			CommonTools.showToast(MatchDetailActivity.this, "网络连接不可用!");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static list stops entries from this notice from gating entry on the next
		// detail screen that is opened.
		if (teamMatch != null) {
			teamMatch.clear();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking is paired with onPause under the same mPageName so the analytics library
		// can time this screen.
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
