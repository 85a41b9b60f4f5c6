/*
 * Runs on its own thread and picks the request from the activity's cached bounds, firstInfo,
 * secondInfo and thirdInfo. It posts synchronously and reports through ActivityHandler.send.
 */
package com.dradalio.xiaoxin.exiaoxin;

import org.json.JSONException;
import org.json.JSONObject;

import com.dradalio.xiaoxin.model.ClassDetail;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.UserPrefs;

/**
 * 旧班级时光页面向服务器查动态(POST classes/{classId}/searchevents)。
 * 这个班级还没有缓存时 flag "-1" 取第一页; 否则 flag "1": startTime 为缓存中最旧的时间,
 * endTime 为最新的时间, lastTime 为上次的更新时间, 取新动态和这之后改动过的动态。
 */
public class SearchEventsTask extends Thread {

	private ClassTimeActivity activity;
	private String url;

	public SearchEventsTask(ClassTimeActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void run() {
		// An empty firstInfo marks a class with nothing cached yet.
		boolean first = activity.firstInfo.equals("");
		try {
			JSONObject obj = new JSONObject();
			if (first) {
				obj.put("flag", "-1");
			} else {
				obj.put("flag", "1");
				obj.put("startTime", activity.secondInfo);
				obj.put("endTime", activity.firstInfo);
				obj.put("lastTime", activity.thirdInfo);
			}
			String result = JsonUtil.jsonDataPost(obj.toString(), url, UserPrefs.getInstance(activity).getUid(),
					UserPrefs.getInstance(activity).getAccessToken());
			// 只有数字的回复是 HTTP 状态码
			if (result == null || result.matches("[0-9]+")) {
				ActivityHandler.send(activity, ActivityHandler.REQUEST_FAILED, null);
			} else {
				// The same parsing serves both replies; the message code lets the activity tell a
				// first page from a refresh.
				ActivityHandler.send(activity, first ? ActivityHandler.FIRST_PAGE : ActivityHandler.REFRESHED,
						new ClassDetail(JsonUtil.getClassTimeJson(result)));
			}
		} catch (JSONException e) {
			// A JSON build error is reported as REQUEST_FAILED, the same as a bad reply.
			ActivityHandler.send(activity, ActivityHandler.REQUEST_FAILED, null);
		}
	}
}
