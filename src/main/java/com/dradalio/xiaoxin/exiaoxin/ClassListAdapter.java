package com.dradalio.xiaoxin.exiaoxin;

import android.content.Context;

import com.dradalio.xiaoxin.R;

/**
 * 发布作业/通知页面的图片网格: 与发布班级时光页面的 PhotoGridAdapter 相同(已选的图片
 * PendingImageQueue.selectedImages, 与 images 同一份, 加最后一格"添加图片", 选满 8 张时添加格隐藏;
 * refresh() 在后台解码并存压缩图), 每格用 grid_item 布局。
 */
public class ClassListAdapter extends PhotoGridAdapter {

	public ClassListAdapter(PublishClazzActivity activity, Context context) {
		super(context, activity, R.layout.grid_item, R.id.img);
	}
}
