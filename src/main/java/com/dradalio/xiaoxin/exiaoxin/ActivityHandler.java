/*
 * Main-thread message sink for the class-events page. Background tasks find a page's handler in a
 * weak map through send() and post one of seven result codes. handleMessage then applies each
 * result to that page's list, adapter and pull-to-refresh view, writes server results into the
 * event cache through ClazzTimeManager, and usually saves the page's three time fields through
 * saveTimes. Local cache is read first: a local first page then triggers searchEvents, and an
 * empty local next page falls through to a server request.
 */
package com.dradalio.xiaoxin.exiaoxin;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.manager.ClazzStartEndTimeManager;
import com.dradalio.xiaoxin.manager.ClazzTimeManager;
import com.dradalio.xiaoxin.model.ClassDetail;
import com.dradalio.xiaoxin.model.ClazzTime;
import com.dradalio.xiaoxin.model.EventItem;
import com.dradalio.xiaoxin.util.DialogUtil;

/**
 * 旧班级时光页面的主线程处理: 后台线程(LoadClassInfoTask、LoadMoreTask、SearchEventsTask、
 * RefreshEventsTask)的结果都由这里放进列表、写进缓存。
 * 缓存的时间: firstInfo 最新一条的时间, secondInfo 最旧一条的时间, thirdInfo 服务器的更新时间。
 */
public class ActivityHandler extends Handler {

	/** 首次请求或刷新失败 */
	static final int REQUEST_FAILED = 0;
	/** 本班没有缓存时的第一页(服务器) */
	static final int FIRST_PAGE = 1;
	/** 更旧的一页请求失败 */
	static final int OLDER_FAILED = 2;
	/** 服务器上更旧的一页 */
	static final int OLDER_PAGE = 3;
	/** 刷新结果: 新动态和已改动的动态 */
	static final int REFRESHED = 4;
	/** 本地缓存的第一页 */
	static final int LOCAL_FIRST = 5;
	/** 本地缓存的下一页 */
	static final int LOCAL_MORE = 6;

	/**
	 * Weak keys let a finished page and its handler be collected, because the handler itself holds
	 * the page only weakly. The map is locked because send runs on background threads.
	 */
	private static final Map<ClassTimeActivity, ActivityHandler> HANDLERS = new WeakHashMap<ClassTimeActivity, ActivityHandler>();

	/**
	 * Weak, so a queued message cannot keep a finished page alive; handleMessage drops messages
	 * once the page is gone.
	 */
	private final WeakReference<ClassTimeActivity> activity;

	public ActivityHandler(ClassTimeActivity activity) {
		// Binds to the main looper, so results touch views on the UI thread whichever thread
		// builds the handler.
		super(Looper.getMainLooper());
		this.activity = new WeakReference<ClassTimeActivity>(activity);
		synchronized (HANDLERS) {
			// Registering again for the same page replaces the earlier handler, so send reaches
			// only the newest one.
			HANDLERS.put(activity, this);
		}
	}

