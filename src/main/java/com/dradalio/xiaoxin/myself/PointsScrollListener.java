/*
 * Scroll listener that asks for the next page of points once the list comes to rest on its last
 * row. The static more map, written through setMore by PointTotalCallback, gates each request per
 * activity; because it is a WeakHashMap, an activity that is gone can still be collected.
 */
package com.dradalio.xiaoxin.myself;

import java.util.WeakHashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import android.widget.AbsListView;

import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.util.HttpClientHolder;
import com.dradalio.xiaoxin.util.NetworkUtil;

/**
 * 积分列表滑到底部时加载下一页: 显示脚布局, POST api/v2/pointTotal {flag "0", endTime 为最后一条的时间},
 * 回复由 PointTotalCallback 接在列表后面。上一页不足 pageSize 条或正在加载时不再请求。
 */
public class PointsScrollListener implements AbsListView.OnScrollListener {

	// 每个页面是否还有下一页(上一页回复后由 PointTotalCallback 设置)
	private static final WeakHashMap<JiFenActivity, Boolean> more = new WeakHashMap<JiFenActivity, Boolean>();

	private JiFenActivity activity;

	public PointsScrollListener(JiFenActivity activity) {
		this.activity = activity;
	}

	static void setMore(JiFenActivity activity, boolean hasMore) {
		more.put(activity, hasMore);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Acts only when scrolling stops with the last row in view; getCount includes footers.
		if (scrollState != SCROLL_STATE_IDLE || view.getLastVisiblePosition() != view.getCount() - 1) {
			return;
		}
		Boolean hasMore = more.get(activity);
		// No entry yet means no reply has come back, so nothing is requested; an empty list has no
		// last time to page from.
		if (hasMore == null || !hasMore || activity.pointsList.isEmpty()
				|| !NetworkUtil.isNetworkAvailable(activity)) {
			return;
		}
		// Set false before the request so further scroll stops can't send a duplicate while this
		// page loads; the reply sets it again.
		more.put(activity, false);
		activity.pointsListView.addFooterView(activity.footerView, null, false);
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("flag", "0");
			// The last item's createTime serves as the paging cursor.
			jsonObject.put("endTime", activity.pointsList.get(activity.pointsList.size() - 1).createTime);
			StringEntity entity = new StringEntity(jsonObject.toString(), "utf-8");
			HttpClientHolder.getInstance().getClient().post(activity, Global.UrlApi + "api/v2/pointTotal", entity,
					"application/json;charset=utf-8", new PointTotalCallback(activity, true));
		} catch (Exception e) {
			// If building or sending the request throws, the footer is removed and more stays
			// false, so no further pages are requested.
			activity.pointsListView.removeFooterView(activity.footerView);
			e.printStackTrace();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
