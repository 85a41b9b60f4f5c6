/*
 * Shows two tabs of security log entries for the watch named by the "terminalid" intent extra: tab
 * 1 holds watch events (charging reminders, low battery, fence crossings, SOS) and tab 2 holds
 * user events (phone follow authorizations, owner changes). Each tab's list is built by querying
 * several content-provider tables filtered by terminal and user, then merged newest first. Showing
 * a tab by button or horizontal swipe marks its unread rows read in the provider and passes the
 * list to PushMessageFragment. onCreate loads both lists and binds MainService, and the first
 * onResume registers a content observer on MSG_URI. Deletes and authorization changes write to the
 * provider and then reload or trim the in-memory lists that currentTab selects.
 */
package com.selravan.kids.activity;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.BaseHandler;
import com.selravan.kids.extra.MetaDataUtil;
import com.selravan.kids.extra.PrefsUtil;
import com.selravan.kids.extra.net.GetOwnerLogResult;
import com.selravan.kids.extra.net.TerminalConfigResult;
import com.selravan.kids.extra.push.DoneCallback;
import com.selravan.kids.extra.push.MainService;
import com.selravan.kids.extra.push.MyContentProvider;
import com.selravan.kids.extra.push.PushMessageFragment;
import com.selravan.kids.extra.push.PushServiceApi;
import com.selravan.kids.view.WaitDialog;

import java.util.ArrayList;
import java.util.List;

public class SecurityActivity extends FragmentActivity implements View.OnClickListener
{
	/**
	 * The disabled one of the two tab buttons marks the active tab; onClick and handleSwipe always
	 * flip both together.
	 */
	private View terminalReadBtn;
	private View userReadBtn;
	List<LogItem> userItems;	// 个人安全列表
	List<LogItem> terminalItems;	// 终端安全列表

	/**
	 * When non-null, its entries are added to userItems as logid match candidates in
	 * syncOwnerLogs.
	 */
	private List<LogItem> cachedItems;
	private String terminalId;// 当前手表id
	private TerminalConfigResult terminalConfig;	// 当前终端配置信息

	private String terminalName;

	private View terminalReadCountLayout;
	private View userReadCountLayout;

	private TextView terminalReadCountView;
	private TextView userReadCountView;


	/**
	 * 1 is the watch tab and 2 the user tab; switchTab treats any value other than 1 as the user
	 * tab, and delete, deleteItems and syncOwnerLogs pick their list by it.
	 */
	int currentTab;
	/**
	 * Set in onCreate so that only the first onResume marks and shows the watch list and registers
	 * the observer; later resumes skip that block.
	 */
	private boolean needsRefresh;
	PushMessageFragment listFragment;
	PushServiceApi pushService;

	ImageView deleteIcon;

	ImageView emptyIcon;
	TextView emptyText;

	private View contentView;
	private float touchStartX;
	private float touchStartY;

	/**
	 * Swipe tracking states: 3 means a possible swipe started on ACTION_DOWN, 2 that one was
	 * handled, 5 that a vertical drag ended tracking, and 4 is the idle value restored on
	 * ACTION_UP.
	 */
	private int touchState = 4;

	private NotificationManager notificationManager;

	BaseHandler terminalListener = new TerminalCallback(this);
	ServiceConnection serviceConnection = new ServiceConn(this);
	private ContentObserver contentObserver;

	private WaitDialog waitDialog;
	ProgressDialog progressDialog;
	/**
	 * Set right after bindService so onDestroy unbinds only when a bind was requested.
	 */
	private boolean serviceBound;