	/** 从后台线程把结果交给这个页面的 handler */
	static void send(ClassTimeActivity activity, int what, Object obj) {
		ActivityHandler handler;
		synchronized (HANDLERS) {
			handler = HANDLERS.get(activity);
		}
		// No handler means the page was collected or never registered, and the result is dropped
		// without notice.
		if (handler != null) {
			handler.obtainMessage(what, obj).sendToTarget();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		ClassTimeActivity a = activity.get();
		if (a == null) {
			return;
		}
		switch (msg.what) {
		case REQUEST_FAILED:
			a.isSearching = 0;
			DialogUtil.hideProgressDialog();
			DialogUtil.showToast(a, "请求数据失败");
			a.eventListView.onRefreshComplete();
			break;
		case FIRST_PAGE: {
			ClassDetail detail = (ClassDetail) msg.obj;
			a.currentClassInfo = detail;
			// A null clazzTimeNew becomes an empty list, so a missing array is handled the same as
			// no events.
			ArrayList<EventItem> events = toEvents(detail.clazzTimeNew);
			if (events.size() == 0) {
				DialogUtil.showToast(a, R.string.no_clazztime);
			} else {
				// pageNumber advances only when the page actually brought events.
				a.pageNumber += 1;
				a.eventList.addAll(events);
				ClazzTimeManager.getInstance(a).insertAllClazzTime(detail.clazzTimeNew, a.userId);
				// Index 0 is the newest event and the last index the oldest, so these two times
				// bound the cached window.
				a.firstInfo = time(events.get(0).createTime);
				a.secondInfo = time(events.get(events.size() - 1).createTime);
				// A null updateTime is stored as an empty string.
				a.thirdInfo = time(detail.updateTime);
				saveTimes(a);
			}
			a.eventAdapter.notifyDataSetChanged();
			a.isSearching = 0;
			DialogUtil.hideProgressDialog();
			a.eventListView.onRefreshComplete();
			break;
		}
		case OLDER_FAILED:
			a.eventListView.onLoadMoreComplete();
			// Removes the loading footer and ends the load-more state, so the list is not left
			// waiting.
			a.eventListView.removeFooterView(a.footerView);
			DialogUtil.showToast(a, "请求数据失败");
			break;
		case OLDER_PAGE: {
			ClassDetail detail = (ClassDetail) msg.obj;
			a.currentClassInfo = detail;
			ArrayList<EventItem> events = toEvents(detail.clazzTimeNew);
			a.eventListView.removeFooterView(a.footerView);
			if (events.size() > 0) {
				a.pageNumber += 1;
				a.eventList.addAll(events);
				ClazzTimeManager.getInstance(a).insertAllClazzTime(detail.clazzTimeNew, a.userId);
				// Only secondInfo moves: an older page extends the window backwards, while
				// firstInfo stays at the newest cached event.
				a.secondInfo = time(events.get(events.size() - 1).createTime);
				// A missing update time keeps the previous thirdInfo instead of blanking it.
				if (detail.updateTime != null) {
					a.thirdInfo = time(detail.updateTime);
				}
				saveTimes(a);
				a.eventAdapter.notifyDataSetChanged();
				a.eventListView.onLoadMoreComplete();
			} else {
				// 服务器上也没有更旧的了
				a.eventListView.loadOk();
			}
			break;
		}
		case REFRESHED: {
			ClassDetail detail = (ClassDetail) msg.obj;
			a.currentClassInfo = detail;
			ArrayList<EventItem> events = toEvents(detail.clazzTimeNew);
			// 改动过的动态: isDelete 为 "0" 的已被删除, 其余替换原来那一条
			ArrayList<EventItem> updates = toEvents(detail.clazzTimeUpdate);
			// Each update replaces or removes at most one entry, the first with the same eventId.
			// An update for an event not shown changes only the cache, through updateClazzTime
			// below.
			for (EventItem update : updates) {
				for (int i = 0; i < a.eventList.size(); i++) {
					if (a.eventList.get(i).eventId.equals(update.eventId)) {
						if ("0".equals(update.isDelete)) {
							ClazzTimeManager.getInstance(a).deleteClazzTime(update.eventId, a.userId);
							// The break that follows removal keeps the index loop from reading
							// past the shortened list.
							a.eventList.remove(i);
						} else {
							a.eventList.set(i, update);
						}
						break;
					}
				}
			}
			// Checks the raw list, since toEvents already turned a null list into an empty one.
			if (detail.clazzTimeUpdate != null && detail.clazzTimeUpdate.size() > 0) {
				ClazzTimeManager.getInstance(a).updateClazzTime(detail.clazzTimeUpdate, a.userId);
			}
			if (events.size() > 0) {
				// New events go to the front in the order received, ahead of the cached ones.
				a.eventList.addAll(0, events);
				ClazzTimeManager.getInstance(a).insertAllClazzTime(detail.clazzTimeNew, a.userId);
				a.firstInfo = time(events.get(0).createTime);
				// Set only when nothing was cached yet. Example: with an empty cache and three new
				// events, secondInfo becomes the third event's time.
				if (a.secondInfo.equals("")) {
					a.secondInfo = time(events.get(events.size() - 1).createTime);
				}
				// 本地分页的窗口随新插到最前面的条数后移
				a.eventOffset += events.size();
			}
			if (detail.updateTime != null) {
				a.thirdInfo = time(detail.updateTime);
			}
			// Saved even when nothing new arrived, so a changed thirdInfo is still stored.
			saveTimes(a);
			a.eventAdapter.notifyDataSetChanged();
			a.isSearching = 0;
			DialogUtil.hideProgressDialog();
			a.eventListView.onRefreshComplete();
			break;
		}
		case LOCAL_FIRST: {
			ArrayList<EventItem> events = (ArrayList<EventItem>) msg.obj;
			a.loadedEvents = events;
			// An empty local page adds nothing, but the server request that follows still runs.
			if (events.size() > 0) {
				a.eventList.addAll(events);
				a.pageNumber += 1;
				a.eventAdapter.notifyDataSetChanged();
			}
			// 有缓存时取缓存之后的改动, 没有缓存时取第一页
			a.searchEvents();
			break;
		}
		case LOCAL_MORE: {
			ArrayList<EventItem> events = (ArrayList<EventItem>) msg.obj;
			a.loadedEvents = events;
			if (events.size() > 0) {
				// The last local item is the oldest one shown, so the next server request starts
				// from it.
				a.secondInfo = time(events.get(events.size() - 1).createTime);
				a.eventList.addAll(events);
				a.pageNumber += 1;
				a.eventAdapter.notifyDataSetChanged();
				a.eventListView.onLoadMoreComplete();
				a.eventListView.removeFooterView(a.footerView);
			} else {
				// 本地没有更旧的, 向服务器要最旧一条之前的
				a.refreshEventsFrom(a.secondInfo);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Builds one EventItem per ClazzTime in the same order; null input gives an empty list rather
	 * than null.
	 */
	static ArrayList<EventItem> toEvents(ArrayList<ClazzTime> list) {
		ArrayList<EventItem> events = new ArrayList<EventItem>();
		if (list != null) {
			for (ClazzTime t : list) {
				events.add(new EventItem(t));
			}
		}
		return events;
	}

	/** "yyyy-MM-dd HH:mm:ss" 部分 */
	private static String time(String s) {
		// Keeps at most the first 19 characters: a 21-character value loses its last two, and
		// shorter values pass through unchanged. Null becomes an empty string.
		if (s == null) {
			return "";
		}
		return s.length() > 19 ? s.substring(0, 19) : s;
	}

	private static void saveTimes(ClassTimeActivity a) {
		// Writes all three times for the current user and class in a single call.
		ClazzStartEndTimeManager.getInstance(a).insertStartEndUpdateTime(a.userId, a.classId,
				a.firstInfo, a.secondInfo, a.thirdInfo);
	}
}
