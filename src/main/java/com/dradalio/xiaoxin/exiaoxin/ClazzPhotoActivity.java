/*
 * Shows class album photos full-screen, one per swipe page, from a semicolon-separated "pics"
 * extra whose entries are each prefixed with Global.baseURL. With more than one photo the adapter
 * reports Integer.MAX_VALUE pages, and onCreate starts near the middle so the user can swipe
 * either way and wrap around. Each page position maps back to a photo by position % pic.length.
 * Tapping a photo closes the activity. A long press opens a bottom popup whose buttons come back
 * to this activity's onClick, which can save the current photo from the image loader's disk cache
 * into the gallery, close the viewer, or just hide the popup.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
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
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.Utils;
import com.dradalio.xiaoxin.view.HackyViewPager;
import com.dradalio.xiaoxin.view.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 班级相册查看器Act
 */

public class ClazzPhotoActivity extends Activity implements View.OnClickListener {
    private HackyViewPager pager;
    private SamplePagerAdapter adapter;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Full URLs, one per piclist entry; never empty after onCreate, so the modulo in the adapter
     * and in onClick is safe.
     */
    private String pic[] = null;
    /**
     * Raw relative paths from the extra; onClick rebuilds the cache key from these rather than
     * from pic.
     */
    private String piclist[];
    private PopupWindow popupWindow;
    private final String mPageName = "ClazzPhotoActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 把Act放入AppManager的activity管理堆栈
        AppManager.getInstance().addActivity(this);
        pager = new HackyViewPager(this);
        setContentView(pager);
        Bundle b = this.getIntent().getExtras();
        int id = b.getInt("ID");
        // String.split drops trailing empty strings, so an extra made only of semicolons, such as
        // ";;", yields length 0. An empty string yields one empty entry.
        piclist = b.getString("pics").split(";");

        if (piclist.length == 0) {
            // No paths: keep one null slot so the pager still has a single page, which
            // instantiateItem fills with the falseimg placeholder.
            pic = new String[1];
        } else {
            pic = new String[piclist.length];
            for (int i = 0; i < piclist.length; i++) {
                pic[i] = Global.baseURL + piclist[i];
            }
        }

