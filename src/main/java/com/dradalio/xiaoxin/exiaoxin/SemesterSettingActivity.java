/*
 * A form for creating or editing a class's semester timetable settings: the semester name, start
 * and end dates, and the number of classes per day. onCreate binds the views and then initView
 * fills them from the UserSettings passed as the "user" extra. initView also locks the form when
 * the user's membership in that class has a non-teacher role. Taps open a semester picker
 * activity, date dialogs, or single-choice lists. Save validates the fields, then POSTs a new
 * setting when userInfo has no id, or PUTs to that id otherwise, as JSON on the shared HTTP client
 * with AccessToken and Uid headers.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.db.ClassDao;
import com.dradalio.xiaoxin.model.ClassInfo;
import com.dradalio.xiaoxin.model.UserSettings;
import com.dradalio.xiaoxin.util.DialogUtil;
import com.dradalio.xiaoxin.util.HttpClientHolder;
import com.dradalio.xiaoxin.util.ImageUtil;
import com.dradalio.xiaoxin.util.NetworkUtil;
import com.dradalio.xiaoxin.util.UserPrefs;
import com.dradalio.xiaoxin.widgettimes.DatePickerData;
import com.dradalio.xiaoxin.widgettimes.DatePickerView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SemesterSettingActivity extends BaseActivity implements
		View.OnClickListener {

	private Button cancelButton;
	RelativeLayout semesterLayout, startTimeLayout, endTimeLayout, maxClassesLayout;
	private RelativeLayout classLayout;
	Button saveButton;
	/**
	 * Holds the most recently shown date-picker dialog.
	 */
	private Dialog dialog;

	private String startTime, endTime;
	private String semesterName;
	TextView semesterText, startTimeText, endTimeText, maxClassesText,
			classNameText;

	private final String tag = "SemesterSettingActivity";

	String uid, classId;
	/**
	 * Holds a zero-based index when set by the daily-count dialog, and a parsed count when the
	 * update branch reads it from maxClassesText; either value is sent as "maxClassNumber".
	 */
	int maxClassNumber = 0;

	UserSettings userInfo;

	ArrayList<ClassInfo> classMemberships;
	/**
	 * Index preselected in the class list; kept between openings and only changed when a name
	 * matches userInfo.className.
	 */
	int selectedClassIndex = 0;
	ArrayList<String> classNames;
	DatePickerView datePicker;
	String selectedSemester;
	String placeholder = "";
	/**
	 * Daily class count as text, matched against the dialog's items to preselect one.
	 */
	String maxClassesValue = null;

	/**
	 * Checks the fields in order and shows a message for the first empty one only, so at most one
	 * dialog appears per save. When all four are filled, the form is rejected if
	 * ImageUtil.compareDates returns 1 for the start and end text.
	 */
	private boolean validateInput() {

		boolean validityTest = false;

		if (semesterText.getText().toString().trim().equals("")) {
			DialogUtil.showMessage(this, "请填写当前学期");
		} else if (startTimeText.getText().toString().trim().equals("")) {
			DialogUtil.showMessage(this, "请填写开始时间");
		} else if (endTimeText.getText().toString().trim().equals("")) {
			DialogUtil.showMessage(this, "请填写结束时间");
		} else if (maxClassesText.getText().toString().trim().equals("")) {
			DialogUtil.showMessage(this, "请填写每日课程结数");
		} else {

			if (ImageUtil.compareDates(startTimeText.getText().toString()
					.trim(), endTimeText.getText().toString().trim()) == 1) {
				DialogUtil.showMessage(this, "开始时间不能小于结束时间");
			} else
				validityTest = true;
		}

		return validityTest;
	}

	/**
	 * Builds a date wheel dialog that starts at today, or at the date already shown in textView.
	 * textView is handed to DatePositiveListener, and the method itself always returns null.
	 */
	public String showDatePicker(final TextView textView, String title) {
		View timepickerview = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.alert_date, null);
		DatePickerData data = new DatePickerData(this);

		datePicker = new DatePickerView(timepickerview);
		datePicker.data = data.getData();

		Calendar calendar = Calendar.getInstance();
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		// The existing text is expected as year-month-day with '-' separators. Calendar months are
		// zero-based, so a month part of 3 becomes index 2.
		if (!textView.getText().toString().equals("")) {
			String temp[] = textView.getText().toString().split("-");
			year = Integer.valueOf(temp[0]);
			month = Integer.valueOf(temp[1]) - 1;
			day = Integer.valueOf(temp[2]);
		}

		datePicker.setDate(year, month, day);

		dialog = new AlertDialog.Builder(this).setTitle(title)
				.setView(timepickerview)
				.setPositiveButton("确认", new DatePositiveListener(this, textView))
				.setNegativeButton("取消", new DateCancelListener(this)).create();
		dialog.show();
		return null;
	}

	/**
	 * Parses and reformats with the same yyyy-MM-dd pattern, so text carrying a time after the
	 * date keeps only the date. Unparsable text, including "null" built from a null field, yields
	 * an empty string.
	 */
	public String formatDate(String date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = "";
		Date d;
		try {
			d = formatter.parse(date);
			dateString = formatter.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return dateString;
	}

	/**
	 * Overrides the no-argument BaseActivity hook, not Activity.findViewById(int). It must run
	 * before initView, which reads these views.
	 */
	@Override
	protected void findViewById() {
		semesterLayout = (RelativeLayout) this
				.findViewById(R.id.semester_lay_si);
		startTimeLayout = (RelativeLayout) this
				.findViewById(R.id.starttime_lay_si);
		endTimeLayout = (RelativeLayout) this.findViewById(R.id.endtime_lay_si);
		maxClassesLayout = (RelativeLayout) this.findViewById(R.id.maxClasses_lay_si);
		classLayout = (RelativeLayout) this.findViewById(R.id.class_lay_si);

		semesterText = (TextView) this.findViewById(R.id.semester_tv_si);
		startTimeText = (TextView) this.findViewById(R.id.starttime_tv_si);
		endTimeText = (TextView) this.findViewById(R.id.endtime_tv_si);
		maxClassesText = (TextView) this.findViewById(R.id.maxClasses_tv_si);
		classNameText = (TextView) this.findViewById(R.id.class_tv_si);

		cancelButton = (Button) this.findViewById(R.id.cancel_bt);
		saveButton = (Button) this.findViewById(R.id.save_bt_cls);

		semesterLayout.setOnClickListener(this);
		startTimeLayout.setOnClickListener(this);
		endTimeLayout.setOnClickListener(this);
		maxClassesLayout.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		classLayout.setOnClickListener(this);

	}

	@Override
	protected void initView() {

		userInfo = new UserSettings();
		// The Uid from preferences selects which class memberships are loaded from ClassDao.
		uid = UserPrefs.get(this).getUid();
		// Replaces the blank UserSettings created just above; every later step reads this extra.
		userInfo = (UserSettings) this.getIntent().getSerializableExtra("user");
		classId = userInfo.classId;

		classMemberships = ClassDao.get(this).getClasses(uid, "1");
		// This check runs before duplicates are removed, so any matching membership with a role
		// other than "教师" disables the fields and hides Save.
		for (ClassInfo classInfo : classMemberships) {
			if (classInfo.classId.equals(classId)
					&& !classInfo.role.equals("教师")) {
				semesterLayout.setClickable(false);
				startTimeLayout.setClickable(false);
				endTimeLayout.setClickable(false);
				maxClassesLayout.setClickable(false);
				saveButton.setVisibility(View.GONE);
			}
		}

		classNames = new ArrayList<String>();
		// Remove entries whose class appears earlier in the list
		for (int i = 0; i < classMemberships.size() - 1; i++) {
			for (int j = classMemberships.size() - 1; j > i; j--) {
				if (classMemberships.get(j).classId.equals(
						classMemberships.get(i).classId))
					classMemberships.remove(j);
			}
		}

		for (ClassInfo classInfo : classMemberships) {
			classNames.add(classInfo.className);
		}

		// A non-null id means an existing setting is being edited, so its values are shown and
		// maxClassesValue seeds the count dialog.
		if (userInfo.id != null) {
			semesterText.setText(userInfo.name + "");
			startTimeText.setText(formatDate(userInfo.startTime + ""));
			endTimeText.setText(formatDate(userInfo.endTime + ""));
			maxClassesText.setText(userInfo.maxClasses + "");
			classNameText.setText(userInfo.className + "");
			maxClassesValue = userInfo.maxClasses;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 22 carries the chosen "semester" back from CurrentSemesteActivity, which is
		// started with request code 21; the request code itself is not checked.
		if (resultCode == 22) {
			selectedSemester = data.getStringExtra("semester");
			semesterText.setText(selectedSemester);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.cancel_bt: {
			finish();
		}
			break;
		case R.id.save_bt_cls: {

			startTime = startTimeText.getText().toString().trim();
			endTime = endTimeText.getText().toString().trim();
			semesterName = semesterText.getText().toString().trim();

			// A null or empty id means no setting exists yet, so one is created.
			if (userInfo.id == null || userInfo.id.equals("")) {

				if (validateInput()) {

					if (NetworkUtil.isNetworkAvailable(this)) {
						String url = Global.UrlApi + "api/v2/classes/" + classId
								+ "/curriculumsettings";

						JSONObject params = new JSONObject();

						try {
							params.put("startTime", startTime);
							params.put("endTime", endTime);
							params.put("name", semesterName);
							// maxClassNumber is sent as the field holds it; only the update branch
							// re-reads it from maxClassesText.
							params.put("maxClassNumber", maxClassNumber);

							// The headers are added to the shared client before each request so
							// the server sees the current token and Uid.
							HttpClientHolder
									.get()
									.getClient()
									.addHeader("AccessToken",
											UserPrefs.get(this)
													.getAccessToken());
							HttpClientHolder.get().getClient()
									.addHeader("Uid", UserPrefs.get(this).getUid());
							HttpClientHolder
									.get()
									.getClient()
									.post(this,
											url,
											new StringEntity(params.toString(),
													"utf-8"),
											"application/json;charset=utf-8",
											new CreateSemesterCallback(this));
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						// The duration argument 0 is Toast.LENGTH_SHORT.
						Toast.makeText(SemesterSettingActivity.this,
								getResources().getString(R.string.conn), 0).show();
					}

				}
			} else {

				String url = Global.UrlApi + "api/v2/classes/" + classId
						+ "/curriculumsettings/" + userInfo.id;

				if (validateInput()) {

					if (NetworkUtil.isNetworkAvailable(this)) {

						JSONObject params = new JSONObject();

						startTime = startTimeText.getText().toString().trim();
						endTime = endTimeText.getText().toString().trim();
						// validateInput has ensured the text is non-empty; text that is not a
						// number would make parseInt throw NumberFormatException.
						maxClassNumber = Integer.parseInt(maxClassesText
								.getText().toString().trim());
						semesterName = semesterText.getText().toString().trim();

						try {
							params.put("startTime", startTime);
							params.put("endTime", endTime);
							params.put("name", semesterName);
							params.put("maxClassNumber", maxClassNumber);
							HttpClientHolder
									.get()
									.getClient()
									.addHeader("AccessToken",
											UserPrefs.get(this)
													.getAccessToken());
							HttpClientHolder.get().getClient()
									.addHeader("Uid", UserPrefs.get(this).getUid());
							HttpClientHolder
									.get()
									.getClient()
									.put(this,
											url,
											new StringEntity(params.toString(),
													"utf-8"),
											"application/json;charset=utf-8",
											new UpdateSemesterCallback(this));
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

					} else {
						Toast.makeText(SemesterSettingActivity.this,
								getResources().getString(R.string.conn), 0).show();
					}

				}
			}

		}
			break;
		case R.id.semester_lay_si: {

			Intent intent = new Intent(this, CurrentSemesteActivity.class);
			intent.putExtra("name", semesterText.getText().toString());
			startActivityForResult(intent, 21);
		}

			break;
		case R.id.starttime_lay_si: {

			showDatePicker(startTimeText, "开始时间");

		}
			break;
		case R.id.endtime_lay_si: {

			showDatePicker(endTimeText, "结束时间");

		}
			break;
		case R.id.maxClasses_lay_si: {
			// The position of maxClassesValue in this list becomes the preselected index, so "3"
			// selects index 2. If nothing matches, the previous maxClassNumber stays as the
			// preselection.
			String[] items = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" };
			for (int i = 0; i < items.length; i++) {
				if (items[i].equals(maxClassesValue)) {
					maxClassNumber = i;
				}
			}
			AlertDialog.Builder classBuilder = new AlertDialog.Builder(this).setTitle(
					R.string.class_count).setSingleChoiceItems(items,
					maxClassNumber, new MaxClassesChoiceListener(this, items));
			classBuilder.show();
		}
			break;
		case R.id.class_lay_si: {
			String[] names = new String[classNames.size()];

			// When several names equal userInfo.className, the last match wins.
			for (int i = 0; i < classNames.size(); i++) {
				names[i] = classNames.get(i);
				if (names[i].equals(userInfo.className)) {
					selectedClassIndex = i;
				}
			}

			AlertDialog.Builder classBuilder = new AlertDialog.Builder(this).setTitle(
					R.string.classroom).setSingleChoiceItems(names,
					selectedClassIndex, new ClassChoiceListener2(this, names));
			classBuilder.show();

		}
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers the activity with AppManager before the layout is set and the views are bound.
		AppManager.get().add(this);
		setContentView(R.layout.activity_semestersetting);

		findViewById();
		initView();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Ends Umeng page tracking under tag, paired with onPageStart in onResume.
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onPageStart(tag);
		MobclickAgent.onResume(this);
	}

}
