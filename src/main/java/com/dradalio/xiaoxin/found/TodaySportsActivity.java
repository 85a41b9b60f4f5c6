/*
 * Shows a class's sports records in two grids: the three top scorers, then everyone else. Each
 * onResume, and each pick of another class in the drop-down, calls getTodaySport. It posts the
 * class id with type 1 from a background thread, sorts the parsed records by score and passes them
 * to the handler as message 1. The handler refills the shared educations list and splits it into
 * top and data. The two grid adapters were built on those lists, so only a notify is needed. Grid
 * clicks map their positions back into educations to open the detail screen.
 */
package com.dradalio.xiaoxin.found;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.dradalio.xiaoxin.adapter.ExcellentStarAdapter;
import com.dradalio.xiaoxin.adapter.PopListAdapter;
import com.dradalio.xiaoxin.adapter.TodayStarAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.ClazzListManager;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.model.Educations;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.NoScrollGridView;
import com.dradalio.xiaoxin.view.TodaySlideShowView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 今日之星_运动
 */
public class TodaySportsActivity extends BaseActivity implements
		View.OnClickListener {

	ExcellentStarAdapter excellentStarAdapter;
	TodayStarAdapter todayStarAdapter;
	Button publish;
	Button back;
	NoScrollGridView today_stars, excellent_stars;
	TextView clazz_title, top_line;
	private final String mPageName = "TodaySportsActivity";
	/**
	 * Classes for uid, with the first as the default; showPopWindow removes duplicates from it in
	 * place, so popup row positions index this list directly.
	 */
	private ArrayList<Clazz> arrayListClazz = new ArrayList<Clazz>();
	
	private String uid = "", clazzId = "";
	private TodaySlideShowView slideshowView;
	private PopupWindow mPopWin;
	/**
	 * Index of the class last chosen in the popup, used to preselect its row when the popup opens
	 * again.
	 */
	private int positionseled = 0;
	/**
	 * Records after the third, shown by excellent_stars; top holds the first three for
	 * today_stars.
	 */
	ArrayList<Educations> data = new ArrayList<Educations>();
	ArrayList<Educations> top = new ArrayList<Educations>();
	/**
	 * Full sorted result of the last fetch; both grids' click handlers index into it.
	 */
	ArrayList<Educations> educations;
	JSONArray classId;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// All three lists are emptied before each result is applied, so the repeated fetches
				// from onResume do not stack up results.
				top.clear();
				data.clear();
				educations.clear();
				educations.addAll((ArrayList<Educations>) msg.obj);
				if (educations != null) {
					if (educations.size() == 0) {
						todayStarAdapter.notifyDataSetChanged();
						excellentStarAdapter.notifyDataSetChanged();
						CommonTools.showToast(TodaySportsActivity.this, "暂无数据!");
						break;
					} else if (educations.size()>3) {
						top.addAll(educations.subList(0, 3));						
						data.addAll(educations.subList(3,educations.size()));
						todayStarAdapter.notifyDataSetChanged();
						excellentStarAdapter.notifyDataSetChanged();
						break;
					} else {
						top.addAll(educations.subList(0, educations.size()));
						todayStarAdapter.notifyDataSetChanged();
						excellentStarAdapter.notifyDataSetChanged();
						break;
					}

				} else {
					CommonTools.showToast(TodaySportsActivity.this, "请求失败!");
					return;
				}

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.today_movement);
		 // Must run before initView, which sets adapters and listeners on the views looked up
		 // here.
		 findViewById();
		 initView();
	}

	/**
	 * Fetches on a new thread because the POST is a blocking network call; results reach the UI
	 * only through the handler, which runs on the main thread.
	 */
	private void getTodaySport(final String Id) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			new Thread() {

				public void run() {
					try {
 						classId = new JSONArray();
 						classId.put(Id);
						String url = Global.TestApi
								+ "api/v2/education/searchEducation";
						
						JSONObject obj = new JSONObject();
						obj.put("classIds", classId);
						obj.put("type", "1");
						
						String content = JsonUtil
								.jsonDataPost(
										obj.toString(),	url, uid,	UserPreference
												.getInstance(TodaySportsActivity.this)
												.getToken());
						ArrayList<Educations> result = new ArrayList<Educations>();
						result.addAll(JsonUtil.getEducations(content));
						//按照成绩排序
						Collections.sort(result,new SportsComparator());
						// The sorted list travels as msg.obj and is copied into educations by the
						// handler.
						handler.obtainMessage(1, result).sendToTarget();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				};
			}.start();
		} else {
			CommonTools.showToast(this, "网络连接失败");
		}
	}

	@Override
	protected void findViewById() {
		today_stars = (NoScrollGridView) this.findViewById(R.id.today_stars);
		excellent_stars = (NoScrollGridView) this
				.findViewById(R.id.excellent_stars);
		clazz_title = (TextView) this.findViewById(R.id.clazz_title);
		top_line = (TextView) this.findViewById(R.id.top_line);
		publish = (Button) this.findViewById(R.id.publish);
		back = (Button) this.findViewById(R.id.back);
		slideshowView = (TodaySlideShowView) this.findViewById(R.id.slideshowView);
		publish.setOnClickListener(this);
		back.setOnClickListener(this);

	}

	@Override
	protected void initView() {
 		educations = new ArrayList<Educations>();		
 		classId = new JSONArray();
		uid = UserPreference.getInstance(this).getUid();
		todayStarAdapter = new TodayStarAdapter(this, top);
		excellentStarAdapter = new ExcellentStarAdapter(this, data);
		today_stars.setAdapter(todayStarAdapter);
		excellent_stars.setAdapter(excellentStarAdapter);
		arrayListClazz = ClazzListManager.getInstance(this).getAllClazzList(uid,"1");
		clazz_title.setOnClickListener(this);
		// With no classes, clazzId and the title keep their initial values.
		if (arrayListClazz.size() != 0) {
			clazzId = arrayListClazz.get(0).classId;
			clazz_title.setText(arrayListClazz.get(0).className);
		}
		arrayList.addAll(arrayListClazz);
		// Publish is made visible as soon as one class has a role other than 教师; otherwise it
		// keeps the layout's visibility.
		for (int i = 0; i < arrayList.size(); i++) {
			if(!arrayList.get(i).role.equals("教师")){
				publish.setVisibility(View.VISIBLE);
				break;
			}
		}
		today_stars
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(TodaySportsActivity.this,
								SportsDetailActivity.class);
						// today_stars shows the first three entries of educations, so its position
						// is already an educations index.
						intent.putExtra("Education", educations.get(position));
						startActivity(intent);

					}
				});
		
		excellent_stars.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(TodaySportsActivity.this,
						SportsDetailActivity.class);
				// excellent_stars starts at the fourth record, so grid position 0 maps to
				// educations index 3.
				intent.putExtra("Education", educations.get(position+3));
				startActivity(intent);				
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publish:
			Intent intent = new Intent(this, PublishSportsActivity.class);
			startActivity(intent);
			break;

		case R.id.back:
			finish();
			break;
		case R.id.clazz_title:
			showPopWindow();
			break;
		default:
			break;
		}
	}

	private void showPopWindow() {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.pop_list, null);
		ListView lv_pop = (ListView) layout.findViewById(R.id.lv_pop);
		if (arrayListClazz.size() > 0) {
			// Removes later entries whose classId repeats an earlier one, scanning from the end so
			// removals don't shift unchecked indices: ids A, B, A become A, B.
			for (int i = 0; i < arrayListClazz.size() - 1; i++) {
				for (int j = arrayListClazz.size() - 1; j > i; j--) {
					if ((arrayListClazz.get(j).classId).equals(arrayListClazz
							.get(i).classId)) {
						arrayListClazz.remove(j);
					}
				}
			}
			// Class names in the same order as arrayListClazz, so a clicked row position selects
			// the matching Clazz.
			String[] data = new String[arrayListClazz.size()];
			for (int i = 0; i < arrayListClazz.size(); i++) {
				data[i] = arrayListClazz.get(i).className;
			}
			final PopListAdapter pAdapter = new PopListAdapter(this, data);
			lv_pop.setAdapter(pAdapter);
			lv_pop.setSelection(positionseled);
			pAdapter.setSelectIndex(positionseled);
			lv_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int position,
						long id) {
					// Picking the class already shown just closes the popup without refetching.
					if ((arrayListClazz.get(position).classId).equals(clazzId)) {
						mPopWin.dismiss();
					} else {
						positionseled = position;
						pAdapter.setSelectIndex(positionseled);
						pAdapter.notifyDataSetChanged();
						// The old class's records are cleared and both grids refreshed before the
						// new request, so stale entries vanish while it runs.
						if (educations!= null) {
							educations.clear();
						}
						top.clear();
						TodaySportsActivity.this.data.clear();
						todayStarAdapter.notifyDataSetChanged();
						excellentStarAdapter.notifyDataSetChanged();
						clazzId = arrayListClazz.get(position).classId;
						clazz_title.setText(arrayListClazz.get(position).className);
						getTodaySport(clazzId);
						mPopWin.dismiss();
					}
				}
			});
			// The popup is built once, with the width clazz_title has on first show, and reused
			// afterwards.
			if (mPopWin == null) {
				mPopWin = new PopupWindow(layout, clazz_title.getWidth(),
						LayoutParams.WRAP_CONTENT, true);
				mPopWin.setTouchable(true);
				mPopWin.setOutsideTouchable(true);
				// A background drawable is set so that touches outside the popup dismiss it.
				mPopWin.setBackgroundDrawable(new BitmapDrawable());
			}
			// Centers the popup under top_line: a width of 720 and a popup of 400 give an x offset
			// of 160.
			mPopWin.showAsDropDown(top_line,
					Math.abs(top_line.getWidth() - mPopWin.getWidth()) / 2, 0);
			mPopWin.update();
		}
	}

	/**
	 * Copy of the class list, used in initView only to decide the publish button's visibility.
	 */
	private ArrayList<Clazz> arrayList = new ArrayList<Clazz>();

	@Override
	public void onResume() {
		super.onResume();
		// Refetches on every resume, so returning from PublishSportsActivity or
		// SportsDetailActivity reloads the current class.
		getTodaySport(clazzId);
		MobclickAgent.onPageStart(mPageName); // 【友盟】统计页面
		MobclickAgent.onResume(this); // 【友盟】统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);// 【友盟】统计页面
		MobclickAgent.onPause(this); // 【友盟】统计时长
	}
	
	/**
	 * Orders records by eduIntegration, highest first; each value must be an integer string, or
	 * parseInt throws NumberFormatException.
	 */
	class SportsComparator implements Comparator<Educations> {

		@Override
		public int compare(Educations lhs, Educations rhs) {
			int scores1 = Integer.parseInt(lhs.eduIntegration);
			int scores2 = Integer.parseInt(rhs.eduIntegration);
			// Equals scores2 minus scores1: for lhs 80 and rhs 95 it returns 15, so the 95 record
			// sorts first.
			return -(scores1) + scores2;
		}

	}
}
