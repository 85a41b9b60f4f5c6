/*
 * Lists social-practice entries for one class at a time, fetched from the searchEducation API with
 * type "2". Each request runs on a worker thread and hands its parsed list to the handler, which
 * updates the view on the UI thread. A what of 1 is the first page (flag "-1"), 2 is pull-down
 * refresh (flag "1", anchored on maxcode) and 3 is load-more (flag "0", anchored on smallcode).
 * The educations list backs the adapter; maxcode and smallcode hold the educationIndex of its
 * first and last entries and bound the next requests. Switching class, from the popup or from the
 * publish screen's result, clears the list and calls getSocialPractice again.
 */
package com.dradalio.xiaoxin.found;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.PopListAdapter;
import com.dradalio.xiaoxin.adapter.SocialPracticeAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.ClazzListManager;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.model.Educations;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.CustomListView;
import com.dradalio.xiaoxin.view.SeriSlideShowView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社会实践
 *
 */
public class SocialPracticeActivity extends BaseActivity implements View.OnClickListener {
	private Button back, publish;
	private TextView clazz_title, top_line;
	private ArrayList<Clazz> arrayListClazz;
	private CustomListView social_practice;
	private SocialPracticeAdapter socialPracticeAdapter;
	private ArrayList<Educations> educations, educationsData;
	private String uid = "";
	private String clazzId;
	private JSONArray classId;
	/**
	 * Raised by each getSocialPractice call; a first-page reply carrying an older value is
	 * dropped. For example, switching from class A to class B moves it from 1 to 2, so a late
	 * reply for A, tagged 1, is ignored.
	 */
	private int loadSeq = 0;
	/**
	 * smallcode is the educationIndex of the last shown entry and maxcode that of the first; both
	 * stay 0 until a non-empty reply arrives.
	 */
	private int smallcode = 0, maxcode = 0;
	private PopupWindow mPopWin;
	private final String mPageName = "SocialPracticeActivity";
	/**
	 * Row of the class popup to highlight, as an index into the de-duplicated arrayListClazz; 0
	 * matches the default class chosen in initView.
	 */
	private int positionseled = 0;
	private RelativeLayout no_data;
	private SeriSlideShowView slideshowView;
	private View footer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppManager.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.social_practice_activity);
		findViewById();
		// initView must run before the first load, because it picks clazzId from the first class.
		initView();
		getSocialPractice(clazzId);
		setListener();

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

	@Override
	protected void findViewById() {
		social_practice = (CustomListView) findViewById(R.id.social_practice);
		publish = (Button) findViewById(R.id.publish);
		back = (Button) findViewById(R.id.back);
		clazz_title = (TextView) findViewById(R.id.clazz_title);
		top_line = (TextView) findViewById(R.id.top_line);
		no_data = (RelativeLayout) findViewById(R.id.no_data);
		slideshowView = (SeriSlideShowView) findViewById(R.id.slideshowView);
		publish.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	protected void initView() {
		educations = new ArrayList<Educations>();
		socialPracticeAdapter = new SocialPracticeAdapter(this, educations);
		social_practice.setAdapter(socialPracticeAdapter);
		educationsData = new ArrayList<Educations>();
		arrayListClazz = new ArrayList<Clazz>();
		uid = UserPreference.getInstance(this).getUid();
		clazz_title.setOnClickListener(this);
		arrayListClazz = ClazzListManager.getInstance(this).getAllClazzList(uid, "1");
		// With no classes, clazzId stays null and the title keeps its layout text.
		if (arrayListClazz.size() != 0) {
			clazzId = arrayListClazz.get(0).classId;//默认显示地一个班级信息
			clazz_title.setText(arrayListClazz.get(0).className);
		}


		// The publish button is shown as soon as any one class has a role other than "教师";
		// otherwise it keeps its layout visibility.
		for (int i = 0; i < arrayListClazz.size(); i++) {
			if (!arrayListClazz.get(i).role.equals("教师")) {
				publish.setVisibility(View.VISIBLE);
				break;
			}
		}


		social_practice.state = 3;
		social_practice.changeHeadViewOfState();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.clazz_title:
				showPopWindow();
				break;
			case R.id.publish:
				//跳到添加社会实践界面
				Intent intent = new Intent(SocialPracticeActivity.this, PublishSocialSportsActivity.class);
				// Request code 20; onActivityResult reacts when the result code is 20.
				startActivityForResult(intent, 20);
				break;


		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (20 == resultCode) {
			// The class sent back by the publish screen becomes the current one, and its list is
			// reloaded from an empty state.
			String CId = data.getExtras().getString("CId");
			String cname = data.getExtras().getString("CName");
			if (educations != null)
				educations.clear();
			if (socialPracticeAdapter != null) {
				socialPracticeAdapter.notifyDataSetChanged();
			}

			clazz_title.setText(cname);
			clazzId = CId;

			getSocialPractice(CId);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				/**
				 * 首次加载请求返回数据。
				 */
				case 1:
					// Only the first-page reply checks the sequence number; the refresh and
					// load-more replies are applied whatever their order.
					if (msg.arg1 != loadSeq)
						break;
					educationsData = (ArrayList<Educations>) msg.obj;
					// The caller empties educations before requesting the first page, so after
					// this add the list holds only this reply.
					educations.addAll(educationsData);
					if (educations != null && educations.size() != 0) {
						// educationIndex must be a decimal integer string, or Integer.parseInt
						// throws; the first entry sets maxcode and the last sets smallcode.
						smallcode = Integer.parseInt(educations.get(educations.size() - 1).educationIndex);
						maxcode = Integer.parseInt(educations.get(0).educationIndex);
						no_data.setVisibility(View.GONE);
						social_practice.onRefreshComplete();
					} else {
						social_practice.onRefreshComplete();
						no_data.setVisibility(View.VISIBLE);
						CommonTools.showToast(SocialPracticeActivity.this, "暂无数据!");
					}
					if (socialPracticeAdapter != null)
						socialPracticeAdapter.notifyDataSetChanged();
					break;
				/**
				 * 下拉刷新请求返回数据
				 */
				case 2:
					educationsData = (ArrayList<Educations>) msg.obj;
					if (educationsData != null && educationsData.size() != 0) {
						maxcode = Integer.parseInt(educationsData.get(0).educationIndex);
						// Newer entries go in front, and maxcode moves to the new first entry
						// while smallcode keeps its value; an empty reply changes nothing.
						educations.addAll(0, educationsData);
					}

					if (socialPracticeAdapter != null)
						socialPracticeAdapter.notifyDataSetChanged();
					social_practice.onRefreshComplete();
					break;

				/**
				 * 上拉加载更多请求返回数据
				 */
				case 3:
					educationsData = (ArrayList<Educations>) msg.obj;
					if (educationsData != null && educationsData.size() != 0) {
						// Older entries are appended, and smallcode moves to the new last entry so
						// the next load-more continues from there.
						educations.addAll(educationsData);
						smallcode = Integer.parseInt(educationsData.get(educationsData.size() - 1).educationIndex);
					}

					if (socialPracticeAdapter != null)
						socialPracticeAdapter.notifyDataSetChanged();
					social_practice.onFootLoadingComplete();
					// The footer is taken away after every load-more reply, and addFoot can add it
					// again.
					social_practice.removeFooterView(footer);
					break;
			}
		}

		;
	};

	private void getSocialPractice( final String Id) {
		// Taken on the calling thread before the worker starts, so each reply carries the number
		// of the request that produced it.
		final int seq = ++loadSeq;
		if (NetworkUtils.isNetworkAvailable(this)) {
			new Thread() {

				@Override
				public void run() {
					try {
						JSONArray classId = new JSONArray();
						classId.put(Id);
						String url = Global.TestApi + "api/v2/education/searchEducation";
						JSONObject obj = new JSONObject();
						obj.put("classIds", classId);//班级id
						obj.put("type", "2");// 1为校园活动；2为社会实践 默认1；
						// The first page sends an empty index with flag "-1", so no anchor entry
						// is given.
						obj.put("educationIndex", "");//上拉传最后一条的序号，下拉传第一条的序号
						obj.put("flag", "-1");// 1为下拉刷新；0为上拉请求更多 默认1；
						String json = obj.toString();
						String content = JsonUtil.jsonDataPost(json, url, uid, UserPreference.getInstance(SocialPracticeActivity.this).getToken());
						educationsData = JsonUtil.getEducations(content);
						Message msg = handler.obtainMessage();
						msg.obj = educationsData;
						msg.what = 1;
						msg.arg1 = seq;
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}.start();
		} else {
			// With no network, the refresh indicator is stopped and a toast is shown instead of
			// loading.
			social_practice.onRefreshComplete();
			CommonTools.showToast(this, "网络连接不可用!");
		}
	}

	// 弹出下拉列表
	private void showPopWindow() {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.pop_list, null);
		ListView lv_pop = (ListView) layout.findViewById(R.id.lv_pop);
		// Removes later duplicates by classId in place, keeping each first occurrence; j counts
		// down, so a removal never skips an element. For example, ids [a,b,a,b] become [a,b,b]
		// after i=0 and [a,b] after i=1.
		if (arrayListClazz.size() > 0) {
			for (int i = 0; i < arrayListClazz.size() - 1; i++) {
				for (int j = arrayListClazz.size() - 1; j > i; j--) {
					if (arrayListClazz.get(j).classId.equals(arrayListClazz.get(i).classId)) {
						arrayListClazz.remove(j);
					}
				}
			}

			// 给ListView填充数据
			String data[] = new String[arrayListClazz.size()];
			for (int i = 0; i < arrayListClazz.size(); i++) {
				data[i] = arrayListClazz.get(i).className;
			}
			final PopListAdapter pAdapter = new PopListAdapter(this, data);
			lv_pop.setAdapter(pAdapter);
			lv_pop.setSelection(positionseled);
			pAdapter.setSelectIndex(positionseled);
			lv_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
					// Picking the class already shown only closes the popup, with no reload.
					if (arrayListClazz.get(position).classId.equals(clazzId)) {
						mPopWin.dismiss();
					} else {
						positionseled = position;
						pAdapter.setSelectIndex(positionseled);
						pAdapter.notifyDataSetChanged();
						clazzId = arrayListClazz.get(position).classId;
						clazz_title.setText(arrayListClazz.get(position).className);
						if (educations != null)
							educations.clear();
						if (socialPracticeAdapter != null)
							socialPracticeAdapter.notifyDataSetChanged();
						getSocialPractice(clazzId);
						mPopWin.dismiss();
					}
				}
			});


			// 设置PopupWindow的弹出和消失效果
			if (mPopWin == null) {
				mPopWin = new PopupWindow(layout, clazz_title.getWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT, true);
				mPopWin.setTouchable(true);
				mPopWin.setOutsideTouchable(true);
				mPopWin.setBackgroundDrawable(new BitmapDrawable());
			}
			// Centres the popup under top_line; a 720 px line and a 400 px popup give an x offset
			// of (720 - 400) / 2 = 160.
			mPopWin.showAsDropDown(top_line, (Math.abs(top_line.getWidth() - mPopWin.getWidth()) / 2), 0);
			mPopWin.update();
		}
	}


	private void setListener() {

		// 下拉刷新数据的回调接口
		social_practice.setOnRefreshListner(new CustomListView.OnRefreshListner() {
			@Override
			public void onRefresh() {
				// 通过判断ListView当前第一个item的position是否为0来执行下拉刷新逻辑
				if (social_practice.getfirstVisibleIndex() == 0 ) {
					if (NetworkUtils.isNetworkAvailable(SocialPracticeActivity.this)){
						new Thread(){
							@Override
							public void run() {
								try {
									JSONArray classId = new JSONArray();
									classId.put(clazzId);
									String url = Global.TestApi + "api/v2/education/searchEducation";
									JSONObject obj = new JSONObject();
									obj.put("classIds", classId);//班级id
									obj.put("type", "2");// 1为校园活动；2为社会实践 默认1；
									// The refresh is anchored on the first shown entry, maxcode,
									// with flag "1".
									obj.put("educationIndex", maxcode);//上拉传最后一条的序号，下拉传第一条的序号
									obj.put("flag", "1");// 1为下拉刷新；0为上拉请求更多 默认1；
									String json = obj.toString();
									String content = JsonUtil.jsonDataPost(json, url, uid, UserPreference.getInstance(SocialPracticeActivity.this).getToken());
									educationsData = JsonUtil.getEducations(content);
									Message msg = handler.obtainMessage();
									msg.obj = educationsData;
									msg.what = 2;
									handler.sendMessage(msg);
								} catch (JSONException e) {
									social_practice.onRefreshComplete();
									e.printStackTrace();
								}

							}
						}.start();
					}else{
						social_practice.onRefreshComplete();
						CommonTools.showToast(SocialPracticeActivity.this, "网络连接不可用!");
					}
				} else {
					social_practice.onRefreshComplete();
				}

			}
		});

		footer = View.inflate(this, R.layout.footer, null);
		social_practice.setOnAddFootListener(new CustomListView.OnAddFootListener() {

			@Override
			public void addFoot() {
				// The load-more footer is only added once at least 10 entries are shown.
				if (educations.size() >= 10) {
					social_practice.addFooterView(footer);
				}
			}
		});
		// 底部加载的回调接口
		social_practice.setOnFootLoadingListener(new MyFoodListener());
	}

	// 底部数据加载的监听器
	class MyFoodListener implements CustomListView.OnFootLoadingListener {

		@Override
		public void onFootLoading() {
			if (NetworkUtils.isNetworkAvailable(SocialPracticeActivity.this)) {
				new Thread() {
					@Override
					public void run() {
						try {
							JSONArray classId = new JSONArray();
							classId.put(clazzId);
							String url = Global.TestApi + "api/v2/education/searchEducation";
							JSONObject obj = new JSONObject();
							obj.put("classIds", classId);//班级id
							obj.put("type", "2");// 1为校园活动；2为社会实践 默认1；
							// Load-more is anchored on the last shown entry, smallcode, with flag
							// "0".
							obj.put("educationIndex", smallcode);//上拉传最后一条的序号，下拉传第一条的序号
							obj.put("flag", "0");// 1为下拉刷新；0为上拉请求更多 默认1；
							String json = obj.toString();
							String content = JsonUtil.jsonDataPost(json, url, uid, UserPreference.getInstance(SocialPracticeActivity.this).getToken());
							educationsData = JsonUtil.getEducations(content);
							Message msg = handler.obtainMessage();
							msg.obj = educationsData;
							msg.what = 3;
							handler.sendMessage(msg);
						} catch (JSONException e) {
							social_practice.onFootLoadingComplete();
							social_practice.removeFooterView(footer);
							e.printStackTrace();
						}
					}
				}.start();
			} else {
				// With no network, a toast is shown and the footer is closed and removed, so the
				// list does not keep waiting.
				CommonTools.showToast(SocialPracticeActivity.this, "网络连接失败");
				social_practice.onFootLoadingComplete();
				social_practice.removeFooterView(footer);
			}
		}

	}
}
