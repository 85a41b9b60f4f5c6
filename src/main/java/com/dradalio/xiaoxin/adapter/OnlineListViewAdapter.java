/*
 * Binds Video records to rows of cover image, title and teacher name, looking the child views up
 * on every bind. The public flag is read during getView, so after a caller changes it, rows
 * already shown follow only once the list is refreshed.
 */
package com.dradalio.xiaoxin.adapter;

import java.util.ArrayList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.model.Video;
import com.dradalio.xiaoxin.util.LoadingImgUtil;

/**
 * 同步课堂的视频列表: 每行封面、标题和老师。flag 为 2(视频专题中的音标)时不显示老师。
 */
public class OnlineListViewAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Video> list;
	/**
	 * Public and read at bind time: 2 hides the teacher line on every row, and any other value
	 * shows it when the video has a teacher.
	 */
	public int flag = 0;

	public OnlineListViewAdapter(Context context, ArrayList<Video> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_online_video, parent, false);
		}
		Video video = list.get(position);
		ImageView photo = (ImageView) convertView.findViewById(R.id.online_video_photo);
		TextView title = (TextView) convertView.findViewById(R.id.online_video_title);
		TextView teacher = (TextView) convertView.findViewById(R.id.online_video_teacher);
		title.setText(video.title);
		// The teacher line is hidden when flag is 2 or the name is null or empty; otherwise it is
		// made visible again, because the recycled row may have been hidden.
		if (flag == 2 || video.teacher == null || video.teacher.equals("")) {
			teacher.setVisibility(View.GONE);
		} else {
			teacher.setVisibility(View.VISIBLE);
			teacher.setText(video.teacher);
		}
		// photo is loaded as a complete URL with no base prefix, and a null or empty one shows
		// falseimg.
		if (video.photo != null && !video.photo.equals("")) {
			LoadingImgUtil.loadimg(video.photo, photo, null);
		} else {
			photo.setImageResource(R.drawable.falseimg);
		}
		return convertView;
	}
}
