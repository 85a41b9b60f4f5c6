package com.dradalio.xiaoxin.exiaoxin;

import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.util.Bimp;
import com.dradalio.xiaoxin.util.FileUtils;
import com.dradalio.xiaoxin.util.PendingImageQueue;

/**
 * 发布作业/通知页面的图片网格: 已选的图片(PendingImageQueue.selectedImages)加最后一格"添加图片",
 * 选满 8 张时添加格隐藏。refresh() 在后台把还没解码的路径逐张解码, 压缩图存为
 * FileConfig.imageDir + 文件名 + ".JPEG"(上传时读这份), 每张解码后刷新网格。
 */
public class ClassListAdapter extends BaseAdapter {

	private PublishClazzActivity activity;
	private LayoutInflater inflater;

	public ClassListAdapter(PublishClazzActivity activity, Context context) {
		this.activity = activity;
		inflater = LayoutInflater.from(context);
	}

	public void refresh() {
		new Thread(new Runnable() {
			public void run() {
				synchronized (PendingImageQueue.class) {
					// 已解码的张数就是 selectedImages 的大小(预览页删除图片后两者仍一致)
					PendingImageQueue.selectedCount = PendingImageQueue.selectedImages.size();
					while (PendingImageQueue.selectedCount < PendingImageQueue.imagePaths.size()) {
						String path = PendingImageQueue.imagePaths.get(PendingImageQueue.selectedCount);
						try {
							Bitmap bm = Bimp.revitionImageSize(path);
							PendingImageQueue.selectedImages.add(bm);
							PendingImageQueue.selectedCount += 1;
							String name = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
							FileUtils.saveBitmap(bm, name);
						} catch (IOException e) {
							// 读不出的图片不留在待上传的路径里
							e.printStackTrace();
							PendingImageQueue.imagePaths.remove(PendingImageQueue.selectedCount);
						}
						notifyOnUiThread();
					}
				}
				notifyOnUiThread();
			}
		}).start();
	}

	private void notifyOnUiThread() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getCount() {
		return PendingImageQueue.selectedImages.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.image.setVisibility(View.VISIBLE);
		if (position == PendingImageQueue.selectedImages.size()) {
			holder.image.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.addphoto));
			if (position == 8) {
				holder.image.setVisibility(View.GONE);
			}
		} else {
			holder.image.setImageBitmap(PendingImageQueue.selectedImages.get(position));
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
	}
}
