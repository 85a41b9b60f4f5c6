/*
 * Shows a month calendar grid and, below it, the attendance records of one selected person for one
 * date. The constructor captures today's date into year_c, month_c, day_c and getDate. onCreate
 * builds the calendar, then initView picks the selectable people into trueList and fetches
 * records. Every later change clears attendances, sets getDate and calls getAttendance, which
 * posts a JSON query and appends the result. These changes are a day tap, the today button,
 * navigating back to the current month, or picking someone in the popup. requestSeq numbers the
 * requests, and the static instance points at the live screen until it is destroyed.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.AttendanceListAdapter;
import com.dradalio.xiaoxin.adapter.CalendarAdapter;
import com.dradalio.xiaoxin.adapter.PopListAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.ClazzListManager;
import com.dradalio.xiaoxin.model.Attendance;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.NoScrollGridView;
import com.dradalio.xiaoxin.view.NoScrollListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤表
 * 
 * 
 */
public class AttendanceActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at that same object.
	 */
	public static AttendanceActivity instance = null;

	private CalendarAdapter calV = null;
	private NoScrollGridView gridView = null;
	private TextView topText = null;
	/**
	 * Month and year offsets from today handed to CalendarAdapter; the prev and next buttons move
	 * jumpMonth by one and the today button resets both to 0.
	 */
	private int jumpMonth = 0;
	private int jumpYear = 0;
	/**
	 * Today's date parts; with the jump offsets they decide which month the calendar shows.
	 */
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	private String currentDate = "";
	private String uid = "";
	private String token = "";
	private Button btn_back;

	private ArrayList<Clazz> arrayListClazz = new ArrayList<Clazz>();
	/**
	 * People offered in the popup: every entry whose role is not "教师", plus at most the first "教师"
	 * entry.
	 */
	private ArrayList<Clazz> trueList = new ArrayList<Clazz>();
	private ArrayList<Attendance> attendances;
	private AttendanceListAdapter attendanceListAdapter;
	private TextView tv_title, today;
	private NoScrollListView attendance_lv;
	private TextView top_line;
	private PopupWindow mPopWin;
	private TextView attendance;

	private LinearLayout btn_prev_month, btn_next_month;

	/**
	 * Date sent as "time" in each query, always in "yyyy-MM-dd" form.
	 */
	private String getDate = "";
	private Clazz clazz;

	private String studentId = "";

	/**
	 * Index into trueList of the selected person, used to highlight the popup row.
	 */
	private int positionseled = 0;

	/**
	 * Incremented for each query sent. Success callbacks compare it with the value they captured,
	 * so only the newest query fills the list.
	 */
	private int requestSeq = 0;

	public AttendanceActivity() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		currentDate = sdf.format(date); // 当期日期
		// parseInt drops leading zeros, so a month part "03" becomes 3.
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
		getDate = currentDate;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_attendance);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		today = (TextView) findViewById(R.id.today);
		top_line = (TextView) findViewById(R.id.top_line);
		attendance = (TextView) findViewById(R.id.attendance);
		attendance_lv = (NoScrollListView) findViewById(R.id.attendance_lv);
		btn_back = (Button) findViewById(R.id.back);
		btn_prev_month = (LinearLayout) findViewById(R.id.btn_prev_month);
		btn_next_month = (LinearLayout) findViewById(R.id.btn_next_month);
		today.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_next_month.setOnClickListener(this);
		btn_prev_month.setOnClickListener(this);
		attendance.setOnClickListener(this);

		// With both offsets at 0 the adapter starts on the current month.
		calV = new CalendarAdapter(this, getResources(), jumpMonth, jumpYear,
				year_c, month_c, day_c);
		addGridView();
		gridView.setAdapter(calV);
		topText = (TextView) findViewById(R.id.tv_month);
		addTextToTopTextView(topText);
	}

	@Override
	protected void initView() {
		uid = UserPreference.getInstance(this).getUid();
		token = UserPreference.getInstance(this).getToken();
		arrayListClazz = ClazzListManager.getInstance(AttendanceActivity.this)
				.getAllClazzList(uid, "1");
		// flag lets only the first "教师" entry through. That entry is relabelled with the user's
		// own name and uid, so it stands for the user. For roles [教师, other, 教师], trueList becomes
		// [the relabelled first entry, other], and the second "教师" entry is dropped. The objects
		// in arrayListClazz are changed in place.
		boolean flag = true;
		for (int i = 0; i < arrayListClazz.size(); i++) {
			if (!arrayListClazz.get(i).role.equals("教师")) {
				trueList.add(arrayListClazz.get(i));
			}
			if (arrayListClazz.get(i).role.equals("教师") && flag) {
				arrayListClazz.get(i).studentName = UserPreference
						.getInstance(this).getUserName();
				arrayListClazz.get(i).studentId = uid;
				trueList.add(arrayListClazz.get(i));
				flag = false;
			}
		}
		// With no entries, clazz stays an empty Clazz and the first query is still sent with its
		// fields.
		clazz = new Clazz();
		if (trueList.size() > 0) {
			clazz = trueList.get(0);
			attendance.setText(clazz.studentName);
			studentId = clazz.studentId;
		}
		attendances = new ArrayList<Attendance>();
		attendanceListAdapter = new AttendanceListAdapter(attendances, this);
		attendance_lv.setAdapter(attendanceListAdapter);
		getAttendance();
	}

	/** 考勤记录查询 **/
	private void getAttendance() {
		// Without a network only a toast is shown; no query is sent and the list is left as it is.
		if (NetworkUtils.isNetworkAvailable(AttendanceActivity.this)) {
			String url = Global.TestApi + "api/v2/users/" + uid
					+ "/searchCardCheckInfo";
			// Captured before sending, so the callback knows which query it answers.
			final int seq = ++requestSeq;
			// The headers are set on the shared client, so they also travel with its later
			// requests.
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("AccessToken", token);
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("Uid", uid);
			JSONObject obj = new JSONObject();
			try {
				// The "教师" role queries by teacherId set to the user's uid; any other role queries
				// by the entry's studentId.
				if (clazz != null && "教师".equals(clazz.role)) {
					obj.put("teacherId", uid);
				} else {
					obj.put("studentId", clazz.studentId);
				}
				obj.put("schoolId", clazz.schoolId);
				obj.put("time", getDate);
				Header[] headers = { new BasicHeader("host", "api.campus.example") };
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.post(AttendanceActivity.this, url, headers,
								new StringEntity(obj.toString(), "utf-8"),
								"application/json;charset=utf-8",
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode,
											String content) {
										super.onSuccess(statusCode, content);
										// Drops a reply that has been overtaken. For example,
										// tapping day A sends seq 1, and tapping day B sends seq
										// 2. If A's reply arrives later, 1 differs from 2 and it
										// is ignored.
										if (seq != requestSeq) {
											return;
										}
										System.out.println("content===="
												+ content);
										ArrayList<Attendance> arrayList = JsonUtil
												.getAttendances(content);
										if (arrayList != null
												&& arrayList.size() > 0) {
											tv_title.setText("考勤记录:");
											// Appends rather than replaces; each caller clears the
											// list before calling getAttendance.
											attendances.addAll(arrayList);
											attendanceListAdapter
													.notifyDataSetChanged();
										} else {
											// A null or empty result shows "暂无记录" and leaves the
											// list empty.
											tv_title.setText("暂无记录");
										}

									}

									@Override
									public void onFailure(int statusCode,
											Throwable error, String content) {
										super.onFailure(statusCode, error,
												content);
										tv_title.setText("暂无记录");
										CommonTools.showToast(
												AttendanceActivity.this, "请求失败!");
									}
								});
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			CommonTools.showToast(AttendanceActivity.this, "网络连接不可用!");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.attendance:
			showPopWindow();
			break;
		case R.id.today:
			int xMonth = jumpMonth;
			int xYear = jumpYear;
			jumpMonth = 0;
			jumpYear = 0;
			// Re-derives today's parts from currentDate, which was fixed when the screen was
			// constructed.
			year_c = Integer.parseInt(currentDate.split("-")[0]);
			month_c = Integer.parseInt(currentDate.split("-")[1]);
			day_c = Integer.parseInt(currentDate.split("-")[2]);
			calV = new CalendarAdapter(this, this.getResources(), jumpMonth,
					jumpYear, year_c, month_c, day_c);
			gridView.setAdapter(calV);
			addTextToTopTextView(topText);
			getDate = currentDate;
			if (attendances != null) {
				attendances.clear();
			}
			attendanceListAdapter.notifyDataSetChanged();
			getAttendance();
			break;
		case R.id.btn_prev_month:
			// Records are refetched only when the shown month is the current one again. Starting
			// at jumpMonth 0, tapping prev gives -1; the shown month differs, so the list keeps
			// its old rows. Tapping next returns to 0, the year and month match, and today's
			// records are fetched.
			jumpMonth--;
			calV = new CalendarAdapter(this, this.getResources(), jumpMonth,
					jumpYear, year_c, month_c, day_c);
			gridView.setAdapter(calV);
			addTextToTopTextView(topText);
			if (year_c == Integer.parseInt(calV.getShowYear())
					&& month_c == Integer.parseInt(calV.getShowMonth())) {
				if (attendances != null) {
					attendances.clear();
				}
				attendanceListAdapter.notifyDataSetChanged();
				new Date();
				getDate = currentDate;
				getAttendance();
			}
			break;
		case R.id.btn_next_month:
			// Mirrors the prev branch with jumpMonth moving forward.
			jumpMonth++;
			calV = new CalendarAdapter(this, this.getResources(), jumpMonth,
					jumpYear, year_c, month_c, day_c);
			gridView.setAdapter(calV);
			addTextToTopTextView(topText);
			if (year_c == Integer.parseInt(calV.getShowYear())
					&& month_c == Integer.parseInt(calV.getShowMonth())) {
				if (attendances != null) {
					attendances.clear();
				}
				attendanceListAdapter.notifyDataSetChanged();
				new Date();
				getDate = currentDate;
				getAttendance();
			}
			break;
		}

	}

	/**
	 * Shows the adapter's displayed year and month followed by "年", "月" and a tab.
	 */
	public void addTextToTopTextView(TextView view) {
		StringBuffer textDate = new StringBuffer();
		textDate.append(calV.getShowYear()).append("年")
				.append(calV.getShowMonth()).append("月").append("\t");
		view.setText(textDate);
		view.setTextColor(Color.WHITE);
		view.setTypeface(Typeface.DEFAULT_BOLD);
	}

	private void addGridView() {
		gridView = (NoScrollGridView) findViewById(R.id.gridview);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// 点击任何一个item，得到这个item的日期(排除点击的是周日到周六(点击不响应))
				int startPos = calV.getStartPositon();
				int endPos = calV.getEndPosition();
				// Accepts a tap only when startPos <= position + 7 and position <= endPos - 7.
				// With startPos 10 and endPos 40, position 2 is ignored (2 + 7 < 10), positions 3
				// to 33 are accepted, and 34 is ignored.
				if ((startPos <= position + 7) && (position <= endPos - 7)) {
					// Takes the part of the clicked cell's text before the first "." as the day
					// number.
					String scheduleDay = calV.getDateByClickItem(position)
							.split("\\.")[0]; // 这一天的阳历
					String scheduleYear = calV.getShowYear();
					String scheduleMonth = calV.getShowMonth();
					Intent intent = new Intent();
					calV.setCurrentFlag(position);
					calV.notifyDataSetChanged();
					String date = scheduleYear + "-" + scheduleMonth + "-"
							+ scheduleDay;
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Date dateii;
					try {
						// Parsing and reformatting zero-pads the parts, so a month "3" and day "7"
						// come out as "03" and "07".
						dateii = sdf.parse(date);// 转换为时间日期类型
						getDate = sdf.format(dateii);
						if (attendances != null) {
							attendances.clear();
						}
						attendanceListAdapter.notifyDataSetChanged();
						getAttendance();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/*
	 * 显示适配器展示选择
	 */

	@SuppressLint("NewApi")
	private void showPopWindow() {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.pop_list, null);
		final ListView lv_pop = (ListView) layout.findViewById(R.id.lv_pop);
		// With nobody in trueList the popup is not shown at all.
		if (trueList.size() > 0) {
			String[] data = new String[trueList.size()];
			for (int i = 0; i < trueList.size(); i++) {
				data[i] = trueList.get(i).studentName;
			}
			final PopListAdapter pAdapter = new PopListAdapter(this, data);
			lv_pop.setAdapter(pAdapter);
			lv_pop.setSelection(positionseled);
			pAdapter.setSelectIndex(positionseled);
			lv_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
					// Entries are compared by studentId; picking the person already selected only
					// closes the popup.
					if (trueList.get(position).studentId.equals(studentId)) {
						mPopWin.dismiss();
					} else {
						positionseled = position;
						pAdapter.setSelectIndex(positionseled);
						pAdapter.notifyDataSetChanged();
						clazz = trueList.get(positionseled);
						studentId = clazz.studentId;
						attendance.setText(clazz.studentName);
						if (attendances != null) {
							attendances.clear();
						}
						attendanceListAdapter.notifyDataSetChanged();
						getAttendance();
						mPopWin.dismiss();
					}
				}
			});

			// Built on first use only, taking the attendance view's width at that moment; it is
			// focusable and closes on an outside touch.
			if (mPopWin == null) {
				mPopWin = new PopupWindow(layout, attendance.getWidth(),
						LinearLayout.LayoutParams.WRAP_CONTENT, true);
				mPopWin.setTouchable(true);
				mPopWin.setOutsideTouchable(true);
				mPopWin.setBackgroundDrawable(new BitmapDrawable());
			}
			mPopWin.showAsDropDown(top_line,
					Math.abs(top_line.getWidth() - mPopWin.getWidth()) / 2, 0);
			mPopWin.update();
		}
	}

	/**
	 * Paired page start and end name for the analytics calls in onResume and onPause.
	 */
	private final String mPageName = "AttendanceActivity";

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
	protected void onDestroy() {
		super.onDestroy();
		// Checking identity keeps a newer screen's reference from being wiped when an older one is
		// destroyed.
		if (instance == this) {
			instance = null;
		}
		// Announces the screen closing with a broadcast carrying an empty "msg" extra.
		Intent intent = new Intent("com.csbjstx.service.attendancecancel");
		intent.putExtra("msg", "");
		sendBroadcast(intent);

	}
}
