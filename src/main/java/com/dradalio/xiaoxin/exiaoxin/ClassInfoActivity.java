/*
 * Class timetable screen. It loads the user's classes from ClassDao, picks the current class, and
 * then requests that class's curriculum settings from the server, passing the response to
 * CurriculumResponseHandler. initView is the reload entry point: onCreate calls it after reading
 * uid, onActivityResult calls it on result codes 20, 30, 40 and 50, and MyBroadcast calls it when
 * the "com.Motify" broadcast arrives. Title-bar taps open a class and semester menu, a week picker
 * or AddCourseActivity, and the results of those screens come back through onActivityResult. The
 * date helpers work on yyyy-MM-dd strings and size or fill the dates array.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.ClassNameAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.dao.ClassDao;
import com.dradalio.xiaoxin.model.ClassInfo;
import com.dradalio.xiaoxin.model.CourseInfo;
import com.dradalio.xiaoxin.model.UserSettings;
import com.dradalio.xiaoxin.util.DialogUtil;
import com.dradalio.xiaoxin.util.HttpClientHolder;
import com.dradalio.xiaoxin.util.NetworkUtil;
import com.dradalio.xiaoxin.util.UserPrefs;
import com.dradalio.xiaoxin.view.ScheduleView;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ClassInfoActivity extends BaseActivity implements View.OnClickListener {

	private final String tag = "ClassInfoActivity";

	private Button backButton, classSwitchButton;

	ScheduleView scheduleView;

	/**
	 * Classes for uid after de-duplication by classId; the whole list is also handed to
	 * ChoiceClassActivity as a Serializable extra.
	 */
	private ArrayList<ClassInfo> classes;

	/**
	 * uid is read from UserPrefs in onCreate before initView runs, so the DAO query and the
	 * request headers see it; classId is the current class and goes into both request URLs.
	 */
	private String uid = "", classId = "";

	ArrayList<CourseInfo> courses;

	// 学期设置信息
	UserSettings userSettings;

	// 广播设置
	MyBroadcast receiver = null;

	ImageView addButton;

	// 当前选中的班级
	ClassInfo currentClass;

	/**
	 * The week picker tags the label whose 1-based week number equals this value with "(本周)"; 0
	 * matches no label.
	 */
	int currentWeek = 0;

	// 学期开始日期、结束日期及偏移量
	String startDate = "", endDate = "";
	int startOffset = 0, endOffset = 0;

	// 获得学期周数
	public static int weekCount = 0;
	public static int selectedWeek = -1;
	/**
	 * Position of currentClass in classes, or -1 when no class matched; passed to
	 * ChoiceClassActivity as selectedPosition.
	 */
	private int selectedClassIndex = -1;

	// 所有周名称集合
	public static String[] weekLabels;
	/**
	 * Zero-based row that is highlighted and scrolled to when the week picker opens.
	 */
	int selectedWeekIndex = 0;

	public static String pendingDate = "";
	TextView weekText;
	private RelativeLayout anchorLayout;

	// 日期区间内的所有日期
	String[] dates;

	// 弹出窗口
	private PopupWindow classPopup;
	PopupWindow weekPopup;

	/**
	 * When false, tapping the week text does not open the picker.
	 */
	Boolean weekPopupEnabled = true;

	/**
	 * 获取页面控件
	 */
	@Override
	protected void findViewById() {
		this.scheduleView = (ScheduleView) findViewById(R.id.id_class_schedulerview);
		this.addButton = (ImageView) findViewById(R.id.btn_right_common_title_view);
		this.backButton = (Button) findViewById(R.id.btn_left_common_title_view);
		this.classSwitchButton = (Button) findViewById(R.id.id_class_top_switch_class);
		this.weekText = (TextView) findViewById(R.id.tv_week_text_count);
		this.anchorLayout = (RelativeLayout) findViewById(R.id.id_button);

		// All these clicks go to onClick, which dispatches on the view id.
		backButton.setOnClickListener(this);
		classSwitchButton.setOnClickListener(this);
		weekText.setOnClickListener(this);
		addButton.setOnClickListener(this);

	}

	/**
	 * 初始化
	 */
	@Override
	protected void initView() {
		// The returned list is changed in place below: duplicates are removed and roles can be
		// raised.
		classes = ClassDao.getInstance(this).queryClasses(uid, "1");
		// 去重
		for (int i = 0; i < classes.size() - 1; i++) {
			// Each later copy of a classId is removed, scanning j from the end so a removal never
			// shifts an index still to be checked. If a removed copy has role "教师", the kept copy
			// takes that role: [A student, B, A 教师] becomes [A 教师, B].
			for (int j = classes.size() - 1; j > i; j--) {
				if (classes.get(j).classId.equals(classes.get(i).classId)) {
					if (classes.get(j).role.equals("教师")) {
						classes.get(i).role = "教师";
					}
					classes.remove(j);
				}
			}
		}
		// 获得本地存储的当前选中班级
		classId = UserPrefs.getInstance(this).getCurrentClassId();
		// Reset before the search because initView runs again after other screens return, and a
		// stale index or class would otherwise survive.
		this.selectedClassIndex = -1;
		this.currentClass = null;

		if (!classId.equals("")) {
			for (int i = 0; i < classes.size(); i++) {
				if (classes.get(i).classId.equals(classId)) {
					this.selectedClassIndex = i;
					this.currentClass = classes.get(i);
					break;
				}
			}
		}
		// If there is no stored id, or the stored id is not in the list, fall back to the first
		// class and persist it so later reloads pick the same class.
		if (classes.size() != 0 && this.selectedClassIndex == -1) {
			classId = classes.get(0).classId;
			this.currentClass = classes.get(0);
			selectedClassIndex = 0;
			UserPrefs.getInstance(this).setCurrentClassId(classId);
		}
		// The add button shows when there is no current class or the user's role in it is "教师";
		// otherwise it is hidden.
		if (currentClass == null || currentClass.role.equals("教师")) {
			addButton.setVisibility(View.VISIBLE);
		} else {
			addButton.setVisibility(View.GONE);
		}
		// 新建学期设置信息
		this.userSettings = new UserSettings();

		// 加载课表配置
		loadCurriculumSettings();
	}

	/**
	 * 加载课表设置
	 */
	private void loadCurriculumSettings() {
		// The method checks the network, shows a progress dialog, sets the headers on the shared
		// client, then issues a GET whose response goes to CurriculumResponseHandler; any
		// exception is printed and otherwise ignored.
		try {
			// 检测当前是否有可用网络
			if (NetworkUtil.isNetworkAvailable(this)) {
				String dialog_message = getResources().getString(2131165266);
				// 显示ProgressDialog
				DialogUtil.showProgressDialog(this, "", dialog_message);
				// classId comes from initView; when the list is empty it keeps whatever value
				// UserPrefs held.
				String url = Global.UrlApi + "api/v2/classes/" + classId + "/curriculumsettings";
				// 添加提交参数
				HttpClientHolder.getInstance().getClient().addHeader("Uid", uid);
				HttpClientHolder.getInstance().getClient().addHeader("Source", "102");
				HttpClientHolder.getInstance().getClient().addHeader("Content-Type", "application/json");
				HttpClientHolder.getInstance().getClient().addHeader("AccessToken", UserPrefs.getInstance(this).getAccessToken());
				HttpClientHolder.getInstance().getClient().get(url, new CurriculumResponseHandler(this));
			} else {
				// Offline: any progress dialog still showing is dismissed, and a toast reports
				// that the network is unavailable.
				DialogUtil.dismissProgressDialog();
				// 提示信息
				DialogUtil.showToast(this, "网络连接不可用!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new week popup each time it opens, with one label per week up to weekCount; the
	 * selectedWeekIndex row is highlighted and scrolled to, and the popup is as wide as weekText
	 * and centred under anchorLayout.
	 */
	private void showWeekPicker() {

		// 添加列表适配器
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.layout_popup_class, null);
		ListView parentlistview = (ListView) view.findViewById(R.id.id_popup_list);
		String names[] = new String[weekCount];
		// Labels are 1-based, so index i shows week i+1: with weekCount 3 and currentWeek 2 the
		// list reads 第1周, 第2周(本周), 第3周.
		for (int i = 0; i < names.length; i++) {
			if (currentWeek == i + 1) {
				names[i] = "第" + (i + 1) + "周" + "(本周)";
			} else {
				names[i] = "第" + (i + 1) + "周";
			}
		}
		ClassNameAdapter classAdapater = new ClassNameAdapter(this, names);
		parentlistview.setAdapter(classAdapater);
		parentlistview.setSelection(selectedWeekIndex);
		classAdapater.setSelectedPosition(selectedWeekIndex);
		// 计算列表高度
		if (names.length > 6) {
			// With more than six weeks the list height is capped at six rows: a measured row of 40
			// px plus a 1 px divider gives 246 px, and the remaining rows scroll.
			View item = classAdapater.getView(0, null, parentlistview);
			// measure(0, 0) passes UNSPECIFIED specs, which gives the row's natural height before
			// any layout pass.
			item.measure(0, 0);
			int totalItemsHeight = (item.getMeasuredHeight() + parentlistview.getDividerHeight()) * 6;
			LayoutParams params = parentlistview.getLayoutParams();
			params.height = totalItemsHeight;
		}
		parentlistview.setOnItemClickListener(new WeekItemClickListener(this, names, classAdapater));

		// The last argument makes the popup focusable; together with the background drawable set
		// below, this lets a tap outside close it.
		weekPopup = new PopupWindow(view, weekText.getWidth(), LayoutParams.WRAP_CONTENT, true);
		weekPopup.setTouchable(true);
		weekPopup.setOutsideTouchable(true);
		weekPopup.setBackgroundDrawable(new BitmapDrawable());
		// 显示在标题下方并水平居中
		weekPopup.showAsDropDown(anchorLayout, Math.abs(anchorLayout.getWidth() - weekPopup.getWidth()) / 2, 0);
		weekPopup.update();
	}

	/**
	 * 显示班级管理与学期设置菜单
	 */
	private void showClassPicker() {
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.layout_class_picker, null);
		TextView classManager = (TextView) view.findViewById(R.id.id_change_class_manage);
		TextView semesterSet = (TextView) view.findViewById(R.id.id_change_semester_set);
		// Both menu entries report to onClick, which opens the class or semester screen and
		// dismisses the popup.
		classManager.setOnClickListener(this);
		semesterSet.setOnClickListener(this);
		// The window is created and configured only on first use; later calls reuse it and show it
		// again under anchorLayout.
		if (classPopup == null) {
			classPopup = new PopupWindow(this);
			classPopup.setBackgroundDrawable(new BitmapDrawable());
			classPopup.setFocusable(true);
			classPopup.setTouchable(true);
			classPopup.setOutsideTouchable(true);
			classPopup.setContentView(view);
			classPopup.setWidth(LayoutParams.FILL_PARENT);
			classPopup.setHeight(LayoutParams.WRAP_CONTENT);
			classPopup.setAnimationStyle(R.style.FadeInPopAnim);
		}
		classPopup.showAsDropDown(anchorLayout, 1, 1);
		classPopup.update();
	}

	/**
	 * 显示添加课程的界面
	 * 
	 */
	final void showAddMenu() {
		// Builds a full-screen menu popup over the first child of the content view; any exception
		// while building or showing it is swallowed, so the menu simply does not appear.
		try {
			PopupWindow addMenuWindow = new PopupWindow(this);
			View menuView = View.inflate(this, R.layout.layout_popup_add_menu, null);
			ImageView addCourse = (ImageView) menuView.findViewById(R.id.id_class_top_switch_class);
			ImageView quitAddClass = (ImageView) menuView.findViewById(R.id.btn_right_common_title_view);
			ImageView takePhoto = (ImageView) menuView.findViewById(R.id.id_camera_menu_button);
			ImageView choicePhorto = (ImageView) menuView.findViewById(R.id.id_choice_photo_button);
			ImageView recordMothod = (ImageView) menuView.findViewById(R.id.id_record_method_button);
			ImageView quitChoicePhoto = (ImageView) menuView.findViewById(R.id.id_quit_choice_button);

			// Only the photo-choice and close icons get listeners here: MenuClickListener is given
			// the other icons, and MenuDismissListener is given this popup window.
			choicePhorto.setOnClickListener(new MenuClickListener(this, quitAddClass, takePhoto, choicePhorto, addCourse, recordMothod, quitChoicePhoto));

			quitChoicePhoto.setOnClickListener(new MenuDismissListener(this, addMenuWindow));

			addMenuWindow.setBackgroundDrawable(new BitmapDrawable());
			addMenuWindow.setContentView(menuView);
			addMenuWindow.setWidth(LayoutParams.FILL_PARENT);
			addMenuWindow.setHeight(FrameLayout.LayoutParams.FILL_PARENT);
			addMenuWindow.showAtLocation(((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER, 0, 0);

		} catch (Exception e) {

		}
	}

	// ---------------------------------------加载课程数据------------------------

	/**
	 * 获得课程数据
	 */
	final void loadCourseDetails() {
		// courses is replaced with a new empty list on every call, before the network check.
		this.courses = new ArrayList<>();
		String url = Global.UrlApi + "api/v2/classes/" + classId + "/curriculumdetails/searchDetail";
		// 检测是否有可用网络
		if (NetworkUtil.isNetworkAvailable(this)) {
			try {
				JSONObject jsonobject = new JSONObject();
				// startDate and endDate are sent as startTime and endTime in the JSON body, so
				// they must already hold the range to fetch.
				jsonobject.put("startTime", this.startDate);
				jsonobject.put("endTime", this.endDate);
				HttpClientHolder.getInstance().getClient().addHeader("AccessToken", UserPrefs.getInstance(ClassInfoActivity.this).getAccessToken());
				HttpClientHolder.getInstance().getClient().addHeader("Uid", uid);
				HttpClientHolder.getInstance().getClient().post(this, url, new StringEntity(jsonobject.toString(), "utf-8"), "application/json;charset=utf-8", new DetailsResponseHandler(this));
			} catch (Exception e) {
				// The progress dialog is dismissed both on failure and when offline, so it does
				// not stay on screen.
				DialogUtil.dismissProgressDialog();
				e.printStackTrace();
			}
		} else {
			DialogUtil.dismissProgressDialog();
			Toast.makeText(this, "网络连接不可用!", Toast.LENGTH_LONG).show();
		}
	}

	// 返回下一天日期
	public String nextDay(String date) {
		// Parses yyyy-MM-dd, adds one day through Calendar so month and year boundaries roll over,
		// and formats the result; input that does not parse returns an empty string.
		String nextDay = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date d = sdf.parse(date);
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			c.add(Calendar.DAY_OF_MONTH, 1);
			nextDay = sdf.format(c.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return nextDay;
	}

	// 返回传入日期从开始至结束的日期字符串数组
	public void buildDateRange(String beginDate, String endDate) {
		Date bDate;
		Date eDate;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			bDate = sdf.parse(beginDate);
			eDate = sdf.parse(endDate);
			// Inclusive day count from the truncated millisecond difference: a begin and end six
			// days apart give 7 slots, dates[0] to dates[6].
			int dayCount = (int) ((eDate.getTime() - bDate.getTime()) / (1000 * 3600 * 24)) + 1;
			dates = new String[dayCount];
			Calendar c = Calendar.getInstance();
			c.setTime(bDate);
			dates[0] = sdf.format(c.getTime());
			int count = 0;
			// Steps one day at a time from begin, writing each day into the next slot, until the
			// calendar equals the parsed end date.
			while (!c.getTime().equals(eDate)) {
				c.add(Calendar.DAY_OF_MONTH, 1);
				count++;
				dates[count] = sdf.format(c.getTime());
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	// 返回传入日期跨几周
	public int countWeeksBetween(String beginDate, String endDate) {

		int weeks = 0;

		Date bDate;
		Date eDate;
		try {
			// When compareDates returns 1, dates is emptied and 0 is returned; otherwise dates is
			// sized to the inclusive day count and left unfilled.
			int compareResult = DialogUtil.compareDates(beginDate, endDate);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			bDate = sdf.parse(beginDate);
			eDate = sdf.parse(endDate);

			if (compareResult == 1) {
				dates = new String[0];
			} else {
				dates = new String[(int) ((eDate.getTime() - bDate.getTime()) / (1000 * 60 * 60 * 24) + 1)];
				// Weeks are the day difference divided by seven and rounded up: 14 days apart
				// gives 2 and 15 days apart gives 3; any exception leaves 0.
				weeks = (int) ((eDate.getTime() - bDate.getTime()) / (1000 * 60 * 60 * 24 * 7));
				if ((int) ((eDate.getTime() - bDate.getTime()) % (1000 * 60 * 60 * 24 * 7)) != 0) {
					weeks++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return weeks;
	}

	// 返回上一天日期
	public String previousDay(String date) {
		// Works like nextDay but subtracts one day; input that does not parse returns an empty
		// string.
		String previousDay = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date d = sdf.parse(date);
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			c.add(Calendar.DAY_OF_MONTH, -1);
			previousDay = sdf.format(c.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return previousDay;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 切换班级后清空课表并重新加载
		if (resultCode == 20) {
			// The branches test resultCode, not requestCode. For 20, the course list is emptied
			// and pushed to scheduleView before initView reloads, so the old timetable is cleared
			// first.
			if (this.courses != null) {
				this.courses.clear();
			}
			if (scheduleView != null) {
				scheduleView.setCourses(this.courses);
			}
			// 对UI初始化
			initView();
		}
		// 学期设置返回后刷新信息
		if (resultCode == 30) {
			// Codes 30, 40 and 50 only rerun initView, which rereads the classes and requests the
			// curriculum settings again.
			initView();
		}
		// 添加课程返回后刷新信息
		if (resultCode == 40) {
			initView();

		}
		if (resultCode == 50) {
			initView();
		}

	}

	/**
	 * 按钮监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮返回前一个Activity
		case R.id.btn_left_common_title_view:
			finish();
			break;

		case R.id.id_class_top_switch_class:
			// 显示班级菜单
			showClassPicker();
			break;
		case R.id.id_change_class_manage: {
			// 班级选择页面
			Bundle bundle2 = new Bundle();
			// Passes the class list and selectedClassIndex under the keys that ChoiceClassActivity
			// reads, with request code 20.
			Intent intent = new Intent(this, ChoiceClassActivity.class);
			bundle2.putSerializable("class", classes);
			bundle2.putInt("selectedPosition", this.selectedClassIndex);
			intent.putExtras(bundle2);
			startActivityForResult(intent, 20);
			classPopup.dismiss();
			break;
		}
		case R.id.id_change_semester_set:
			// 学期设置页面
			if (userSettings != null) {
				// The semester screen opens only when userSettings is set; the popup is dismissed
				// in either case.
				Intent intent = new Intent(this, SemesterSettingActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putSerializable("user", userSettings);
				intent.putExtras(bundle2);
				startActivityForResult(intent, 30);
				classPopup.dismiss();
			}
			classPopup.dismiss();
			break;
		case R.id.tv_week_text_count:
			// 切换周
			if (this.weekPopupEnabled) {
				showWeekPicker();
			}
			break;
		// 课程添加页面
		case R.id.btn_right_common_title_view:
			// Passes the static weekCount and userSettings.maxClasses; initView assigns
			// userSettings, and this branch reads it without a null check.
			Intent addCourseintent = new Intent(this, AddCourseActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("weekCounts", ClassInfoActivity.weekCount);
			bundle.putString("maxClasses", this.userSettings.maxClasses);
			addCourseintent.putExtras(bundle);
			startActivityForResult(addCourseintent, 40);
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加Activity到堆栈
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_class_info);
		// uid must be read before initView, which uses it in the DAO query and in the request
		// headers.
		uid = UserPrefs.getInstance(this).getUid();
		findViewById();
		initView();
	}

	/**
	 * 反注册广播
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the receiver registered in onResume and clears the field.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}

	}

	/**
	 * 页面统计：暂停
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(this);
	}

	/**
	 * 注册广播，页面统计：开始
	 */
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentfilter = new IntentFilter("com.Motify");
		// The null check means the receiver is registered only once, so repeated resumes do not
		// stack receivers; it stays registered through pauses until onDestroy.
		if (receiver == null) {
			receiver = new MyBroadcast(this);
			registerReceiver(receiver, intentfilter);
		}
		MobclickAgent.onPageStart(tag);
		MobclickAgent.onResume(this);
	}

	/**
	 * Receives the "com.Motify" action and reruns initView on the activity it holds, reloading the
	 * classes and settings.
	 */
	class MyBroadcast extends BroadcastReceiver {
		final ClassInfoActivity activity;

		public MyBroadcast(ClassInfoActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			activity.initView();
		}
	}

}
