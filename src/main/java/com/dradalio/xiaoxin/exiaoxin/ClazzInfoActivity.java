/*
 * Shows homework and class notices in one list screen, with two tabs, a horizontal strip of class
 * filters and an all-classes filter. Each loader posts a search for every class the user belongs
 * to or for the one selected class. It turns the JSON array reply into NoticeItem objects whose
 * read flags come from the local database, then passes them to showHomeworks or showNotices, which
 * sort, store and bind them. Homework is kept in allItems and paged with classOffset/classPage;
 * notices are kept in classItems and paged with allOffset/allPage. isNoticeMode, selectedClassId
 * and the two remembered filter positions decide which loader each tap, load-more or publish
 * result calls.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.ClassTabAdapter;
import com.dradalio.xiaoxin.adapter.HomeworkListAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.dao.ClassDao;
import com.dradalio.xiaoxin.model.ClassInfo;
import com.dradalio.xiaoxin.model.NoticeItem;
import com.dradalio.xiaoxin.util.DialogUtil;
import com.dradalio.xiaoxin.util.HttpClientHolder;
import com.dradalio.xiaoxin.util.ItemDateComparator;
import com.dradalio.xiaoxin.util.NetworkUtil;
import com.dradalio.xiaoxin.util.UserPrefs;
import com.dradalio.xiaoxin.view.CustomListView;
import com.dradalio.xiaoxin.view.CustomListView.OnLoadMoreListener;
import com.dradalio.xiaoxin.view.HorizontalListView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for the filter text, both tabs, the back and publish buttons
 * and the copy popup's buttons, so every click is routed through the single onClick switch.
 */
public class ClazzInfoActivity extends BaseActivity implements OnClickListener {
	private HorizontalListView classTabs;
	private Button backButton;
	private Button publishButton;
	private Button classInfoButton;
	CustomListView listView;
	/**
	 * Static, so it is shared by every instance and readable from other classes; it is true only
	 * between onResume and onPause.
	 */
	public static boolean isResumed = false;

	HomeworkListAdapter listAdapter;
	ClassTabAdapter classAdapter;
	boolean isAllFilter = false;
	/**
	 * An empty string means all classes. Load-more uses it to choose between the all-class loaders
	 * and the single-class loaders, and the single-class loaders send it as the only class id.
	 */
	String selectedClassId = "";
	private final String TAG = "ClazzInfoActivity";
	private String userId = "";
	ArrayList<NoticeItem> cachedItems = new ArrayList<NoticeItem>();
	/**
	 * Holds the notices shown on the notice tab. showNotices replaces its contents, and switching
	 * back to the notice tab redisplays it without a request while it is non-empty.
	 */
	List<NoticeItem> classItems;
	/**
	 * Holds the homework shown on the homework tab. showHomeworks replaces its contents and builds
	 * a new adapter over it.
	 */
	List<NoticeItem> allItems;

	/**
	 * classOffset is the length of the last homework reply, and classPage counts load-more events
	 * on the homework tab. Both are reset to zero whenever the homework filter changes.
	 */
	int classOffset = 0;
	int classPage = 0;

	/**
	 * The notice tab's counterparts of classOffset and classPage. allOffset is set from the notice
	 * reply length, and allPage is advanced by load-more.
	 */
	int allOffset = 0;
	int allPage = 0;

