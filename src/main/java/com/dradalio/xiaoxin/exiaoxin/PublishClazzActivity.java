/*
 * Lets a teacher compose a class homework or class notice: pick a type, pick one or more classes,
 * enter text with inline faces, and attach photos. On confirm, validateInput runs first. If images
 * are pending, the first one is uploaded as a multipart POST before publishing; if not,
 * publish("") runs directly. sendPublish then posts JSON to the homework or notice endpoint on the
 * shared HttpClientHolder client. Shared state includes the static lists in PendingImageQueue and
 * AdapterCache, the selected classIds and the chosen publishType. These are filled by the dialog
 * listeners and cleared on back and in onDestroy.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.AdapterCache;
import com.dradalio.xiaoxin.adapter.FaceGridAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.db.ClassDao;
import com.dradalio.xiaoxin.model.ClassInfo;
import com.dradalio.xiaoxin.util.DialogUtil;
import com.dradalio.xiaoxin.util.FileConfig;
import com.dradalio.xiaoxin.util.HttpClientHolder;
import com.dradalio.xiaoxin.util.ImageUtil;
import com.dradalio.xiaoxin.util.NetworkUtil;
import com.dradalio.xiaoxin.util.PendingImageQueue;
import com.dradalio.xiaoxin.util.TempStore;
import com.dradalio.xiaoxin.util.UserPrefs;
import com.dradalio.xiaoxin.view.NoScrollGridView;
import com.dradalio.xiaoxin.view.ResizeLayout;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishClazzActivity extends BaseActivity implements
		OnClickListener {
	private final String TAG = "PublishClazzActivity";
	// 控件
	private Button backButton, submitButton;
	private RelativeLayout typeLayout, targetLayout;
	TextView typeText, targetText;
	EditText contentEdit;
	GridView faceGrid;
	private ImageButton faceToggle;
	private NoScrollGridView classGrid;
	// 表情
	LinearLayout facePanel;
	private ResizeLayout rootLayout;
	/**
	 * Tracks whether the face grid or the soft keyboard is showing. The face toggle button flips
	 * it, and a click in the content field resets it to false.
	 */
	private boolean faceVisible = false;
	ImageView faceArrow;
	String[] faceTexts;
	private FaceGridAdapter faceAdapter;
	// 班级列表
	ClassListAdapter classAdapter;
	/**
	 * Classes in which the user has the teacher role, with duplicate classIds removed. Its indices
	 * line up with checked and with the arrays built for the target dialog.
	 */
	private ArrayList<ClassInfo> teacherClasses;
	// 对话框及选中项
	boolean[] checked;
	/**
	 * Set from the type dialog. sendPublish sends homework only when this equals "班级作业" and sends
	 * a notice for any other value.
	 */
	String publishType = "";
	TempStore tempHelper = new TempStore();
	private String photoPath = "";
	private PopupWindow photoPopup;
	/**
	 * imageIndex picks which pending image path is uploaded. typeIndex is the item preselected
	 * when the type dialog opens.
	 */
	int imageIndex = 0, typeIndex = 0;
	/**
	 * Sized 8, the same as the maxSize cap on pending images in onActivityResult.
	 */
	String[] uploadUrls;
	StringBuffer urlBuffer;
	private ArrayList<ClassInfo> classList = new ArrayList<ClassInfo>();

	public org.a.b.d.d httpRequest = null;
	private String userId = "";

	@Override
	protected void findViewById() {
		backButton = (Button) findViewById(R.id.btnBack);
		submitButton = (Button) findViewById(R.id.btnConfirm);
		typeLayout = (RelativeLayout) findViewById(R.id.typeLayout);
		targetLayout = (RelativeLayout) findViewById(R.id.targetLayout);
		typeText = (TextView) findViewById(R.id.typeText);
		targetText = (TextView) findViewById(R.id.targetText);
		contentEdit = (EditText) findViewById(R.id.contentEdit);
		classGrid = (NoScrollGridView) findViewById(R.id.classGrid);
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		typeLayout.setOnClickListener(this);
		targetLayout.setOnClickListener(this);
		contentEdit.setOnClickListener(this);
		contentEdit
				.setOnLongClickListener(new ContentLongClickListener(
						this));
		rootLayout = (ResizeLayout) findViewById(R.id.rootLayout);
		faceToggle = (ImageButton) findViewById(R.id.faceToggle);
		faceToggle.setOnClickListener(this);
		faceGrid = (GridView) findViewById(R.id.face_gridview);
		facePanel = (LinearLayout) findViewById(R.id.facePanel);
		faceArrow = (ImageView) findViewById(R.id.faceArrow);
		rootLayout.setOnResizeListener(new ResizeListener(this));
		faceTexts = this.getResources().getStringArray(R.array.faceText);

		faceAdapter = new FaceGridAdapter(loadFaces(), this);

		faceGrid.setAdapter(faceAdapter);
		// The face grid is filled from loadFaces, which reads faceResIds. That array is set up
		// when the object is built, so it already exists when onCreate reaches this point.
		faceGrid.setOnItemClickListener(new FaceItemClickListener2(this));
	}

	@Override
	protected void initView() {
		userId = UserPrefs.getInstance(this).getUserId();
		// Loads the user's classes from the local ClassDao; only entries whose role is "教师" are
		// kept below.
		classList = ClassDao.getInstance(this).getClasses(userId, "1");
		teacherClasses = new ArrayList<ClassInfo>();
		for (int i = 0; i < classList.size(); i++) {
			if (classList.get(i).role.equals("教师")) {
				teacherClasses.add(classList.get(i));
			}

		}
		// Removes later duplicates by classId and keeps the first one. Example: ids [A,B,A,C,B].
		// With i=0, index 2 is removed, giving [A,B,C,B]. With i=1, index 3 is removed, giving
		// [A,B,C]. Scanning j from the end keeps the indices that are not yet checked valid after
		// each removal.
		for (int i = 0; i < teacherClasses.size() - 1; i++) {
			for (int j = teacherClasses.size() - 1; j > i; j--) {
				if (teacherClasses.get(j).classId
						.equals(teacherClasses.get(i).classId)) {
					teacherClasses.remove(j);
				}
			}
		}
		// 对gridview进行配置
		classGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

		classAdapter = new ClassListAdapter(this, this);
		classAdapter.refresh();
		classGrid.setAdapter(classAdapter);
		classGrid.setOnItemClickListener(new ClassItemClickListener(this));
		// Sized after the duplicates are removed, so checked[i] matches teacherClasses.get(i) in
		// the multi-choice dialog.
		checked = new boolean[teacherClasses.size()];
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_publish_class_task);
		// The handler is created before the views are bound and the listeners attached, so it is
		// ready for any listener that uses it.
		mHandler = new PublishHandler(this);
		findViewById();
		initView();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onRestart() {
		// Refreshes the class grid when coming back from another activity, such as the photo
		// picker, so newly added images appear.
		classAdapter.refresh();
		classGrid.setAdapter(classAdapter);
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// The queues are static, so they are cleared here to stop pending images from carrying
		// over into the next time this screen opens; any exception is ignored so super.onDestroy
		// still runs.
		try {
			PendingImageQueue.selectedImages.clear();
			PendingImageQueue.imagePaths.clear();
			PendingImageQueue.selectedCount = 0;
			AdapterCache.selectedItems.clear();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			PendingImageQueue.selectedImages.clear();
			PendingImageQueue.imagePaths.clear();
			PendingImageQueue.selectedCount = 0;
			AdapterCache.selectedItems.clear();
			finish();
			break;
		case R.id.btnConfirm:
			if (validateInput()) {
				DialogUtil.showProgressDialog(this, "", "正在发布中...");
				// Resets the upload state for each confirm, so a repeated confirm starts again
				// from the first image.
				uploadUrls = new String[8];
				urlBuffer = new StringBuffer();
				imageIndex = 0;
				if (PendingImageQueue.imagePaths.size() == 0) {
					if (NetworkUtil.isNetworkAvailable(this)) {
						publish("");
					} else {
						DialogUtil.dismissProgressDialog();
						DialogUtil.showToast(this, "网络连接不可用!");
					}
				} else {
					if (NetworkUtil.isNetworkAvailable(this)) {
						String filename = new String();
						// Takes the base name between the last "/" and the last "." of the first
						// pending path. For example, ".../IMG_01.jpg" gives "IMG_01", and the file
						// uploaded is FileConfig.imageDir + "IMG_01.JPEG", not the original path.
						filename = PendingImageQueue.imagePaths.get(imageIndex)
								.substring(
										PendingImageQueue.imagePaths.get(imageIndex)
												.lastIndexOf("/") + 1,
										PendingImageQueue.imagePaths.get(imageIndex)
												.lastIndexOf("."));
						uploadImage(FileConfig.imageDir + filename + ".JPEG");
					} else {
						DialogUtil.dismissProgressDialog();
						DialogUtil.showToast(this, "网络连接不可用!");
					}
				}
			}
			break;
		case R.id.typeLayout:
			// Opens a single-choice dialog with the current typeIndex preselected;
			// CategoryChoiceListener receives the two labels.
			final String[] items = { "班级作业", "班级通知" };
			new AlertDialog.Builder(this)
					.setTitle("请选择发布类型")
					.setSingleChoiceItems(items, typeIndex,
							new CategoryChoiceListener(this, items)).create()
					.show();
			break;
		case R.id.targetLayout:
			// values holds the display names and values2 holds the matching classIds, both in
			// teacherClasses order. This order is the same one checked uses.
			String[] values = new String[teacherClasses.size()];
			final String[] values2 = new String[teacherClasses.size()];
			for (int i = 0; i < values.length; i++) {
				values[i] = teacherClasses.get(i).className;
				values2[i] = teacherClasses.get(i).classId;
			}
			// The selection is rebuilt every time the dialog opens. The dialog cannot be
			// cancelled, so it can only be closed through the confirm or cancel listener.
			classIds.clear();
			new AlertDialog.Builder(this)
					.setCancelable(false)
					.setTitle("请选择发布对象")
					.setMultiChoiceItems(values, checked,
							new ClassMultiChoiceListener(this))
					.setPositiveButton("确认",
							new ClassConfirmListener(this, values, values2))
					.setNegativeButton("取消", new ClassCancelListener(this))
					.show();
			break;
		case R.id.faceToggle:
			// 切换表情面板，隐藏软键盘
			if (!faceVisible) {
				faceVisible = true;
				InputMethodManager manager = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard while the face grid is shown. The else branch toggles the
				// keyboard back and hides the grid, so only one of the two is visible at a time.
				manager.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				faceToggle.setBackgroundResource(R.drawable.face_keyboard_bg);
				faceGrid.setVisibility(View.VISIBLE);
				faceArrow.setVisibility(View.VISIBLE);
			} else {
				faceVisible = false;
				InputMethodManager inputManager = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				faceGrid.setVisibility(View.GONE);
				faceArrow.setVisibility(View.GONE);
				faceToggle.setBackgroundResource(R.drawable.face_icon_bg);
			}
			break;
		case R.id.contentEdit:
			faceVisible = false;
			faceGrid.setVisibility(View.GONE);
			faceArrow.setVisibility(View.GONE);
			faceToggle.setBackgroundResource(R.drawable.face_icon_bg);
			break;
		case R.id.btnPickPhoto:
			Intent intent = new Intent(this, TestPicActivity.class);
			startActivity(intent);
			// The picker activity runs on its own; its results are picked up in onRestart by
			// refreshing the adapter.
			photoPopup.dismiss();
			break;
		case R.id.btnTakePhoto:
			takePhoto();
			photoPopup.dismiss();
			break;
		case R.id.btnCancel:
			photoPopup.dismiss();
			break;
		default:
			break;
		}
	}

	// 拍照/选择图片弹窗
	final void showPhotoMenu() {
		View view = LayoutInflater.from(this).inflate(R.layout.pop_photo, null);
		Button btnTakePhoto = (Button) view.findViewById(R.id.btnTakePhoto);
		Button btnPickPhoto = (Button) view.findViewById(R.id.btnPickPhoto);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		btnPickPhoto.setOnClickListener(this);
		btnTakePhoto.setOnClickListener(this);
		// The popup is built only on the first call and reused after that; it is always shown at
		// the bottom of the window, anchored on classGrid.
		if (photoPopup == null) {
			photoPopup = new PopupWindow(this);
			photoPopup.setBackgroundDrawable(new BitmapDrawable());
			// 点击其他区域或返回键时消失
			photoPopup.setFocusable(true);
			photoPopup.setTouchable(true);
			photoPopup.setOutsideTouchable(true);
			photoPopup.setContentView(view);
			photoPopup.setWidth(LayoutParams.FILL_PARENT);
			photoPopup.setHeight(LayoutParams.WRAP_CONTENT);
			photoPopup.setAnimationStyle(R.style.MyPopWindowBottomShowAnim);
		}
		photoPopup.showAtLocation(classGrid, Gravity.BOTTOM, 0, 0);
		photoPopup.update();
	}

	public List<Map<String, Integer>> loadFaces() {
		List<Map<String, Integer>> data = new ArrayList<Map<String, Integer>>();
		// The pattern "000" pads the index, so i=0 gives "f001" and i=91 gives "f092", matching
		// the drawable names looked up by reflection.
		DecimalFormat df = new DecimalFormat("000");

		for (int i = 0; i < 92; i++) {
			Map<String, Integer> map = new HashMap<String, Integer>();
			String fn = "f" + df.format(i + 1);
			Log.d("getid", fn);

			try {
				// Reads the static R.drawable field named fn, so both lookups return the same
				// resource id. When no such field exists, the exception is caught and that face is
				// skipped. The returned list is then shorter than 92, and that slot of faceResIds
				// stays 0.
				Field field = R.drawable.class.getDeclaredField(fn);
				// 对应图片
				int resourceId = R.drawable.class.getDeclaredField(fn)
						.getInt(this);
				// 对应表情
				int inputId = Integer.parseInt(field.get(null).toString());
				faceResIds[i] = inputId;
				map.put("faceid", resourceId);

				data.add(map);

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}

		}
		return data;
	}

	int[] faceResIds = new int[92];

	// 照片
	public static Camera openCamera() {
		Camera camera = null;
		try {
			camera = Camera.open();
		} catch (Exception e) {

		}
		return camera;
	}

	public void takePhoto() {
		Camera c = openCamera();
		if (c != null) {
			// The camera is opened only to check that one works. It is released at once so the
			// capture app launched below can open it.
			c.release();
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				File dir = new File(
						Environment.getExternalStorageDirectory() + "/formats/");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File fl = new File(
						Environment.getExternalStorageDirectory()
								+ "/formats/",
						String.valueOf(System.currentTimeMillis()) + ".jpg");
				// The capture app writes to this path. onActivityResult reads it back for request
				// code 0, so it must be set before startActivityForResult.
				photoPath = fl.getPath();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fl));
				startActivityForResult(intent, 0);
			} else {
				Toast.makeText(getApplicationContext(), "请确认已经插入SD卡!",
						Toast.LENGTH_LONG).show();
			}

		} else {
			DialogUtil.showToast(this, "亲，请检查摄像头是否存在或是否损坏");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Caps pending images at 8; a photo taken once 8 are already pending is ignored.
		int maxSize = 8;
		switch (requestCode) {
		case 0:
			if (PendingImageQueue.imagePaths.size() < maxSize
					&& resultCode == RESULT_OK) {
				if (photoPath != null && !photoPath.equals("")) {
					Bitmap bmp;
					File file = null;
					// 获得图片的宽高
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(photoPath, options);
					int height = options.outHeight;
					int width = options.outWidth;
					int reqHeight = 800;
					int reqWidth = 480;
					int inSampleSize = 1;
					// Example: a 3264x2448 photo (width x height). heightRatio = round(2448/800) =
					// 3 and widthRatio = round(3264/480) = 7. The smaller value, 3, is used, which
					// decodes to about 1088x816.
					if (height > reqHeight || width > reqWidth) {

						// 计算实际宽高和目标宽高的比率
						int heightRatio = Math.round((float) height
								/ (float) reqHeight);
						int widthRatio = Math.round((float) width
								/ (float) reqWidth);
						// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
						// 一定都会大于等于目标的宽和高。
						inSampleSize = heightRatio < widthRatio ? heightRatio
								: widthRatio;
					}

					options.inSampleSize = inSampleSize;
					options.inJustDecodeBounds = false;
					bmp = BitmapFactory.decodeFile(photoPath, options);
					// The photo is rotated by the angle ImageUtil reads from its file, so the
					// saved copy is upright.
					int degree = ImageUtil.readPictureDegree(photoPath);
					if (degree != 0) {
						bmp = ImageUtil.rotateBitmap(bmp, degree);
					}
					try {
						File dir = new File("/mnt/sdcard/orange/");
						if (!dir.exists()) {
							dir.mkdirs();
						}
						file = new File(
								"/mnt/sdcard/orange/"
										+ UserPrefs.getInstance(this).getUserId()
										+ ImageUtil.getCurrentTimeString().trim()
										+ ".png");

						try {
							file.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}

						FileOutputStream out = new FileOutputStream(file);
						try {
							// Writes JPEG data at quality 60. The bitmap is recycled afterwards to
							// free its memory, because this copy is all that is kept.
							bmp.compress(Bitmap.CompressFormat.JPEG, 60, out);
						} finally {
							out.close();
						}
						if (!bmp.isRecycled()) {
							bmp.recycle();
						}
					} catch (Exception e) {
						e.printStackTrace();
						DialogUtil.showToast(this, "图片保存失败!");
						// If saving fails, break leaves the switch before the path is queued, so a
						// file that failed to save is never uploaded.
						break;
					}
					// Queued only after the copy is written. classAdapter.refresh then shows the
					// new image in the grid.
					PendingImageQueue.imagePaths.add(file.getAbsolutePath());
					classAdapter.refresh();
				}
			}
			break;
		}
	}

	/**
	 * Requires a type and at least one target class. Empty content is allowed only when
	 * PendingImageQueue.selectedImages is not empty. Each failure shows its own toast and returns
	 * false.
	 */
	public boolean validateInput() {
		if (!"".equals(typeText.getText().toString().trim() )
				&& typeText.getText().toString().trim() != null) {
			if (!"".equals(targetText.getText().toString().trim())
					&& targetText.getText().toString().trim() != null) {
				if (PendingImageQueue.selectedImages.size() == 0) {
					if ("".equals(contentEdit.getText().toString().trim())
							|| contentEdit.getText().toString().trim() == null) {
						DialogUtil.showToast(this, "输入的内容和图片不能同时为空!");
						return false;
					} else {
						return true;
					}
				} else {
					return true;
				}
			} else {
				DialogUtil.showToast(this, "请选择发布对象!");
				return false;
			}
		} else {
			DialogUtil.showToast(this, "请选择发布类型!");
			return false;
		}

	}

	// 上传图片
	final void uploadImage(String fileUrl) {
		final File upload = new File(fileUrl);
		if (upload != null) {
			// Sends the file as the multipart field "myFile" with "myFiletype" set to "png" on a
			// new AsyncHttpClient. This client has none of the headers that sendPublish adds.
			// UploadCallback handles the response.
			RequestParams param = new RequestParams();
			try {
				param.put("myFile", upload);
				param.put("myFiletype", "png");
				AsyncHttpClient client = new AsyncHttpClient();
				client.post(Global.UrlApi + "UploadServer/phone/upload", param,
						new UploadCallback(PublishClazzActivity.this));
			} catch (Exception e) {
				e.printStackTrace();
				DialogUtil.dismissProgressDialog();
				DialogUtil.showToast(this, "图片上传失败!");
			}
		}
	}

	protected void publish(String imgurl) {
		// filterEmoji strips emoji, so text made only of emoji becomes empty. Such text is then
		// rejected with the toast below, even when an image URL is present.
		String sendcontenttemp = ImageUtil
				.filterEmoji(contentEdit.getText().toString().trim());
		String sendcontent = sendcontenttemp.trim();
		if (contentEdit.getText().toString().trim().equals("")) {
			// Empty text with an image URL publishes an image-only post with empty content.
			if (imgurl != null && !imgurl.equals("")) {
				sendPublish(imgurl, sendcontent);
			} else {
				if (sendcontent.length() == 0) {
					DialogUtil.dismissProgressDialog();
					DialogUtil.showToast(this, "暂不支持表情发布!");
				} else {
					sendPublish(imgurl, sendcontent);
				}
			}

		} else {
			if (sendcontent.length() == 0) {
				DialogUtil.dismissProgressDialog();
				DialogUtil.showToast(this, "暂不支持表情发布!");
			} else {
				sendPublish(imgurl, sendcontent);
			}
		}
	}

	/**
	 * The class ids chosen in the target dialog. It is cleared each time that dialog opens and is
	 * sent as the JSON classIds array.
	 */
	ArrayList<String> classIds = new ArrayList<String>();

	private void sendPublish(String imgurl, String sendcontent) {
		if (publishType.equals("班级作业")) {
			// The Source, AccessToken and Uid headers are added to the shared client before each
			// post, so each request uses the current login.
			HttpClientHolder.getInstance().getClient().addHeader("Source", "102");
			HttpClientHolder.getInstance().getClient().addHeader("AccessToken", UserPrefs.getInstance(this).getAccessToken());
			HttpClientHolder.getInstance().getClient().addHeader("Uid", UserPrefs.getInstance(this).getUserId());

			JSONObject createhomework = new JSONObject();
			JSONArray list = new JSONArray();
			for (String n : classIds) {
				list.put(n);
			}
			try {
				// Homework uses the emoji-filtered text, and homeworkPlace is always sent as an
				// empty string. HomeworkCallback handles the response.
				createhomework.put("homeworkInfo", sendcontent);//homeworkInfo,homeworkImage String,homeworkPlace,classIds Array
				createhomework.put("homeworkImage", imgurl);
				createhomework.put("homeworkPlace", "");
				createhomework.put("classIds", list);
				HttpClientHolder.getInstance().getClient().post(this, Global.UrlApi + "api/v2/classes/createhomework",
						new StringEntity(createhomework.toString(), "utf-8"), "application/json;charset=utf-8",
						new HomeworkCallback(this));
			} catch (JSONException e) {
				// When the body cannot be built or posted, the progress dialog is dismissed here.
				// Otherwise it stays up until the callback handles the response.
				DialogUtil.dismissProgressDialog();
				e.printStackTrace();
			} catch (Exception e) {
				DialogUtil.dismissProgressDialog();
				e.printStackTrace();
			}
		} else {
			HttpClientHolder.getInstance().getClient().addHeader("Source", "102");
			HttpClientHolder.getInstance().getClient().addHeader("AccessToken", UserPrefs.getInstance(this).getAccessToken());
			HttpClientHolder.getInstance().getClient().addHeader("Uid", UserPrefs.getInstance(this).getUserId());

			JSONObject createnotice = new JSONObject();
			JSONArray list = new JSONArray();
			for (String n : classIds) {
				list.put(n);
			}
			try {
				// The notice body is the edit text as typed, not the filtered sendcontent.
				// noticePlace is sent empty, and NoticeCallback handles the reply.
				createnotice.put("noticeInfo", contentEdit.getText().toString());
				createnotice.put("noticeImage", imgurl);
				createnotice.put("noticePlace", "");
				createnotice.put("classIds", list);
				HttpClientHolder.getInstance().getClient().post(this, Global.UrlApi + "api/v2/classes/createnotice",
						new StringEntity(createnotice.toString(), "utf-8"), "application/json;charset=utf-8",
						new NoticeCallback(this));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
