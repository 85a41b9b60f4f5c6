/*
 * Shows one image full screen on a single zoomable pager page, and on long press opens a bottom
 * pop-up menu to save it to the gallery, close the screen or cancel. The image key comes from the
 * "pic" extra; the pager adapter loads it into a PhotoView through LoadingImgUtil. Saving reads
 * the image loader's disk-cache copy of that key. On KitKat and later it decodes and re-encodes
 * the image as JPEG under orange/ on external storage, then asks the media scanner for that file.
 * Older versions insert the cached file into MediaStore and broadcast a scan of the storage root.
 * The pop-up is created on its first use and reused after that.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.Utils;
import com.dradalio.xiaoxin.view.HackyViewPager;
import com.dradalio.xiaoxin.view.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @Description: 全屏显示图片，并可以长按弹出popupWindow保存图片
 */
public class ShowAskPicActivity extends Activity implements View.OnClickListener{
	private final String mPageName = "ShowAskPicActivity";
	private HackyViewPager pager;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private PopupWindow popupWindow;
	/**
	 * Image key from the intent; used both to load the view and to look up the disk-cache file
	 * when saving.
	 */
	private String pic = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pager = new HackyViewPager(this);
		AppManager.getInstance().addActivity(this);
		setContentView(pager);

		Bundle b = getIntent().getExtras();
		// Page index passed to setCurrentItem; the adapter has a single page.
		int id = b.getInt("ID");
		pic = b.getString("pic");
		
		// Field declared further down, next to the adapter class.
		adapter = new SamplePagerAdapter();
		pager.setAdapter(adapter);
		pager.setCurrentItem(id);
	}

	/**
	 * 弹出popupWindow
	 */
	private void showPopupWindow() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popmenulongbtn, null);
		Button btn_keep = (Button) layout.findViewById(R.id.btn_keep);
		Button btn_shutdown = (Button) layout.findViewById(R.id.btn_shutdown);
		Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);

		// All three buttons route to onClick below, which switches on the view id.
		btn_keep.setOnClickListener(this);
		btn_shutdown.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

		if (popupWindow == null) {
			popupWindow = new PopupWindow(this);
			// A background drawable lets outside touches and the back key dismiss the pop-up.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setContentView(layout);
			popupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setAnimationStyle(R.style.popuStyle);
		}

		// Anchored to the bottom of the pager's window at full width.
		popupWindow.showAtLocation(pager, Gravity.BOTTOM, 0, 0);
		popupWindow.update();
	}

	@SuppressWarnings("unused")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_keep:// 保存
			// KitKat and above: decode the cached file, write a copy under orange/ on the external storage,
			// then ask the media scanner for that one file.
			if (hasKitkat()) {// KITKAT及以上：自行写入文件再通知媒体库扫描
				// mimgFile stays non-null only if writing succeeded; the catch deletes and nulls
				// it, and the check after the try picks the toast from that.
				File mimgFile = null;
				FileOutputStream mout = null;
				try {
					File file = imageLoader.getDiscCache().get(pic);
					Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					
					File dir = new File(Environment.getExternalStorageDirectory(), "orange");
					if(!dir.exists()){
						dir.mkdirs();
					}
					// File name is the trimmed current-time string plus ".jpg".
					mimgFile = new File(dir, Utils.getMsgCurrentTime().trim() + ".jpg");
					try {
						mimgFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					mout = new FileOutputStream(mimgFile);
					// Re-encodes as JPEG at quality 80.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, mout);
					// Frees the bitmap's pixel memory once it has been written.
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (mimgFile != null) {
						mimgFile.delete();
						mimgFile = null;
					}
				} finally {
					// Runs on success and failure, so the stream is flushed and closed either way.
					try {
						if (mout != null) {
							mout.flush();
							mout.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (mimgFile != null) {
					scanPhotos(mimgFile.getAbsolutePath(), ShowAskPicActivity.this);
					CommonTools.showToast(this, "保存成功!");
				} else {
					CommonTools.showToast(this, "保存失败!");
				}
				popupWindow.dismiss();
			} else {
				try {
					File file = imageLoader.getDiscCache().get(pic);
					// Inserts the cached file into the media store with an empty title and no
					// description.
					MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), "", null);
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
					sendBroadcast(intent);
					CommonTools.showToast(this, "保存成功!");
				} catch (Exception e) {
					e.printStackTrace();
				}
				popupWindow.dismiss();
			}
			break;

		case R.id.btn_shutdown:
			// Closes the pop-up and the image screen.
			popupWindow.dismiss();
			finish();
			break;
		case R.id.btn_cancel:
			popupWindow.dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * 通知媒体库扫描指定图片，使其出现在相册中
	 */
	public static void scanPhotos(String path, Context context) {
		// A media-scanner broadcast with a file URI asks for that one file to be indexed so it
		// shows in the gallery.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(path);
		Uri uri = Uri.fromFile(f);
		intent.setData(uri);
		context.sendBroadcast(intent);
	}

	public static boolean hasKitkat() {
		// True on API 19 and above.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	private SamplePagerAdapter adapter;

	class SamplePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// One page, holding the single image.
			return 1;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			photoView.setBackgroundColor(Color.BLACK);

			LoadingImgUtil.loadimg(pic , photoView, null , true);
		
			// Page view fills the pager in both directions.
			container.addView(photoView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			photoView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					showPopupWindow();
					// Returning false leaves the long click unconsumed.
					return false;
				}	
			});
			return photoView;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view when the pager discards it.
			container.removeView((View) object);
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object is the view itself, as returned by instantiateItem.
			return view == object;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Analytics page tracking, paired with onPause.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
}
