/*
 * Shows a list of football task entries: the first entry fills a separate header view with its
 * title and first picture, and the rest go into aFootBallNews, which backs the list adapter. The
 * starting list comes from the intent and is posted to the handler. Pull-to-refresh sends a
 * request built from endTime and puts its results at the top. Reaching the footer sends a request
 * built from startTime and adds its results at the bottom. Both requests run on worker threads and
 * send their FootBallTask to the handler, which is the only place that changes the list, the
 * header, removrefootBallNews and the two times. Tapping a row opens FootTaskDetailActivity with
 * that entry.
 */
package com.dradalio.xiaoxin.exiaoxin;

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
import com.dradalio.xiaoxin.adapter.ListFootBallTaskAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.model.FootBallNews;
import com.dradalio.xiaoxin.model.FootBallTask;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyFootTaskActivity extends BaseActivity implements
	View.OnClickListener {
    /**
     * Backs the adapter and holds every loaded entry except the one shown in the header.
     */
    private ArrayList<FootBallNews> aFootBallNews;
    private CustomListView lv_news;
    private TextView title;
    private View header, footer;
    private Button back;
    private ListFootBallTaskAdapter listFootBallTaskAdapter;
    private TextView tv_title;
    private ImageView iv_icon, no_data;
    /**
     * The entry currently shown in the header. It is kept out of aFootBallNews and moved back into
     * it when a refresh brings a new first entry.
     */
    private FootBallNews removrefootBallNews;
    private String uid = "";
    private String token = "";
    /**
     * createTime of the last loaded entry, sent as "endTime" when the footer loads the next page.
     */
    private String startTime = "";
    /**
     * createTime of the first loaded entry, sent as "startTime" on pull-to-refresh.
     */
    private String endTime = "";
    private String studentId = "";
    private String classId = "";
    private final String mPageName = "MyFootTaskActivity";

    /**
     * Runs on the main thread and chooses the work by message code: 3 for the starting list, 1 for
     * refresh results, 2 for next-page results. Code 0 takes an ArrayList and does the same as
     * code 3.
     */
    private Handler handler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    super.handleMessage(msg);
	    switch (msg.what) {
	    case 0: {
		@SuppressWarnings("unchecked")
		ArrayList<FootBallNews> fNews = (ArrayList<FootBallNews>) msg.obj;
		lv_news.onRefreshComplete();
		// An empty or null list hides the header and shows no_data, and leaves both times
		// unchanged.
		if (fNews == null || fNews.size() == 0) {
		    header.setVisibility(View.GONE);
		    no_data.setVisibility(View.VISIBLE);
		    return;
		}
		header.setVisibility(View.VISIBLE);
		tv_title.setText(fNews.get(0).title);
		// picUrl can hold several paths separated by ";". Only the first is loaded, with
		// Global.baseURL in front of it.
		String[] s = fNews.get(0).picUrl.split(";");
		LoadingImgUtil.loadimgAd(Global.baseURL + s[0],
			iv_icon, null, true);
		// For entries [A,B,C], endTime becomes A's time, startTime becomes C's, A goes into the
		// header and the list becomes [B,C].
		startTime = fNews.get(fNews.size() - 1).createTime;
		endTime = fNews.get(0).createTime;
		removrefootBallNews = fNews.remove(0);
		aFootBallNews.addAll(fNews);
		listFootBallTaskAdapter.notifyDataSetChanged();
		break;
	    }
	    case 1: {
		FootBallTask footTask = (FootBallTask) msg.obj;
		lv_news.onRefreshComplete();
		// A null, failed or empty refresh only stops the refresh indicator, so the header and
		// no_data keep their state.
		if (footTask != null && footTask.myList != null
			&& footTask.myList.size() != 0) {
		    no_data.setVisibility(View.GONE);
		    // The header is hidden only while no item has been loaded into it.
		    boolean hasHeaderItem = header.getVisibility() == View.VISIBLE;
		    header.setVisibility(View.VISIBLE);
		    tv_title.setText(footTask.myList.get(0).title);
		    String[] s = footTask.myList.get(0).picUrl
			    .split(";");
		    LoadingImgUtil.loadimgAd(Global.baseURL + s[0], iv_icon,
			    null, true);
		    endTime = footTask.myList.get(0).createTime;
		    // The old header entry goes back to the top of the list before the new first entry
		    // replaces it. With header A and list [B,C], a refresh returning [X,Y] gives list
		    // [A,B,C], then header X, then list [Y,A,B,C].
		    if (hasHeaderItem) {
			aFootBallNews.add(0, removrefootBallNews);
		    }
		    removrefootBallNews = footTask.myList.remove(0);
		    aFootBallNews.addAll(0, footTask.myList);
		    listFootBallTaskAdapter.notifyDataSetChanged();
		}
		break;
	    }
	    case 2: {
		FootBallTask footBallTask = (FootBallTask) msg.obj;
		lv_news.onFootLoadingComplete();
		// The footer is removed for every page result, empty ones included, so the next page load
		// depends on addFoot adding it again.
		lv_news.removeFooterView(footer);
		if (footBallTask == null || footBallTask.myList == null
			|| footBallTask.myList.size() == 0) {
		    return;
		}
		// startTime moves to the last added entry so that the next page request continues from
		// there.
		startTime = footBallTask.myList
			.get(footBallTask.myList.size() - 1)
			.createTime;
		aFootBallNews.addAll(footBallTask.myList);
		listFootBallTaskAdapter.notifyDataSetChanged();
		break;
	    }
	    case 3: {
		@SuppressWarnings("unchecked")
		ArrayList<FootBallNews> arrayList = (ArrayList<FootBallNews>) msg.obj;
		lv_news.onRefreshComplete();
		if (arrayList == null || arrayList.size() == 0) {
		    header.setVisibility(View.GONE);
		    no_data.setVisibility(View.VISIBLE);
		    return;
		}
		header.setVisibility(View.VISIBLE);
		tv_title.setText(arrayList.get(0).title);
		String[] s = arrayList.get(0).picUrl.split(";");
		LoadingImgUtil.loadimgAd(Global.baseURL + s[0],
			iv_icon, null, true);
		startTime = arrayList.get(arrayList.size() - 1).createTime;
		endTime = arrayList.get(0).createTime;
		removrefootBallNews = arrayList.remove(0);
		aFootBallNews.addAll(arrayList);
		listFootBallTaskAdapter.notifyDataSetChanged();
		break;
	    }
	    }
	}
    };

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Registers the activity with AppManager before the layout is set.
	AppManager.getInstance().addActivity(this);
	setContentView(R.layout.footballthreedetail);
	// Must run before initView, which uses the views found here.
	findViewById();
	initView();
    }

    @Override
    protected void findViewById() {
	// The header is inflated without a parent, so its children are looked up on header and not on
	// the activity layout.
	header = getLayoutInflater().inflate(R.layout.footballheader,
		null);

	iv_icon = (ImageView) header.findViewById(R.id.iv_icon);
	tv_title = (TextView) header.findViewById(R.id.tv_title);
	no_data = (ImageView) findViewById(R.id.no_data);
	lv_news = (CustomListView) findViewById(R.id.lv_news);
	title = (TextView) findViewById(R.id.title);
	back = (Button) findViewById(R.id.back);
	back.setOnClickListener(this);
    }

    @Override
    protected void initView() {
	aFootBallNews = new ArrayList<FootBallNews>();
	title.setText("我的足球作业");
	classId = getIntent().getStringExtra("classId");
	studentId = getIntent().getStringExtra("studentId");
	uid = UserPreference.getInstance(this).getUid();
	token = UserPreference.getInstance(this).getToken();
	// The header takes list position 1, which onItemClick maps to removrefootBallNews.
	lv_news.addHeaderView(header);
	// Gives the header click an object to use before any data is loaded.
	removrefootBallNews = new FootBallNews();
	listFootBallTaskAdapter = new ListFootBallTaskAdapter(this,
		aFootBallNews);
	lv_news.setAdapter(listFootBallTaskAdapter);
	lv_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,
		    int position, long id) {
		FootBallNews footBallNews;
		// Positions from 2 up map to aFootBallNews index position - 2. For example, position 4
		// gives index 2. Positions past the end of the list, such as the footer row, are ignored.
		if (position - 2 >= aFootBallNews.size()) {
		    return;
		}
		if (position == 1) {
		    footBallNews = removrefootBallNews;
		} else {
		    footBallNews = aFootBallNews.get(position - 2);
		}
		Intent intent = new Intent(MyFootTaskActivity.this,
			FootTaskDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("footnews", footBallNews);
		intent.putExtras(bundle);
		startActivity(intent);

	    }
	});
	lv_news.state = 3;

	setListener();
	@SuppressWarnings("unchecked")
	ArrayList<FootBallNews> aBallNews = (ArrayList<FootBallNews>) getIntent()
		.getSerializableExtra("mylist");
	getBeforeDate(aBallNews);
    }

    private void getBeforeDate(ArrayList<FootBallNews> arrayList) {
	// Sending a message instead of calling the handler directly fills the list on a later pass of
	// the main looper, after initView returns.
	Message msg = handler.obtainMessage();
	msg.what = 3;
	msg.obj = arrayList;
	handler.sendMessage(msg);

    }

    private void setListener() {
	lv_news.setOnRefreshListner(new CustomListView.OnRefreshListner() {

	    @Override
	    public void onRefresh() {
		if (NetworkUtils.isNetworkAvailable(MyFootTaskActivity.this)) {
		    try {
			// The request sends the current endTime under the key "startTime", together with flag
			// "1".
			final String url = Global.FootBallApi
				+ "api/v2/searchfootball";
			final JSONObject obj = new JSONObject();
			obj.put("type", "10000088");
			obj.put("flag", "1");
			obj.put("classId", classId);
			obj.put("studentId", studentId);
			obj.put("startTime", endTime);
			obj.put("me", "1");
			// The network call runs off the main thread. Its result, even null, is always sent to
			// the handler as code 1, which also stops the refresh indicator.
			new Thread() {
			    public void run() {
				super.run();
				FootBallTask footBallTask = JsonUtil
					.getFootBallTaskJson(obj.toString(),
						url, uid, token);
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = footBallTask;
				handler.sendMessage(msg);
			    }

			}.start();
		    } catch (Exception e) {
			lv_news.onRefreshComplete();
			CommonTools.showToast(MyFootTaskActivity.this, "获取失败!");
		    }
		} else {
		    lv_news.onRefreshComplete();
		    CommonTools.showToast(MyFootTaskActivity.this, "网络连接不可用!");
		}
	    }
	});
	footer = View.inflate(this, R.layout.footer, null);
	lv_news.setOnAddFootListener(new CustomListView.OnAddFootListener() {

	    @Override
	    public void addFoot() {
		// Only lists with at least ten loaded entries get the loading footer.
		if (aFootBallNews.size() >= 10) {
		    lv_news.addFooterView(footer);
		}
	    }
	});
	lv_news.setOnFootLoadingListener(new MyFoodListener());
    }

    class MyFoodListener implements CustomListView.OnFootLoadingListener {
	@Override
	public void onFootLoading() {
	    if (NetworkUtils.isNetworkAvailable(MyFootTaskActivity.this)) {
		try {
		    final String url = Global.FootBallApi
			    + "api/v2/searchfootball";
		    final JSONObject obj = new JSONObject();
		    // The oldest loaded time is sent under "endTime" with flag "0", and the results arrive
		    // at the handler as code 2.
		    obj.put("endTime", startTime);
		    obj.put("type", "10000088");
		    obj.put("flag", "0");
		    obj.put("classId", classId);
		    obj.put("studentId", studentId);
		    obj.put("me", "1");
		    new Thread() {
			public void run() {
			    super.run();
			    FootBallTask footBallTask = JsonUtil
				    .getFootBallTaskJson(obj.toString(), url,
					    uid, token);
			    Message msg = handler.obtainMessage();
			    msg.what = 2;
			    msg.obj = footBallTask;
			    handler.sendMessage(msg);
			}
		    }.start();
		} catch (Exception e) {
		    // Without a result message, the loading state and footer must be cleared here, or the
		    // footer would stay stuck.
		    lv_news.onFootLoadingComplete();
		    lv_news.removeFooterView(footer);
		    CommonTools.showToast(MyFootTaskActivity.this, "获取失败!");
		}
	    } else {
		lv_news.onFootLoadingComplete();
		lv_news.removeFooterView(footer);
		CommonTools.showToast(MyFootTaskActivity.this, "网络连接不可用!");
	    }
	}

    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.back:
	    finish();
	    break;
	}
    }

    /**
     * Ends the page-tracking session that onResume starts with the same mPageName.
     */
    public void onPause() {
	super.onPause();
	MobclickAgent.onPageEnd(mPageName);
	MobclickAgent.onPause(this);
    }

    protected void onResume() {
	super.onResume();
	MobclickAgent.onPageStart(mPageName);
	MobclickAgent.onResume(this);
    }
}
