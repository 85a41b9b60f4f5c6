/*
 * Runs on its own thread, posts the request body synchronously through JsonUtil.jsonDataPost, and
 * reports back only through ActivityHandler.send, with OLDER_PAGE and a parsed ClassDetail or
 * OLDER_FAILED.
 */
package com.dradalio.xiaoxin.exiaoxin;

import org.json.JSONException;
import org.json.JSONObject;

import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.model.ClassDetail;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.UserPrefs;

/**
 * 旧班级时光页面向服务器要给定时间之前更旧的一页动态
 * (POST classes/{classId}/searchevents, flag "0", startTime 为这个时间)。
 */
public class RefreshEventsTask extends Thread {

	private ClassTimeActivity activity;
	/**
	 * Timestamp sent as startTime; the server returns events older than it.
	 */
	private String fromTime;

	public RefreshEventsTask(ClassTimeActivity activity, String fromTime) {
		this.activity = activity;
		this.fromTime = fromTime;
	}

	@Override
	public void run() {
		String url = Global.UrlApi + "api/v2/classes/" + activity.classId + "/searchevents";
		try {
			JSONObject obj = new JSONObject();
			obj.put("flag", "0");
			obj.put("startTime", fromTime);
			String result = JsonUtil.jsonDataPost(obj.toString(), url, UserPrefs.getInstance(activity).getUid(),
					UserPrefs.getInstance(activity).getAccessToken());
			// A null reply or one made only of digits, such as "500", counts as failure; any other
			// text is parsed into a ClassDetail.
			if (result == null || result.matches("[0-9]+")) {
				ActivityHandler.send(activity, ActivityHandler.OLDER_FAILED, null);
			} else {
				ActivityHandler.send(activity, ActivityHandler.OLDER_PAGE,
						new ClassDetail(JsonUtil.getClassTimeJson(result)));
			}
		} catch (JSONException e) {
			// A failure to build the JSON body is reported the same way as a failed request.
			ActivityHandler.send(activity, ActivityHandler.OLDER_FAILED, null);
		}
	}
}
