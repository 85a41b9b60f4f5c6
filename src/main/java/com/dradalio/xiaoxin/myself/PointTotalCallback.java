/*
 * Handles each pointTotal reply for JiFenActivity, writing straight into its list, adapter,
 * footer, hint and error views. The same class serves the first page and later pages, and append
 * chooses whether the list is replaced or extended. Its results feed PointsScrollListener through
 * setMore, which decides whether another page may be requested.
 */
package com.dradalio.xiaoxin.myself;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import android.view.View;

import com.dradalio.xiaoxin.model.PointItem;
import com.dradalio.xiaoxin.util.DialogUtil;

/**
 * 积分总数与一页积分明细(api/v2/pointTotal)的回复:
 * {"total":"120","list":[{"typeName","score","createTime"}…]}。
 * flag 为 "-1" 的首次请求换掉列表, 翻页(flag "0" + endTime)的回复接在后面; 不足一页时去掉脚布局、不再翻页。
 */
public class PointTotalCallback extends com.loopj.android.http.AsyncHttpResponseHandler {

	private JiFenActivity activity;
	private boolean append;

	public PointTotalCallback(JiFenActivity activity) {
		this(activity, false);
	}

	public PointTotalCallback(JiFenActivity activity, boolean append) {
		this.activity = activity;
		this.append = append;
	}

	@Override
	@Deprecated
	public void onSuccess(int statusCode, Header[] headers, String content) {
		DialogUtil.dismissProgress();
		// The loading footer is removed on every reply; the scroll listener adds it again before
		// the next page request.
		activity.pointsListView.removeFooterView(activity.footerView);
		try {
			JSONObject o = new JSONObject(content);
			activity.pointsTotalView.setText(o.optString("total", "0"));
			JSONArray array = o.optJSONArray("list");
			if (!append) {
				activity.pointsList.clear();
			}
			// A missing list counts as zero items, which still updates the total and ends paging.
			int count = array == null ? 0 : array.length();
			for (int i = 0; i < count; i++) {
				JSONObject p = array.getJSONObject(i);
				PointItem item = new PointItem();
				item.typeName = p.optString("typeName");
				item.score = p.optString("score");
				item.createTime = p.optString("createTime");
				activity.pointsList.add(item);
			}
			// Paging continues only when a full page arrived: with pageSize 10, ten items allow
			// another request but seven do not.
			PointsScrollListener.setMore(activity, count >= activity.pointsListView.pageSize);
			activity.pointsAdapter.notifyDataSetChanged();
			activity.errorImage.setVisibility(View.GONE);
			// The empty hint shows only after a successful reply that leaves no items at all.
			activity.pointsHintView.setVisibility(activity.pointsList.isEmpty() ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
			// A parse error stops paging, and the error image appears only when nothing was loaded
			// before, so earlier items stay visible.
			PointsScrollListener.setMore(activity, false);
			if (activity.pointsList.isEmpty()) {
				activity.errorImage.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	@Deprecated
	public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
		DialogUtil.dismissProgress();
		activity.pointsListView.removeFooterView(activity.footerView);
		// A network failure likewise stops further page requests until a later successful reply
		// sets the flag again.
		PointsScrollListener.setMore(activity, false);
		if (activity.pointsList.isEmpty()) {
			activity.errorImage.setVisibility(View.VISIBLE);
		}
		DialogUtil.showToast(activity, "加载失败!");
	}
}
