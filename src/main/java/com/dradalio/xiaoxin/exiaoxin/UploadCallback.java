/*
 * Works as a chain: each success stores the URL and, if more paths remain in
 * PendingImageQueue.imagePaths, calls activity.uploadImage, whose reply comes back here.
 * imageIndex is the shared cursor. The final call is activity.publish.
 */
package com.dradalio.xiaoxin.exiaoxin;

import org.apache.http.Header;

import com.dradalio.xiaoxin.util.DialogUtil;
import com.dradalio.xiaoxin.util.FileConfig;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.PendingImageQueue;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 发布页面逐张上传图片: 每张成功后记下地址(uploadUrls、urlBuffer 以 ";" 连接), 还有图片就上传下一张
 * (FileConfig.imageDir + 文件名 + ".JPEG"), 全部上传后用这些地址发布。失败时关闭进度框并提示。
 */
public class UploadCallback extends AsyncHttpResponseHandler {

	private PublishClazzActivity activity;

	public UploadCallback(PublishClazzActivity activity) {
		this.activity = activity;
	}

	@Override
	@Deprecated
	public void onSuccess(int statusCode, Header[] headers, String content) {
		String url = JsonUtil.getFileUrlBig(content);
		// An empty URL stops the chain here, just like a network failure.
		if (url.equals("")) {
			DialogUtil.dismissProgressDialog();
			DialogUtil.showToast(activity, "图片上传失败!");
			return;
		}
		// imageIndex is both the slot in uploadUrls and the position in
		// PendingImageQueue.imagePaths.
		activity.uploadUrls[activity.imageIndex] = url;
		activity.urlBuffer.append(url + ";");
		activity.imageIndex++;
		if (activity.imageIndex < PendingImageQueue.imagePaths.size()) {
			String path = PendingImageQueue.imagePaths.get(activity.imageIndex);
			// Directory and extension are stripped: ".../img_12.png" gives "img_12", uploaded from
			// FileConfig.imageDir + "img_12.JPEG"; the path must contain a dot.
			String filename = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
			activity.uploadImage(FileConfig.imageDir + filename + ".JPEG");
		} else {
			// After the last image, urlBuffer holds "url1;url2;", trailing semicolon included.
			activity.publish(activity.urlBuffer.toString());
		}
	}

	@Override
	@Deprecated
	public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
		// The chain stops here; imageIndex and urlBuffer keep what earlier uploads added.
		DialogUtil.dismissProgressDialog();
		DialogUtil.showToast(activity, "图片上传失败!");
	}
}
