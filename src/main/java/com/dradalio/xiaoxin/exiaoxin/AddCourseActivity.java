/*
 * Lets the user add a timetable entry for the current class, or edit one when a CourseInfo arrives
 * in the intent, by choosing a subject, a teacher, a day with a span of periods, and a set of
 * teaching weeks. initView reads the intent extras, builds the odd, even and all-week templates
 * from the week count, and starts the subject and teacher downloads. Each picker is a PopupWindow
 * built on first use that dims the window while shown. The week popup sends its buttons to
 * onClick, which keeps selectweekss matched to the grid and, on confirm, sorts the chosen weeks
 * into totalWeeksArray and shows a short label. Submitting validates the four labels, then POSTs a
 * new entry or PUTs an edit to the class's curriculumdetails endpoint as JSON, with overwriteType
 * -1 on the first attempt.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.WeekGridAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.model.CourseInfo;
import com.dradalio.xiaoxin.model.PhotoItem;
import com.dradalio.xiaoxin.util.DialogUtil;
import com.dradalio.xiaoxin.util.HttpClientHolder;
import com.dradalio.xiaoxin.util.NetworkUtil;
import com.dradalio.xiaoxin.util.UserPrefs;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCourseActivity extends BaseActivity implements OnClickListener {
	/**
	 * Page name passed to the analytics page start and end calls in onResume and onPause, so both
	 * calls must use the same value.
	 */
	private final String pageName = "AddCourseActivity";
	private RelativeLayout subjectTypeLayout;// 科目选择，即课程名称
	private RelativeLayout teacherLayout;// 老师选择
	private RelativeLayout timeChooseLayout;// 时间选择
	private RelativeLayout weekLayout;// 周次选择
	PopupWindow subjectTypePop;
	PopupWindow teacherPop;
	PopupWindow timePop;
	/**
	 * Holds the chosen day and period span as 0-based indexes. In edit mode initView creates a
	 * bare instance seeded from the stored course; opening the time popup replaces it with a full
	 * picker built from the same starting values.
	 */
	com.dradalio.xiaoxin.widgettimes.CurriculumTimePicker curriculum_m = null;// 时间选择器
	private PopupWindow weekPopupWindow;
	private WeekGridAdapter weekAdapter;
	/**
	 * Template of weekcount entries, all true; it is cloned whenever the "all weeks" state is
	 * applied to the grid.
	 */
	private ArrayList<Boolean> allWeeks;
	/**
	 * Template where 0-based index i is true only for odd week i+1; for weekcount 5 it is
	 * [T,F,T,F,T].
	 */
	private ArrayList<Boolean> singleWeeks;
	/**
	 * Opposite of singleWeeks: for weekcount 5 it is [F,T,F,T,F].
	 */
	private ArrayList<Boolean> doubleWeeks;
	/**
	 * All-false template of weekcount entries, cloned to clear the grid.
	 */
	private ArrayList<Boolean> notselectWeeks;
	/**
	 * Live grid state shown by weekAdapter; index i stands for week i+1, so its size must stay
	 * equal to weekcount.
	 */
	ArrayList<Boolean> cItemCode;
	/**
	 * Used as sets keyed and valued by week number: for weekcount 5, totalweekss holds 1..5,
	 * singleweekss 1,3,5 and doubleweekss 2,4.
	 */
	HashMap<Integer, Integer> totalweekss;
	HashMap<Integer, Integer> singleweekss;
	HashMap<Integer, Integer> doubleweekss;
	/**
	 * Weeks currently ticked in the week popup; its values become totalWeeksArray when the popup
	 * is confirmed.
	 */
	HashMap<Integer, Integer> selectweekss;
	private Button backButton;// 返回键
	private Button confirmButton;// 提交
	TextView subjectTextView;// 课程名称
	TextView teacherTextView;// 老师名称
	TextView timeCheckText;// 时间选择显示
	private TextView weekTextView;// 周次选择
	private TextView checkDialog_Text;// 选择提交对话框的提示语
	CourseInfo ci = null;// 课程信息
	Button singleBtn;
	Button doubleBtn;
	Button totalBtn;
	PopupWindow checkPopupWindow;// 选择提交课程方式
	/**
	 * -1 until an item is picked in the subject or teacher list.
	 */
	int subjectTypePosition = -1;
	int teacherPosition = -1;
	com.dradalio.xiaoxin.model.SubjectItem[] subjectTypeBeans = null;
	PhotoItem[] teacherBeans = null;
	String[] subject2Array;
	String[] teacherArray;
	/**
	 * Class id from UserPrefs, placed in every request URL; when it is empty the teacher load
	 * stops with a toast.
	 */
	private String cid = "";
	int addClassTotal = 0;
	/**
	 * others holds the day labels from resources; othersStart and othersEnd hold "第n节" and "到n节"
	 * for n = 1..class_all_count and feed the time picker's columns.
	 */
	private String[] others;
	private String[] othersStart;
	private String[] othersEnd;
	/**
	 * Number of periods per day, parsed from the "maxClasses" extra; it stays 0 when the extra is
	 * missing or empty, which blocks the time picker.
	 */
	private int class_all_count = 0;
	private boolean singleSelect = false;
	private boolean doubleSelect = false;
	private boolean totalSelect = false;
	/**
	 * Sorted week numbers sent as "weeks"; filled from the intent in edit mode and replaced each
	 * time the week popup is confirmed.
	 */
	private Object[] totalWeeksArray;
	/**
	 * Indexed directly by CourseInfo.getDayOfWeek(), so index 1 is Monday and index 7 Sunday;
	 * index 0 is never reached by those values.
	 */
	private String[] headArray = new String[] { "周日", "周一", "周二", "周三", "周四", "周五", "周六",
			"周日" };
	String cTeacherId = "";
	String subjectId = "";
	/**
	 * Subject id of the course as loaded, sent as oldSubjectId on update so the server can find
	 * the entry even after subjectId changes.
	 */
	private String subject_Id_1 = "";
	/**
	 * 0-based starting values for the time picker. Position 3 with duration 2 gives
	 * firstStartClass 2 and firstEndClass 3.
	 */
	private int firstWeek = 0;
	private int firstStartClass = 0;
	private int firstEndClass = 0;
	/**
	 * initselectweeks is the week list from the intent; oldselectweeks keeps it for the oldWeeks
	 * field of an update.
	 */
	private int[] initselectweeks = null;
	private int[] oldselectweeks = null;
	/**
	 * Total teaching weeks from the "weekCounts" extra; it sizes every week template and map.
	 */
	int weekcount = 0;
	int classcount = 0;

	@Override
	protected void findViewById() {
		// Binds the layout views to fields; onCreate must call this before initView, which reads
		// these fields.
		subjectTypeLayout = (RelativeLayout) findViewById(R.id.course_layout);// 课程名称
		teacherLayout = (RelativeLayout) findViewById(R.id.course_teacher);// 选择教师
		timeChooseLayout = (RelativeLayout) findViewById(R.id.time_layout);// 上课时间
		weekLayout = (RelativeLayout) findViewById(R.id.weeks_layout);// 周次
		confirmButton = (Button) findViewById(R.id.submit_btn);// 提交按钮
		backButton = (Button) findViewById(R.id.top_back_button);// 返回按钮
		subjectTextView = (TextView) findViewById(R.id.course_tv);// 课程名
		teacherTextView = (TextView) findViewById(R.id.teacher_tv);// 老师
		timeCheckText = (TextView) findViewById(R.id.time_tv);// 选择的上课时间
		weekTextView = (TextView) findViewById(R.id.weeks_tv);// 周次

	}

	@Override
	protected void initView() {
		// The progress dialog opened here is dismissed by loadTeachers when there is no class id.
		DialogUtil.showProgressDialog(this, "", this.getString(R.string.waitting));

		// 获取课程信息
		ci = (CourseInfo) getIntent().getSerializableExtra("courseInfo");
		weekcount = getIntent().getIntExtra("weekCounts", 0);// 传递过来的周次
		initselectweeks = getIntent().getIntArrayExtra("selectweeks");// 传递过来选中的周次
		// maxClasses arrives as a string, so it is parsed only when present and non-empty; a
		// non-numeric value would make parseInt throw.
		if (getIntent().getStringExtra("maxClasses") != null
				&& !getIntent().getStringExtra("maxClasses").equals("")) {
			class_all_count = Integer.parseInt(getIntent().getStringExtra(
					"maxClasses"));// 传递过来总课时
		}
		// A CourseInfo in the intent means edit mode: the labels, ids and picker indexes are
		// seeded from it, and the submit button changes to an edit label.
		if (ci != null) {
			subjectTextView.setText(ci.getSubjectName());// 已设置的课程名称
			// Shows the day and the inclusive period range: position 3 and duration 2 give "3~4".
			timeCheckText.setText(headArray[ci.getDayOfWeek()] + ci.getPosition() + "~"
					+ (ci.getPosition() + ci.getDuration() - 1));// 选定的时间
			teacherTextView.setText(ci.getTeacherName());

			StringBuffer sb2 = new StringBuffer();
			// Joins the passed weeks with commas, so [2,3,4] is shown as "2,3,4周".
			if (initselectweeks != null) {
				for (int i = 0; i < initselectweeks.length; i++) {
					if (i != initselectweeks.length - 1) {
						sb2.append(initselectweeks[i] + ",");
					} else {
						sb2.append(initselectweeks[i]);
					}
				}
			}
			oldselectweeks = new int[initselectweeks.length];
			oldselectweeks = initselectweeks;
			weekTextView.setText(sb2 + "周");
			subjectId = ci.getSubjectId();
			subject_Id_1 = subjectId;
			cTeacherId = ci.getTeacherId();
			// dayOfWeek 1..7 becomes the picker's 0-based weekIndex 0..6; submitCourse and
			// updateCourse map it back to the server's numbering.
			firstWeek = ci.getDayOfWeek() - 1;
			firstStartClass = ci.getPosition() - 1;
			firstEndClass = ci.getPosition() + ci.getDuration() - 2;

			confirmButton.setText("确认修改");// 是修改课程信息，而不是添加
			curriculum_m = new com.dradalio.xiaoxin.widgettimes.CurriculumTimePicker();
			curriculum_m.weekIndex = firstWeek;
			curriculum_m.startIndex = firstStartClass;
			curriculum_m.endIndex = firstEndClass;
			// 选中的周，用于修改判断
			totalWeeksArray = new Object[initselectweeks.length];
			for (int i = 0; i < initselectweeks.length; i++) {
				totalWeeksArray[i] = initselectweeks[i];
			}

		}

		// 点击事件
		subjectTypeLayout.setOnClickListener(this);// 课程名称选择
		teacherLayout.setOnClickListener(this);// 教师选择
		timeChooseLayout.setOnClickListener(this);// 时间选择
		confirmButton.setOnClickListener(this);// 提交
		backButton.setOnClickListener(this);// 返回
		weekLayout.setOnClickListener(this);// 周次选择

		allWeeks = new ArrayList<Boolean>();
		singleWeeks = new ArrayList<Boolean>();
		doubleWeeks = new ArrayList<Boolean>();
		notselectWeeks = new ArrayList<Boolean>();
		cItemCode = new ArrayList<Boolean>();
		totalweekss = new HashMap<Integer, Integer>();
		singleweekss = new HashMap<Integer, Integer>();
		doubleweekss = new HashMap<Integer, Integer>();
		selectweekss = new HashMap<Integer, Integer>();
		// Builds the templates and maps in week order; when weekcount is 0 they all stay empty and
		// showWeekPopup refuses to open.
		if (weekcount > 0) {
			for (int i = 1; i <= weekcount; i++) {
				allWeeks.add(true);
				totalweekss.put(i, i);
				notselectWeeks.add(false);
				if (i % 2 == 1) {
					singleweekss.put(i, i);
					singleWeeks.add(true);
					doubleWeeks.add(false);
				} else {
					doubleweekss.put(i, i);
					singleWeeks.add(false);
					doubleWeeks.add(true);
				}
			}
		}
		cid = UserPrefs.getInstance(this).getClassId();// 班级id
		// Both downloads run asynchronously; their handlers fill the subject and teacher arrays
		// that onClick checks before opening the lists.
		loadSubjectTypes();
		loadTeachers();

		others = getResources().getStringArray(R.array.class_array);
		// Period labels are built only when the period count is known; otherwise they stay null
		// and the time popup shows a toast instead.
		if (class_all_count > 0) {
			othersStart = new String[class_all_count];
			othersEnd = new String[class_all_count];
			for (int i = 1; i <= class_all_count; i++) {
				othersStart[i - 1] = "第" + i + "节";
				othersEnd[i - 1] = "到" + i + "节";
			}
		}
		InitHandler handler = new InitHandler(this);
		new InitThread(this, handler).start();
	}

	/* 提交 */
	final void submitCourse(int choose) {
		try {
			DialogUtil.showProgressDialog(this, "", "正在提交中...");
			String url = Global.UrlApi + "api/v2/classes/" + cid
					+ "/curriculumdetails";
			// The token and user id headers are added to the shared client before each request.
			HttpClientHolder.getInstance().getClient().addHeader("AccessToken",
					UserPrefs.getInstance(this).getAccessToken());
			HttpClientHolder.getInstance().getClient().addHeader("Uid",
					UserPrefs.getInstance(this).getUid());
			JSONObject body = new JSONObject();
			body.put("subjectId", subjectId);
			body.put("teacherId", cTeacherId);// 教师id
			// The server's position is 1-based, so startIndex 2 is sent as 3.
			body.put("position", curriculum_m.startIndex + 1);// 设置的时间大类
			// Converts the 0-based picker day, where 0 is Monday, to the server value: Monday to
			// Saturday become 2..7 and Sunday becomes 1. Any other index leaves dayOfWeek out.
			switch (curriculum_m.weekIndex) {
			case 0:
				body.put("dayOfWeek", 2);// 是星期哪一天
				break;
			case 1:
				body.put("dayOfWeek", 3);
				break;
			case 2:
				body.put("dayOfWeek", 4);
				break;
			case 3:
				body.put("dayOfWeek", 5);
				break;
			case 4:
				body.put("dayOfWeek", 6);
				break;
			case 5:
				body.put("dayOfWeek", 7);
				break;
			case 6:
				body.put("dayOfWeek", 1);
				break;
			}

			JSONArray arr = new JSONArray();
			// The weeks field is left out when the array is empty; validateInput stops submission
			// before that happens.
			if (totalWeeksArray.length > 0) {
				for (int i = 0; i < totalWeeksArray.length; i++) {
					int totalClass = (Integer) totalWeeksArray[i];
					arr.put(totalClass);
				}
				body.put("weeks", arr);
			}

			// Inclusive span of periods, sent as a string: startIndex 2 and endIndex 3 give "2".
			body.put("duration",
					curriculum_m.endIndex - curriculum_m.startIndex + 1 + "");// 多少节课
			body.put("overwriteType", choose);

			HttpClientHolder.getInstance()
					.getClient()
					.post(this
					, url
					, new StringEntity(body.toString(), "utf-8")
					, "application/json;charset=utf-8"
					, new SubmitCourseResponseHandler(this));

		} catch (JSONException e) {
			DialogUtil.dismissProgressDialog();
			e.printStackTrace();
		} catch (Exception e) {
			DialogUtil.dismissProgressDialog();
			e.printStackTrace();
		}
	}

	/* 显示提交方式选择弹窗 */
	void showTips(String s) {
		if (checkPopupWindow == null) {
			View view = View.inflate(this, R.layout.popupwindow_check, null);
			RadioGroup radioGroup = (RadioGroup) view
					.findViewById(R.id.radioGroup1);
			final RadioButton replaceBtn = (RadioButton) view.findViewById(R.id.radioButton1);
			final RadioButton insertBtn = (RadioButton) view.findViewById(R.id.radioButton2);
			checkDialog_Text = (TextView) view.findViewById(R.id.course_conflict_text);
			checkDialog_Text.setText(s);

			// The radio group and both buttons use their own listeners, so these shared button ids
			// never reach this activity's onClick.
			radioGroup.setOnCheckedChangeListener(new OverwriteTypeChangeListener(this, replaceBtn, insertBtn));
			final Button submitBtn = (Button) view.findViewById(R.id.popwindow_submit_check_btn);
			Button cancelButton = (Button) view.findViewById(R.id.popwindow_cancel_check_btn);

			submitBtn.setOnClickListener(new CheckSubmitClickListener(this));
			cancelButton.setOnClickListener(new CheckCancelClickListener(this));

			// The BitmapDrawable background with outside touch enabled lets a tap outside the
			// popup dismiss it.
			checkPopupWindow = new PopupWindow(this);
			checkPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			checkPopupWindow.setFocusable(true);
			checkPopupWindow.setTouchable(true);
			checkPopupWindow.setOutsideTouchable(true);
			checkPopupWindow.setContentView(view);

			checkPopupWindow.setWidth(LayoutParams.WRAP_CONTENT);
			checkPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			checkPopupWindow.setOnDismissListener(new CheckPopupDismissListener(this));
		}
		checkDialog_Text.setText(s);
		checkPopupWindow.showAtLocation(
				((ViewGroup) this.findViewById(android.R.id.content))
						.getChildAt(0), Gravity.CENTER, 0, 0);
		// Dims the activity window to half opacity while the popup is shown; update() then applies
		// the popup's state.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		checkPopupWindow.update();
	}

	/**
	 * Builds the week grid once and reuses it, so the selection made in an earlier visit is still
	 * there when it is reopened.
	 */
	private void showWeekPopup() {
		if (weekPopupWindow == null) {
			View view = this.getLayoutInflater().inflate(
					R.layout.schedule_week_selector, null);
			GridView gridView = (GridView) view
					.findViewById(R.id.week_selector_grid);
			singleBtn = (Button) view
					.findViewById(R.id.week_selector_odd_selector);
			singleBtn.setOnClickListener(AddCourseActivity.this);
			doubleBtn = (Button) view
					.findViewById(R.id.week_selector_dual_selector);
			// With a single week there is no even week, so the even-week button is disabled.
			if (weekcount == 1) {
				doubleBtn.setEnabled(false);
			}
			// The odd, even, all, cancel and confirm buttons all point to this activity, so their
			// clicks are handled in onClick.
			doubleBtn.setOnClickListener(AddCourseActivity.this);
			totalBtn = (Button) view
					.findViewById(R.id.week_selector_all_selector);
			totalBtn.setOnClickListener(AddCourseActivity.this);

			view.findViewById(R.id.popwindow_cancel_check_btn)
					.setOnClickListener(AddCourseActivity.this);
			view.findViewById(R.id.popwindow_submit_check_btn)
					.setOnClickListener(AddCourseActivity.this);

			weekAdapter = new WeekGridAdapter(this);
			gridView.setSelector(new ColorDrawable(0));
			gridView.setOnItemClickListener(new WeekItemClickListener(this, gridView));

			// In edit mode, only the passed weeks are ticked: each remove-then-add replaces the
			// slot at week-1 and keeps the list size. Weeks [2,3] on 4 weeks give [F,T,T,F] and
			// selectweekss {2,3}.
			if (initselectweeks != null) {
				cItemCode = (ArrayList<Boolean>) notselectWeeks.clone();
				int count = initselectweeks.length;
				for (int i = 0; i < count; i++) {
					cItemCode.remove(initselectweeks[i] - 1);
					cItemCode.add((initselectweeks[i] - 1), true);

					selectweekss.put(initselectweeks[i], initselectweeks[i]);

				}

			} else {
				cItemCode = (ArrayList<Boolean>) allWeeks.clone();
				totalBtn.setSelected(true);
				totalSelect = true;
				selectweekss = new HashMap<Integer, Integer>(totalweekss);
			}

			// An empty list means weekcount was 0. The popup field is left null so the next tap
			// tries to build it again.
			if (cItemCode == null || cItemCode.size() <= 0) {
				DialogUtil.showToast(this, "无法获取总周数");
				weekPopupWindow = null;
				return;
			}
			weekAdapter.setData(cItemCode);
			gridView.setAdapter(weekAdapter);

			weekPopupWindow = new PopupWindow(this);
			weekPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			weekPopupWindow.setFocusable(true);
			weekPopupWindow.setTouchable(true);
			weekPopupWindow.setOutsideTouchable(true);
			weekPopupWindow.setContentView(view);

			weekPopupWindow.setWidth(LayoutParams.WRAP_CONTENT);
			weekPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			weekPopupWindow.setOnDismissListener(new WeekPopupDismissListener(this));
		}

		weekPopupWindow.showAtLocation(((ViewGroup) this
				.findViewById(android.R.id.content)).getChildAt(0),
				Gravity.CENTER, 0, 0);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		weekPopupWindow.update();
	}

	/**
	 * Builds the day and period picker once, but only when period labels exist. Otherwise it shows
	 * a toast and returns without creating timePop, so a later tap can retry.
	 */
	private void showPopupTimeChoose() {
		if (timePop == null) {
			View view = this.getLayoutInflater().inflate(
					R.layout.curriculum_setting, null);
			com.dradalio.xiaoxin.widgettimes.ScreenInfo screenInfo = new com.dradalio.xiaoxin.widgettimes.ScreenInfo(
					this);

			// The picker starts at firstWeek, firstStartClass and firstEndClass, which are 0
			// unless edit mode seeded them.
			if (othersStart != null && othersEnd != null
					&& othersStart.length > 0
					&& othersEnd.length > 0) {
				curriculum_m = new com.dradalio.xiaoxin.widgettimes.CurriculumTimePicker(view, others,
						othersStart, othersEnd, firstWeek, firstStartClass,
						firstEndClass);
			} else {
				DialogUtil
						.showToast(this, "请先添加学期设置");
				return;
			}
			// The picker gets the screen height before initPicker lays out its columns.
			curriculum_m.screenHeight = screenInfo.getHeight();
			curriculum_m.initPicker();
			Button cButton = (Button) view
					.findViewById(R.id.popwindow_cancel_check_btn);
			Button SelectButton = (Button) view
					.findViewById(R.id.popwindow_submit_check_btn);

			cButton.setOnClickListener(new TimeCancelClickListener(this));
			SelectButton.setOnClickListener(new TimeConfirmClickListener(this));

			timePop = new PopupWindow(this);
			timePop.setBackgroundDrawable(new BitmapDrawable());
			timePop.setFocusable(true);
			timePop.setTouchable(true);
			timePop.setOutsideTouchable(true);
			timePop.setContentView(view);

			timePop.setWidth(LayoutParams.WRAP_CONTENT);
			timePop.setHeight(LayoutParams.WRAP_CONTENT);
			timePop.setOnDismissListener(new TimePopupDismissListener(this));
		}

		timePop.showAtLocation(((ViewGroup) this
				.findViewById(android.R.id.content)).getChildAt(0),
				Gravity.CENTER, 0, 0);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		timePop.update();
	}

	/**
	 * The subject list popup is sized to two thirds of the screen height, and its single-choice
	 * list shows subject2Array as it was when first opened.
	 */
	private void showSubjectTypePopup() {
		if (subjectTypePop == null) {
			View view = View.inflate(this, R.layout.subject_teacher_choose,
					null);
			ListView listView = (ListView) view.findViewById(R.id.choose_lv);
			TextView titleTextView = (TextView) view
					.findViewById(R.id.subject_teacher_choose);
			titleTextView.setText(R.string.course_choose);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_single_choice,
					subject2Array);
			listView.setAdapter(adapter);
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listView.setOnItemClickListener(new SubjectItemClickListener(this));
			subjectTypePop = new PopupWindow(this);
			subjectTypePop.setBackgroundDrawable(new BitmapDrawable());
			subjectTypePop.setFocusable(true);
			subjectTypePop.setTouchable(true);
			subjectTypePop.setOutsideTouchable(true);
			subjectTypePop.setContentView(view);
			subjectTypePop.setWidth(LayoutParams.WRAP_CONTENT);

			subjectTypePop.setHeight(this.getResources().getDisplayMetrics().heightPixels * 2 / 3);
			subjectTypePop.setOnDismissListener(new SubjectPopupDismissListener(this));
		}
		subjectTypePop.showAtLocation(((ViewGroup) this
				.findViewById(android.R.id.content)).getChildAt(0),
				Gravity.CENTER, 0, 0);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		subjectTypePop.update();
	}

	/**
	 * Reuses the shared subject and teacher layout but hides its add row, so only existing
	 * teachers can be picked.
	 */
	private void showTeacherPopup() {
		if (teacherPop == null) {
			View view = View.inflate(this, R.layout.subject_teacher_choose,
					null);
			ListView listView = (ListView) view.findViewById(R.id.choose_lv);
			TextView titleTextView = (TextView) view
					.findViewById(R.id.subject_teacher_choose);
			LinearLayout addLayout = (LinearLayout) view
					.findViewById(R.id.teacher_add_layout);
			addLayout.setVisibility(View.GONE);
			titleTextView.setText(R.string.teacher_choose);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_single_choice, teacherArray);
			listView.setAdapter(adapter);
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listView.setOnItemClickListener(new TeacherItemClickListener(this));
			teacherPop = new PopupWindow(this);
			teacherPop.setBackgroundDrawable(new BitmapDrawable());
			teacherPop.setFocusable(true);
			teacherPop.setTouchable(true);
			teacherPop.setOutsideTouchable(true);
			teacherPop.setContentView(view);

			teacherPop.setWidth(LayoutParams.WRAP_CONTENT);
			teacherPop.setHeight(this.getResources().getDisplayMetrics().heightPixels * 2 / 3);
			teacherPop.setOnDismissListener(new TeacherPopupDismissListener(this));
		}
		teacherPop.showAtLocation(((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER, 0, 0);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		teacherPop.update();
	}

	/* 老师Id 获取老师信息 */
	private void loadTeachers() {
		// Without a class id there is no teachers URL. The load stops here and closes the dialog
		// that initView opened.
		if (cid == null || cid.equals("")) {
			DialogUtil.dismissProgressDialog();
			DialogUtil.showToast(this, "无法获得相应的班级");
			return;
		}
		String url = Global.UrlApi + "api/v2/classes/" + cid + "/teachers";

		if (NetworkUtil.isNetworkAvailable(this)) {
			HttpClientHolder.getInstance().getClient().addHeader("AccessToken",
					UserPrefs.getInstance(this).getAccessToken());
			HttpClientHolder.getInstance().getClient().addHeader("Uid",
					UserPrefs.getInstance(this).getUid());
			HttpClientHolder.getInstance().getClient()
					.get(url, new TeachersResponseHandler(this));
		} else {
			DialogUtil.showToastRes(this, R.string.network);
		}
	}

	/* 获取所有的课程名称 */
	private void loadSubjectTypes() {
		// Loads the full subject list; it does not depend on the class id. Exceptions while
		// starting the request are ignored.
		if (NetworkUtil.isNetworkAvailable(this)) {
			try {
				HttpClientHolder.getInstance().getClient().addHeader("AccessToken",
						UserPrefs.getInstance(this).getAccessToken());
				HttpClientHolder.getInstance().getClient().addHeader("Uid",
						UserPrefs.getInstance(this).getUid());
				HttpClientHolder.getInstance()
						.getClient()
						.get(Global.UrlApi + "api/v2/subjects",
								new SubjectsResponseHandler(this));
			} catch (Exception e) {
			}
		} else {
			DialogUtil.showToastRes(this, R.string.network);
		}
	}

	/**
	 * 验证
	 */
	public boolean validateInput() {
		if (subjectTextView.getText().toString().trim().equals("")) {
			DialogUtil.showToast(this, "请选择课程名");
			return false;
		} else if (teacherTextView.getText().toString().trim().equals("")) {
			DialogUtil.showToast(this, "请选择教师");
			return false;
		} else if (timeCheckText.getText().toString().trim().equals("")) {
			DialogUtil.showToast(this, "请选择课程节数");
			return false;
		} else if (weekTextView.getText().toString().trim().equals("")
				|| totalWeeksArray.length <= 0) {
			DialogUtil.showToast(this, "请选择周数");
			return false;
		}
		return true;
	}

	/**
	 * 修改课程信息
	 */
	void updateCourse(int types) {
		try {
			DialogUtil.showProgressDialog(this, "", "正在修改中...");
			String URL = Global.UrlApi + "api/v2/classes/" + cid
					+ "/curriculumdetails";

			HttpClientHolder.getInstance().getClient().addHeader("AccessToken",
					UserPrefs.getInstance(this).getAccessToken());
			HttpClientHolder.getInstance().getClient().addHeader("Uid",
					UserPrefs.getInstance(this).getUid());
			JSONObject body = new JSONObject();
			body.put("subjectId", subjectId);
			body.put("teacherId", cTeacherId);// 教师Id
			body.put("oldSubjectId", subject_Id_1);// 旧的课程ID
			JSONArray arr = new JSONArray();

			// The old weeks are always the list received from the intent, even after the grid
			// changes.
			if (oldselectweeks.length > 0) {
				for (int i = 0; i < oldselectweeks.length; i++) {

					arr.put(oldselectweeks[i]);
				}
				body.put("oldWeeks", arr);
			}
			body.put("position", curriculum_m.startIndex + 1);// 设置的时间大类

			// The stored day 1..7 (Monday..Sunday per headArray) is converted to the server's
			// numbering: Monday becomes 2 and Sunday (7) becomes 1. Position and duration are sent
			// unchanged because they are already 1-based.
			if (ci != null) {
				switch (ci.getDayOfWeek()) {
				case 1:
					body.put("oldDayOfWeek", 2);
					break;
				case 2:
					body.put("oldDayOfWeek", 3);
					break;
				case 3:
					body.put("oldDayOfWeek", 4);
					break;
				case 4:
					body.put("oldDayOfWeek", 5);
					break;
				case 5:
					body.put("oldDayOfWeek", 6);
					break;
				case 6:
					body.put("oldDayOfWeek", 7);
					break;
				case 7:
					body.put("oldDayOfWeek", 1);
					break;
				}

				body.put("oldPosition", ci.getPosition());
				body.put("oldDuration", ci.getDuration());
			}

			// The new day uses the same conversion as submitCourse.
			switch (curriculum_m.weekIndex) {
			case 0:
				body.put("dayOfWeek", 2);// 是星期哪一天
				break;
			case 1:
				body.put("dayOfWeek", 3);
				break;
			case 2:
				body.put("dayOfWeek", 4);
				break;
			case 3:
				body.put("dayOfWeek", 5);
				break;
			case 4:
				body.put("dayOfWeek", 6);
				break;
			case 5:
				body.put("dayOfWeek", 7);
				break;
			case 6:
				body.put("dayOfWeek", 1);
				break;
			}

			JSONArray arr2 = new JSONArray();
			if (totalWeeksArray.length > 0) {
				for (int i = 0; i < totalWeeksArray.length; i++) {
					int totalWeek = (Integer) totalWeeksArray[i];
					arr2.put(totalWeek);
				}
				body.put("weeks", arr2);
			}
			// Parenthesised so the period count is calculated before it is concatenated into a
			// string.
			body.put("duration",
					(curriculum_m.endIndex - curriculum_m.startIndex + 1) + "");// 多少节课
			body.put("overwriteType", types);

			HttpClientHolder
					.getInstance()
					.getClient()
					.put(this, URL,
							new StringEntity(body.toString(), "utf-8"),
							"application/json;charset=utf-8",
							new UpdateCourseResponseHandler(AddCourseActivity.this));

		} catch (JSONException e) {
			DialogUtil.dismissProgressDialog();
			e.printStackTrace();
		} catch (Exception e) {
			DialogUtil.dismissProgressDialog();
			e.printStackTrace();
		}
	}
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_button:// 退出
			finish();
			break;
		case R.id.course_layout:// 设置学科类别
			if (subject2Array != null && subject2Array.length > 0) {
				showSubjectTypePopup();
			} else {
				DialogUtil.showToast(this, "无法获得课程名");
			}
			break;
		case R.id.course_teacher:// 教师选择
			if (teacherArray != null && teacherArray.length > 0) {
				showTeacherPopup();
			} else {
				DialogUtil.showToast(this, "无法获得教师名");
			}
			break;
		case R.id.time_layout:// 上课时间设置
			showPopupTimeChoose();
			break;
		case R.id.submit_btn:// 提交
			// The network check comes before validation. ci decides between update and create, and
			// both start with overwriteType -1.
			if (NetworkUtil.isNetworkAvailable(this)) {
				if (validateInput()) {// 条件验证
					if (ci != null) {// 已存在课程
						updateCourse(-1);// 修改当前课程
					} else {
						submitCourse(-1);// 提交新的课程
					}
				}
			} else {
				DialogUtil.showToastRes(this, R.string.network);
			}
			break;
		case R.id.weeks_layout:// 周次
			showWeekPopup();
			break;
		// The odd, even and all toggles exclude each other. Tapping the active one clears the grid
		// and selectweekss; tapping another loads a fresh clone of its template so later grid
		// edits do not change the template. The other two toggles are then turned off.
		case R.id.week_selector_odd_selector:// 单周选中
			// 单周
			if (singleSelect) {
				cItemCode = (ArrayList<Boolean>) notselectWeeks.clone();
				weekAdapter.setData(cItemCode);
				selectweekss.clear();
				weekAdapter.notifyDataSetChanged();
				singleBtn.setSelected(false);
			} else {
				cItemCode = (ArrayList<Boolean>) singleWeeks.clone();
				weekAdapter.setData(cItemCode);
				selectweekss = new HashMap<Integer, Integer>(singleweekss);
				weekAdapter.notifyDataSetChanged();
				singleBtn.setSelected(true);
			}
			singleSelect = !singleSelect;
			doubleSelect = false;
			totalSelect = false;
			doubleBtn.setSelected(false);
			totalBtn.setSelected(false);
			break;
		case R.id.week_selector_dual_selector:
			// 双周
			if (doubleSelect) {
				cItemCode = (ArrayList<Boolean>) notselectWeeks.clone();
				weekAdapter.setData(cItemCode);
				selectweekss.clear();
				weekAdapter.notifyDataSetChanged();
				doubleBtn.setSelected(false);
			} else {
				cItemCode = (ArrayList<Boolean>) doubleWeeks.clone();
				weekAdapter.setData(cItemCode);
				selectweekss = new HashMap<Integer, Integer>(doubleweekss);
				weekAdapter.notifyDataSetChanged();
				doubleBtn.setSelected(true);
			}
			doubleSelect = !doubleSelect;
			singleSelect = false;
			totalSelect = false;
			singleBtn.setSelected(false);
			totalBtn.setSelected(false);
			break;
		case R.id.week_selector_all_selector:
			// 全选or反选
			if (totalSelect) {
				cItemCode = (ArrayList<Boolean>) notselectWeeks.clone();
				weekAdapter.setData(cItemCode);
				selectweekss.clear();
				weekAdapter.notifyDataSetChanged();
				totalBtn.setSelected(false);
			} else {
				cItemCode = (ArrayList<Boolean>) allWeeks.clone();
				weekAdapter.setData(cItemCode);
				selectweekss = new HashMap<Integer, Integer>(totalweekss);
				weekAdapter.notifyDataSetChanged();
				totalBtn.setSelected(true);
			}
			totalSelect = !totalSelect;
			singleBtn.setSelected(false);
			doubleBtn.setSelected(false);
			singleSelect = false;
			doubleSelect = false;
			break;
		case R.id.popwindow_cancel_check_btn:// 取消
			weekPopupWindow.dismiss();
			break;
		// 判断显示格式，然后返回
		case R.id.popwindow_submit_check_btn:// 确定时间
			// Confirming turns the chosen weeks into a sorted array; an empty choice keeps the
			// popup open with a toast.
			totalWeeksArray = selectweekss.values().toArray();
			if (totalWeeksArray.length == 0) {
				DialogUtil.showToast(this, "请选择周数");
				break;
			}
			Arrays.sort(totalWeeksArray);
			boolean isSingle = false;
			boolean isMultiple = false;
			StringBuilder sb = new StringBuilder("");
			int singleWeekCount;
			int doubleWeekCount;
			doubleWeekCount = doubleweekss.values().size();
			singleWeekCount = singleweekss.values().size();
			// Every week chosen gives "1-N周", or "第1周" when there is only one week.
			if (totalWeeksArray.length == weekcount) {
				if (weekcount == 1) {
					sb.append("第" + weekcount + "周");
					weekTextView.setText(sb.toString());
					weekPopupWindow.dismiss();
				} else {
					sb.append("1-" + weekcount + "周");
					weekTextView.setText(sb.toString());
					weekPopupWindow.dismiss();
				}

			} else {
				// A choice equal to the odd-week set, e.g. 1,3,5 of 6, is labelled "1-5周(单周)"; the
				// even set is labelled the same way from 2.
				if (totalWeeksArray.length == singleWeekCount) {
					Object[] values = singleweekss.values().toArray();
					Arrays.sort(values);
					boolean issame = true;
					for (int i = 0; i < totalWeeksArray.length; i++) {
						if (totalWeeksArray[i] == values[i]
								&& totalWeeksArray[i].equals(values[i])) {
							continue;
						} else {
							issame = false;
							break;
						}

					}
					if (issame) {
						isSingle = true;
						sb.append("1-" + values[values.length - 1] + "周(单周)");
						weekTextView.setText(sb.toString());
						weekPopupWindow.dismiss();
						return;
					}
				}
				if (!isSingle && totalWeeksArray.length == doubleWeekCount) {
					Object[] values = doubleweekss.values().toArray();
					Arrays.sort(values);
					boolean issame = true;
					for (int i = 0; i < totalWeeksArray.length; i++) {
						if (totalWeeksArray[i] == values[i]
								&& totalWeeksArray[i].equals(values[i])) {
							continue;
						} else {
							issame = false;
							break;
						}

					}
					if (issame) {
						isMultiple = true;
						sb.append("2-" + values[values.length - 1] + "周(双周)");
						weekTextView.setText(sb.toString());
						weekPopupWindow.dismiss();
						return;
					}
				}

				// For any other choice of two or more weeks, each chosen week is written followed
				// by one space, and each skipped week adds two spaces. Splitting on two spaces
				// then gives runs of consecutive weeks: for [1,2,3,5] of 6 weeks, "1 2 3   5 "
				// splits into "1 2 3" and " 5 ".
				if (!isSingle && !isMultiple) {
					if (totalWeeksArray.length > 1) {
						Object[] values = totalweekss.values().toArray();
						Arrays.sort(values);
						ArrayList<Integer> allcount = new ArrayList<Integer>();
						for (int i = 0; i < totalWeeksArray.length; i++) {
							int first = 0;
							// Searching starts just after the last matched index, so each template
							// week is visited once across all chosen weeks.
							if (allcount != null && allcount.size() > 0) {
								first = allcount.get(allcount.size() - 1) + 1;
							}
							for (int j = first; j < weekcount; j++) {
								if (totalWeeksArray[i].equals(values[j])) {
									sb.append(totalWeeksArray[i] + " ");
									allcount.add(j);
									break;
								} else {
									sb.append("  ");// 两个空格
									continue;
								}
							}
						}
						String allWeeks = sb.toString();
						String[] array = allWeeks.split("  "); // 两个空格分隔字符串

						ArrayList<String> newArr = new ArrayList<String>();
						for (int i = 0; i < array.length; i++) {
							if (array[i] == null || array[i].toString().trim().equals("")) {
								continue;
							} else {
								newArr.add(array[i]);
								continue;
							}

						}
						boolean isThree = false;
						boolean isTwo = false;
						// A single run is labelled by its first and last numbers: "2 3 4" becomes
						// "第2-4周".
						if (newArr.size() == 1) {
							String item = newArr.get(0).toString().trim();
							int tail1 = item.indexOf(" ");
							String week1 = item.substring(0, tail1);
							int tail2 = item.lastIndexOf(" ");
							String week2 = item.substring(tail2 + 1, item.length());
							sb = new StringBuilder("");
							isThree = true;

							sb.append("第" + week1 + "-" + week2 + "周");
						}

						// Two parts are labelled by shape: a part with a space is a range and
						// shown as first-last, a part without one is a single week. For example "1
						// 2 3" and "5" become "第1-3周  第5周".
						if (!isThree && newArr.size() == 2) {
							String item1 = newArr.get(0).toString().trim();
							String item2 = newArr.get(1).toString().trim();
							if (item1.indexOf(" ") == -1
									&& item2.indexOf(" ") != -1) {// 非连续+ 连续的
								isThree = true;
								int tail1 = item2.indexOf(" ");
								String week1 = item2.substring(0, tail1);
								int tail2 = item2.lastIndexOf(" ");

								String week2 = item2.substring(tail2 + 1,
										item2.length());

								sb = new StringBuilder("");
								sb.append("第" + item1 + "周" + "  第" + week1 + "-"
										+ week2 + "周");
							} else if (item1.indexOf(" ") != -1
									&& item2.indexOf(" ") == -1) {
								isThree = true;
								int tail1 = item1.indexOf(" ");
								String week1 = item1.substring(0, tail1);
								int tail2 = item1.lastIndexOf(" ");

								String week2 = item1.substring(tail2 + 1,
										item1.length());
								sb = new StringBuilder("");
								sb.append("第" + week1 + "-" + week2 + "周"
										+ "  第" + item2 + "周");
							} else if (item1.indexOf(" ") == -1
									&& item2.indexOf(" ") == -1) {
								isThree = true;
								sb = new StringBuilder("");
								sb.append("第" + item1 + "周" + "  第" + item2 + "周");
							} else {
								isThree = true;
								int tail1 = item1.indexOf(" ");
								String week1 = item1.substring(0, tail1);
								int tail2 = item1.lastIndexOf(" ");
								String week2 = item1.substring(tail2 + 1,
										item1.length());
								int tail3 = item2.indexOf(" ");
								String week3 = item2.substring(0, tail3);
								int tail4 = item2.lastIndexOf(" ");
								String week4 = item2.substring(tail4 + 1,
										item2.length());
								sb = new StringBuilder("");
								sb.append("第" + week1 + "-" + week2 + "周" + "  第"
										+ week3 + "-" + week4 + "周");
							}

						}
						// Three or more parts fall back to listing every week: Arrays.toString
						// gives "[1, 3, 6, 8]", the commas are removed and the brackets cut off,
						// giving "1 3 6 8周".
						if (!isTwo && !isThree) {
							String strPattern = Arrays.toString(totalWeeksArray);
							Pattern p = Pattern.compile("[',']");
							Matcher m = p.matcher(strPattern);
							strPattern = m.replaceAll("");
							String result = strPattern.substring(1,
									strPattern.length() - 1)
									+ "周";
							sb = new StringBuilder("");
							sb.append(result);
						}
					} else {
						sb.append("第" + totalWeeksArray[0] + "周");
					}
					weekTextView.setText(sb.toString());
					weekPopupWindow.dismiss();
				}

			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the activity with AppManager before setting up the layout.
		AppManager.getInstance().addActivity(this);

		// The layout must be set before findViewById binds its views, and binding must finish
		// before initView uses them.
		setContentView(R.layout.curriculum_visibility_settings_add_course_new);

		/* 控件ID */
		findViewById();

		/* View初始化 */
		initView();

	}
	
	/*** 页面统计 ***/
	@Override
	public void onPause() {
		// Ends the analytics page record when the activity pauses; onResume starts it again under
		// the same name.
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(this);
	}

}
