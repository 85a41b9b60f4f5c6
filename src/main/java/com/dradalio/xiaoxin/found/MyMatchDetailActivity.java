/*
 * Shows one match passed in through the intent extra "match" and loads its ranking from the
 * server. After the views are bound, initView fills in the label, status, time range, description
 * and picture, reads the token and uid, then calls getTeamListData. That method posts a JSON body
 * to the notice-details endpoint. On success, an empty pkResult url means rows with a non-empty
 * step are appended to the static teamMatch list behind the ranking list; otherwise a
 * provincial-rank link opens the result url in a news detail page. onDestroy sets a flag so late
 * successful responses are dropped, and empties the shared list.
 */
package com.dradalio.xiaoxin.found;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.MyMatchDetailAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.exiaoxin.ClazzPhotoActivity;
import com.dradalio.xiaoxin.exiaoxin.DetailNewsActivity;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.AllMatch;
import com.dradalio.xiaoxin.model.MyMatch;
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

public class MyMatchDetailActivity extends BaseActivity implements View.OnClickListener {
	private HeaderLayout headerLayout;
	private TextView toptext;
	private ImageView img_line4, icon;
	private TextView mark, time, intro,provincerank,totalnum;
	private NoScrollListView lv_ranking;
	private MyMatch myMatch;
	private AllMatch allMatch;
	/**
	 * Static, so every instance of this page, its adapter and the row click handler share one
	 * list; this file only ever appends to it, so onDestroy clears it or the next opened match
	 * would still show these rows.
	 */
	public static ArrayList<TopMatch> teamMatch = new ArrayList<TopMatch>();
	private MyMatchDetailAdapter myMatchDetailAdapter;
	private String uid = "";
	private String accessToken = "";
	/**
	 * Set in onDestroy and checked first in onSuccess, so a response arriving after the page
	 * closed does not update its views.
	 */
	private boolean destroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_mymatchdetail);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_RIGHTBUTTON);
		img_line4 = (ImageView) findViewById(R.id.img_line4);
		provincerank = (TextView) findViewById(R.id.provincerank);
		totalnum = (TextView) findViewById(R.id.totalnum);
		toptext = (TextView) findViewById(R.id.toptext);
		mark = (TextView) findViewById(R.id.mark);
		time = (TextView) findViewById(R.id.time);
		intro = (TextView) findViewById(R.id.intro);
		icon = (ImageView) findViewById(R.id.icon);
		icon.setOnClickListener(this);
		lv_ranking = (NoScrollListView) findViewById(R.id.lv_ranking);
		// The adapter wraps the same list object, so appending to teamMatch and then calling
		// notifyDataSetChanged refreshes the rows without a new adapter.
		myMatchDetailAdapter = new MyMatchDetailAdapter(MyMatchDetailActivity.this, teamMatch);
		lv_ranking.setAdapter(myMatchDetailAdapter);
		lv_ranking.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// The position indexes teamMatch directly because the adapter is backed by that
				// list; the entry is handed over as a Serializable under "topMatch".
				TopMatch topMatch = teamMatch.get(position);
				Intent intent = new Intent(MyMatchDetailActivity.this, MatchPlayerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("topMatch", topMatch);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		// The header's top area is stretched to the full screen width (e.g. 1080 px on a
		// 1080-pixel-wide display) with wrapped height.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT);
		headerLayout.set_top.setLayoutParams(layoutParams);
		headerLayout.setTilte("详情");
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
		headerLayout.leftButtoClickListener();
		myMatch = new MyMatch();
		// Replaces the object created just above; it is null if the caller sent no "match" extra.
		myMatch = (MyMatch) this.getIntent().getSerializableExtra("match");
		// Only the exact value "pk" gives the PK label; a missing or any other value shows the
		// contest label. getExtras() must be non-null here.
		String type = this.getIntent().getExtras().getString("type");
		if (type != null && "pk".equals(type)) {
			//大赛类型
			mark.setText(" PK ");
		} else {
			mark.setText(" 大赛 ");
		}
		// Only noticesStatus "1" shows the in-progress text; any other value shows the
		// not-started-or-ended text.
		if (myMatch != null && "1".equals(myMatch.noticesStatus)) {
			String str = "进行中";
			toptext.setText(myMatch.title + "【" + str +"】");
		} else {
			String str = "未开始或已结束";
			toptext.setText(myMatch.title + "【" + str +"】");
		}
		time.setText("" + myMatch.beginTime + "至" + myMatch.endTime);
		intro.setText(myMatch.noticesDesc);
		// A null or empty path shows the placeholder; otherwise the relative path is prefixed with
		// Global.baseURL.
		if(myMatch.pic != null && !myMatch.pic.equals("")){
			LoadingImgUtil.loadimg(Global.baseURL+myMatch.pic, icon, null,true);
		}else{
			icon.setImageResource(R.drawable.falseimg);
		}
		// Read before the request because getTeamListData sends both as headers and the uid as the
		// body's parentId.
		accessToken = UserPreference.getInstance(MyMatchDetailActivity.this).getToken();
		uid = UserPreference.getInstance(MyMatchDetailActivity.this).getUid();
		getTeamListData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.icon:
			// no picture: the placeholder image has nothing to show
			if (myMatch.pic == null || myMatch.pic.equals("")) {
				break;
			}
			Bundle bundleimage = new Bundle();
			bundleimage.putInt("ID", 0);
			// Passes start index 0 and a one-item list ending in ";", with the /psmg/ path segment
			// swapped for /pimgs/, e.g. "a/psmg/x.jpg" becomes "a/pimgs/x.jpg;".
			bundleimage.putString("pics", myMatch.pic.replace("/psmg/", "/pimgs/")+";");
			this.openActivity(ClazzPhotoActivity.class, bundleimage);
			break;
		default:
			break;
		}
	}

	protected void getTeamListData() {
		// Without a network no request is made; the count line shows no ranking with the sign-up
		// number, and a toast is shown.
		if (NetworkUtils.isNetworkAvailable(this)) {
			DialogManager.getInstance().createLoadingDialog(this, "正在加载...").show();
			String url = Global.TestApi
					+ "api/v2/notices/" + myMatch.id + "/noticesDetails";
			// AccessToken and Uid are added as headers on the client object, while Host is passed
			// only with this request.
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", accessToken);
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", uid);
			Header[] headers = { new BasicHeader("Host", "api.example") };
			JSONObject obj = new JSONObject();
			try {
				// The body is {"parentId": uid}; a failure building it or its UTF-8 entity is
				// caught below and only printed.
				obj.put("parentId", uid);
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(this, url, headers, new StringEntity(obj.toString(), "utf-8"), "application/json;charset=utf-8",
						new AsyncHttpResponseHandler() {
							@Override
							@Deprecated
							public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
								super.onFailure(statusCode, headers, error, content);
								DialogManager.getInstance().cancelDialog();
								// On failure the count line shows no ranking along with
								// activeNumber.
								totalnum.setText("暂无排名" + "(报名人数:"+myMatch.activeNumber+")");
							}

							@Override
							@Deprecated
							public void onSuccess(int statusCode, Header[] headers, String content) {
								super.onSuccess(statusCode, headers, content);
								// Returns before closing the dialog or touching any view once the
								// page is destroyed.
								if (destroyed) {
									return;
								}
								DialogManager.getInstance().cancelDialog();
								allMatch = JsonUtil.getTopListData(content);
								if (allMatch != null) {
									// An empty result url selects the in-page ranking list; a
									// non-empty one selects the provincial-rank link instead.
									if("".equals(allMatch.pkResult.url)){
										for (int i = 0; i < allMatch.teamMatchs.size(); i++) {
											// Rows with an empty step are skipped, e.g. five
											// entries with two empty steps give three rows.
											if(!"".equals(allMatch.teamMatchs.get(i).step))
												teamMatch.add(allMatch.teamMatchs.get(i));
										}
										// Only a non-empty list reveals the divider line and
										// refreshes the rows; otherwise the no-ranking text stays.
										if (teamMatch.size() != 0) {
											totalnum.setText("目前排名" + "(报名人数:"+myMatch.activeNumber+")");
											img_line4.setVisibility(View.VISIBLE);
											myMatchDetailAdapter.notifyDataSetChanged();
											
										} else {
											totalnum.setText("暂无排名" + "(报名人数:"+myMatch.activeNumber+")");
										}
									}else{
										totalnum.setText("目前排名" + "(报名人数:"+myMatch.activeNumber+")");
										provincerank.setVisibility(View.VISIBLE);
										// The listener reads allMatch when tapped, so it uses
										// whatever response was stored last.
										provincerank.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View arg0) {
												Intent intent = new Intent(MyMatchDetailActivity.this,DetailNewsActivity.class);
												Bundle b = new Bundle();
												b.putString("url", allMatch.pkResult.url);
												b.putString("picurl", Global.baseURL+myMatch.pic);
												b.putString("title", myMatch.title);
												b.putString("newsCode", allMatch.pkResult.noticeId);
												intent.putExtras(b);
												startActivity(intent);
											}
										});
									}
									
								} else {
									// A null parse result counts as no data: no-ranking text plus
									// a toast.
									totalnum.setText("暂无排名" + "(报名人数:"+myMatch.activeNumber+")");
									CommonTools.showToast(MyMatchDetailActivity.this, "暂无数据!");
								}
							}
						});
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		} else {
			totalnum.setText("暂无排名" + "(报名人数:"+myMatch.activeNumber+")");
			CommonTools.showToast(MyMatchDetailActivity.this, "网络连接不可用!");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		// Clearing here means the static list starts empty for the next page that opens.
		if (teamMatch != null) {
			teamMatch.clear();
		}
	}

	private final String mPageName = "MyMatchDetailActivity";

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page analytics; the page name passed here matches the one passed to onPageEnd in
		// onPause so the two calls pair up.
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
}
