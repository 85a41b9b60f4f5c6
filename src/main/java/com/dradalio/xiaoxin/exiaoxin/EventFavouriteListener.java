/*
 * Toggles the like on an event with a PUT request. On success it flips isFavourite, adjusts
 * favouriteNum and writes both to the event cache. The busy flag blocks taps on every row until
 * the current request finishes, whether it succeeds or fails. The new state is worked out from the
 * old one, not read from the reply.
 */
package com.dradalio.xiaoxin.exiaoxin;

import org.apache.http.Header;

import android.view.View;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.EventAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.db.EventDbHelper;
import com.dradalio.xiaoxin.model.EventItem;
import com.dradalio.xiaoxin.util.DialogUtil;
import com.dradalio.xiaoxin.util.HttpClientHolder;
import com.dradalio.xiaoxin.util.NetworkUtil;
import com.dradalio.xiaoxin.util.UserPrefs;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 旧班级时光页面点赞 / 取消赞: PUT classes/{classId}/events/{eventId};
 * 成功后改这一条的 isFavourite 和点赞数, 并写进缓存。同一时间只发一个请求。
 */
public class EventFavouriteListener implements EventAdapter.EventListener {

	private ClassTimeActivity activity;
	/**
	 * Shared by all rows, and reset in both callbacks.
	 */
	private boolean busy = false;

	public EventFavouriteListener(ClassTimeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onEvent(View v, int position) {
		if (busy) {
			return;
		}
		if (!NetworkUtil.isNetworkAvailable(activity)) {
			DialogUtil.showToast(activity, R.string.network_error);
			return;
		}
		final EventItem item = activity.eventList.get(position);
		String url = Global.UrlApi + "api/v2/classes/" + item.classId + "/events/" + item.eventId;
		busy = true;
		// The access token and uid are added as headers on the shared client before each request.
		HttpClientHolder.getInstance().getClient().addHeader("AccessToken",
				UserPrefs.getInstance(activity).getAccessToken());
		HttpClientHolder.getInstance().getClient().addHeader("Uid", UserPrefs.getInstance(activity).getUid());
		HttpClientHolder.getInstance().getClient().put(url, new AsyncHttpResponseHandler() {
			@Override
			@Deprecated
			public void onSuccess(int statusCode, Header[] headers, String content) {
				busy = false;
				int count = 0;
				try {
					// A missing or non-numeric count is treated as 0.
					count = Integer.parseInt(item.favouriteNum);
				} catch (Exception e) {
				}
				// Example: liked with a count of 5 becomes unliked with 4, and a count of 0 stays
				// at 0 instead of going negative. Unliked with 5 becomes liked with 6.
				if ("1".equals(item.isFavourite)) {
					item.isFavourite = "0";
					item.favouriteNum = String.valueOf(count > 0 ? count - 1 : 0);
				} else {
					item.isFavourite = "1";
					item.favouriteNum = String.valueOf(count + 1);
				}
				EventDbHelper.getInstance(activity).updateEvent(item.eventId, item.isFavourite,
						item.favouriteNum, item.commentNum, activity.userId);
				activity.eventAdapter.notifyDataSetChanged();
			}

			@Override
			@Deprecated
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				// Clearing busy here lets the user try again after a failure.
				busy = false;
				DialogUtil.showToast(activity, "操作失败");
			}
		});
	}
}
