/*
 * Shows one course passed in the intent and offers edit and delete only when the role is 教师.
 * initView reads the class id and uid from UserPrefs and the course and week data from the intent.
 * It then shows the name, teacher and time and posts the course's day, duration and position to
 * the searchexisted endpoint. Edit passes the course, week count, selected weeks and maxClasses to
 * AddCourseActivity, and delete asks for confirmation in an AlertDialog whose listeners receive
 * this activity.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.model.CourseInfo;
import com.dradalio.xiaoxin.util.DialogUtil;
import com.dradalio.xiaoxin.util.HttpClientHolder;
import com.dradalio.xiaoxin.util.NetworkUtil;
import com.dradalio.xiaoxin.util.UserPrefs;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class CourseDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points to this activity, so
	 * destroying an older instance does not clear a newer one.
	 */
	public static CourseDetailActivity instance = null;
	private Button backButton, editButton, deleteButton;
	private TextView courseNameView, teacherView, timeView;
	TextView positionView;
	private CourseInfo course;
	/**
	 * Indexes 0 and 7 are both Sunday, so getDayOfWeek can index this array directly, with 7
	 * meaning Sunday as the API mapping below assumes; values outside 0 to 7 throw.
	 */
	private String[] weekdayNames = { "周日", "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	private String classId = "", uid = "";
	private String role = "";
	private int weekCount = 0;
	/**
	 * Starts null; it is passed as is to AddCourseActivity, and deleteCourseDetail copies its
	 * elements into weeks, so null or empty gives an empty array.
	 */
	int[] selectedWeeks = null;
	private String maxClasses = "";

	private final String logTag = "CourseDetailActivity";
	/**
	 * Posts dayOfWeek, duration and position to
	 * classes/{classId}/subjects/{subjectId}/searchexisted, and CourseExistCallback handles the
	 * result. A progress dialog is shown first. Without network, a toast appears and nothing is
	 * sent. Exceptions are only printed.
	 */
	private void checkExistedCourse() {
		try { 
			if (NetworkUtil.isNetworkAvailable(this)) {
				DialogUtil.showProgress(this, "", getResources()
						.getString(
								R.string.networkconnecting));
				String getExistedCourseUrl = Global.UrlApi + "api/v2/classes/"
						+ classId + "/subjects/" + course.getSubjectId()
						+ "/searchexisted";
				HttpClientHolder.getInstance().getClient()
						.addHeader("Uid", uid);
				HttpClientHolder.getInstance().getClient()
						.addHeader("Source", "102");
				HttpClientHolder.getInstance().getClient()
						.addHeader("Content-Type", "application/json");
				HttpClientHolder.getInstance().getClient().addHeader("AccessToken",
						UserPrefs.getInstance(this).getAccessToken());
				JSONObject json = new JSONObject();
				// Maps the course's days, 1 to 7 for Monday to Sunday, onto the API's numbering: 7
				// becomes 1, 1 becomes 2 and 6 becomes 7.
				if (course.getDayOfWeek() == 7) {
					json.put("dayOfWeek", 1);
				} else {
					json.put("dayOfWeek", course.getDayOfWeek() + 1); // 接口中的dayofweek是从1·7对应周日到周六。
				}
				json.put("duration", course.getDuration());
				json.put("position", course.getPosition());

				HttpClientHolder
						.getInstance()
						.getClient()
						.post(this,
								getExistedCourseUrl,
								new StringEntity(json
										.toString(), "utf-8"),
								"application/json;charset=utf-8",
								new CourseExistCallback(this));
			} else {
				DialogUtil.showToast(this, "网络连接不可用!");
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts teacher, subject, position, day, weeks and duration to
	 * classes/{classId}/deleteCurriculumdetails, and CourseDeleteCallback handles the result. It
	 * uses the same headers, progress dialog and network check as checkExistedCourse.
	 */
	final void deleteCourseDetail() {
		try {
			if (NetworkUtil.isNetworkAvailable(this)) {
				DialogUtil.showProgress(this, "", getResources()
						.getString(
								R.string.networkconnecting));
				String deleteCourseDetailsUrl = Global.UrlApi + "api/v2/classes/"
						+ classId + "/deleteCurriculumdetails";
				HttpClientHolder.getInstance().getClient()
						.addHeader("Uid", uid);
				HttpClientHolder.getInstance().getClient()
						.addHeader("Source", "102");
				HttpClientHolder.getInstance().getClient()
						.addHeader("Content-Type", "application/json");
				HttpClientHolder.getInstance().getClient().addHeader("AccessToken",
						UserPrefs.getInstance(this).getAccessToken());
				JSONObject json = new JSONObject();
				json.put("teacherId", course.getTeacherId());
				json.put("subjectId", course.getSubjectId());
				json.put("position", course.getPosition());
				if (course.getDayOfWeek() == 7) {
					json.put("dayOfWeek", 1);
				} else {
					json.put("dayOfWeek", course.getDayOfWeek() + 1); // 接口中的dayofweek是从1·7对应周日到周六。
				}

				JSONArray jsonarray = new JSONArray();
				// Copies selectedWeeks in order; for example, {3, 5} becomes [3,5].
				if (selectedWeeks != null && selectedWeeks.length > 0) {
					for (int i = 0; i < selectedWeeks.length; i++) {
						jsonarray.put(selectedWeeks[i]);
					}
					json.put("weeks", jsonarray);
				}
				json.put("weeks", jsonarray);
				json.put("duration", course.getDuration());
				HttpClientHolder
						.getInstance()
						.getClient()
						.post(this,
								deleteCourseDetailsUrl,
								new StringEntity(json
										.toString(), "utf-8"),
								"application/json;charset=utf-8",
								new CourseDeleteCallback(this));
			} else {
				DialogUtil.showToast(this, "网络连接不可用!");
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void findViewById() {
		backButton = (Button) findViewById(R.id.back_button);
		editButton = (Button) findViewById(R.id.course_edit_button);
		deleteButton = (Button) findViewById(R.id.course_delete_button);
		courseNameView = (TextView) findViewById(R.id.course_name);
		teacherView = (TextView) findViewById(R.id.teacher_name);
		timeView = (TextView) findViewById(R.id.course_time);
		positionView = (TextView) findViewById(R.id.position_value);
		backButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
	}

	@Override
	protected void initView() {
		// The class id and uid are read from UserPrefs and used in every request URL and Uid
		// header here.
		classId = UserPrefs.getInstance(this).getClassId();
		uid = UserPrefs.getInstance(this).getUid();
		weekCount = getIntent().getIntExtra("weekCounts", 0);
		maxClasses = getIntent().getStringExtra("maxClasses");
		role = getIntent().getStringExtra("role");
		// Only the exact role string 教师 shows edit and delete; null or any other value hides both
		// buttons.
		if (role != null && role.equals("教师")) {
			editButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			editButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
		}
		course = (CourseInfo) getIntent().getSerializableExtra(
				"courseInfo");
		courseNameView.setText(course.getSubjectName());
		teacherView.setText(course.getTeacherName());
		// For example, day 1, position 3 and duration 2 give 周一3~4, because the end is position +
		// duration - 1.
		timeView.setText(weekdayNames[course.getDayOfWeek()] + course.getPosition() + "~"
				+ (course.getPosition() + course.getDuration() - 1));
		// Runs only after course is set, because the request reads its subject id and timing.
		checkExistedCourse();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.course_edit_button:
			Intent addCourseIntent = new Intent(this, 
					AddCourseActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("courseInfo", course);
			bundle.putInt("weekCounts", weekCount);
			// selectedWeeks may still be null at this point and is passed as is.
			bundle.putIntArray("selectweeks", selectedWeeks);
			bundle.putString("maxClasses", maxClasses);
			addCourseIntent.putExtras(bundle);
			startActivity(addCourseIntent);
			
			break;
		case R.id.course_delete_button:
			// 确认框
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.tip_course_delete);
			
			// Confirm and cancel are handled by listener classes that receive this activity.
			builder.setPositiveButton(R.string.btn_ok,
					new DeleteConfirmListener(this));

			builder.setNegativeButton(R.string.btn_cancel,
					new DeleteCancelListener(this));
			builder.create().show();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		AppManager.getInstance().addActivity(this);

		setContentView(R.layout.course_detail);
		findViewById();
		initView();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(logTag);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(logTag);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
