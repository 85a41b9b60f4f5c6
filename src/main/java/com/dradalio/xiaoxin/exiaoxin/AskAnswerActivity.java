/*
 * Screen where a student writes a question with a title, a body, a grade, a course and an optional
 * picture, then posts it to the server. onCreate binds the views and wires the header buttons. All
 * taps go through onClick, which opens the grade or course drop-down lists or the camera/album
 * popup. onActivityResult downsamples and rotates the picked or captured image, and getImageToView
 * saves it as a JPEG in mimgFile and shows it. completed reads the fields, checks them with verify
 * and the keyword list, then sends a multipart post. The list clicks set gradeid and courseid and
 * getImageToView sets mimgFile, and completed reads all three.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.PopListAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.manager.SureDialogManager;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.Utils;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.dradalio.xiaoxin.view.HeaderLayout.HeaderStyle;
import com.dradalio.xiaoxin.view.HeaderLayout.onLeftButtonClickListener;
import com.dradalio.xiaoxin.view.HeaderLayout.onRightButtonClickListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 学生 我的提问页面
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class AskAnswerActivity extends BaseActivity implements OnClickListener {

	/**
	 * Header bar; initView forces its set_top row to the full screen width in pixels.
	 */
	private HeaderLayout headerLayout;
	// 添加图片
	private ImageView addpic;
	// 选择年级,选择课程
	private RelativeLayout rl_grade, rl_course;
	// 问题内容,标题
	private EditText et_content, et_title;
	/**
	 * Both list popups are built lazily on first show; onTouchEvent sets them back to null so the
	 * next show builds a fresh window.
	 */
	private PopupWindow coursePopWin, gradePopWin;
	private TextView tv_course, tv_grade;
	private ImageView img_grade, img_course;

	// 是否为4.4及以上版本
	final boolean mIsKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

	/**
	 * Parallel to coursesid, so the two arrays must keep the same length and order; picking "数学"
	 * at position 1 sets courseid to "2".
	 */
	private String[] courses = { "语文", "数学", "英语", "政治", "历史", "地理",
			"化学", "物理", "生物", "奥数" };
	private String[] coursesid = { "1", "2", "3", "4", "5", "6", "7", "8", "9",
			"10" };
	/**
	 * Parallel to gradesid; picking "高一" at position 9 sets gradeid to "10".
	 */
	private String[] grades = { "一年级", "二年级", "三年级", "四年级", "五年级", "六年级",
			"七年级", "八年级", "九年级", "高一", "高二", "高三" };
	private String[] gradesid = { "1", "2", "3", "4", "5", "6", "7", "8", "9",
			"10", "11", "12" };
	/**
	 * Empty until a list item is picked; verify treats "" as not chosen.
	 */
	private String gradetitle = "";
	private String coursetitle = "";
	private String gradeid = "";
	private String courseid = "";
	/**
	 * title and content are refreshed from the edit texts in completed just before verify reads
	 * them.
	 */
	private String title = "";
	private String content = "";

	// 选择拍照或相册的弹窗
	private PopupWindow popupWindow;
	/**
	 * Set when the camera intent is launched and read back in onActivityResult for request code 1.
	 */
	private String capturePath = null;
	private final String mPageName = "AskAnswerActivity";
	private FileOutputStream mout = null;
	/**
	 * The saved JPEG that completed uploads as PreviewImage; stays null until an image has been
	 * picked or shot.
	 */
	private File mimgFile = null;
	// 敏感词过滤
	private String keyword[] = { "火车票", "团购", "热线", "电话", "网退", "武器", "法轮功", "草你妈",
			"奶奶的", "操你妈", "sosocg.com", "操你", "鸡巴", "枪 迷药", "迷魂药", "妓女", "小姐", "A片",
			"假証", "訂票", "办证", "办証", "春晚", "電話", "卫视", "衛視", "卫視", "上门服务",
			"上門服务", "窝窝在线", "歌词" };

	/**
	 * findViewById must run before initView, because initView uses the fields it fills.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_askquestions);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderStyle.TITLE_LEFT_RIGHTBUTTON);
		et_content = (EditText) findViewById(R.id.et_content);
		et_title = (EditText) findViewById(R.id.et_title);
		// 添加图片按钮
		addpic = (ImageView) findViewById(R.id.addpic);
		// 年级
		img_grade = (ImageView) findViewById(R.id.img_grade);
		img_course = (ImageView) findViewById(R.id.img_course);
		rl_grade = (RelativeLayout) findViewById(R.id.rl_grade);
		rl_course = (RelativeLayout) findViewById(R.id.rl_course);
		tv_course = (TextView) findViewById(R.id.tv_course);
		tv_grade = (TextView) findViewById(R.id.tv_grade);
	}

	/**
	 * The right header button "完成" starts submission through completed, and the left one closes
	 * the screen.
	 */
	@Override
	protected void initView() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		// 设置顶部布局的宽度
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(
				widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("我的提问");
		headerLayout.setLeftClickListener(new onLeftButtonClickListener() {

			@Override
			public void onClick() {
				finish();
			}
		});

		headerLayout.setRightButtonTextAndListener("完成", null,
				new onRightButtonClickListener() {

					@Override
					public void onClick() {
						completed();

					}
				});
		headerLayout.leftButtoClickListener();
		headerLayout.rightButtoClickListener();

		// These three views and the three popup buttons wired in showPopupWindow all route to
		// onClick, which switches on the view id.
		addpic.setOnClickListener(this);
		rl_course.setOnClickListener(this);
		rl_grade.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addpic:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Hides the soft keyboard so it does not cover the bottom popup.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);// 强制隐藏键盘
			showPopupWindow();
			break;
		case R.id.rl_grade:// 年级选择
			showGradePopWindow();
			// The arrow turns up while a list is open; item picks, dismiss listeners and
			// onTouchEvent turn it back down.
			img_grade.setImageResource(R.drawable.publish_up);
			break;

		case R.id.rl_course:// 课程选择
			showCoursePopWindow();
			img_course.setImageResource(R.drawable.publish_up);
			break;
		case R.id.item_popupwindows_cancel:
			popupWindow.dismiss();
			break;
		// Request code 0 marks a gallery pick in onActivityResult.
		case R.id.item_popupwindows_Photo:// 相册获取照片
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// 如果有SD卡，则打开相册进行图片选取
				Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
				getImage.addCategory(Intent.CATEGORY_OPENABLE);
				getImage.setType("image/*");
				startActivityForResult(getImage, 0);
			} else {
				Toast.makeText(getApplicationContext(), "请确认已经插入SD卡!",
						Toast.LENGTH_LONG).show();
			}
			popupWindow.dismiss();
			break;
		case R.id.item_popupwindows_camera:// 拍摄照片
			// Opens the camera and releases it at once only to test that one is usable; a held
			// camera could not be used by the capture app.
			Camera c = getCameraInstance();
			if (c != null) {
				c.release();
				String SAVED_IMAGE_DIR_PATH = "/mnt/sdcard/orange/";
				String out_file_path = SAVED_IMAGE_DIR_PATH;
				// 如果有SD卡，则设置图片保存路径
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Intent getImageByCamera = new Intent(
							"android.media.action.IMAGE_CAPTURE");
					File dir = new File(out_file_path);
					if (dir.exists() == false) {
						dir.mkdirs();
					}
					// Names the output file after the current time in milliseconds, so each shot
					// gets a new path under /mnt/sdcard/orange/.
					capturePath = SAVED_IMAGE_DIR_PATH
							+ System.currentTimeMillis() + ".jpg";
					getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(capturePath)));
					getImageByCamera.putExtra(
							MediaStore.EXTRA_VIDEO_QUALITY, 1);
					// Request code 1 marks a camera shot in onActivityResult.
					startActivityForResult(getImageByCamera, 1);
				} else {
					Toast.makeText(getApplicationContext(), "请确认已经插入SD卡!",
							Toast.LENGTH_LONG).show();
				}
			} else {
				CommonTools.showToast(this, "亲，请检查摄像头是否存在或是否损坏");
			}
			popupWindow.dismiss();
			break;
		default:
			break;
		}

	}

	/**
	 * Any exception from Camera.open is swallowed, so callers get null both when opening throws
	 * and when no camera is returned.
	 */
	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open();
		} catch (Exception e) {
		}
		return c;
	}

	/**
	 * Shown when the server rejects the question or the request fails; its only button closes the
	 * dialog.
	 */
	public void showUpdateDialog(Context context) {
		SureDialogManager
				.getInstance()
				.createAlertDialog(context, "提问失败,请前往同步课堂购买学习卡并激活!",
						"知道了", new OnClickListener() {

							@Override
							public void onClick(View v) {
								SureDialogManager.getInstance()
										.cancelAlertDialog();

							}
						}).show();

	}

	/**
	 * Checks the fields in order and toasts only the first missing one; returns true only when
	 * title, content, grade and course are all non-empty.
	 */
	public boolean verify() {
		boolean isOk = false;
		if ("".equals(title)) {
			CommonTools.showToast(this, "请输入标题!");
		} else if ("".equals(content)) {
			CommonTools.showToast(this, "请输入问题内容!");
		} else if ("".equals(gradetitle)) {
			CommonTools.showToast(this, "请选择年级!");
		} else if ("".equals(coursetitle)) {
			CommonTools.showToast(this, "请选择课程!");
		} else {
			isOk = true;
		}
		return isOk;
	}

	/**
	 * A new list and adapter are inflated on each call, but the window is built only while
	 * gradePopWin is null, with that call's layout and the grade row's current width.
	 */
	private void showGradePopWindow() {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.popask_list, null);
		ListView lv_pop = (ListView) layout.findViewById(R.id.lv_pop);
		PopListAdapter pAdapter = new PopListAdapter(AskAnswerActivity.this,
				grades);
		lv_pop.setAdapter(pAdapter);
		lv_pop.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				gradetitle = grades[position];
				tv_grade.setText(gradetitle);
				gradeid = gradesid[position];
				img_grade.setImageResource(R.drawable.publish_down);
				gradePopWin.dismiss();
			}
		});
		if (gradePopWin == null) {
			gradePopWin = new PopupWindow(layout, rl_grade.getWidth(),
					LayoutParams.WRAP_CONTENT, true);
			gradePopWin.setTouchable(true);
			gradePopWin.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					img_grade.setImageResource(R.drawable.publish_down);

				}
			});
			// An empty background drawable lets the focusable popup close on outside touches and
			// the back key.
			gradePopWin.setBackgroundDrawable(new BitmapDrawable());
		}
		gradePopWin.setTouchable(true);

		// Drops the list directly below the grade row with no offset.
		gradePopWin.showAsDropDown(rl_grade, 0, 0);

		gradePopWin.update();

	}

	/**
	 * A touch that reaches the activity closes any open list and nulls it, so the next open
	 * rebuilds the window; the grade arrow is reset in every case.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gradePopWin != null && gradePopWin.isShowing()) {
			gradePopWin.dismiss();
			gradePopWin = null;
			img_grade.setImageResource(R.drawable.publish_down);
		}
		if (coursePopWin != null && coursePopWin.isShowing()) {
			coursePopWin.dismiss();
			coursePopWin = null;
			img_course.setImageResource(R.drawable.publish_down);
		}
		img_grade.setImageResource(R.drawable.publish_down);
		return super.onTouchEvent(event);
	}

	/**
	 * Same pattern as showGradePopWindow, driven by courses and coursesid.
	 */
	private void showCoursePopWindow() {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.popask_list, null);
		ListView lv_pop = (ListView) layout.findViewById(R.id.lv_pop);
		PopListAdapter pAdapter = new PopListAdapter(AskAnswerActivity.this,
				courses);
		lv_pop.setAdapter(pAdapter);
		lv_pop.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				coursetitle = courses[position];
				tv_course.setText(coursetitle);
				courseid = coursesid[position];
				img_course.setImageResource(R.drawable.publish_down);
				coursePopWin.dismiss();
			}
		});

		if (coursePopWin == null) {
			coursePopWin = new PopupWindow(layout, rl_course.getWidth(),
					LayoutParams.WRAP_CONTENT, true);
			coursePopWin.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					img_course.setImageResource(R.drawable.publish_down);
				}
			});
			coursePopWin.setTouchable(true);
			coursePopWin.setBackgroundDrawable(new BitmapDrawable());
		}
		coursePopWin.showAsDropDown(rl_course, 0, 0);
		coursePopWin.update();

	}

	/**
	 * The camera, album and cancel buttons reuse onClick; the window is not focusable and closes
	 * on outside touches.
	 */
	private void showPopupWindow() {

		View view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.popmenuquan, null);
		Button item_popupwindows_camera = (Button) view
				.findViewById(R.id.item_popupwindows_camera);
		Button item_popupwindows_Photo = (Button) view
				.findViewById(R.id.item_popupwindows_Photo);
		Button item_popupwindows_cancel = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);
		item_popupwindows_cancel.setOnClickListener(this);
		item_popupwindows_Photo.setOnClickListener(this);
		item_popupwindows_camera.setOnClickListener(this);
		if (popupWindow == null) {

			popupWindow = new PopupWindow(this);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(false);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);

			popupWindow.setContentView(view);
			// 设置弹窗的宽度和高度
			popupWindow.setWidth(LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			// 设置动画
			popupWindow.setAnimationStyle(R.style.popuStyle);

		}
		// addpic supplies only the window token; Gravity.BOTTOM pins the menu to the bottom of the
		// screen.
		popupWindow.showAtLocation(addpic, Gravity.BOTTOM, 0, 0);
		popupWindow.update();
	}

	@Override
	// 获取图片成功,需要注意prams取值为空的情况
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ContentResolver resolver = getContentResolver();
		switch (requestCode) {
		case 0:
			try {
				// If the picker is cancelled, data can be null; the exception this raises is
				// caught below and no image is shown.
				Uri originalUri = data.getData();
				String imageUrl = originalUri + "";
				if (imageUrl.indexOf("content://") != -1
						&& imageUrl.indexOf("%3A") != -1) {
					String[] photo_split = imageUrl.split("%3A");
					imageUrl = "content://media/external/images/media/"
							+ photo_split[1];
				}
				String fileName = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
				if (imageUrl.indexOf("content://") != -1) {
					if (imageUrl.lastIndexOf('.') > imageUrl.lastIndexOf('/')) {
						imageUrl.substring(
								imageUrl.lastIndexOf('.') + 1, imageUrl.length());
					} else {
						new StringBuilder(String.valueOf(fileName))
								.append(".jpg").toString();
					}
				} else {
					if (imageUrl.lastIndexOf('.') != -1
							&& imageUrl.lastIndexOf('.') >= imageUrl.lastIndexOf('/')) {
						imageUrl.substring(
								imageUrl.lastIndexOf('.') + 1, imageUrl.length());
					}
				}
				// The first pass decodes bounds only, so no pixels are loaded while the size is
				// read.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				InputStream boundsIn = resolver.openInputStream(Uri
						.parse(originalUri.toString()));
				try {
					BitmapFactory.decodeStream(boundsIn, null, options);
				} finally {
					boundsIn.close();
				}
				int imageHeight = options.outHeight;
				int imageWidth = options.outWidth;
				int inSampleSize = 1;

				// Uses the smaller of the two rounded ratios against 800 by 480; for a 3264 by
				// 2448 image, round(4.08)=4 and round(5.1)=5, so inSampleSize is 4.
				if (imageHeight > 800 || imageWidth > 480) {
					int heightRatio = Math.round((float) imageHeight / (float) 800);
					int widthRatio = Math.round((float) imageWidth / (float) 480);
					if (heightRatio < widthRatio) {
						inSampleSize = heightRatio;
					} else {
						inSampleSize = widthRatio;
					}
				}
				options.inSampleSize = inSampleSize;
				options.inJustDecodeBounds = false;

				// Opens a second stream because the bounds pass consumed the first one.
				InputStream imageIn = resolver
						.openInputStream(Uri.parse(originalUri.toString()));
				Bitmap bitmap;
				try {
					bitmap = BitmapFactory.decodeStream(imageIn, null, options);
				} finally {
					imageIn.close();
				}
				// The rotation from Utils.readPictureDegree for the URI string is applied before
				// the bitmap is saved and shown.
				if (imageUrl != null && !imageUrl.equals("")) {
					int degree = Utils.readPictureDegree(imageUrl);
					if (degree != 0) {
						bitmap = Utils.rotateBitmap(bitmap, degree);
					}
					getImageToView(bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 1:
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// Runs only when the camera returned RESULT_OK and a capture path was set;
				// otherwise nothing is shown.
				if (resultCode == RESULT_OK && capturePath != null
						&& capturePath.equals("") == false) {
					// Reads bounds from the saved file, then decodes it with the same 800 by 480
					// sampling rule as the gallery branch.
					BitmapFactory.decodeFile(capturePath, options);

					int imageHeight = options.outHeight;
					int imageWidth = options.outWidth;
					int inSampleSize = 1;

					if (imageHeight > 800 || imageWidth > 480) {
						int heightRatio = Math.round((float) imageHeight
								/ (float) 800);
						int widthRatio = Math.round((float) imageWidth
								/ (float) 480);
						if (heightRatio < widthRatio) {
							inSampleSize = heightRatio;
						} else {
							inSampleSize = widthRatio;
						}
					}
					options.inSampleSize = inSampleSize;
					options.inJustDecodeBounds = false;
					Bitmap bitmap = BitmapFactory.decodeFile(capturePath, options);
					int degree = Utils.readPictureDegree(capturePath);
					if (degree != 0) {
						bitmap = Utils.rotateBitmap(bitmap, degree);
					}
					getImageToView(bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Writes the bitmap into a new JPEG at quality 80 under /mnt/sdcard/orange/, named from
	 * Utils.getMsgCurrentTime, and stores it in mimgFile. It then recycles the passed bitmap and
	 * reloads the file from disk into addpic, so the preview shows exactly what will be uploaded.
	 */
	private void getImageToView(Bitmap bitmap) {
		try {
			File dir = new File("/mnt/sdcard/orange/");
			if (dir.exists() == false) {
				dir.mkdirs();
			}
			mimgFile = new File("/mnt/sdcard/orange/"
					+ Utils.getMsgCurrentTime().trim() + ".jpg");
			try {
				mimgFile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			mout = new FileOutputStream(mimgFile);
			// The passed bitmap is recycled right after compressing because only the file copy is
			// used afterwards.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, mout);
			if (bitmap.isRecycled() == false) {
				bitmap.recycle();
			}
			mout.flush();
			mout.close();
			Bitmap bm = BitmapFactory.decodeFile(mimgFile.getAbsolutePath());
			addpic.setImageBitmap(bm);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the stream again on the error path; a second close of an already closed
			// FileOutputStream does nothing.
			if (mout != null) {
				try {
					mout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end calls are paired across onResume and onPause under the same page
		// name.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	// 点击提交
	public void completed() {
		// Trimming makes whitespace-only input count as empty in verify.
		title = et_title.getText().toString().trim();
		content = et_content.getText().toString().trim();
		if (verify()) {
			// Plain substring match on both fields; a title holding "电话" anywhere is refused
			// before any request is sent.
			for(int i=0;i<keyword.length;i++){
				if(title.contains(keyword[i])||content.contains(keyword[i])){
					CommonTools.showToast(this, "您的内容中存在敏感词汇!");
					return;
				}
			}	
			// The loading dialog is cancelled in both the success and the failure callback.
			DialogManager.getInstance().createLoadingDialog(this, "正在提问中...")
					.show();
			RequestParams params = new RequestParams();
			params.put("titles", title);
			params.put("Contents", content);
			params.put("Grades", gradeid);
			params.put("Courses", courseid);
			try {
				// If the image file cannot be opened, the exception is only logged and the post
				// still goes ahead.
				params.put("PreviewImage", mimgFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			AsyncHttpClient client = new AsyncHttpClient();
			// Reuses cookies stored by earlier requests, so the post carries the logged-in
			// session.
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			client.setCookieStore(myCookieStore);
			client.post(Global.UrlApi + "ask_xiaoxin_submit.php", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							DialogManager.getInstance().cancelDialog();
							// Any response body containing "false" is treated as a rejected
							// question.
							if (content.contains("false")) {
								showUpdateDialog(AskAnswerActivity.this);

							} else {
								Intent data = new Intent();
								// 传递课程id和课程名
								data.putExtra("courseid", courseid);
								data.putExtra("coursetitle", coursetitle);
								// Returns result code 20 with the course id and title to the
								// calling screen, then closes.
								setResult(20, data);
								finish();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							showUpdateDialog(AskAnswerActivity.this);
							DialogManager.getInstance().cancelDialog();
						}
					});
		}
	}
}
