/*
 * Chains one upload after another: photoIndex is the cursor into PendingImageQueue.imagePaths, and
 * each success calls activity.uploadImage for the next path until the last, then publishClass.
 */
package com.dradalio.xiaoxin.exiaoxin;

import org.apache.http.Header;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.util.DialogUtil;
import com.dradalio.xiaoxin.util.FileConfig;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.PendingImageQueue;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 发布班级时光页面上传一张图片(表单 myFile)的回复: 记下地址("地址;" 接在 urlBuffer 后),
 * 还有图片就上传下一张, 全部传完后发布动态(eventImage 为 "地址1;地址2;")。
 */
public class UploadResponseHandler extends AsyncHttpResponseHandler {

	private PublishClazzTimeActivity activity;

	public UploadResponseHandler(PublishClazzTimeActivity activity) {
		this.activity = activity;
	}

	@Override
	@Deprecated
	public void onSuccess(int statusCode, Header[] headers, String content) {
		String url = JsonUtil.getFileUrlBig(content);
		// A reply with no usable URL takes the same path as a network failure.
		if (url == null || url.equals("")) {
			onFailure(statusCode, headers, null, content);
			return;
		}
		// The length check keeps extra uploads from overflowing uploadUrls; their URLs still go
		// into urlBuffer.
		if (activity.photoIndex < activity.uploadUrls.length) {
			activity.uploadUrls[activity.photoIndex] = url;
		}
		activity.urlBuffer.append(url).append(";");
		activity.photoIndex++;
		if (activity.photoIndex < PendingImageQueue.imagePaths.size()) {
			String path = PendingImageQueue.imagePaths.get(activity.photoIndex);
			String name = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
			// Uploads the re-encoded copy: ".../pic_3.jpg" becomes FileConfig.imagePath +
			// "pic_3.JPEG".
			activity.uploadImage(FileConfig.imagePath + name + ".JPEG");
		} else {
			// With two images the argument is "url1;url2;".
			activity.publishClass(activity.urlBuffer.toString());
		}
	}

	@Override
	@Deprecated
	public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
		// Ends the chain with no retry; photoIndex stays where it stopped.
		DialogUtil.dismissProgressDialog();
		DialogUtil.showToast(activity, R.string.content_image_failed);
	}
}
