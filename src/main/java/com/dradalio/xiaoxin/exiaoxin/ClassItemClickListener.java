/*
 * Tap handler for the image grid on the publish page. It tells the add cell apart from chosen
 * images by position, because the add cell always sits right after the chosen images.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.dradalio.xiaoxin.util.DialogUtil;
import com.dradalio.xiaoxin.util.PendingImageQueue;

/**
 * 发布页面图片网格的点击: 点"添加图片"格收起键盘和表情, 弹出拍照/相册菜单(需要 SD 卡);
 * 点已选的图片打开预览(PhotoActivity, extra "ID" 为序号)。第 8 格只会是隐藏的添加格, 不响应。
 */
public class ClassItemClickListener implements AdapterView.OnItemClickListener {

	private PublishClazzActivity activity;

	public ClassItemClickListener(PublishClazzActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Returns before any other check, so the hidden ninth cell never opens the menu or a
		// preview.
		if (position == 8) {
			return;
		}
		// The add cell's position equals the image count. Example: with 3 images chosen, position
		// 3 opens the menu, and positions 0 to 2 open a preview.
		if (position == PendingImageQueue.selectedImages.size()) {
			// getCurrentFocus may return null; the exception is swallowed so the face panel is
			// still hidden and the menu can still open.
			try {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
			} catch (Exception e) {
			}
			activity.faceGrid.setVisibility(View.GONE);
			activity.faceArrow.setVisibility(View.GONE);
			activity.facePanel.setVisibility(View.GONE);
			// The menu is shown only when external storage is mounted; otherwise only a toast
			// appears.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				activity.showPhotoMenu();
			} else {
				DialogUtil.showToast(activity, "请确认已经插入SD卡!");
			}
		} else {
			Intent intent = new Intent(activity, PhotoActivity.class);
			intent.putExtra("ID", position);
			activity.startActivity(intent);
		}
	}
}
