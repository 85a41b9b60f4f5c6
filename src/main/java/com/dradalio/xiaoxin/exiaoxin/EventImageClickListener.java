/*
 * Opens the photo viewer when an image is tapped in the old comment screen, passing the tapped
 * index and the event's full image string so the viewer can start at that picture.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dradalio.xiaoxin.util.Utils;

/**
 * 旧评论页面点动态的一张图片: 打开图片浏览(extras ID 为点中的序号, pics 为全部图片)。
 */
public class EventImageClickListener implements AdapterView.OnItemClickListener {

	private CommentActivity activity;

	public EventImageClickListener(CommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle b = new Bundle();
		b.putInt("ID", position);
		b.putString("pics", activity.event.eventImage);
		Utils.startActivity(activity, ClazzPhotoActivity.class, b);
	}
}
