/*
 * Response handler for publishing a class event. On success it either publishes the same images
 * again to the user's own feed or finishes the publish. On failure it only hides the progress
 * dialog and shows a toast, leaving the queued images and the page as they were.
 */
package com.dradalio.xiaoxin.exiaoxin;

import org.apache.http.Header;

import android.content.Intent;

import com.dradalio.xiaoxin.adapter.AdapterCache;
import com.dradalio.xiaoxin.util.DialogUtil;
import com.dradalio.xiaoxin.util.PendingImageQueue;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 发布班级时光(POST classes/{classId}/events)的回复。成功后: 选了同时发到个人动态(表情按钮高亮)时
 * 再发一次到自己的动态; 否则清掉待传图片, 以结果码 30 带回班级(cid、clazzname)并关闭页面。
 */
public class ClassPublishResponseHandler extends AsyncHttpResponseHandler {

	private PublishClazzTimeActivity activity;

	public ClassPublishResponseHandler(PublishClazzTimeActivity activity) {
		this.activity = activity;
	}

	@Override
	@Deprecated
	public void onSuccess(int statusCode, Header[] headers, String content) {
		// In the faceToggled branch finishPublish is not called here, so the progress dialog stays
		// up and the pending images are kept.
		if (activity.faceToggled) {
			activity.publishEvent(activity.eventImage);
		} else {
			finishPublish(activity);
		}
	}

	@Override
	@Deprecated
	public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
		DialogUtil.dismissProgressDialog();
		DialogUtil.showToast(activity, "发布失败");
	}

	/**
	 * Clears every piece of pending-image state (images, paths, count and adapter selections), so
	 * the next publish page starts empty. It then returns result code 30 with the class id and the
	 * name shown in classText.
	 */
	static void finishPublish(PublishClazzTimeActivity activity) {
		DialogUtil.dismissProgressDialog();
		DialogUtil.showToast(activity, "发布成功");
		PendingImageQueue.images.clear();
		PendingImageQueue.imagePaths.clear();
		PendingImageQueue.selectedCount = 0;
		AdapterCache.selectedItems.clear();
		Intent data = new Intent();
		data.putExtra("cid", activity.classId);
		data.putExtra("clazzname", activity.classText.getText().toString());
		activity.setResult(30, data);
		activity.finish();
	}
}
