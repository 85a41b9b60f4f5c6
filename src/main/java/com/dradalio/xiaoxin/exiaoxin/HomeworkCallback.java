/*
 * Completes a class homework publish. On a 2xx reply it resets the static pending-image state so
 * the next publish starts empty, then hands the publish type and target back to the caller.
 * NoticeCallback reuses it unchanged.
 */
package com.dradalio.xiaoxin.exiaoxin;

import org.apache.http.Header;

import android.content.Intent;

import com.dradalio.xiaoxin.adapter.AdapterCache;
import com.dradalio.xiaoxin.util.DialogUtil;
import com.dradalio.xiaoxin.util.FileUtils;
import com.dradalio.xiaoxin.util.PendingImageQueue;

/**
 * 发布班级作业的回复: 2xx 为成功, 清空待上传的图片和压缩图, 以结果码 30 返回(extras "type" 为发布类型,
 * "object" 为唯一的班级 id, 多个班级时为 "all"), 关闭页面; 否则提示发布失败。
 */
public class HomeworkCallback extends com.loopj.android.http.AsyncHttpResponseHandler {

	protected PublishClazzActivity activity;

	public HomeworkCallback(PublishClazzActivity activity) {
		this.activity = activity;
	}

	@Override
	@Deprecated
	public void onSuccess(int statusCode, Header[] headers, String content) {
		DialogUtil.dismissProgressDialog();
		// Only codes 200–299 count as success. Any other code shows the failure toast and keeps
		// the pending images for another try.
		if (statusCode < 200 || statusCode >= 300) {
			DialogUtil.showToast(activity, "发布失败!");
			return;
		}
		// PendingImageQueue is static and also drives PhotoGridAdapter's grid. Without this reset,
		// the next publish screen would show these pictures again.
		PendingImageQueue.selectedImages.clear();
		PendingImageQueue.imagePaths.clear();
		PendingImageQueue.selectedCount = 0;
		AdapterCache.selectedItems.clear();
		FileUtils.deleteDir();
		DialogUtil.showToast(activity, "发布成功!");
		Intent intent = new Intent();
		intent.putExtra("type", activity.publishType);
		// With classIds ["c1"] the extra is "c1"; two or more ids, or an empty list, give "all".
		intent.putExtra("object", activity.classIds.size() == 1 ? activity.classIds.get(0) : "all");
		activity.setResult(30, intent);
		activity.finish();
	}

	@Override
	@Deprecated
	public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
		DialogUtil.dismissProgressDialog();
		DialogUtil.showToast(activity, "发布失败!");
	}
}