	boolean isNoticeMode = false;
	/**
	 * Each value is the classList index of the class filter remembered for one tab, with -1
	 * meaning all classes. The tab switch in onClick restores the matching value into
	 * selectedClassId and the strip selection.
	 */
	int homeworkClassPos = -1;
	int noticeClassPos = -1;
	ArrayList<ClassInfo> classList;
	/**
	 * Rebuilt from the class table on every all-class load. The single-class loaders build their
	 * own local array and do not touch this field.
	 */
	JSONArray classIds;
	/**
	 * Footer appended by load-more once paging is exhausted. It is removed again on a tab switch
	 * so that it does not carry over to the other list.
	 */
	View footerView;
	private Button noticeTab;
	private Button homeworkTab;
	TextView filterText;
	boolean isLoaded = true;
	/**
	 * Defaults to "1"; initView overwrites it from the launching intent's "flag" extra when the
	 * intent has any extras.
	 */
	private String entryFlag = "1";
	private RelativeLayout tipLayout;
	private ImageView tipImage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.home_category_class);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		filterText = (TextView) findViewById(R.id.all_task_filter);
		tipLayout = (RelativeLayout) findViewById(R.id.clazz_tips);
		tipImage = (ImageView) findViewById(R.id.tip_image);
		classTabs = (HorizontalListView) findViewById(R.id.classTabs);
		listView = (CustomListView) findViewById(R.id.listView);
		backButton = (Button) findViewById(R.id.backBtn);
		noticeTab = (Button) findViewById(R.id.btn_notice_tab);
		homeworkTab = (Button) findViewById(R.id.btn_homework_tab);

		// The publish button is only looked up, shown and wired when the stored role equals "教师"
		// ignoring case. For any other role publishButton stays null, and the btn_publish case is
		// never reached from this screen.
		if (UserPrefs.getInstance(this).getUserRole().equalsIgnoreCase("教师")) {
			publishButton = (Button) findViewById(R.id.btn_publish);
			publishButton.setVisibility(View.VISIBLE);
			publishButton.setOnClickListener(this);
		}
	}

	@Override
	protected void initView() {
		// When the extras exist but carry no "flag" key, getString returns null and entryFlag
		// becomes null.
		if (getIntent().getExtras()!=null) {
			entryFlag = getIntent().getExtras().getString("flag");		
		}
		userId=UserPrefs.getInstance(this).getUserId();
		classIds = new JSONArray();
		filterText.setOnClickListener(this);
		backButton.setOnClickListener(this);
		noticeTab.setOnClickListener(this);
		homeworkTab.setOnClickListener(this);
		
		classItems = new ArrayList<NoticeItem>();
		allItems = new ArrayList<NoticeItem>();
		classList = new ArrayList<ClassInfo>();
		listAdapter = new HomeworkListAdapter(this, classItems);
		listView.setAdapter(listAdapter);
		// Replaces the empty list created just above with the stored classes for this user,
		// passing "1" as the second query argument.
		classList = ClassDao.getInstance(this).queryClasses(
				UserPrefs.getInstance(this).getUserId(), "1");
		// Removes later entries whose classId repeats an earlier one, so the first occurrence
		// stays. j runs backwards, so a removal only shifts indices that were already checked.
		// Example with ids A,B,A,C,B: pass i=0 removes index 2, leaving A,B,C,B; pass i=1 removes
		// index 3, leaving A,B,C.
		for (int i = 0; i < classList.size() - 1; i++) {
			for (int j = classList.size() - 1; j > i; j--) {
				if (classList.get(j).classId
						.equals(classList.get(i).classId)) {
					classList.remove(j);
				}
			}
		}
		// The strip adapter shares the deduplicated classList. The remembered positions and
		// selectedClassId are all indices into this same list.
		classAdapter = new ClassTabAdapter(this, classList);
		classTabs.setAdapter(classAdapter);
		classTabs.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Strip position 0 is the all-classes entry, so strip position p maps to classList
				// index p-1. Tapping strip position 3, for example, selects classList.get(2).
				if (pos != 0) {
					pos = pos - 1;
					selectedClassId = classList.get(pos).classId;
					filterText.setTextColor(getResources().getColor(
							R.color.topic_main_green));
					// With isNoticeMode set the notice tab is active. The chosen position is
					// therefore remembered in noticeClassPos, and that tab's paging counters
					// restart at zero before the reload.
					if (isNoticeMode) {
						noticeClassPos = pos;
						allOffset = 0;
						allPage = 0;
						if (classItems != null && classItems.size() != 0) {
							classItems.clear();
						}

						listView.pageSize = 3;
						listView.showLoading();
						loadNotices();
						classAdapter.setSelected(pos);
						classAdapter.notifyDataSetChanged();
						classTabs.setSelection(pos);
					} else {
						// Homework branch: the position is remembered in homeworkClassPos, and the
						// homework paging counters and cached homework list are reset before the
						// single-class reload.
						homeworkClassPos = pos;
						classOffset = 0;
						classPage = 0;
						if (allItems != null && allItems.size() != 0) {
							allItems.clear();
						}
						listView.pageSize = 3;
						listView.showLoading();
						loadHomeworks();
						classAdapter.setSelected(pos);
						classAdapter.notifyDataSetChanged();
						classTabs.setSelection(pos);
					}

				} else {
					// The all entry clears selectedClassId and the remembered position of the
					// active tab only. The other tab keeps its own filter for when it is reopened.
					isAllFilter = true;
					selectedClassId = "";
					if (isNoticeMode) {
						noticeClassPos = -1;
						allOffset = 0;
						allPage = 0;
						if (classItems != null && classItems.size() != 0) {
							classItems.clear();
						}
						listView.pageSize = 3;
						listView.showLoading();
						loadAllNotices();
						classAdapter.setSelected(-1);
						classAdapter.notifyDataSetChanged();
						classTabs.setAdapter(classAdapter);
					} else {
						homeworkClassPos = -1;
						classOffset = 0;
						classPage = 0;
						if (allItems != null && allItems.size() != 0) {
							allItems.clear();
						}
						listView.pageSize = 3;
						listView.showLoading();
						loadAllHomeworks();
						classAdapter.setSelected(-1);
						classAdapter.notifyDataSetChanged();
						classTabs.setAdapter(classAdapter);
					}
				}
			}
		});
		// With at most one class the filter strip offers no real choice, so the tip overlay is
		// hidden.
		if(classList.size()<=1){
			tipLayout.setVisibility(View.GONE);
			tipImage.setVisibility(View.GONE);
		}
		setupListListeners();
		// The loading state is shown before the first request, and the success and failure paths
		// of the loaders clear it.
		listView.pageSize = 3;
		listView.showLoading();
		// An entry flag of "2" opens on the notice tab: it applies the same button styling as the
		// notice tab button and sets isNoticeMode before the first load. Any other value,
		// including null, loads homework.
		if("2".equals(entryFlag)){
			homeworkTab
					.setBackgroundResource(R.drawable.topic_main_tabkuang_right_press);
			noticeTab
					.setBackgroundResource(R.drawable.topic_main_tabkuang_left_nor);
			isNoticeMode = true;
			loadAllNotices();
		}else{
			loadAllHomeworks();
		}
		
	}

	/**
	 * Three load-more listeners are registered. The first does the paging, the second marks
	 * isLoaded, and the third installs an item click listener on the list view that disables the
	 * list view when a row is tapped.
	 */
	private void setupListListeners() {
		listView.addOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Each branch advances the active tab's page and reloads only while page*20 is no
				// more than the last reply length. Example with 45 notices: page 1 gives 20<=45
				// and reloads, page 2 gives 40<=45 and reloads, page 3 gives 60>45, so loadOk is
				// called and the footer is shown.
				if (selectedClassId.equals("")) {
					if (isNoticeMode) {
						allPage++;
						// A reload posts the same search with an empty index field, and the show
						// method replaces the list with the whole reply rather than appending to
						// it.
						if (allPage * 20 <= allOffset) {
							loadAllNotices();
						} else {
							listView.loadOk();
							// Removing the footer before adding it keeps a single copy when
							// load-more reaches the end repeatedly.
							listView.removeFooterView(footerView);
							listView.addFooterView(footerView);
						}
					} else {
						classPage++;
						if (classPage * 20 <= classOffset) {
							loadAllHomeworks();
						} else {
							listView.loadOk();
							listView.removeFooterView(footerView);
							listView.addFooterView(footerView);
						}

					}
				} else {
					if (isNoticeMode) {
						allPage++;
						if (allPage * 20 <= allOffset) {
							loadNotices();
						} else {
							listView.loadOk();
							listView.removeFooterView(footerView);
							listView.addFooterView(footerView);
						}
					} else {

						classPage++;
						if (classPage * 20 <= classOffset) {
							loadHomeworks();
						} else {
							listView.loadOk();
							listView.removeFooterView(footerView);
							listView.addFooterView(footerView);
						}

					}
				}

			}
		});

		// footerView is assigned here, after the paging listener above is registered; that
		// listener only reads it when a load-more event fires.
		footerView = View.inflate(this, R.layout.foot_error, null);
		listView.addOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				isLoaded = true;
			}
		});

		listView.addOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						listView.setEnabled(false);
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the filter text resets to all classes on the active tab only. It clears that
		// tab's cached list and paging counters before reloading, so the reply starts from an
		// empty list.
		case R.id.all_task_filter:
			filterText.setTextColor(getResources().getColor(R.color.main_color));
			isAllFilter = false;
			selectedClassId = "";
			classAdapter.setSelected(-1);
			classAdapter.notifyDataSetChanged();
			
			if (isNoticeMode) {
				noticeClassPos = -1;
				allOffset = 0;
				allPage = 0;
				if (classItems != null && classItems.size() != 0) {
					classItems.clear();
				}
				listView.pageSize = 3;
				listView.showLoading();
				loadAllNotices();

			} else {
				homeworkClassPos = -1;
				classOffset = 0;
				classPage = 0;
				if (allItems != null && allItems.size() != 0) {
					allItems.clear();
				}
				listView.pageSize = 3;
				listView.showLoading();
				loadAllHomeworks();
			}
			break;
		case R.id.btn_notice_tab:
			// Acts only when leaving the homework tab, so repeated taps on the notice tab do
			// nothing. The list is reset and the old footer removed before the notice list is
			// shown.
			if (!isNoticeMode) {
				listView.pageSize = 3;
				listView.showLoading();
				listView.reset();
				listView.removeFooterView(footerView);
				// Restores the class filter remembered for the notice tab, selectedClassId included.
				// A value of -1 colors the all filter as active; any other position colors it as a
				// class selection.
				if (noticeClassPos == -1) {
					filterText.setTextColor(getResources().getColor(R.color.main_color));
					selectedClassId = "";
				} else {
					filterText.setTextColor(getResources().getColor(R.color.topic_main_green));
					selectedClassId = classList.get(noticeClassPos).classId;
				}
				classAdapter.setSelected(noticeClassPos);
				classAdapter.notifyDataSetChanged();
				homeworkTab
						.setBackgroundResource(R.drawable.topic_main_tabkuang_right_press);
				noticeTab
						.setBackgroundResource(R.drawable.topic_main_tabkuang_left_nor);
				// Cached notices are redisplayed through showNotices(null) without any request.
				// With an empty cache the adapter is emptied, then the loader that matches the
				// remembered filter runs, and the notice paging counters are zeroed after that
				// call.
				if (classItems.size() != 0) {
					showNotices(null);

					listView.hideLoading();
				} else {
					listAdapter.setItems((List) null);
					listAdapter.notifyDataSetChanged();
					listView.pageSize = 3;
					listView.showLoading();
					if (noticeClassPos != -1) {
						loadNotices();
					} else {
						loadAllNotices();
					}
					allOffset = 0;
					allPage = 0;
				}
				// The mode flips only after the display and the load are started; the notice
				// loaders and showNotices do not read isNoticeMode.
				isNoticeMode = true;
			}
			break;
		case R.id.btn_homework_tab:
			// Mirror of the notice tab case: it restores homeworkClassPos, shows cached homework
			// through showHomeworks(null) when there is any, and otherwise reloads and zeroes
			// classOffset and classPage.
			if (isNoticeMode) {
				listView.pageSize = 3;
				listView.showLoading();
				listView.reset();
				listView.removeFooterView(footerView);
				if (homeworkClassPos == -1) {
					filterText.setTextColor(getResources().getColor(R.color.main_color));;
					selectedClassId = "";
				} else {
					filterText.setTextColor(getResources().getColor(R.color.topic_main_green));
					selectedClassId = classList.get(homeworkClassPos).classId;
				}
				classAdapter.setSelected(homeworkClassPos);
				classAdapter.notifyDataSetChanged();
				homeworkTab
						.setBackgroundResource(R.drawable.topic_main_tabkuang_right_nor);
				noticeTab
						.setBackgroundResource(R.drawable.topic_main_tabkuang_left_press);
				if (allItems.size() != 0) {
					showHomeworks(null);
					listView.hideLoading();
				} else {
					listAdapter.setItems((List) null);
					listAdapter.notifyDataSetChanged();
					listView.pageSize = 3;
					listView.showLoading();
					if (homeworkClassPos != -1) {
						loadHomeworks();

					} else {
						loadAllHomeworks();
					}

					classOffset = 0;
					classPage = 0;
				}
				isNoticeMode = false;
			}
			break;
		case R.id.backBtn:
			finish();
			break;
		// Request code 30 is used here, but onActivityResult tests the result code against 30, not
		// the request code.
		case R.id.btn_publish:
			Intent intent = new Intent(ClazzInfoActivity.this,
					PublishClazzActivity.class);
			startActivityForResult(intent, 30);
			break;
		// The popup buttons share this listener. Copy places the current copyText on the
		// clipboard, and both buttons close the popup.
		case R.id.bt_copy_gridview_dialog:
			copyToClipboard(copyText, ClazzInfoActivity.this);
			popupWindow.dismiss();
			break;
		case R.id.bt_cancel_gridview_dialog:
			popupWindow.dismiss();
			break;
		default:
			break;
		}
	}

	private PopupWindow popupWindow;

	@SuppressLint("NewApi")
	final void showCopyPopup() {
		LinearLayout showPop;
		LayoutInflater inflater = LayoutInflater.from(ClazzInfoActivity.this);
		showPop = (LinearLayout) inflater.inflate(R.layout.popup_dialog_show,
				null);
		Button btCopy = (Button) showPop
				.findViewById(R.id.bt_copy_gridview_dialog);
		Button btCancel = (Button) showPop
				.findViewById(R.id.bt_cancel_gridview_dialog);
		btCopy.setOnClickListener(this);
		btCancel.setOnClickListener(this);
		// The window is built and configured once and then reused. Its background drawable,
		// together with setOutsideTouchable, lets a touch outside the window dismiss it.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(ClazzInfoActivity.this);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setContentView(showPop);
			popupWindow.setWidth(LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			popupWindow.setAnimationStyle(R.style.AnimationPreview);
		}
		popupWindow.showAtLocation(noticeTab, Gravity.BOTTOM, 0, 0);
		popupWindow.update();

	}

	/**
	 * A null argument redisplays the cached allItems. A non-null list is sorted, replaces the
	 * cache and is then bound.
	 */
	protected void showHomeworks(ArrayList<NoticeItem> items) {
		if (items != null) {// 先将请求回来的数据保存起来
			if (items.size() != 0) {
				Collections.sort(items, new ItemDateComparator());
			}
			if (allItems != null
					&& allItems.size() != 0) {
				allItems.clear();
			}
			// Because the cache is cleared first, allItems ends up holding exactly this reply.
			// Each page reload therefore replaces the list rather than extending it.
			allItems.addAll(0,items);
		}

		// A fresh adapter is built on every call, so the delete and click listeners below always
		// belong to the adapter that is currently attached.
		listAdapter = new HomeworkListAdapter(ClazzInfoActivity.this, allItems);
		listAdapter.setOnDeleteListener(new HomeworkListAdapter.OnDeleteListener() {
			@Override
			public void deleteItem(final int pos) {
				// API levels above 10 use the custom dialog shown by DialogUtil. Level 10 and
				// below use CleanCacheDialog with the same OK and cancel button ids.
				if (Build.VERSION.SDK_INT > 10) {
					LinearLayout dialogView = (LinearLayout) LayoutInflater
							.from(ClazzInfoActivity.this).inflate(
									R.layout.custom_delete_dialog, null);
					DialogUtil.showCustomDialog(dialogView,
							ClazzInfoActivity.this);
					Button okButton = (Button) dialogView
							.findViewById(R.id.btn_ok);
					Button cancelButton = (Button) dialogView
							.findViewById(R.id.btn_cancel);
					okButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							DialogUtil.dismissCustomDialog();
							// pos comes from the adapter callback and is captured as final. The
							// delete request is sent before the local removal, and the local row
							// is removed even when deleteHomework only shows the offline toast.
							deleteHomework(allItems.get(pos).id,
									allItems.get(pos).classId);
							allItems.remove(pos);
							// Setting the adapter again makes the list redraw from allItems after
							// the removal.
							listView.setAdapter(listAdapter);
						}
					});
					cancelButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							DialogUtil.dismissCustomDialog();
						}
					});
				} else {
					final CleanCacheDialog dialog = new CleanCacheDialog(
							ClazzInfoActivity.this);
					dialog.cleaninfoTextView.setText("是否删除该作业?");
					dialog.show();
					Button okButton = (Button) dialog.findViewById(R.id.btn_ok);
					Button cancelButton = (Button) dialog
							.findViewById(R.id.btn_cancel);
					okButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
							deleteHomework(allItems.get(pos).id,
									allItems.get(pos).classId);
							allItems.remove(pos);
							listView.setAdapter(listAdapter);
						}
					});
					cancelButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
				}
			}
		});
		listAdapter.setOnItemClickListener(new HomeworkListAdapter.OnItemClickListener() {
			@Override
			public void clickItem(View view, int pos) {
				Intent intent = null;
				// A null category or any other value opens the general detail screen. The homework
				// loaders set category to "作業" on every item, so homework rows always open the
				// homework detail screen.
				if (allItems.get(pos).category != null
						&& allItems.get(pos).category.equals("作業")) {
					intent = new Intent(ClazzInfoActivity.this,
							ClassHomeworkDetailActivity.class);
					intent.putExtra("flag", "");
					intent.putExtra("title", allItems.get(pos).title);
					intent.putExtra("notice_id", allItems.get(pos).id);
					intent.putExtra("class_id", allItems.get(pos).classId);
					intent.putExtra("text", allItems.get(pos).content);
					intent.putExtra("item", allItems.get(pos));
					startActivity(intent);
				} else {
					intent = new Intent(ClazzInfoActivity.this,
							ClassInfoDetailActivity.class);
					intent.putExtra("flag", "");
					intent.putExtra("title", allItems.get(pos).title);
					intent.putExtra("notice_id", allItems.get(pos).id);
					intent.putExtra("class_id", allItems.get(pos).classId);
					intent.putExtra("text", allItems.get(pos).content);
					intent.putExtra("item", allItems.get(pos));
					intent.putExtra("class_name", allItems.get(pos).className);
					startActivity(intent);
				}
				// An unread row is marked read only once: its title is recolored in place, the
				// flag is set in memory, and the record is stored through DBHelper.setRead.
				if (!allItems.get(pos).isRead) {
					((TextView) view.findViewById(R.id.tx_name))
							.setTextColor(getResources().getColor(
									R.color.notifyNumBackgroundColor));
					allItems.get(pos).isRead = true;
					DBHelper helper = new DBHelper(ClazzInfoActivity.this);
					NoticeDetail note = new NoticeDetail(
							allItems.get(pos).content,
							allItems.get(pos).noticeTo, allItems.get(pos).state,
							allItems.get(pos).isRead);
					helper.setRead(allItems.get(pos).id, note);
				}
			}
		});
		listView.setAdapter(listAdapter);
		DialogUtil.dismissLoading();
		isLoaded = true;
	}

	/**
	 * Sends a DELETE to classes/{classId}/homeworks/{noticeId} with the Source, AccessToken and
	 * Uid headers. Both response handlers are empty, so the result does not change the screen.
	 */
	public void deleteHomework(String noticeId, String classId) {
		if (NetworkUtil.isNetworkAvailable(this)) {
			String url = Global.UrlApi + "api/v2/classes/" + classId
					+ "/homeworks/" + noticeId;
			HttpClientHolder.getInstance().getClient().addHeader("Source", "102");
			HttpClientHolder.getInstance().getClient()
					.addHeader("AccessToken", UserPrefs.getInstance(this).getAccessToken());
			HttpClientHolder.getInstance().getClient()
					.addHeader("Uid", UserPrefs.getInstance(this).getUserId());
			HttpClientHolder.getInstance().getClient().delete(this, url, new CustomHttpResponseHandler() {

				@Override
				protected void onSuccess(String responseString) {

				}

				@Override
				protected void onFailure(int statusCode, String responseString,
						Throwable error) {
				}

			});
			// the deleted item was the last visible one: load the next page right away
			if (listAdapter.getCount() == listView.getLastVisiblePosition()) {
				// The anonymous listener is created and invoked at once, running the same paging
				// step that the registered load-more listener runs.
				new OnLoadMoreListener() {
					@Override
					public void onLoadMore() {

						if (selectedClassId.equals("")) {
							if (isNoticeMode) {
								allPage++;
								if (allPage * 20 <= allOffset) {
									loadAllNotices();
								} else {
									listView.loadOk();
									listView.removeFooterView(footerView);
									listView.addFooterView(footerView);
								}
							} else {
								classPage++;
								if (classPage * 20 <= classOffset) {
									loadAllHomeworks();
								} else {
									listView.loadOk();
									listView.removeFooterView(footerView);
									listView.addFooterView(footerView);
								}

							}
						} else {
							if (isNoticeMode) {
								allPage++;
								if (allPage * 20 <= allOffset) {
									loadNotices();
								} else {
									listView.loadOk();
									listView.removeFooterView(footerView);
									listView.addFooterView(footerView);
								}
							} else {

								classPage++;
								if (classPage * 20 <= classOffset) {
									loadHomeworks();
								} else {
									listView.loadOk();
									listView.removeFooterView(footerView);
									listView.addFooterView(footerView);
								}

							}
						}

					}
				}.onLoadMore();
			}
		} else {
			DialogUtil.showToast(ClazzInfoActivity.this, "网络连接不可用!");
		}
	}

	/**
	 * Same request as deleteHomework, but on the notices path and without the follow-up paging
	 * step.
	 */
	public void deleteNotice(String noticeId, String classId) {
		if (NetworkUtil.isNetworkAvailable(this)) {
			String url = Global.UrlApi + "api/v2/classes/" + classId
					+ "/notices/" + noticeId;
			HttpClientHolder.getInstance().getClient().addHeader("Source", "102");
			HttpClientHolder.getInstance().getClient()
					.addHeader("AccessToken", UserPrefs.getInstance(this).getAccessToken());
			HttpClientHolder.getInstance().getClient()
					.addHeader("Uid", UserPrefs.getInstance(this).getUserId());
			HttpClientHolder.getInstance().getClient().delete(this, url, new CustomHttpResponseHandler() {

				@Override
				protected void onSuccess(String responseString) {

				}

				@Override
				protected void onFailure(int statusCode, String responseString,
						Throwable error) {
				}

			});
		} else {
			DialogUtil.showToast(ClazzInfoActivity.this, "网络连接不可用!");
		}
	}

	/**
	 * Unlike showHomeworks, this reuses the current adapter through setItems and refreshes it with
	 * notifyDataSetChanged instead of building a new one.
	 */
	protected void showNotices(ArrayList<NoticeItem> items) {

		if (items != null) {
			if (items.size() != 0) {
				Collections.sort(items, new ItemDateComparator());
			}
			if (classItems != null
					&& classItems.size() != 0) {
				classItems.clear();
			}
			// As with homework, the cleared cache is refilled with exactly this reply, so a reload
			// replaces the notice list.
			classItems.addAll(0,items);
		}

		listAdapter.setItems(classItems);
		listAdapter.setOnDeleteListener(new HomeworkListAdapter.OnDeleteListener() {
			@Override
			public void deleteItem(final int pos) {
				if (Build.VERSION.SDK_INT > 10) {
					LinearLayout dialogView = (LinearLayout) LayoutInflater
							.from(ClazzInfoActivity.this).inflate(
									R.layout.custom_delete_dialog, null);
					DialogUtil.showCustomDialog(dialogView,
							ClazzInfoActivity.this);
					Button okButton = (Button) dialogView
							.findViewById(R.id.btn_ok);
					Button cancelButton = (Button) dialogView
							.findViewById(R.id.btn_cancel);
					okButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							DialogUtil.dismissCustomDialog();
							deleteNotice(classItems.get(pos).id,
									classItems.get(pos).classId);
							classItems.remove(pos);
							listView.setAdapter(listAdapter);
						}
					});
					cancelButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							DialogUtil.dismissCustomDialog();
						}
					});
				} else {
					final CleanCacheDialog dialog = new CleanCacheDialog(
							ClazzInfoActivity.this);
					dialog.cleaninfoTextView.setText("是否删除该班级通知?");
					dialog.show();
					Button okButton = (Button) dialog.findViewById(R.id.btn_ok);
					Button cancelButton = (Button) dialog
							.findViewById(R.id.btn_cancel);
					okButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
							deleteNotice(classItems.get(pos).id,
									classItems.get(pos).classId);
							classItems.remove(pos);
							listView.setAdapter(listAdapter);
						}
					});
					cancelButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
				}
			}
		});
		listAdapter.setOnItemClickListener(new HomeworkListAdapter.OnItemClickListener() {
			@Override
			public void clickItem(View view, int pos) {
				Intent intent = null;
				// Notice items keep the server's "type" as their category, so only notices whose
				// type equals "作業" open the homework detail screen.
				if (classItems.get(pos).category != null
						&& classItems.get(pos).category.equals("作業")) {
					intent = new Intent(ClazzInfoActivity.this,
							ClassHomeworkDetailActivity.class);
					intent.putExtra("flag", "");
					intent.putExtra("title", classItems.get(pos).title);
					intent.putExtra("notice_id", classItems.get(pos).id);
					intent.putExtra("class_id", classItems.get(pos).classId);
					intent.putExtra("text", classItems.get(pos).content);
					intent.putExtra("item", classItems.get(pos));
					intent.putExtra("class_name",
							classItems.get(pos).className);
					startActivity(intent);
				} else {
					intent = new Intent(ClazzInfoActivity.this,
							ClassInfoDetailActivity.class);
					intent.putExtra("flag", "");
					intent.putExtra("title", classItems.get(pos).title);
					intent.putExtra("notice_id", classItems.get(pos).id);
					intent.putExtra("class_id", classItems.get(pos).classId);
					intent.putExtra("text", classItems.get(pos).content);
					intent.putExtra("item", classItems.get(pos));
					intent.putExtra("class_name",
							classItems.get(pos).className);
					startActivity(intent);
				}
				if (!classItems.get(pos).isRead) {
					((TextView) view.findViewById(R.id.tx_name))
							.setTextColor(getResources().getColor(
									R.color.notifyNumBackgroundColor));
					classItems.get(pos).isRead = true;
					DBHelper helper = new DBHelper(ClazzInfoActivity.this);
					NoticeDetail note = new NoticeDetail(
							classItems.get(pos).content,
							classItems.get(pos).noticeTo,
							classItems.get(pos).state,
							classItems.get(pos).isRead);
					helper.setRead(classItems.get(pos).id, note);
				}
			}
		});
		listAdapter.notifyDataSetChanged();
		DialogUtil.dismissLoading();
		isLoaded = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (30 == resultCode) {
			String type = data.getExtras().getString("type");
			String objectId = data.getExtras().getString("object");
			// A type equal to "班级作业" switches to the homework tab; every other type switches to
			// the notice tab.
			if (type.equals("班级作业")) {
				homeworkTab
					.setBackgroundResource(R.drawable.topic_main_tabkuang_right_nor);
				noticeTab
					.setBackgroundResource(R.drawable.topic_main_tabkuang_left_press);
				isNoticeMode = false;
				// "all" selects the all-class loader. Any other value is looked up in classList,
				// and the last match wins. If nothing matches, pos stays -1 while selectedClassId
				// still holds objectId, so the request uses that id and no strip entry is
				// selected.
				if (!objectId.equals("all")) {
					int pos = -1;
					for (int j = 0; j < classList.size(); j++) {
						if (classList.get(j).classId.equals(objectId)) {
							pos = j;
						}
					}
					filterText.setTextColor(getResources().getColor(
							R.color.topic_main_green));
					selectedClassId = objectId;
					homeworkClassPos = pos;
					listView.pageSize = 3;
					listView.showLoading();
					loadHomeworks();
					classAdapter.setSelected(pos);
					classTabs.setSelection(pos);
					classAdapter.notifyDataSetChanged();
				} else {
					selectedClassId = "";
					homeworkClassPos = -1;
					classAdapter.setSelected(-1);
					filterText.setTextColor(getResources().getColor(R.color.main_color));
					classTabs.setAdapter(classAdapter);
					listView.pageSize = 3;
					listView.showLoading();
					loadAllHomeworks();
				}
				// Rebinds the adapter to the homework cache right after the load starts; the
				// loader's success path later replaces that cache.
				if (listAdapter != null) {
					listAdapter.setItems(allItems);
					listAdapter.notifyDataSetChanged();
				}
			} else {
				filterText.setTextColor(getResources().getColor(R.color.main_color));
				homeworkTab
				.setBackgroundResource(R.drawable.topic_main_tabkuang_right_press);
				noticeTab
					.setBackgroundResource(R.drawable.topic_main_tabkuang_left_nor);
				isNoticeMode = true;
				if (!objectId.equals("all")) {
					int pos = -1;
					for (int j = 0; j < classList.size(); j++) {
						if (classList.get(j).classId.equals(objectId)) {
							pos = j;
						}
					}
					filterText.setTextColor(getResources().getColor(
							R.color.topic_main_green));
					selectedClassId = objectId;
					noticeClassPos = pos;
					listView.pageSize = 3;
					listView.showLoading();
					loadNotices();
					classAdapter.setSelected(pos);
					classTabs.setSelection(pos);
					classAdapter.notifyDataSetChanged();
				} else {
					selectedClassId = "";
					noticeClassPos = -1;
					classTabs.setAdapter(classAdapter);
					classAdapter.setSelected(-1);
					listView.pageSize = 3;
					listView.showLoading();
					loadAllNotices();
				}

				// A non-empty notice cache is rebound at once, while an empty one gets its paging
				// counters zeroed for the new load.
				if (classItems.size() != 0) {
					listAdapter.setItems(classItems);
					listAdapter.notifyDataSetChanged();
				} else {
					allOffset = 0;
					allPage = 0;
				}
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Posts a search for homework in all of the user's classes, with every stored class id, an
	 * empty homeworkIndex and flag "-1".
	 */
	public void loadAllHomeworks() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			HttpClientHolder.getInstance().getClient().addHeader("Source", "102");
			HttpClientHolder.getInstance().getClient()
					.addHeader("AccessToken", UserPrefs.getInstance(this).getAccessToken());
			HttpClientHolder.getInstance().getClient()
					.addHeader("Uid", UserPrefs.getInstance(this).getUserId());
			JSONObject object = new JSONObject();
			// The ids come from a fresh ClassDao query, not from the deduplicated classList, and
			// they replace the classIds field.
			ArrayList<ClassInfo> clazzs = ClassDao.getInstance(this).queryClasses(userId,"1");
			classIds = new JSONArray();
			for(ClassInfo classes:clazzs){
				classIds.put(classes.classId);
			}
			
			try {

				object.put("classIds", classIds);
				object.put("homeworkIndex", "");
				object.put("flag", "-1");

				HttpClientHolder.getInstance().getClient().post(ClazzInfoActivity.this,
						Global.UrlApi + "api/v2/classes/searchhomeworks",
						new StringEntity(object.toString(), "utf-8"),
						"application/json;charset=utf-8",
						new CustomHttpResponseHandler() {
							@Override
							protected void onSuccess(String responseString) {
								try {
									ArrayList<NoticeItem> items = new ArrayList<NoticeItem>();
									JSONArray array = new JSONArray(
											responseString);
									// The reply length becomes classOffset, the bound load-more
									// compares against. For example, a 45-item reply allows two
									// further reloads.
									classOffset = array.length();
									for (int i = 0; i < array.length(); i++) {
										JSONObject item = array
												.getJSONObject(i);
										NoticeItem notice = new NoticeItem();
										notice.classId = item.getString("classId");
										// Below API 19 the item date is read from createDate, and
										// otherwise from modifyDate; either string is what
										// ItemDateComparator later sorts on.
										if (Build.VERSION.SDK_INT < 19) {
											notice.createDate = item.getString("createDate");
										} else {
											notice.createDate = item.getString("modifyDate");
										}
										
										notice.id = item.getString("id");
										notice.title = item.getString("title");
										notice.category = "作業";
										notice.content = item.getString("text");
										// The read flag comes from the local detail record. An id
										// with no record is stored as unread, so the next load
										// finds it.
										DBHelper helper = new DBHelper(ClazzInfoActivity.this);
										NoticeDetail detail = helper.getNoticeDetail(notice.id);
										if (detail != null) {
											notice.isRead = detail.isRead;
										} else {
											notice.isRead = false;
											NoticeDetail noticeDetail = new NoticeDetail(
													item.getString("text"),
													item.getString("noticeTo"),
													item.getString("state"),
													notice.isRead);
											helper.addNoticeDetail(
													item.getString("id"),
													noticeDetail);
										}
										// The class name is found by scanning classList, and an id
										// absent from the list leaves className unset.
										for (ClassInfo clazz : classList) {
											if (clazz.classId.equals(item.getString("classId"))) {
												notice.className = clazz.className;
											}
										}
										notice.isPublishByTeacher = false;

										items.add(notice);
									}
									showHomeworks(items);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							protected void onFailure(int statusCode,
									String responseString, Throwable error) {
								listView.hideLoading();
								Log.d("xixi", "加载作业失败!");
							}
						});
			} catch (JSONException e) {
				listView.hideLoading();
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				listView.hideLoading();
				e.printStackTrace();
			}
		} else {
			listView.hideLoading();
			DialogUtil.showToast(ClazzInfoActivity.this, "网络连接不可用!");
		}
	}

	/**
	 * Text placed on the clipboard by the popup's copy button; it starts empty.
	 */
	String copyText = "";

	/**
	 * Same request and parsing as loadAllHomeworks, but the local classIds array holds only
	 * selectedClassId and hides the field of the same name.
	 */
	protected void loadHomeworks() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			HttpClientHolder.getInstance().getClient().addHeader("Source", "102");
			HttpClientHolder.getInstance().getClient()
					.addHeader("AccessToken", UserPrefs.getInstance(this).getAccessToken());
			HttpClientHolder.getInstance().getClient()
					.addHeader("Uid", UserPrefs.getInstance(this).getUserId());
			JSONObject object = new JSONObject();
			JSONArray classIds = new JSONArray();
			classIds.put(selectedClassId);
			try {

				object.put("classIds", classIds);
				object.put("homeworkIndex", "");
				object.put("flag", "-1");

				HttpClientHolder.getInstance().getClient().post(ClazzInfoActivity.this,
						Global.UrlApi + "api/v2/classes/searchhomeworks",
						new StringEntity(object.toString(), "utf-8"),
						"application/json;charset=utf-8",
						new CustomHttpResponseHandler() {
							@Override
							protected void onSuccess(String responseString) {
								try {
									ArrayList<NoticeItem> items = new ArrayList<NoticeItem>();
									JSONArray array = new JSONArray(
											responseString);
									classOffset = array.length();
									for (int i = 0; i < array.length(); i++) {
										JSONObject item = array
												.getJSONObject(i);
										NoticeItem notice = new NoticeItem();
										notice.classId = item
												.getString("classId");
										if (Build.VERSION.SDK_INT < 19) {
											notice.createDate = item.getString("createDate");
										} else {
											notice.createDate = item.getString("modifyDate");
										}
										notice.id = item.getString("id");
										notice.title = item.getString("title");
										notice.category = "作業";
										notice.content = item.getString("text");
										DBHelper helper = new DBHelper(ClazzInfoActivity.this);
										NoticeDetail detail = helper.getNoticeDetail(notice.id);
										if (detail != null) {
											notice.isRead = detail.isRead;
										} else {
											notice.isRead = false;
											NoticeDetail noticeDetail = new NoticeDetail(
													item.getString("text"),
													item.getString("noticeTo"),
													item.getString("state"),
													notice.isRead);
											helper.addNoticeDetail(
													item.getString("id"),
													noticeDetail);
										}
										for (ClassInfo clazz : classList) {
											if (clazz.classId.equals(item.getString("classId"))) {
												notice.className = clazz.className;
											}
										}
										notice.isPublishByTeacher = false;
										items.add(notice);
									}
									showHomeworks(items);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							protected void onFailure(int statusCode,
									String responseString, Throwable error) {
								listView.hideLoading();
								Log.d("xixi", "加载作业失败!");
							}
						});
			} catch (JSONException e) {
				listView.hideLoading();
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				listView.hideLoading();
				e.printStackTrace();
			}
		} else {
			listView.hideLoading();
			DialogUtil.showToast(ClazzInfoActivity.this, "网络连接不可用!");
		}
	}

	/**
	 * Notice counterpart of loadAllHomeworks. It posts to searchnotices with noticeIndex instead
	 * of homeworkIndex and keeps the server's "type" and "noticeTo" on each item.
	 */
	public void loadAllNotices() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			HttpClientHolder.getInstance().getClient().addHeader("Source", "102");
			HttpClientHolder.getInstance().getClient()
					.addHeader("AccessToken", UserPrefs.getInstance(this).getAccessToken());
			HttpClientHolder.getInstance().getClient()
					.addHeader("Uid", UserPrefs.getInstance(this).getUserId());
			JSONObject object = new JSONObject();
			ArrayList<ClassInfo> clazzs = ClassDao.getInstance(this).queryClasses(userId,"1");
			classIds = new JSONArray();
			for(ClassInfo classes:clazzs){
				classIds.put(classes.classId);
			}
			try {

				object.put("classIds", classIds);
				object.put("noticeIndex", "");
				object.put("flag", "-1");

				HttpClientHolder.getInstance().getClient().post(ClazzInfoActivity.this,
						Global.UrlApi + "api/v2/classes/searchnotices",
						new StringEntity(object.toString(), "utf-8"),
						"application/json;charset=utf-8",
						new CustomHttpResponseHandler() {

							@Override
							protected void onSuccess(String responseString) {
								try {
									ArrayList<NoticeItem> items = new ArrayList<NoticeItem>();
									JSONArray array = new JSONArray(
											responseString);
									allOffset = array.length();
									for (int i = 0; i < array.length(); i++) {
										JSONObject item = array
												.getJSONObject(i);
										NoticeItem notice = new NoticeItem();
										notice.classId = item
												.getString("classId");
										if (Build.VERSION.SDK_INT < 19) {
											notice.createDate = item.getString("createDate");
										} else {
											notice.createDate = item.getString("modifyDate");
										}
										notice.id = item.getString("id");
										notice.title = item.getString("title");
										notice.category = item.getString("type");
										notice.content = item.getString("text");
										notice.noticeTo = item.getString("noticeTo");
										DBHelper helper = new DBHelper(ClazzInfoActivity.this);
										NoticeDetail detail = helper.getNoticeDetail(notice.id);
										if (detail != null) {
											notice.isRead = detail.isRead;
										} else {
											notice.isRead = false;
											NoticeDetail noticeDetail = new NoticeDetail(
													item.getString("text"),
													item.getString("noticeTo"),
													item.getString("state"),
													notice.isRead);
											helper.addNoticeDetail(
													item.getString("id"),
													noticeDetail);
										}
										for (ClassInfo clazz : classList) {
											if (clazz.classId.equals(item.getString("classId"))) {
												notice.className = clazz.className;
											}
										}
										notice.isPublishByTeacher = false;
										items.add(notice);
									}
									showNotices(items);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							protected void onFailure(int statusCode,
									String responseString, Throwable error) {
								listView.hideLoading();
								Log.d("xixi", "加载通知公告失败!");
							}
						});
			} catch (JSONException e) {
				listView.hideLoading();
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				listView.hideLoading();
				e.printStackTrace();
			}
		} else {
			listView.hideLoading();
			DialogUtil.showToast(ClazzInfoActivity.this, "网络连接不可用!");
		}
	}

	/**
	 * Single-class notice search for selectedClassId. It sets only the AccessToken and Uid headers
	 * before posting.
	 */
	protected void loadNotices() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			HttpClientHolder.getInstance().getClient().addHeader("AccessToken", UserPrefs.getInstance(this).getAccessToken());
			HttpClientHolder.getInstance().getClient().addHeader("Uid", UserPrefs.getInstance(this).getUserId());
			JSONObject object = new JSONObject();
			JSONArray classIds = new JSONArray();
			classIds.put(selectedClassId);
			try {

				object.put("classIds", classIds);
				object.put("noticeIndex", "");
				object.put("flag", "-1");

				HttpClientHolder.getInstance().getClient().post(ClazzInfoActivity.this,
						Global.UrlApi + "api/v2/classes/searchnotices",
						new StringEntity(object.toString(), "utf-8"),
						"application/json;charset=utf-8",
						new CustomHttpResponseHandler() {

							@Override
							protected void onSuccess(String responseString) {
								try {
									ArrayList<NoticeItem> items = new ArrayList<NoticeItem>();
									JSONArray array = new JSONArray(
											responseString);
									// The reply length becomes allOffset, which paging on the
									// notice tab reads.
									allOffset = array.length();
									for (int i = 0; i < array.length(); i++) {
										JSONObject item = array
												.getJSONObject(i);
										NoticeItem notice = new NoticeItem();
										notice.classId = item
												.getString("classId");
										if (Build.VERSION.SDK_INT < 19) {
											notice.createDate = item.getString("createDate");
										} else {
											notice.createDate = item.getString("modifyDate");
										}
										notice.id = item.getString("id");
										notice.title = item.getString("title");
										notice.category = item.getString("type");
										notice.content = item.getString("text");
										notice.noticeTo = item.getString("noticeTo");
										DBHelper helper = new DBHelper(ClazzInfoActivity.this);
										NoticeDetail detail = helper.getNoticeDetail(notice.id);
										if (detail != null) {
											notice.isRead = detail.isRead;
										} else {
											notice.isRead = false;
											NoticeDetail noticeDetail = new NoticeDetail(
													item.getString("text"),
													item.getString("noticeTo"),
													item.getString("state"),
													notice.isRead);
											helper.addNoticeDetail(
													item.getString("id"),
													noticeDetail);
										}
										for (ClassInfo clazz : classList) {
											if (clazz.classId.equals(item
													.getString("classId"))) {
												notice.className = clazz.className;
											}
										}
										notice.isPublishByTeacher = false;
										items.add(notice);
									}
									showNotices(items);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							protected void onFailure(int statusCode,
									String responseString, Throwable error) {
								listView.hideLoading();
								Log.d("xixi", "加载通知公告失败!");
							}
						});
			} catch (JSONException e) {
				listView.hideLoading();
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				listView.hideLoading();
				e.printStackTrace();
			}
		} else {
			listView.hideLoading();
			DialogUtil.showToast(ClazzInfoActivity.this, "网络连接不可用!");
		}
	}

	/**
	 * On destroy, broadcasts the "com.csbjstx.service.clazzntcancel" action with an empty "msg"
	 * extra.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Intent intent=new Intent("com.csbjstx.service.clazzntcancel");
		intent.putExtra("msg","");
		sendBroadcast(intent);
	}
	@Override
	public void onResume() {
		super.onResume();
		isResumed = true;
		MobclickAgent.onPageStart("ClazzInfoActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		isResumed = false;
		MobclickAgent.onPageEnd("ClazzInfoActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * From API 11 the text goes into a ClipData whose label is the text itself. Older levels use
	 * the text-only clipboard manager. Any exception is swallowed, so a failure shows no toast.
	 */
	public void copyToClipboard(String text, Context context) {
		if (Build.VERSION.SDK_INT >= 11) {
			try {
				ClipboardManager clipboard = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText(text, text);
				clipboard.setPrimaryClip(clip);
				DialogUtil.showToast(this, "已复制到剪切板");
			} catch (Exception e) {
			}
		} else {
			try {
				android.text.ClipboardManager clipboard1 = (android.text.ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard1.setText(text);
				DialogUtil.showToast(this, "已复制到剪切板");
			} catch (Exception e) {
			}
		}
	}

}
