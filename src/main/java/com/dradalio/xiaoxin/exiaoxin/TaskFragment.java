/*
 * Shows one class's football task feed with pull-to-refresh, load-more, an optional score and rank
 * header, and a popup for picking the query date and class. All three network fetches send a JSON
 * body to the same searchfootball endpoint on a background thread, then post the parsed
 * FootBallTask to the shared handler with what = 0 (full load), 1 (refresh, prepended) or 2 (load
 * more, appended). startTime and endTime track the createTime of the last and first loaded items,
 * and they drive the next refresh and load-more requests. A broadcast, the popup's confirm button
 * and onResume on an empty list each clear or keep the list and then call getFootBallNews again.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.ListFootBallTaskAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.fragment.LazyLoadBaseFragment;
import com.dradalio.xiaoxin.manager.ClazzListManager;
import com.dradalio.xiaoxin.manager.DialogItemManager;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.model.FootBallNews;
import com.dradalio.xiaoxin.model.FootBallTask;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;
import com.dradalio.xiaoxin.view.CustomListView;
import com.dradalio.xiaoxin.view.CustomListView.OnAddFootListener;
import com.dradalio.xiaoxin.view.CustomListView.OnFootLoadingListener;
import com.dradalio.xiaoxin.view.CustomListView.OnRefreshListner;
import com.dradalio.xiaoxin.widgettimes.CourseCountWheelView;
import com.dradalio.xiaoxin.widgettimes.FootTimeWheelMain;
import com.dradalio.xiaoxin.widgettimes.ScreenInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class TaskFragment extends LazyLoadBaseFragment implements
		OnClickListener {

	/**
	 * 足球任务主界面
	 */
	private ArrayList<FootBallNews> aFootBallNews;
	private ListFootBallTaskAdapter listFootBallTaskAdapter;
	private String uid = "";
	private String token = "";
	private CustomListView lv_news;
	private ImageView no_data;
	private View header;
	private ImageView iv_icon;
	private TextView tv_jifen;
	private TextView tv_rank;
	private TextView tv_select;
	private boolean flag = false; // 首次onResume时不调取接口
	private boolean flagget = false;// 用于控制获取接口
	private View footer;
	private RelativeLayout rl_select;
	private PopupWindow selectPopupWindow;
	private EditText et_time;
	private EditText et_class;
	private PopupWindow startPopupWindow;
	private LinearLayout timePicker1;
	private FootTimeWheelMain wheelMain;
	private String startTime = "";
	/**
	 * startTime is the createTime of the last item in the list and endTime that of the first; both
	 * are rewritten by the handler after each non-empty response.
	 */
	private String endTime = "";
	/**
	 * True while the score header is meant to be in the list; item clicks use it to choose between
	 * an offset of 1 and an offset of 2.
	 */
	private boolean flaghead = false;
	private View mainView;
	private String classId = "";
	private String classTitle = "";
	private String studentId = "";
	private Dialog dialog;
	/**
	 * Last full-load response; its myList is passed to MyFootTaskActivity when the header row is
	 * tapped.
	 */
	private FootBallTask allfootBallTask;
	private String date = "";
	private ArrayList<Clazz> arrayListClazz;
	/**
	 * These three arrays are parallel, rebuilt on each et_class click from arrayListClazz, so
	 * index i of each belongs to the same class entry.
	 */
	private String[] classNames = null;
	private String[] studentIds = null;
	private String[] classNamesId = null;
	/**
	 * Index of the class last picked in the dialog, passed back to it as the preselected item.
	 */
	private int whichId = 0;
	private CourseCountWheelView hour;
	private CourseCountWheelView minute;

	/**
	 * Created on the thread that builds the fragment, so the view updates below run there, while
	 * the fetch threads only post messages.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				FootBallTask footBallTask = (FootBallTask) msg.obj;
				try {
					lv_news.onRefreshComplete();
					// A null task means the fetch returned nothing; that path, like an empty list,
					// removes the header and shows the no-data image.
					if (footBallTask != null) {
						allfootBallTask = footBallTask;
						no_data.setVisibility(View.GONE);
						if (footBallTask.rank != null
								&& !"0".equals(footBallTask.rank)) {
							// The header appears only when rank is non-null and not "0"; the first
							// picUrl entry of myList, split on ';', is loaded as the icon relative
							// to Global.baseURL.
							lv_news.addHeaderView(header);
							flaghead = true;
							tv_jifen.setText("我的积分：" + footBallTask.score);
							tv_rank.setText("我的排名：" + footBallTask.rank);
							if (footBallTask.myList != null
									&& footBallTask.myList.size() > 0) {
								String[] s = footBallTask.myList.get(0).picUrl
										.split(";");
								LoadingImgUtil.loadimgAd(Global.baseURL
										+ s[0], iv_icon, null, true);
							}
						} else {
							lv_news.removeHeaderView(header);
							flaghead = false;
						}
						// An empty list overrides the rank check above: the header is removed even
						// if a rank came back.
						if (footBallTask.list == null
								|| footBallTask.list.size() == 0) {
							lv_news.removeHeaderView(header);
							flaghead = false;
							no_data.setVisibility(View.VISIBLE);
						} else {
							// Example: items A..J arrive, so startTime = J.createTime and endTime
							// = A.createTime; A..J are appended to whatever the list already
							// holds.
							startTime = footBallTask.list.get(
									footBallTask.list.size() - 1).createTime;
							endTime = footBallTask.list.get(0).createTime;
							aFootBallNews.addAll(footBallTask.list);
							listFootBallTaskAdapter.notifyDataSetChanged();
						}
					} else {
						lv_news.removeHeaderView(header);
						flaghead = false;
						no_data.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
				} finally {
					// Clears the in-flight guard whether the update succeeded or threw, so the
					// next getFootBallNews call is not ignored.
					flagget = false;
				}
				break;
			// Refresh result: new items go to the front and only endTime moves; an empty or null
			// result just ends the refresh animation.
			case 1:
				FootBallTask footTask = (FootBallTask) msg.obj;
				lv_news.onRefreshComplete();
				if (footTask == null || footTask.list == null
						|| footTask.list.size() == 0) {

				} else {
					no_data.setVisibility(View.GONE);
					endTime = footTask.list.get(0).createTime;
					aFootBallNews.addAll(0, footTask.list);
					listFootBallTaskAdapter.notifyDataSetChanged();
				}
				break;
			// Load-more result: the footer is always removed, and on data the items are appended
			// and startTime moves to the last new item.
			case 2:
				FootBallTask loadedTask = (FootBallTask) msg.obj;
				lv_news.onFootLoadingComplete();
				lv_news.removeFooterView(footer);
				if (loadedTask == null || loadedTask.list == null
						|| loadedTask.list.size() == 0) {

				} else {
					startTime = loadedTask.list
							.get(loadedTask.list.size() - 1).createTime;
					aFootBallNews.addAll(loadedTask.list);
					listFootBallTaskAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The receiver is registered on the host activity only when xxReceiver is still null, so
		// it is registered at most once per fragment; onDestroy unregisters it.
		AppManager.getInstance().addActivity(getActivity());

		/** 发表足球任务通知 */
		IntentFilter filterxxad = new IntentFilter("publish foottask");
		if (xxReceiver == null) {
			xxReceiver = new XXReceiver();
			getActivity().registerReceiver(xxReceiver, filterxxad);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mainView = LayoutInflater.from(getActivity()).inflate(
				R.layout.footballnews, null);

		initView(mainView, savedInstanceState);

		return mainView;
	}

	/** 初始化布局控件的方法 */
	private void initView(View mainView, Bundle savedInstanceState) {

		// The query date defaults to today; the date picker can replace it later.
		date = Utils.getCurrentDate();

		arrayListClazz = new ArrayList<Clazz>();
		uid = UserPreference.getInstance(getActivity()).getUid();
		arrayListClazz = ClazzListManager.getInstance(getActivity())
				.getAllClazzList(uid, "1");

		// The first class in the list is the default selection; with no classes, classId stays ""
		// and every fetch path shows no data instead of calling the server.
		if (arrayListClazz != null && arrayListClazz.size() != 0) {

			classId = arrayListClazz.get(0).classId;
			studentId = arrayListClazz.get(0).studentId;

			// The label is className alone, or className(studentName) when a student name exists;
			// for example className X and studentName Y give "X(Y)".
			if (arrayListClazz.get(0).studentName == null
					|| "".equals(arrayListClazz.get(0).studentName)) {

				classTitle = arrayListClazz.get(0).className;

			} else {
				classTitle = arrayListClazz.get(0).className + "("
						+ arrayListClazz.get(0).studentName + ")";
			}
		}
		token = UserPreference.getInstance(getActivity()).getToken();
		// The header is inflated here but added to the list only by the handler, once a rank
		// arrives.
		header = getLayoutInflater(savedInstanceState).inflate(
				R.layout.footballtaskheader, null);
		iv_icon = (ImageView) header.findViewById(R.id.iv_icon);
		tv_jifen = (TextView) header.findViewById(R.id.tv_jifen);
		tv_rank = (TextView) header.findViewById(R.id.tv_rank);
		no_data = (ImageView) mainView.findViewById(R.id.no_data);
		tv_select = (TextView) mainView.findViewById(R.id.tv_select);
		rl_select = (RelativeLayout) mainView.findViewById(R.id.rl_select);
		rl_select.setOnClickListener(this);
		rl_select.setVisibility(View.VISIBLE);
		if (classId == null || "".equals(classId)) {
			tv_select.setText("时间：" + date + "  暂无班级");
		} else {
			tv_select.setText("时间：" + date + "  班级：" + classTitle);
		}

		lv_news = (CustomListView) mainView.findViewById(R.id.lv_news);
		allfootBallTask = new FootBallTask();
		aFootBallNews = new ArrayList<FootBallNews>();
		listFootBallTaskAdapter = new ListFootBallTaskAdapter(getActivity(),
				aFootBallNews);
		lv_news.setAdapter(listFootBallTaskAdapter);
		lv_news.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Taps on the load-more footer are ignored.
				if (view == footer) {
					return;
				}
				if (flaghead) {
					// With the header, position 1 is the header row and data item i is at position
					// i + 2; for example, position 3 opens aFootBallNews.get(1).
					if (position == 1) {

						// 跳转到完成足球任务的界面
						ArrayList<FootBallNews> myNews = allfootBallTask.myList;
						// Passes the whole myList of the last full load, plus the current class
						// and student, to MyFootTaskActivity.
						Intent intent = new Intent(getActivity(),
								MyFootTaskActivity.class);
						intent.putExtra("mylist", myNews);
						intent.putExtra("classId", classId);
						intent.putExtra("studentId", studentId);
						startActivity(intent);
					} else {
						// 跳转到足球任务详情
						FootBallNews footBallNews = aFootBallNews
								.get(position - 2);
						Intent intent = new Intent(getActivity(),
								FootTaskDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("footnews", footBallNews);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				} else {
					// 跳转到足球任务详情
					FootBallNews footBallNews = aFootBallNews
							.get(position - 1);
					// Without the header, data item i is at position i + 1, so position 1 opens
					// aFootBallNews.get(0).
					Intent intent = new Intent(getActivity(),
							FootTaskDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("footnews", footBallNews);
					intent.putExtras(bundle);
					startActivity(intent);

				}

			}

		});
		lv_news.state = 3;
		setListener();
		getFootBallNews();
	}

	/**
	 * Full reload for the current classId, studentId and date; the result is appended, so callers
	 * clear aFootBallNews first when they want a fresh list.
	 */
	protected void getFootBallNews() {
		// flagget makes overlapping calls a no-op until the handler or an early-exit path below
		// resets it.
		if (!flagget) {
			flagget = true;
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				try {
					// With no class selected nothing is requested; the guard is reset at once,
					// since no handler message will follow.
					if (classId == null || "".equals(classId)) {
						flagget = false;
						lv_news.onRefreshComplete();
						no_data.setVisibility(View.VISIBLE);
					} else {
						final String url = Global.FootBallApi
								+ "api/v2/searchfootball";
						final JSONObject obj = new JSONObject();
						obj.put("type", "10000088");
						// flag "-1" marks the full load, unlike "1" for refresh and "0" for load
						// more; only load more and refresh add a time bound.
						obj.put("flag", "-1");
						obj.put("classId", classId);
						obj.put("studentId", studentId);
						obj.put("date", date);
						Thread thread = new Thread() {
							public void run() {
								super.run();
								FootBallTask footBallTask = JsonUtil
										.getFootBallTaskJson(obj.toString(),
												url, uid, token);

								Message msg = handler.obtainMessage();
								msg.what = 0;
								msg.obj = footBallTask;
								handler.sendMessage(msg);

							};
						};
						thread.start();
					}
				} catch (Exception e) {
					flagget = false;
					lv_news.onRefreshComplete();
					no_data.setVisibility(View.VISIBLE);
					CommonTools.showToast(getActivity(), "获取失败!");
				}
			} else {
				flagget = false;
				lv_news.onRefreshComplete();
				no_data.setVisibility(View.VISIBLE);
				CommonTools.showToast(getActivity(), "网络连接不可用!");
			}
		}

	}

	/** 为ListView设置监听,监听下拉刷新、加载更多事件 */
	private void setListener() {
		// Pull-to-refresh does not use the flagget guard, so it can run alongside a full load.
		lv_news.setOnRefreshListner(new OnRefreshListner() {

			@Override
			public void onRefresh() {

				if (NetworkUtils.isNetworkAvailable(getActivity())) {
					try {
						if (classId == null || "".equals(classId)) {
							lv_news.onRefreshComplete();
							CommonTools.showToast(getActivity(), "暂无数据!");
						} else {
							final String url = Global.FootBallApi
									+ "api/v2/searchfootball";
							final JSONObject obj = new JSONObject();
							obj.put("type", "10000088");
							obj.put("flag", "1");
							obj.put("classId", classId);
							obj.put("studentId", studentId);
							obj.put("date", date);
							// The newest known createTime (endTime) is sent as startTime, and the
							// handler prepends the reply.
							obj.put("startTime", endTime);
							Thread thread = new Thread() {
								public void run() {
									super.run();
									FootBallTask foot2BallTask = JsonUtil
											.getFootBallTaskJson(obj.toString(),
													url, uid, token);
									Message msg = handler.obtainMessage();
									msg.what = 1;
									msg.obj = foot2BallTask;
									handler.sendMessage(msg);

								};
							};
							thread.start();
						}
					} catch (Exception e) {
						lv_news.onRefreshComplete();
						CommonTools.showToast(getActivity(), "获取失败!");
					}

				} else {
					lv_news.onRefreshComplete();
					CommonTools.showToast(getActivity(), "网络连接不可用!");
				}

			}
		});

		// The footer is inflated once and reused, being added and removed as load-more starts and
		// ends.
		footer = View.inflate(getActivity(), R.layout.footer, null);
		/** 监听是否加载更多 */
		lv_news.setOnAddFootListener(new OnAddFootListener() {

			@Override
			public void addFoot() {
				// The footer is offered only once at least 10 items are loaded; with 9 items no
				// footer is added.
				if (aFootBallNews.size() >= 10) {
					lv_news.addFooterView(footer);
				}
			}
		});

		/** 实现加载更多的操作 */
		lv_news.setOnFootLoadingListener(new MyFoodListener());

	}

	/** 加载更多数据 */
	class MyFoodListener implements OnFootLoadingListener {

		/**
		 * Each failure path ends the loading state and removes the footer, matching what the
		 * handler does on success.
		 */
		@Override
		public void onFootLoading() {
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				try {
					if (classId == null || "".equals(classId)) {
						lv_news.onFootLoadingComplete();
						lv_news.removeFooterView(footer);
						CommonTools.showToast(getActivity(), "暂无数据!");
					} else {
						final String url = Global.FootBallApi
								+ "api/v2/searchfootball";
						final JSONObject obj = new JSONObject();
						obj.put("type", "10000088");
						obj.put("flag", "0");
						obj.put("classId", classId);
						obj.put("studentId", studentId);
						obj.put("date", date);
						// The oldest known createTime (startTime) is sent as endTime, and the
						// handler appends the reply.
						obj.put("endTime", startTime);
						Thread thread = new Thread() {
							public void run() {
								super.run();
								FootBallTask foot2BallTask = JsonUtil
										.getFootBallTaskJson(obj.toString(),
												url, uid, token);
								Message msg = handler.obtainMessage();
								msg.what = 2;
								msg.obj = foot2BallTask;
								handler.sendMessage(msg);

							};
						};
						thread.start();

					}
				} catch (Exception e) {
					lv_news.onFootLoadingComplete();
					lv_news.removeFooterView(footer);
					CommonTools.showToast(getActivity(), "获取失败!");
				}

			} else {
				lv_news.onFootLoadingComplete();
				lv_news.removeFooterView(footer);
				CommonTools.showToast(getActivity(), "网络连接不可用!");
			}

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start here pairs with the page end in onPause under the same mPageName.
		MobclickAgent.onPageStart(mPageName);
		lv_news.onRefreshComplete();
		// The first onResume skips fetching because initView has just fetched; later resumes
		// refetch only when the list is empty.
		if (flag) {
			if (aFootBallNews != null && aFootBallNews.size() == 0) {
				getFootBallNews();
			}
		}
		flag = true;
	}

	private final String mPageName = "TaskFragment";
	private XXReceiver xxReceiver = null;

	@Override
	protected void lazyLoad() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Confirms the popup: the fields already hold the picked date and class, so this relabels,
		// empties the list and header, and reloads.
		case R.id.make_sure:
			selectPopupWindow.dismiss();
			tv_select.setText("时间：" + date + "  班级：" + classTitle);
			if (aFootBallNews != null) {
				aFootBallNews.clear();
				listFootBallTaskAdapter.notifyDataSetChanged();
			}
			lv_news.removeHeaderView(header);
			getFootBallNews();
			break;
		case R.id.cancel:
			selectPopupWindow.dismiss();
			break;
		// The popup opens only when some class exists, since there is nothing to choose otherwise.
		case R.id.rl_select:
			if (classId != null && !"".equals(classId)) {
				showselectPopupWindow();
			}
			break;
		case R.id.et_time:
			timepickerDate(et_time, "查询时间");
			break;
		case R.id.et_class:
			// Arrays are sized to arrayListClazz and filled in the same order, and the labels
			// follow the same rule as in initView.
			classNames = new String[arrayListClazz.size()];
			classNamesId = new String[arrayListClazz.size()];
			studentIds = new String[arrayListClazz.size()];

			for (int i = 0; i < arrayListClazz.size(); i++) {
				if (arrayListClazz.get(i).studentName == null
						|| "".equals(arrayListClazz.get(i).studentName)) {

					classNames[i] = arrayListClazz.get(i).className;

				} else {
					classNames[i] = arrayListClazz.get(i).className + "("
							+ arrayListClazz.get(i).studentName + ")";
				}
				classNamesId[i] = arrayListClazz.get(i).classId;
				studentIds[i] = arrayListClazz.get(i).studentId;
			}

			String titleName = "选择班级";

			OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int which, long l) {
					// The pick is written to classTitle, classId and studentId straight away,
					// before make_sure; make_sure only triggers the reload.
					classTitle = classNames[which];
					classId = classNamesId[which];
					studentId = studentIds[which];
					et_class.setText(classTitle);
					whichId = which;
					DialogItemManager.getInstance().cancelAlertDialog();
				}
			};
			DialogItemManager dialogItemManager = DialogItemManager
					.getInstance();
			dialogItemManager.setSingleChoiceItems(getActivity(), classNames,
					titleName, whichId, itemClickListener).show();

			break;

		default:
			break;
		}

	}

	private void showselectPopupWindow() {

		// The popup is built once and kept; et_time and et_class keep its fields so onClick can
		// refer to them on later openings.
		if (selectPopupWindow == null) {

			View view = View.inflate(getActivity(), R.layout.select_timeclass,
					null);

			et_time = (EditText) view.findViewById(R.id.et_time);
			et_class = (EditText) view.findViewById(R.id.et_class);
			Button cancel = (Button) view.findViewById(R.id.cancel);
			Button make_sure = (Button) view.findViewById(R.id.make_sure);

			et_time.setText(date);
			et_class.setText(classTitle);
			et_time.setOnClickListener(this);
			et_class.setOnClickListener(this);
			cancel.setOnClickListener(this);
			make_sure.setOnClickListener(this);

			selectPopupWindow = new PopupWindow(getActivity());
			// A background drawable is set so that, with outside touch enabled, tapping outside
			// the popup dismisses it.
			selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());

			selectPopupWindow.setFocusable(true);
			selectPopupWindow.setTouchable(true);
			selectPopupWindow.setOutsideTouchable(true);
			selectPopupWindow.setContentView(view);
			selectPopupWindow.setWidth(LayoutParams.WRAP_CONTENT);
			selectPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			selectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// Undoes the 0.5 dimming applied when the popup is shown, however it was
					// dismissed.
					WindowManager.LayoutParams lp = getActivity().getWindow()
							.getAttributes();
					lp.alpha = 1f;
					getActivity().getWindow().setAttributes(lp);
				}
			});
		}
		// The first child of the activity's content view serves as the anchor for placing the
		// popup at the centre.
		View parent = ((ViewGroup) getActivity().findViewById(
				android.R.id.content)).getChildAt(0);
		selectPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
			// 设置背景颜色变暗
			WindowManager.LayoutParams lp = getActivity().getWindow()
					.getAttributes();
			// Dims the whole activity window behind the popup; the dismiss listener restores alpha
			// to 1.
			lp.alpha = 0.5f;
			getActivity().getWindow().setAttributes(lp);
			selectPopupWindow.update();

	}

	/** 时间选择器 */
	@SuppressWarnings("deprecation")
	public String timepickerDate(final TextView view, String title) {

		// A new picker view and popup are built on every call, and startPopupWindow always refers
		// to the latest one.
		View timepickerview = LayoutInflater.from(
				getActivity().getApplicationContext()).inflate(
				R.layout.footbal_timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(getActivity());
		wheelMain = new FootTimeWheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		calendar.set(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		// Non-empty text is split on '-' into year, month and day; an empty field falls back to
		// today from the Calendar.
		if (!view.getText().toString().trim().equals("")) {
			String[] date = view.getText().toString().split("-");
			year = Integer.valueOf(date[0]);
			// Calendar months start at 0, so a middle part of 5 becomes month 4.
			month = Integer.valueOf(date[1]) - 1;
			day = Integer.valueOf(date[2]);
		}
		wheelMain.initDateTimePicker(year, month, day, 0, 0);
		TextView titlet = (TextView) timepickerview.findViewById(R.id.title);
		titlet.setText(title);
		timePicker1 = (LinearLayout) timepickerview
				.findViewById(R.id.timePicker1);
		Button cancel = (Button) timepickerview.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startPopupWindow.dismiss();
			}
		});
		Button next = (Button) timepickerview.findViewById(R.id.next);
		next.setText("确定");
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picked value goes straight into date, the query field, as well as into the
				// text view, before make_sure.
				date = wheelMain.getTime();

				view.setText(wheelMain.getTime());
				startPopupWindow.dismiss();
			}
		});
		// Sized MATCH_PARENT so the picker covers the screen, shown at the centre.
		startPopupWindow = new PopupWindow(getActivity());
		startPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		startPopupWindow.setFocusable(true);
		startPopupWindow.setTouchable(true);
		startPopupWindow.setOutsideTouchable(true);
		startPopupWindow.setContentView(timepickerview);
		startPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
		startPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
		startPopupWindow.showAtLocation(timepickerview, Gravity.CENTER, 0, 0);
		startPopupWindow.update();
		return null;
	}

	@Override
	public void onPause() {
		// Ends the page started in onResume.
		MobclickAgent.onPageEnd(mPageName);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver on the same activity it was registered on in onCreate, then
		// nulls the field.
		if (xxReceiver != null) {
			getActivity().unregisterReceiver(xxReceiver);
			xxReceiver = null;
		}
	}

	/**
	 * 发表足球任务后重新加载列表的通知
	 * 
	 */
	public class XXReceiver extends BroadcastReceiver {
		/**
		 * Runs the same clear-and-reload steps as make_sure whenever the "publish foottask"
		 * broadcast arrives.
		 */
		@Override
		public void onReceive(Context arg0, Intent intent) {

			// The filter in onCreate already limits delivery to this action, so this check repeats
			// it.
			if (intent.getAction().equals("publish foottask")) {

				if (aFootBallNews != null) {
					aFootBallNews.clear();
					listFootBallTaskAdapter.notifyDataSetChanged();
				}
				lv_news.removeHeaderView(header);
				getFootBallNews();

			}
		}
	}

	@Override
	public void stateUpdate() {
		// Stops the refresh indicator only when the list has exactly one header view and the list
		// has already been created.
		if (lv_news != null && lv_news.getHeaderViewsCount() == 1) {
			lv_news.onRefreshComplete();
		}
	}

}
