/*
 * Combines a pull-to-refresh header with two load-more mechanisms. handlePull turns touch moves at
 * the top into state changes and header padding, calling onRefresh when released far enough, and
 * onRefreshComplete returns to done. When scrolling stops with the last row visible, loadMore runs
 * the footer-callback path and then, if enough items exist, adds a loading footer and calls every
 * load-more listener; notifyDataSetChanged on the registered adapter removes that footer. The list
 * is its own scroll listener and forwards events to the one set through setOnScrollStateListener.
 */
package com.dradalio.xiaoxin.view;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;

/**
 * 下拉刷新、滑到底部加载更多的 ListView。
 *
 * 下拉刷新：setOnRefreshListner 后在列表顶部下拉，松开时 state 变为 3（正在刷新）并调用
 * onRefresh()，调用者取完数据后调用 onRefreshComplete()。
 *
 * 加载更多有两种用法：
 * 1. setOnAddFootListener/setOnFootLoadingListener：滑到底部时先调用 addFoot()，由调用者决定
 *    是否加上自己的脚布局；加上了才调用 onFootLoading()，isFootLoading 为 true，直到
 *    onFootLoadingComplete()。
 * 2. addOnLoadMoreListener/setOnLoadMoreListener：列表至少有 pageSize 条时，滑到底部显示
 *    “加载中”并调用各监听的 onLoadMore()；数据变化、hideLoading() 或 onLoadMoreComplete()
 *    结束加载，loadOk() 表示已全部加载，reset() 重新允许加载。
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉刷新 */
	private static final int PULL_TO_REFRESH = 1;
	/** 松开刷新 */
	private static final int RELEASE_TO_REFRESH = 2;
	/** 正在刷新 */
	private static final int REFRESHING = 3;
	/** 刷新完毕，头部收起 */
	private static final int DONE = 5;

	/** 手指移动距离与头部拉开距离之比 */
	private static final int RATIO = 3;

	/** 头部状态，取值见上面的常量 */
	public int state = DONE;
	/** 同 state，改后调用 updateHeaderView() */
	public int headerState = DONE;
	/** 是否正在加载更多（脚布局方式） */
	public boolean isFootLoading = false;
	/** 列表至少有这么多条才触发 onLoadMore */
	public int pageSize = 10;

	/** 下拉刷新的头部（子类可把它和自己的头放进同一个列表头） */
	protected View headView;
	private ProgressBar headProgress;
	private TextView headTips;
	private TextView headTime;
	/**
	 * Natural height of the refresh header; negative top padding of this size hides it, and it is
	 * also the pull distance that arms a refresh.
	 */
	private int headHeight;

	private View loadingView;
	private boolean isLoadingMore = false;
	private boolean allLoaded = false;

	private int firstItemIndex;
	/**
	 * Whether startY holds a starting point for the current gesture.
	 */
	private boolean isRecored = false;
	private int startY;

	private ListAdapter mAdapter;
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// 新数据到了，加载结束
			hideLoading();
		}
	};

	private OnRefreshListner refreshListener;
	private OnAddFootListener addFootListener;
	private OnFootLoadingListener footLoadingListener;
	private final List<OnLoadMoreListener> loadMoreListeners = new ArrayList<OnLoadMoreListener>();
	private AbsListView.OnScrollListener scrollListener;

	public interface OnRefreshListner {
		void onRefresh();
	}

	public interface OnAddFootListener {
		void addFoot();
	}

	public interface OnFootLoadingListener {
		void onFootLoading();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	public CustomListView(Context context) {
		super(context);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.view_refresh_header, null);
		headProgress = (ProgressBar) headView.findViewById(R.id.refresh_progress);
		headTips = (TextView) headView.findViewById(R.id.refresh_tips);
		headTime = (TextView) headView.findViewById(R.id.refresh_time);
		measureView(headView);
		headHeight = headView.getMeasuredHeight();
		// The header stays in the list but sits above the top edge until pulled.
		headView.setPadding(0, -headHeight, 0, 0);
		addHeaderView(headView, null, false);

		loadingView = inflater.inflate(R.layout.view_load_more, null);
		// The list listens to itself to detect reaching the end; outside listeners go through
		// setOnScrollStateListener.
		super.setOnScrollListener(this);
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			child.setLayoutParams(p);
		}
		// Width follows the layout params with no parent size; height is unspecified, so the
		// header reports its full wrap-content height.
		int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, heightSpec);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The observer moves from the old adapter to the new one, so only the current adapter's
		// changes end loading; a null adapter just unregisters.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(dataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(dataObserver);
		}
		super.setAdapter(adapter);
	}

	public void setOnRefreshListner(OnRefreshListner listener) {
		refreshListener = listener;
	}

	/** 同 setOnRefreshListner */
	public void setOnRefreshListener(OnRefreshListner listener) {
		setOnRefreshListner(listener);
	}

	public void setOnAddFootListener(OnAddFootListener listener) {
		addFootListener = listener;
	}

	public void setOnFootLoadingListener(OnFootLoadingListener listener) {
		footLoadingListener = listener;
	}

	/** 加一个加载更多监听，滑到底部时按加入顺序调用 */
	public void addOnLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListeners.add(listener);
	}

	/** 只保留这一个加载更多监听 */
	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListeners.clear();
		loadMoreListeners.add(listener);
	}

	/** 列表滚动事件转给这个监听 */
	public void setOnScrollStateListener(AbsListView.OnScrollListener listener) {
		scrollListener = listener;
	}

	/** 同 setOnScrollStateListener */
	public void setScrollListener(AbsListView.OnScrollListener listener) {
		setOnScrollStateListener(listener);
	}

	/** 同 setOnItemClickListener */
	public void setItemListener(AdapterView.OnItemClickListener listener) {
		setOnItemClickListener(listener);
	}

	/** 第一个可见项的位置（含头部） */
	public int getfirstVisibleIndex() {
		return firstItemIndex;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		firstItemIndex = firstVisibleItem;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
		// getCount includes header and footer views, so this fires when the final row of any kind
		// is visible and scrolling has stopped.
		if (scrollState == SCROLL_STATE_IDLE && getCount() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	/** 滑到底部：按设置的监听开始加载更多 */
	private void loadMore() {
		if (state == REFRESHING) {
			return;
		}
		// The footer path runs only when not already loading; addFoot lets the caller attach a
		// footer, and any footer being present is taken as "more data exists" before onFootLoading
		// fires.
		if (!isFootLoading && (addFootListener != null || footLoadingListener != null)) {
			if (addFootListener != null) {
				addFootListener.addFoot();
			}
			// 调用者加上了脚布局，才说明还有更多
			if (footLoadingListener != null && getFooterViewsCount() > 0) {
				isFootLoading = true;
				footLoadingListener.onFootLoading();
			}
		}
		if (!loadMoreListeners.isEmpty() && !isLoadingMore && !allLoaded
				&& mAdapter != null && mAdapter.getCount() >= pageSize) {
			showLoading();
			// Iterating over a copy lets a listener add or remove listeners during its callback.
			for (OnLoadMoreListener listener : new ArrayList<OnLoadMoreListener>(loadMoreListeners)) {
				listener.onLoadMore();
			}
		}
	}

	/** 脚布局方式的加载更多结束 */
	public void onFootLoadingComplete() {
		isFootLoading = false;
	}

	/** 在列表底部显示“加载中” */
	public void showLoading() {
		// The flag keeps the loading footer from being added twice or removed when absent.
		if (!isLoadingMore) {
			isLoadingMore = true;
			addFooterView(loadingView, null, false);
		}
	}

	/** 去掉“加载中” */
	public void hideLoading() {
		if (isLoadingMore) {
			isLoadingMore = false;
			removeFooterView(loadingView);
		}
	}

	/** 同 hideLoading */
	public void onLoadMoreComplete() {
		hideLoading();
	}

	/** 已全部加载，不再触发 onLoadMore */
	public void loadOk() {
		hideLoading();
		allLoaded = true;
	}

	/** 重新允许加载更多 */
	public void reset() {
		allLoaded = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshListener != null) {
			handlePull(event);
		}
		return super.onTouchEvent(event);
	}

	private void handlePull(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A gesture is tracked only when the first visible item is the refresh header, that
			// is, the list is at its top.
			if (firstItemIndex == 0 && !isRecored) {
				isRecored = true;
				startY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isRecored && firstItemIndex == 0) {
				isRecored = true;
				startY = y;
			}
			if (state == REFRESHING || !isRecored) {
				break;
			}
			// Example with headHeight 60: dragging 240 px down gives offset 80 ≥ 60, so
			// PULL_TO_REFRESH becomes RELEASE_TO_REFRESH and the top padding becomes 80 − 60 = 20.
			int offset = (y - startY) / RATIO;
			if (state == RELEASE_TO_REFRESH) {
				// Holds the list at its top while the header is being pulled.
				setSelection(0);
				if (offset <= 0) {
					state = DONE;
					changeHeadViewOfState();
				} else if (offset < headHeight) {
					state = PULL_TO_REFRESH;
					changeHeadViewOfState();
				}
			} else if (state == PULL_TO_REFRESH) {
				setSelection(0);
				if (offset <= 0) {
					state = DONE;
					changeHeadViewOfState();
				} else if (offset >= headHeight) {
					state = RELEASE_TO_REFRESH;
					changeHeadViewOfState();
				}
			} else if (offset > 0) {
				state = PULL_TO_REFRESH;
				changeHeadViewOfState();
			}
			if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
				headView.setPadding(0, offset - headHeight, 0, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing from PULL_TO_REFRESH only collapses; releasing from RELEASE_TO_REFRESH
			// pins the header open and calls onRefresh, and further pulls are ignored until state
			// leaves REFRESHING.
			if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeadViewOfState();
			} else if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				changeHeadViewOfState();
				refreshListener.onRefresh();
			}
			// Cleared so the next gesture records a fresh start point.
			isRecored = false;
			break;
		default:
			break;
		}
	}

	/** 按 state 更新头部 */
	public void changeHeadViewOfState() {
		// headerState mirrors state so callers can read it, or set it and call updateHeaderView.
		headerState = state;
		switch (state) {
		case PULL_TO_REFRESH:
			headProgress.setVisibility(View.GONE);
			headTips.setText(R.string.refresh_pull);
			break;
		case RELEASE_TO_REFRESH:
			headProgress.setVisibility(View.GONE);
			headTips.setText(R.string.refresh_release);
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			headProgress.setVisibility(View.VISIBLE);
			headTips.setText(R.string.refresh_refreshing);
			break;
		default:
			// DONE and any unlisted value hide the header again.
			headView.setPadding(0, -headHeight, 0, 0);
			headProgress.setVisibility(View.GONE);
			headTips.setText(R.string.refresh_pull);
			break;
		}
	}

	/** 按 headerState 更新头部 */
	public void updateHeaderView() {
		state = headerState;
		changeHeadViewOfState();
	}

	/** 刷新结束，收起头部 */
	public void onRefreshComplete() {
		state = DONE;
		// Records when the refresh ended as month-day hour:minute from the device clock.
		headTime.setText(getContext().getString(R.string.refresh_last_time,
				new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date())));
		changeHeadViewOfState();
	}
}
