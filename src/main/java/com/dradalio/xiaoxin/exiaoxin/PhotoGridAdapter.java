/*
 * Keeps the publish screen's picture grid in step with PendingImageQueue. imagePaths holds the
 * chosen files, images holds the decoded bitmaps, and selectedCount marks how many paths have been
 * handled. Decoding runs on a worker thread under the PendingImageQueue class lock. Bitmaps are
 * appended to images and the adapter is notified only on the UI thread.
 */
package com.dradalio.xiaoxin.exiaoxin;

import java.io.IOException;

import android.app.Activity;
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
 * 发布班级时光页面的图片网格: 已选的图片(PendingImageQueue.images)加最后一格"添加图片",
 * 选满 8 张时添加格隐藏; 每格的 tag 是它的位置。refresh() 在后台把还没解码的路径逐张解码,
 * 压缩图存为 FileConfig.imagePath + 文件名 + ".JPEG"(上传时读这份), 每张解码后刷新网格。
 */
public class PhotoGridAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	/** 每格的布局与其中的图片(发布作业/通知页面的 ClassListAdapter 用自己的) */
	private int layout, imageId;

	/**
	 * Default cell layout for the class-time publish screen; subclasses pass their own cell layout
	 * and image id.
	 */
	public PhotoGridAdapter(Context context, Activity activity) {
		this(context, activity, R.layout.item_published_grida, R.id.item_grida_image);
	}

	protected PhotoGridAdapter(Context context, Activity activity, int layout, int imageId) {
		this.activity = activity;
		this.layout = layout;
		this.imageId = imageId;
		inflater = LayoutInflater.from(context);
	}

	public void refresh() {
		new Thread(new Runnable() {
			public void run() {
				synchronized (PendingImageQueue.class) {
					// 已解码的张数就是 images 的大小(预览页删除图片后两者仍一致)
					PendingImageQueue.selectedCount = PendingImageQueue.images.size();
					// Each pass handles the path at index selectedCount. On success selectedCount
					// moves on; on an IOException the path is removed, so the next path slides
					// into the same index. For paths [a, b, c] with b unreadable: a decodes, b is
					// removed, c moves to index 1 and decodes, leaving two paths.
					while (PendingImageQueue.selectedCount < PendingImageQueue.imagePaths.size()) {
						String path = PendingImageQueue.imagePaths.get(PendingImageQueue.selectedCount);
						try {
							Bitmap bm = Bimp.revitionImageSize(path);
							addOnUiThread(bm);
							PendingImageQueue.selectedCount += 1;
							// The file name is the text between the last slash and the last dot,
							// so "/sdcard/DCIM/x.jpg" is saved as "x".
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
				// A final refresh after the lock is released also covers the case where nothing
				// was left to decode.
				notifyOnUiThread();
			}
		}).start();
	}

	private void addOnUiThread(final Bitmap bm) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				PendingImageQueue.images.add(bm);
				notifyDataSetChanged();
			}
		});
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
		// One cell more than the pictures for the add button, so three pictures give a count of 4.
		return PendingImageQueue.images.size() + 1;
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
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);
		}
		// The tag is set on every bind because a recycled view still carries the position it had
		// before.
		convertView.setTag(position);
		ImageView image = (ImageView) convertView.findViewById(imageId);
		// Visibility is reset because a recycled view may have been the hidden add cell.
		image.setVisibility(View.VISIBLE);
		if (position == PendingImageQueue.images.size()) {
			image.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.addphoto));
			// With eight pictures the add cell falls at index 8 and is hidden, which caps the grid
			// at eight pictures.
			if (position == 8) {
				image.setVisibility(View.GONE);
			}
		} else {
			image.setImageBitmap(PendingImageQueue.images.get(position));
		}
		return convertView;
	}
}