	/**
	 * Field initializers run before this body, so terminalListener already exists when it is
	 * handed to the observer.
	 */
	public SecurityActivity(){
		contentObserver = new MsgObserver(this,terminalListener);
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.title_bar_left_iv)
		{ // 返回
			finish();
		}
		else if (id == R.id.title_bar_right_iv)
		{ // 删除
			showDeleteDialog();
		}
		else if (id == R.id.security_terminalread_btn)
		{ // 手表安全
			// Tab buttons hide the target tab's badge by passing 0, then switchTab marks that list
			// read.
			terminalReadBtn.setEnabled(false);
			userReadBtn.setEnabled(true);
			updateTerminalBadge(0);
			switchTab(1);
		}
		else if (id == R.id.security_userread_btn)
		{ // 个人安全
			terminalReadBtn.setEnabled(true);
			userReadBtn.setEnabled(false);
			updateUserBadge(0);
			switchTab(2);
		}
	}

	/**
	 * A negative diff (finger moved left) from tab 1 opens tab 2, a positive one from tab 2 opens
	 * tab 1, and every other combination does nothing; for example diff -150 on tab 1 shows the
	 * user tab.
	 */
	private void handleSwipe(float diff)
	{
		if (diff < 0 && currentTab == 1)
		{
			terminalReadBtn.setEnabled(true);
			userReadBtn.setEnabled(false);
			updateUserBadge(0);
			switchTab(2);
		}
		else if (diff > 0 && currentTab == 2)
		{
			terminalReadBtn.setEnabled(false);
			userReadBtn.setEnabled(true);
			updateTerminalBadge(0);
			switchTab(1);
		}
	}

	/**
	 * 0 hides the badge, 1 to 99 show the number, and 100 or more show "99+", so 150 displays
	 * "99+".
	 */
	private void updateTerminalBadge(int count)
	{
		if (count == 0)
		{
			terminalReadCountLayout.setVisibility(View.GONE);
		}
		else
		{
			terminalReadCountLayout.setVisibility(View.VISIBLE);
			if (count < 100)
			{
				terminalReadCountView.setText(count + "");
			}
			else
			{
				terminalReadCountView.setText("99+");
			}
		}
	}

	/**
	 * Matches each server result to a local user item by logid: a match with a different status
	 * rewrites isauth, and an unknown logid is inserted as a new unread row. Only status rewrites
	 * reload userItems here, so inserted rows appear on a later load.
	 */
	void syncOwnerLogs(List<GetOwnerLogResult> results)
	{
		boolean updated = false;
		List<LogItem> list = new ArrayList<LogItem>();
		list.addAll(userItems);
		if (cachedItems != null)
		{
			list.addAll(cachedItems);
		}
		for (GetOwnerLogResult result : results)
		{
			boolean exists = false;
			for (LogItem item : list)
			{
				// The inner loop stops at the first item with the same logId, so later duplicates
				// in the list are not compared.
				if (result.logid.equals(item.logId))
				{
					exists = true;
					if (result.status != item.authStatus)
					{
						ContentValues values = new ContentValues();
						values.put("isauth", result.status);
						getContentResolver().update(MyContentProvider.AUTHPHONE_URI, values, "logid = ?", new String[] { result.logid });
						updated = true;
					}
					break;
				}
			}
			if (!exists)
			{
				// Stripping '-', ' ' and ':' turns a time such as yyyy-MM-dd HH:mm:ss into the
				// digit string yyyyMMddHHmmss, stored as the date that sortByTime compares.
				String date = result.time.replaceAll("-", "").replaceAll(" ", "").replaceAll(":", "");
				ContentValues values = new ContentValues();
				values.put("isread", 0);
				values.put("isauth", result.status);
				values.put("imei", result.imei);
				values.put("time", result.time);
				values.put("logid", result.logid);
				values.put("phone", result.phone);
				values.put("userid", AppState.userId);
				values.put("terminalid", result.terminalid);
				values.put("date", date);
				getContentResolver().insert(MyContentProvider.AUTHPHONE_URI, values);
			}
		}
		if (updated)
		{
			loadUserItems();
			if (currentTab == 2)
			{
				switchTab(2);
			}
		}
	}

	private void updateUserBadge(int count)
	{
		if (count == 0)
		{
			userReadCountLayout.setVisibility(View.GONE);
		}
		else
		{
			userReadCountLayout.setVisibility(View.VISIBLE);
			if (count < 100)
			{
				userReadCountView.setText(count + "");
			}
			else
			{
				userReadCountView.setText("99+");
			}
		}
	}

	// 显示终端安全信息
	private void loadTerminalItems()
	{
		// Rebuilds the list from four tables in a fixed order; that order only matters for equal
		// dates, which sortByTime leaves in input order.
		terminalItems = new ArrayList<LogItem>();
		List<LogItem> list = queryChargerItems();
		if (!list.isEmpty())
		{
			terminalItems.addAll(list);
		}
		list = queryLowBatteryItems();
		if (!list.isEmpty())
		{
			terminalItems.addAll(list);
		}
		list = queryFencingItems();
		if (!list.isEmpty())
		{
			terminalItems.addAll(list);
		}
		list = querySosItems();
		if (!list.isEmpty()){
			terminalItems.addAll(list);
		}
		terminalItems = sortByTime(terminalItems);
	}

	/**
	 * Selection sort, newest date first: each pass takes the item with the largest date and
	 * removes it from the input, so the argument is emptied and callers must keep the returned
	 * list. Dates [5, 9, 9] give the 9 at index 1, then the other 9, then 5.
	 */
	private List<LogItem> sortByTime(List<LogItem> list)
	{
		List<LogItem> sorted = new ArrayList<LogItem>();
		while (!list.isEmpty())
		{
			LogItem firstItem = list.get(0);
			for (int i = 1; i < list.size(); i++)
			{
				LogItem next = list.get(i);
				if (isNewer(next, firstItem))
				{
					firstItem = next;
				}
			}
			sorted.add(firstItem);
			list.remove(firstItem);
		}
		return sorted;
	}

	/**
	 * Strict comparison, so an item with an equal date never replaces the earlier candidate.
	 */
	private boolean isNewer(LogItem logItem, LogItem firstItem)
	{
		if (logItem.date > firstItem.date)
		{
			return true;
		}
		return false;
	}

	// 显示个人安全信息
	private void loadUserItems()
	{
		// Auth phone rows (queried in _id descending order) and owner-change rows, re-sorted by
		// date into one list.
		userItems = new ArrayList<LogItem>();
		List<LogItem> list = queryAuthPhoneItems();
		if (!list.isEmpty()){
			userItems.addAll(list);
		}
		list = queryOwnerChangeItems();
		if (!list.isEmpty()){
			userItems.addAll(list);
		}
		userItems = sortByTime(userItems);
	}

	/**
	 * markRead changes only the provider rows; the isRead values of the LogItems in memory stay as
	 * they were. An empty list shows the placeholder and hides the delete icon, while a non-empty
	 * one makes the placeholder INVISIBLE, which keeps its layout space.
	 */
	void switchTab(int tabId)
	{
		this.currentTab = tabId;
		if (tabId == 1)
		{
			markRead(terminalItems);
			listFragment.updateMessages(terminalItems);
			if(terminalItems.isEmpty()){
				emptyIcon.setVisibility(View.VISIBLE);
				emptyText.setVisibility(View.VISIBLE);
				deleteIcon.setVisibility(View.GONE);
			}else{
				emptyIcon.setVisibility(View.INVISIBLE);
				emptyText.setVisibility(View.INVISIBLE);
				deleteIcon.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			markRead(userItems);
			listFragment.updateMessages(userItems);
			if(userItems.isEmpty()){
				emptyIcon.setVisibility(View.VISIBLE);
				emptyText.setVisibility(View.VISIBLE);
				deleteIcon.setVisibility(View.GONE);
			}else{
				emptyIcon.setVisibility(View.INVISIBLE);
				emptyText.setVisibility(View.INVISIBLE);
				deleteIcon.setVisibility(View.VISIBLE);
			}
		}
	}

	private List<LogItem> queryAuthPhoneItems()
	{
		// Column indexes follow the projection order: 3 imei, 4 time, 5 logid, 6 phone, 7 date.
		// The phone is also built into the display text, and type 2 routes markRead and deletes to
		// AUTHPHONE_URI.
		Cursor cursor = getContentResolver().query(MyContentProvider.AUTHPHONE_URI, new String[] { "_id", "isread", "isauth", "imei", "time", "logid",
				"phone", "date" }, "terminalid = ? and userid = ?", new String[] { terminalId, AppState.userId }, "_id desc");
		List<LogItem> list = new ArrayList<LogItem>();
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				LogItem item = new LogItem();
				item.type = 2;
				item.id = cursor.getString(0);
				item.isRead = cursor.getInt(1);
				item.authStatus = cursor.getInt(2);
				item.content = cursor.getString(6) + "已关注" + terminalName;
				item.time = cursor.getString(4);
				item.date = cursor.getLong(7);
				item.logId = cursor.getString(5);
				item.imei = cursor.getString(3);
				item.phone = cursor.getString(6);
				list.add(item);
			}

			cursor.close();
		}

		return list;
	}
	// 查询被改为手表管理员的记录
	private List<LogItem> queryOwnerChangeItems()
	{
		// No sort order is requested because loadUserItems reorders by date afterwards.
		Cursor query = getContentResolver().query(
				MyContentProvider.OWNERCHANGE_URI,
				new String[] { "_id", "isread", "imei", "time", "date" },
				"terminalid = ? and userid = ?", new String[] { terminalId, AppState.userId }, null);
		List<LogItem> list = new ArrayList<LogItem>();
		if (query != null)
		{
			while (query.moveToNext())
			{
				LogItem item = new LogItem();
				item.type = 3;
				item.id = query.getString(0);
				item.isRead = query.getInt(1);
				item.content = "您被指定为手表" + terminalName + "的管理员";
				item.time = query.getString(3);
				item.date = query.getLong(4);
				list.add(item);
			}
			query.close();
		}
		return list;
	}

	private List<LogItem> queryChargerItems()
	{
		// Type 4; the displayed text is fixed apart from the watch name.
		Cursor query = getContentResolver().query(
				MyContentProvider.ISCHAGER_URI,
				new String[] { "_id", "isread", "userterminalname", "ischager", "time", "date" },
				"terminalid = ? and userid = ?", new String[] { terminalId, AppState.userId }, null);
		List<LogItem> list = new ArrayList<LogItem>();
		if (query != null)
		{
			while (query.moveToNext())
			{
				LogItem item = new LogItem();
				item.type = 4;
				item.id = query.getString(0);
				item.isRead = query.getInt(1);
				item.content = terminalName + "的手表电量低于25%，建议充电";
				item.time = query.getString(4);
				item.date = query.getLong(5);
				list.add(item);
			}
			query.close();
		}
		return list;
	}

	// 查询电池低电量的记录
	private List<LogItem> queryLowBatteryItems()
	{
		// Type 5 rows, routed to ISLOWBAT_URI by markRead and deleteItems.
		Cursor query = getContentResolver().query(
				MyContentProvider.ISLOWBAT_URI,
				new String[] { "_id", "isread", "userterminalname", "islowbat", "time", "date" },
				"terminalid = ? and userid = ?", new String[] { terminalId, AppState.userId }, null);
		List<LogItem> list = new ArrayList<LogItem>();
		if (query != null)
		{
			while (query.moveToNext())
			{
				LogItem item = new LogItem();
				item.type = 5;
				item.id = query.getString(0);
				item.isRead = query.getInt(1);
				item.content = terminalName + "的手表电量过低，请及时充电";
				item.time = query.getString(4);
				item.date = query.getLong(5);
				list.add(item);
			}
			query.close();
		}
		return list;
	}

	private List<LogItem> queryFencingItems()
	{
		// Type 6. A notice of 1 produces the arrival text and any other value the leaving text,
		// both using fencingname at index 7; latitude comes from origilat (index 10) and longitude
		// from origilng (index 9), both read as ints.
		Cursor query = getContentResolver().query(
				MyContentProvider.PUSHFENCING_URI,
				new String[] { "_id", "isread", "userterminalname", "notice", "time", "pushdesc",
						"fencingid", "fencingname", "date","origilng","origilat"
				},
				"terminalid = ? and userid = ?", new String[] { terminalId, AppState.userId }, null);
		List<LogItem> list = new ArrayList<LogItem>();
		if (query != null)
		{
			while (query.moveToNext())
			{
				LogItem item = new LogItem();
				item.type = 6;
				item.id = query.getString(0);
				item.isRead = query.getInt(1);

				item.fencingId = query.getString(6);
				item.latitude = query.getInt(10);
				item.longitude = query.getInt(9);
				item.notice = query.getInt(3);
				if (query.getInt(3) == 1)
				{
					item.content = terminalName + "到达" + query.getString(7);
				}
				else
				{
					item.content = terminalName + "离开" + query.getString(7);
				}
				item.time = query.getString(4);
				item.date = query.getLong(8);
				list.add(item);
			}
			query.close();
		}
		return list;
	}

	/**
	 * Type 7; here time and date sit at indexes 6 and 7, and longitude and latitude at 3 and 4.
	 */
	private List<LogItem> querySosItems(){
		Cursor query = getContentResolver().query(
				MyContentProvider.SOSMSG_URI,
				new String[] { "_id", "isread", "userterminalname", "origilng", "origilat", "pushdesc",
						"time", "date"
				},
				"terminalid = ? and userid = ?", new String[] { terminalId, AppState.userId }, null);
		List<LogItem> list = new ArrayList<LogItem>();
		if (query != null)
		{
			while (query.moveToNext())
			{
				LogItem item = new LogItem();
				item.type = 7;
				item.id = query.getString(0);
				item.isRead = query.getInt(1);

				item.content = terminalName + "发出SOS报警，请及时关注";
				item.time = query.getString(6);
				item.date = query.getLong(7);
				item.latitude = query.getInt(4);
				item.longitude = query.getInt(3);
				list.add(item);
			}
			query.close();
		}
		return list;
	}

	private void markRead(List<LogItem> list)
	{
		// One ContentValues is reused for every update. Only items whose isRead is 0 reach the
		// provider, the type picks the table, and types outside 1 to 7 are skipped.
		ContentValues values = new ContentValues();
		values.put("isread", 1);
		for (LogItem item : list)
		{
			if (item.isRead == 0)
			{
				if (item.type == 1)
				{
					getContentResolver().update(MyContentProvider.AUTHPASS_URI, values, "_id = ?",
							new String[] { item.id });
				}
				else if (item.type == 2)
				{
					getContentResolver().update(MyContentProvider.AUTHPHONE_URI, values, "_id = ?",
							new String[] { item.id });
				}
				else if (item.type == 3)
				{
					getContentResolver().update(MyContentProvider.OWNERCHANGE_URI, values, "_id = ?",
							new String[] { item.id });
				}
				else if (item.type == 4)
				{
					getContentResolver().update(MyContentProvider.ISCHAGER_URI, values, "_id = ?",
							new String[] { item.id });
				}
				else if (item.type == 5)
				{
					getContentResolver().update(MyContentProvider.ISLOWBAT_URI, values, "_id = ?",
							new String[] { item.id });
				}
				else if (item.type == 6)
				{
					getContentResolver().update(MyContentProvider.PUSHFENCING_URI, values,
							"_id = ?", new String[] { item.id });
				}
				else if(item.type == 7){
					getContentResolver().update(MyContentProvider.SOSMSG_URI,values,"_id = ?",new String[]{item.id});
				}
			}
		}
	}

	/**
	 * 初始化UI界面
	 */
	private void initViews()
	{
		// Must run after setContentView and before any badge, tab or empty-state update, since
		// those methods use the views looked up here.
		initTitleBar();
		terminalReadBtn = findViewById(R.id.security_terminalread_btn);
		terminalReadBtn.setOnClickListener(this);
		userReadBtn = findViewById(R.id.security_userread_btn);
		userReadBtn.setOnClickListener(this);
		terminalReadCountLayout = findViewById(R.id.security_terminalread_count_rl);
		userReadCountLayout = findViewById(R.id.security_userread_count_rl);
		terminalReadCountView = (TextView) findViewById(R.id.security_terminalread_count_tv);
		userReadCountView = (TextView) findViewById(R.id.security_userread_count_tv);
		emptyIcon = (ImageView) findViewById(R.id.no_message_iv);
		emptyText = (TextView) findViewById(R.id.no_message_tv);
		contentView = findViewById(R.id.content);
		waitDialog = new WaitDialog(this,R.style.selravan_wait_dialog);
		// The wait dialog cannot be dismissed by touching outside it; it closes through
		// dissmissWaitDialog.
		waitDialog.setCanceledOnTouchOutside(false);
	}

	private void initTitleBar()
	{
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		deleteIcon = (ImageView) findViewById(R.id.title_bar_right_iv);
		// Visible by default; onCreate and switchTab hide it again when the shown list is empty.
		deleteIcon.setVisibility(View.VISIBLE);
		deleteIcon.setBackgroundResource(R.drawable.selravan_select_delete_log);
		deleteIcon.setOnClickListener(this);
		((TextView) findViewById(R.id.title_bar_title_tv)).setText("信息中心");
	}

	private void showDeleteDialog()
	{
		DeleteConfirmDialog dialog = new DeleteConfirmDialog(this,this);
		dialog.show();
	}
	//删除
	final void deleteItems(List<LogItem> selectedItems)
	{
		// An empty selection does nothing. Otherwise each row is deleted from the table its type
		// selects, with any type outside 1 to 6 going to SOSMSG_URI. Afterwards the whole current
		// tab list is cleared and the empty state shown.
		if (!selectedItems.isEmpty())
		{
			List<LogItem> tmpList = new ArrayList<LogItem>();
			tmpList.addAll(selectedItems);
			for (LogItem item : tmpList)
			{
				Uri uri = null;
				if (item.type == 1)
				{
					uri = MyContentProvider.AUTHPASS_URI;
				}
				else if (item.type == 2)
				{
					uri = MyContentProvider.AUTHPHONE_URI;
				}
				else if (item.type == 3)
				{
					uri = MyContentProvider.OWNERCHANGE_URI;
				}
				else if (item.type == 4)
				{
					uri = MyContentProvider.ISCHAGER_URI;
				}
				else if (item.type == 5)
				{
					uri = MyContentProvider.ISLOWBAT_URI;
				}
				else if (item.type == 6)
				{
					uri = MyContentProvider.PUSHFENCING_URI;
				}
				else{
					uri = MyContentProvider.SOSMSG_URI;
				}
				getContentResolver().delete(uri, "_id = ?", new String[] { item.id });
			}
			deleteIcon.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
			emptyIcon.setVisibility(View.VISIBLE);
			if (currentTab == 1)
			{
				terminalItems.clear();
				listFragment.updateMessages(terminalItems);
			}else{
				userItems.clear();
				listFragment.updateMessages(userItems);
			}
		}
	}

	//删除
	public void delete(Uri uri , String id , LogItem item){
		// Removes one row and its item from the current tab's list without refreshing the fragment
		// or the empty state.
		getContentResolver().delete(uri, "_id = ?", new String[] { id });
		if (currentTab == 1)
		{
			terminalItems.remove(item);
		}
		else
		{
			userItems.remove(item);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// A swipe is tracked only when ACTION_DOWN lands inside contentView with x above 40. A
		// move past 120 on the vertical axis ends tracking; past 120 horizontally it switches tabs
		// once and turns the event into ACTION_CANCEL before dispatch. For example, down at x=200
		// and a move to x=60 with a 30 vertical change gives diffX -140, so handleSwipe(-140)
		// runs.
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				if (isTouchInsideContent(ev))
				{
					touchStartX = ev.getX();
					touchStartY = ev.getY();
					if (touchStartX > 40)
					{
						touchState = 3;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchState == 3)
				{
					float targetX = ev.getX();
					float targetY = ev.getY();
					float diffX = targetX - touchStartX;
					float diffY = targetY - touchStartY;
					// The vertical test runs first, so a diagonal move beyond 120 on both axes
					// counts as vertical and does not switch tabs.
					if (diffY > 120 || diffY < -120)
					{
						touchState = 5;
					}
					else if (diffX > 120 || diffX < -120)
					{
						touchState = 2;
						ev.setAction(MotionEvent.ACTION_CANCEL);
						handleSwipe(diffX);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Resetting here ensures the next gesture must begin with a qualifying
				// ACTION_DOWN.
				touchState = 4;
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isTouchInsideContent(MotionEvent event)
	{
		// Compares the event position with the rectangle of contentView that is visible on screen.
		Rect rect = new Rect();
		contentView.getGlobalVisibleRect(rect);
		return rect.contains((int) event.getX(), (int) event.getY());
	}

	public void dissmissWaitDialog()
	{
		waitDialog.dismiss();
	}

	public String getTerminalid()
	{
		return terminalId;
	}

	public String getUserTerminalId()
	{
		return MetaDataUtil.getUserTerminalId(terminalId);
	}

	public void loadMoreData(DoneCallback callback)
	{
		pushService.loadMoreData(callback);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selravan_activity_security);
		// terminalId and terminalName must be set before refreshAll, because each query filters on
		// the id and each entry's text includes the name.
		terminalId = getIntent().getStringExtra("terminalid");
		terminalConfig = AppState.terminalConfigs.get(terminalId);
		terminalName = MetaDataUtil.getTerminalName(terminalId);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		initViews();

		refreshAll();
		needsRefresh = true;
		currentTab = 1;

		// The fragment is attached after both lists are loaded; the watch list is first passed to
		// it in onResume.
		listFragment = new PushMessageFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.security_listview_frame, listFragment).commit();

		// Only the user badge gets a count here, because the watch tab opens first and its items
		// are marked read in onResume.
		int userUnreadCount = countUnread(userItems);
		updateUserBadge(userUnreadCount);
		if (terminalItems.size() == 0)
		{
			deleteIcon.setVisibility(View.GONE);
			emptyIcon.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.VISIBLE);
		}
		terminalReadBtn.setEnabled(false);
		userReadBtn.setEnabled(true);

        Intent intent = new Intent(this, MainService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;
	}

	private int countUnread(List<LogItem> list)
	{
		int total = 0;
		for (LogItem item : list)
		{
			if (item.isRead == 0)
			{
				total++;
			}
		}
		return total;
	}

	/**
	 * Reloads both lists from the provider without updating the display; callers must call
	 * switchTab to show the new data.
	 */
	final void refreshAll()
	{
		loadTerminalItems();
		loadUserItems();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The observer is registered in the first onResume and unregistered here.
		getContentResolver().unregisterContentObserver(contentObserver);
		// The service is unbound whenever bindService was called, even if the connection callback
		// has not yet set pushService.
		if (serviceBound)
		{
			serviceBound = false;
			unbindService(serviceConnection);
		}
		// Marks the shared handler as belonging to a destroyed activity.
		terminalListener.destroyed = true;
	}



	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// On any state restore this screen does not rebuild itself: it opens MyMainActivity with
		// the stored phonenumber and channel preferences (default "") and finishes.
		Intent intent = new Intent(this, MyMainActivity.class);
		intent.putExtra("phonenumber", PrefsUtil.getString(this, "phonenumber", ""));
		intent.putExtra("channel", PrefsUtil.getString(this, "channel", ""));
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (needsRefresh)
		{
			needsRefresh = false;
			markRead(terminalItems);
			listFragment.updateMessages(terminalItems);
			getContentResolver().registerContentObserver(MyContentProvider.MSG_URI, false, contentObserver);
		}


	}

	/**
	 * Status 3 deletes the row with this logId. Any other status is written to isauth, with 0
	 * stored as 2, so status 1 stays 1 and 0 becomes 2. The user list is then reloaded and shown
	 * again if the user tab is active.
	 */
	public void processLocalAuthPhoneData(String logId, String imei, String phone, int status)
	{
		if (status == 3)
		{
			getContentResolver().delete(MyContentProvider.AUTHPHONE_URI, "logid = ?", new String[] { logId });
		}
		else
		{
			ContentValues values = new ContentValues();
			values.put("isauth", status == 0 ? 2 : status);
			getContentResolver().update(MyContentProvider.AUTHPHONE_URI, values, "logid = ?",
					new String[] { logId });
		}
		// Clears every row for the same imei and phone still at isauth 0; because a 0 was
		// rewritten to 2 above, the row just updated survives this step.
		getContentResolver().delete(MyContentProvider.AUTHPHONE_URI,
				"isauth = ? and imei = ? and phone = ?", new String[] { 0 + "", imei, phone });
		loadUserItems();
		if (currentTab == 2)
		{
			switchTab(2);
		}
	}

	public void showWaitDialog()
	{
		waitDialog.show();
	}

}