        adapter = new SamplePagerAdapter();
        pager.setAdapter(adapter);
        if (pic.length != 0) {
            // The added offset is about half of Integer.MAX_VALUE, rounded down to a multiple of
            // pic.length, so position % pic.length still equals id. Example with 3 photos and id
            // 1: 1073741823 / 3 * 3 = 1073741823, the start item is 1073741824, and 1073741824 % 3
            // = 1.
            pager.setCurrentItem(id + 1073741823 / pic.length * pic.length);
        } else {
            pager.setCurrentItem(id);
        }
    }

    /**
     * Paused方法：暂停当前的Activity，统计Activity完成情况，以及页面信息
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    /**
     * Resume方法：恢复当前的Activity，统计Activity完成情况，以及页面信息
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    /**
     * Anchors the save/close/cancel menu to the bottom of the pager's window. Its buttons use this
     * activity as their click listener.
     */
    private void showPopupWindow() {
        // 一个自定义的布局，作为显示的内容
        // popmenulongbtn是保存/取消的选择界面
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popmenulongbtn, null);
        Button btn_keep = (Button) layout.findViewById(R.id.btn_keep);
        Button btn_shutdown = (Button) layout.findViewById(R.id.btn_shutdown);
        Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);

        // 监听事件
        btn_keep.setOnClickListener(this);
        btn_shutdown.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        // The PopupWindow and its content layout are built on the first long press only; later
        // calls reuse that same window.
        if (null == popupWindow) {
            // 创建PopupWindow实例
            popupWindow = new PopupWindow(this);
            // A background drawable is set together with outside-touchable so that touches outside
            // the popup dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // 获得焦点，获得Touch事件
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            // 设置点击外部关闭
            popupWindow.setOutsideTouchable(true);
            popupWindow.setContentView(layout);
            popupWindow.setWidth(LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
            // popWindow出现和消失的动画在此进行添加
            popupWindow.setAnimationStyle(R.style.popuStyle);
        }
        popupWindow.showAtLocation(pager, Gravity.BOTTOM, 0, 0);
        popupWindow.update();
    }

    /**
     * 判断系统版本是否为KitKat及以上
     * @return boolean
     */
    public static boolean hasKitkat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Pages are fresh PhotoViews created per position. The page object returned to the pager is
     * the view itself.
     */
    class SamplePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // More than one photo gives a practically endless count so swiping wraps. Otherwise
            // the count is 1, which covers both a single photo and the placeholder case.
            return pic.length > 1 ? Integer.MAX_VALUE : pic.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            // Folds the virtual position onto a real index. For example, position 1073741825 with
            // 3 photos gives 2.
            final int pos = position % pic.length;
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setBackgroundColor(0xff000000);
            if (piclist.length == 0) {
                photoView.setImageResource(R.drawable.falseimg);
            } else {
                // 图片加载
                LoadingImgUtil.loadimg(pic[pos].replace("/small", "/normal"), photoView, null, true);
            }
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    showPopupWindow();
                    return true;
                }
            });
            photoView.setonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClazzPhotoActivity.this.finish();
                }
            });

            // 逻辑删除相应的视图
            ViewParent vp = photoView.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(photoView);
            }

            // 把视图添加到满屏
            container.addView(photoView, FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches because instantiateItem returns the view it added.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int _pos, Object object) {
            // Removes the page view when the pager drops it, so views do not pile up in the
            // container.
            container.removeView((View) object);
        }

    }

    // 通过Popupwindow选择保存图片事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_keep:
            // 拿到磁盘缓存中的图片保存
            final int pos = pager.getCurrentItem() % pic.length;
            // On KitKat and later, the cached image is decoded and written as a JPEG. On earlier
            // versions it is inserted through MediaStore.
            if (hasKitkat()) {
                File file = null;
                FileOutputStream fos = null;
                boolean saved = false;
                try {
                    // The disk-cache key is baseURL plus the path with "/normal", the URL the
                    // adapter asked the loader for, so the photo must already have been loaded
                    // once.
                    Bitmap bitmap = BitmapFactory.decodeFile(imageLoader.getDiscCache().get(Global.baseURL+ piclist[pos].replace("/small", "/normal"))
                            .getAbsolutePath());
                    File mediaStorageDir = new File("/mnt/sdcard/orange/");
                    if (!mediaStorageDir.exists()) {
                        mediaStorageDir.mkdirs();
                    }
                    // File name is the trimmed result of Utils.getMsgCurrentTime() under the fixed
                    // orange directory.
                    file = new File("/mnt/sdcard/orange/" + Utils.getMsgCurrentTime().trim() + ".jpg");
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    fos = new FileOutputStream(file);
                    // Quality 80. saved stays false if any step above throws, and then no scan or
                    // toast happens.
                    saved = bitmap.compress(CompressFormat.JPEG, 80, fos);
                     if (!bitmap.isRecycled()) {
                         bitmap.recycle();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block closes the stream whether or not compress succeeded.
                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                //通知相册更新
                if (saved && file.getAbsolutePath() != null && !file.getAbsolutePath().equals("")) {
                   // Asks the media scanner to index just the new file, so it shows up in the
                   // gallery.
                   ClazzPhotoActivity.scanPhotos(file.getAbsolutePath(), this);
                   CommonTools.showToast(this, "保存成功!");
                }
                // The popup closes whether or not the save worked.
                popupWindow.dismiss();
            } else {
                try {
                    // insertImage copies the cached file into the MediaStore. The toast and
                    // dismiss below run only if it does not throw.
                    MediaStore.Images.Media.insertImage(this.getContentResolver(), imageLoader.getDiscCache().get(Global.baseURL+ piclist[pos].replace("/small", "/normal"))
                            .getAbsolutePath(), "", null);
                    // Requests a scan of the whole external storage root rather than of a single
                    // file.
                    this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                            + Environment.getExternalStorageDirectory())));
                    CommonTools.showToast(this, "保存成功!");
                    popupWindow.dismiss();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        // Closes both the popup and the viewer.
        case R.id.btn_shutdown:
            popupWindow.dismiss();
            this.finish();
            break;
        case R.id.btn_cancel:
            popupWindow.dismiss();
            break;
        }
    }

    /**
     * 通知相册更新
     * @param imgurl
     */

    public static void scanPhotos(String imgurl, Context context) {
        // Sends ACTION_MEDIA_SCANNER_SCAN_FILE with a file Uri so the system media scanner adds
        // that one path to the gallery.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(imgurl);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

}
