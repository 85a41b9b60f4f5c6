/*
 * Lets the user write a class post made of text, inline emoji images and up to eight photos, then
 * pick one of their classes and send it. Photo paths live in the static PendingImageQueue, which
 * the camera result here adds to, the photo grid shows, and both the back button and onDestroy
 * clear. Submitting runs checkInput, shows a progress dialog and checks the network. It then calls
 * publishClass("") when no photo is queued, or starts uploadImage for the first queued photo,
 * whose response handler gets this activity. onCreate must set the layout, then call findViewById,
 * then initView, because initView uses the views found there.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.AdapterCache;
import com.dradalio.xiaoxin.adapter.FaceGridAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.dao.ClassDao;
import com.dradalio.xiaoxin.model.ClassInfo;
import com.dradalio.xiaoxin.model.PhotoItem;
import com.dradalio.xiaoxin.util.DialogUtil;
import com.dradalio.xiaoxin.util.FileConfig;
import com.dradalio.xiaoxin.util.HttpClientHolder;
import com.dradalio.xiaoxin.util.ImageUtil;
import com.dradalio.xiaoxin.util.NetworkUtil;
import com.dradalio.xiaoxin.util.PendingImageQueue;
import com.dradalio.xiaoxin.util.UserPrefs;
import com.dradalio.xiaoxin.view.NoScrollGridView;
import com.dradalio.xiaoxin.view.ResizeLayout;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own buttons, the class row, the text box and the photo
 * popup's three buttons, all routed through onClick by view id.
 */
public class PublishClazzTimeActivity extends BaseActivity implements
		View.OnClickListener {
	String title = "";
	/**
	 * Empty until a class is picked in the selector dialog; publishClass puts it into the class
	 * events URL.
	 */
	String classId = "";
	private NoScrollGridView photoGrid;
	PhotoGridAdapter gridAdapter;
	private ImageButton emojiButton;
	EditText contentEdit;
	private ImageButton faceButton;
	private Button backButton, submitButton;
	private RelativeLayout classSelector;
	ArrayList<PhotoItem> pictures;
	/**
	 * Index into PendingImageQueue.imagePaths of the photo being uploaded; each submit resets it
	 * to 0.
	 */
	int photoIndex = 0;
	private ArrayList<ClassInfo> teacherClasses = new ArrayList<ClassInfo>();
	/**
	 * Row checked in the class dialog; it starts at 0 and follows the last pick.
	 */
	int selectedClass = 0;
	TextView classText;
	/**
	 * Only flips the face button's background; nothing else reads it.
	 */
	boolean faceToggled = false;
	private Camera camera;
	/**
	 * Keeps the image URL last passed to publishClass.
	 */
	String eventImage = "";
	private PopupWindow popupWindow;
	private ResizeLayout rootLayout;
	ImageView emojiBar;
	public org.a.b.d.d client = null;
	private final String logTag = PublishClazzTimeActivity.class.getSimpleName();
	private FaceGridAdapter faceAdapter;
	GridView emojiGrid;
	/**
	 * Loaded from R.array.emoji_names; the text at a grid position is what that position's image
	 * stands for, so its order must match faceIds.
	 */
	String[] emojiNames;
	/**
	 * Tells whether the emoji grid and bar are shown; the emoji button toggles it and a tap on the
	 * text box clears it.
	 */
	private boolean emojiOpen = false;
	/**
	 * Drawable ids filled by getFaceList; 92 slots match its loop, and the emoji grid click reads
	 * them by position.
	 */
	int[] faceIds = new int[92];
	LinearLayout facePanel;

	/**
	 * 调用发表编辑信息接口
	 */
	final void publishEvent(String url) {
		// Posts to the current user's events path, built from the base URL and the stored uid,
		// unlike publishClass, which posts to a class path.
		String publishUrl = Global.UrlApi + "api/v2/users/"
				+ UserPrefs.getInstance(this).getUid() + "/events";
		try {
			HttpClientHolder.getInstance().getClient()
					.addHeader("AccessToken", UserPrefs.getInstance(this).getAccessToken());
			HttpClientHolder.getInstance().getClient()
					.addHeader("Uid", UserPrefs.getInstance(this).getUid());
			// The body is JSON holding the filtered, trimmed text as eventInfo and the given url
			// as eventImage, sent as a UTF-8 entity.
			JSONObject params = new JSONObject();
			params.put("eventInfo", ImageUtil.filterContent(contentEdit.getText().toString()).trim());
			params.put("eventImage", url);
			StringEntity entity = new StringEntity(params.toString(), "utf-8");
			HttpClientHolder.getInstance().getClient()
					.post(this, publishUrl, entity, "application/json;charset=utf-8",
							new PublishResponseHandler(this));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {

		}

	}

	/**
	 * 将图片发送到服务器调用接口
	 */
	final void uploadImage(String imagename) {
		File file = new File(imagename);
		if (file != null) {
			RequestParams params = new RequestParams();
			try {
				params.put("myFile", file);
				params.put("myFiletype", "png");
				// A fresh AsyncHttpClient is used here, so the AccessToken and Uid headers added
				// to the shared client are not part of this multipart request.
				AsyncHttpClient httpClient = new AsyncHttpClient();
				httpClient.post(Global.UrlApi + "UploadServer/phone/upload", params,
						new UploadResponseHandler(this));
			} catch (FileNotFoundException e) {
				// The progress dialog shown on submit is dismissed when the file cannot be read,
				// so the screen is not left blocked.
				DialogUtil.dismissProgressDialog();
				e.printStackTrace();
			} catch (Exception e) {
				DialogUtil.dismissProgressDialog();
			}
		}
	}

	/**
	 * Both are recreated on every submit, together with resetting photoIndex.
	 */
	String[] uploadUrls;
	StringBuffer urlBuffer;

	/**
	 * Shows a bottom popup offering camera, gallery and cancel; each button is handled in onClick.
	 */
	final void showPhotoMenu() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.item_photo_menu, null);
		Button cameraText = (Button) layout
				.findViewById(R.id.item_popupwindows_camera);
		Button galleryText = (Button) layout
				.findViewById(R.id.item_popupwindows_Photo);
		Button cancelText = (Button) layout
				.findViewById(R.id.item_popupwindows_cancel);
		cancelText.setOnClickListener(this);
		galleryText.setOnClickListener(this);
		cameraText.setOnClickListener(this);

		// The window is created only on the first call and then reused, so its content is the
		// layout inflated on that call.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(this);

			// A background is set together with outside-touchable so that a tap outside the popup
			// closes it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setContentView(layout);
			popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
		}

		popupWindow.showAtLocation(photoGrid, Gravity.BOTTOM, 0, 0);
		popupWindow.update();
	}

	/**
	 * 获取聊天时显示出来的表情
	 * 
	 * @return 表情的map
	 */
	public List<Map<String, Integer>> getFaceList() {
		// Builds the names f001 to f092 with the "000" pattern (i = 0 gives "f001", i = 91 gives
		// "f092"), looks each up in R.drawable by reflection, and stores the id in faceIds[i] and
		// under "faceid" in a map. A name with no field only logs, adds no map and leaves
		// faceIds[i] as it was.
		List<Map<String, Integer>> faceList = new ArrayList<Map<String, Integer>>();
		DecimalFormat df = new DecimalFormat("000");
		for (int i = 0; i < 92; i++) {
			Map<String, Integer> map = new HashMap<String, Integer>();
			String resname = "f" + df.format(i + 1);
			try {

				Field face = R.drawable.class.getDeclaredField(resname);

				// The field is static, so the object passed to getInt and the null passed to get
				// are ignored; both read the same resource id.
				int faceid = R.drawable.class.getDeclaredField(resname)
						.getInt(this);
				int value = Integer.parseInt(face.get(null).toString());
				faceIds[i] = value;
				map.put("faceid", faceid);
				faceList.add(map);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
		}
		return faceList;
	}

	protected void publishClass(final String imgUrl) {
		eventImage = imgUrl;
		// The text is trimmed, passed through ImageUtil.filterContent and trimmed again.
		String content = ImageUtil.filterContent(contentEdit.getText()
				.toString().trim()).trim();
		// The post is refused only when the text is empty and no photo is queued. Example: empty
		// text with two queued photos still goes through.
		if (null != PendingImageQueue.imagePaths) {
			if (content.length() == 0 && PendingImageQueue.imagePaths.size() <= 0) {
				DialogUtil.dismissProgressDialog();
				DialogUtil.showToast(this, R.string.class_alert);
				return;
			}
		}
		// Carries the same AccessToken and Uid headers as publishEvent on the shared client, then
		// posts eventInfo and eventImage as UTF-8 JSON.
		String publishUrl = Global.UrlApi + "api/v2/classes/" + classId + "/events";
		try {
			HttpClientHolder
					.getInstance()
					.getClient()
					.addHeader("AccessToken",
							UserPrefs.getInstance(this).getAccessToken());
			HttpClientHolder.getInstance().getClient()
					.addHeader("Uid", UserPrefs.getInstance(this).getUid());
			JSONObject params = new JSONObject();
			params.put("eventInfo", content);
			params.put("eventImage", imgUrl);
			StringEntity entity = new StringEntity(params.toString(), "utf-8");
			HttpClientHolder
					.getInstance()
					.getClient()
					.post(this, publishUrl, entity,
							"application/json;charset=utf-8",
							new ClassPublishResponseHandler(this));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when a class is shown and either the trimmed text is non-empty or a photo is
	 * queued; otherwise it toasts what is missing, checking the class first. Example: a class
	 * picked, text of only spaces, one photo gives true.
	 */
	public boolean checkInput() {
		if ("".equals(classText.getText().toString().trim())
				|| classText.getText().toString().trim() == null) {
			DialogUtil.showToast(this, R.string.must_input_class);
		} else {
			if ("".equals(contentEdit.getText().toString().trim())
					|| contentEdit.getText().toString().trim() == null) {
				if (PendingImageQueue.imagePaths.size() > 0) {
					return true;
				}
				DialogUtil.showToast(this, R.string.must_input_content);

			} else {
				return true;
			}
		}
		return false;
	}

	private String cameraPath = "";

	/**
	 * 处理拍照的方法
	 */
	public void takePhoto() {
		// Opens and at once releases the camera to probe that it exists, so the external capture
		// app can take it; a null result shows a message.
		camera = openCamera();
		if (camera == null) {
			DialogUtil.showMessage(this, "亲，请检查摄像头是否存在或是否损坏");
		} else {
			camera.release();
			camera = null;
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			// The photo goes to the "formats" folder on external storage, named after the current
			// millisecond time. Its path is kept in cameraPath because onActivityResult reads the
			// image from that file.
			File fileDir = new File(Environment.getExternalStorageDirectory()
					+ "/formats/");
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/formats/", (System.currentTimeMillis() + ".jpg"));
			cameraPath = file.getPath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			// Request code 0 is the case that onActivityResult handles.
			startActivityForResult(intent, 0);
		}

	}

	/**
	 * Returns null when Camera.open throws, for example when the camera is busy, and Camera.open
	 * itself gives null on a device without a back camera.
	 */
	public Camera openCamera() {
		Camera camera = null;
		try {
			camera = Camera.open();
		} catch (Exception e) {

		}
		return camera;
	}

	@Override
	protected void findViewById() {
		faceButton = (ImageButton) findViewById(R.id.ibtn_pc__face);
		faceButton.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.btn_left);
		submitButton = (Button) findViewById(R.id.btn_right);
		classSelector = (RelativeLayout) findViewById(R.id.classSelector);
		classText = (TextView) findViewById(R.id.classText);
		contentEdit = (EditText) findViewById(R.id.et_fm_d_chat_message);
		photoGrid = (NoScrollGridView) findViewById(R.id.userGridView);
		rootLayout = (ResizeLayout) findViewById(R.id.rl_root_layout);
		emojiButton = (ImageButton) findViewById(R.id.ibtn_pc_emoji);
		// 表情
		emojiGrid = (GridView) findViewById(R.id.gv_faces);
		facePanel = (LinearLayout) findViewById(R.id.ll_face_panel);
		emojiBar = (ImageView) findViewById(R.id.iv_emoji_bar);
	}

	@Override
	protected void initView() {
		rootLayout.setOnResizeListener(new OnResizeListener2(this));
		emojiNames = getResources().getStringArray(R.array.emoji_names);
		emojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The grid position picks both the drawable from faceIds and the text from
				// emojiNames. The image span covers the whole text, so the edit box holds the
				// emoji's text but shows its picture.
				int index = arg2;
				int resId = faceIds[index];
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						resId);

				ImageSpan imageSpan = new ImageSpan(PublishClazzTimeActivity.this,
						bitmap);
				SpannableString spannableString = new SpannableString(
						emojiNames[index]);
				// 用表情图片显示对应的表情文字
				spannableString.setSpan(
						imageSpan,
						0,
						emojiNames[index].length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				contentEdit.getText().append(spannableString);

			}
		});
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		classSelector.setOnClickListener(this);
		contentEdit.setOnClickListener(this);
		emojiButton.setOnClickListener(this);
		contentEdit.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the default long-press handling, such as text selection,
				// in place.
				return false;
			}
		});
		// Loads this uid's classes from ClassDao with "1", then keeps only entries whose role
		// equals "教师".
		ArrayList<ClassInfo> classes = ClassDao.getInstance(this).getClasses(
				UserPrefs.getInstance(this).getUid(), "1");
		pictures = new ArrayList<PhotoItem>();

		for (int i = 0; i < classes.size(); i++) {
			if (classes.get(i).role.equals("教师")) {
				teacherClasses.add(classes.get(i));
			}
		}

		// 去除重复的班级
		if ((teacherClasses != null) && (teacherClasses.size() > 1)) {
			// Walks i from the last entry down to 1 and removes entry i when an earlier entry has
			// the same non-null classId, so the first copy survives and lower indexes stay valid
			// after each removal. Example: ids [A, B, A] with i = 2 matching j = 0 gives [A, B].
			for (int i = teacherClasses.size() - 1; i > 0; i--) {
				for (int j = 0; j < i; j++) {
					if ((teacherClasses.get(i).classId != null)
							&& (teacherClasses.get(j).classId != null)) {
						if (teacherClasses.get(i).classId
								.equals(teacherClasses.get(j).classId)) {
							teacherClasses.remove(i);
							break;
						}
					}
				}
			}
		}
		// A transparent selector hides the press highlight on grid cells.
		photoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridAdapter = new PhotoGridAdapter(this, this);
		gridAdapter.refresh();
		photoGrid.setAdapter(gridAdapter);
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions below the queue size are photos: tapping opens TestPicActivity with
				// the index from the cell's tag and caller "IndexActivity". Any later position
				// opens the photo menu.
				if (arg2 < PendingImageQueue.imagePaths.size()) {
					int focusedChildIndex = Integer.parseInt(arg1.getTag()
							.toString());
					Intent i = new Intent(PublishClazzTimeActivity.this,
							TestPicActivity.class);
					i.putExtra("index", focusedChildIndex);
					i.putExtra("caller", "IndexActivity");// 直接赋值调用者为IndexActivity
					startActivity(i);
				} else {
					showPhotoMenu();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:// 拍照
			// Photos are added only while fewer than eight are queued.
			if (!(PendingImageQueue.imagePaths.size() >= 8)) {

				if (resultCode == Activity.RESULT_OK) {
					if (cameraPath != null && !cameraPath.equals("")) {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// The first decode reads only the bounds into outWidth and outHeight,
						// without pixels.
						opts.inJustDecodeBounds = true;
						Bitmap bitMap = BitmapFactory.decodeFile(cameraPath,
								opts);
						int oldWidth = opts.outWidth;
						int oldHeight = opts.outHeight;
						// 按800x480缩小图片
						int ratio = 1;
						// The sample ratio is the smaller of the rounded height/800 and width/480
						// ratios. Example: 2448 wide and 3264 high gives round(4.08) = 4 and
						// round(5.1) = 5, so ratio 4.
						if (oldHeight > 800 || oldWidth > 480) {
							int heightRatio = Math.round(oldHeight / 800f);
							int widthRatio = Math.round(oldWidth / 480f);
							ratio = heightRatio < widthRatio ? heightRatio
									: widthRatio;
						}

						opts.inSampleSize = ratio;
						opts.inJustDecodeBounds = false;

						bitMap = BitmapFactory.decodeFile(cameraPath, opts);
						// Rotates by the angle ImageUtil reads from the file so the saved copy is
						// upright.
						int angle = ImageUtil.readPictureDegree(cameraPath);
						if (angle != 0) {
							bitMap = ImageUtil.rotateBitmap(bitMap, angle);
						}

						File file = null;
						try {
							// Saves a copy under the orange folder, named from the uid and
							// ImageUtil's time string, written with JPEG compression at quality
							// 60.
							File imageFileDir = new File("/mnt/sdcard/orange/");
							if (!imageFileDir.exists()) {
								imageFileDir.mkdirs();
							}
							file = new File("/mnt/sdcard/orange/"
									+ UserPrefs.getInstance(this).getUid()
									+ ImageUtil.getTimeString().trim()
									+ ".png");
							try {
								file.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
							FileOutputStream out = new FileOutputStream(file);
							// 将Bitmap对象写入本地路径中
							bitMap.compress(Bitmap.CompressFormat.JPEG, 60, out);
							out.close();
							// Recycles the bitmap once written to free its pixel memory.
							if (!bitMap.isRecycled()) {
								bitMap.recycle();
							}
						} catch (Exception e) {
							e.printStackTrace();
							// On any failure it returns before queuing, so no broken path reaches
							// the grid.
							return;
						}
						// Queues the absolute path and refreshes the grid so the new photo shows.
						PendingImageQueue.imagePaths.add(file.getAbsolutePath());
						gridAdapter.refresh();
					}
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View clickedView) {
		switch (clickedView.getId()) {
		case R.id.ibtn_pc__face:// 表情
			if (faceToggled) {
				faceToggled = false;
				faceButton.setBackgroundResource(R.drawable.isay_face_normal);
			} else {
				faceToggled = true;
				faceButton.setBackgroundResource(R.drawable.red_face_highlited);
			}
			break;
		case R.id.ibtn_pc_emoji:
			try {
				// Closing the panel toggles the soft keyboard back, since opening it had hidden
				// the keyboard.
				if (emojiOpen) {
					emojiOpen = false;
					((InputMethodManager) this
							.getSystemService(Context.INPUT_METHOD_SERVICE))
							.toggleSoftInput(0,
									InputMethodManager.HIDE_NOT_ALWAYS);
					emojiGrid.setVisibility(View.GONE);
					emojiBar.setVisibility(View.GONE);
					emojiButton.setBackgroundResource(R.drawable.emo_btn_normal);
				} else {
					emojiOpen = true;
					// 隐藏输入法
					((InputMethodManager) this
							.getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(contentEdit
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);

					emojiButton
							.setBackgroundResource(R.drawable.im_press_emoji_btn);
					// 显示表情面板
					faceAdapter = new FaceGridAdapter(getFaceList(), this);
					emojiGrid.setAdapter(faceAdapter);
					emojiGrid.setVisibility(View.VISIBLE);
					emojiBar.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
			}
			break;
		case R.id.btn_left:
			// Clears all shared selection state so the next compose screen starts empty; onDestroy
			// clears the same state.
			PendingImageQueue.images.clear();
			PendingImageQueue.imagePaths.clear();
			PendingImageQueue.selectedCount = 0;
			AdapterCache.selectedItems.clear();
			finish();
			break;
		case R.id.btn_right:
			
			if (checkInput()) {
				uploadUrls = new String[8];
				urlBuffer = new StringBuffer();
				photoIndex = 0;
				DialogUtil.showProgressDialog(this, "", getString(R.string.progress_uploading));
				// With no photo queued, the post is sent at once with an empty image URL.
				if (PendingImageQueue.imagePaths.size() == 0) {
					if (NetworkUtil.isNetworkAvailable(PublishClazzTimeActivity.this)) {
						publishClass("");
					} else {
						DialogUtil.dismissProgressDialog();
						DialogUtil.showMessage(this, "网络连接不可用!");
					}
				} else {
					if (NetworkUtil.isNetworkAvailable(PublishClazzTimeActivity.this)) {
						String imageName = "";
						// Takes the base name of the first queued path and uploads the file of
						// that name under FileConfig.imagePath with ".JPEG". Example:
						// "/mnt/sdcard/orange/12ab.png" gives "12ab", so FileConfig.imagePath +
						// "12ab.JPEG" is uploaded.
						imageName = PendingImageQueue.imagePaths
								.get(photoIndex)
								.substring(
										PendingImageQueue.imagePaths.get(photoIndex)
												.lastIndexOf("/") + 1,
										PendingImageQueue.imagePaths.get(photoIndex)
												.lastIndexOf("."));
						uploadImage(FileConfig.imagePath + imageName + ".JPEG");
					} else {
						DialogUtil.dismissProgressDialog();
						DialogUtil.showToast(this, R.string.content_image_failed);
					}
				}

			}
			break;
		case R.id.classSelector:
			// Parallel arrays of names and ids feed the dialog; a pick sets the shown name,
			// selectedClass and classId.
			final String[] classesString = new String[teacherClasses.size()];
			final String[] ids = new String[teacherClasses.size()];
			for (int i = 0; i < classesString.length; i++) {
				classesString[i] = teacherClasses.get(i).className;
				ids[i] = teacherClasses.get(i).classId;
			}
			new AlertDialog.Builder(this)
					.setTitle(R.string.must_input_class)
					.setSingleChoiceItems(classesString, selectedClass,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									classText.setText(classesString[which]);
									selectedClass = which;
									classId = ids[which];
									dialog.dismiss();
								}
							}).create().show();
			break;
		case R.id.item_popupwindows_camera:
			// The popup is dismissed after the camera intent has been started.
			takePhoto();
			popupWindow.dismiss();
			break;
		case R.id.item_popupwindows_Photo:// 获取图库
			openActivity(TestPicActivity.class);
			popupWindow.dismiss();
			break;
		case R.id.item_popupwindows_cancel:
			popupWindow.dismiss();
			break;
		case R.id.et_fm_d_chat_message:
			// A tap on the text box closes the emoji panel and resets the emoji button.
			emojiOpen = false;
			emojiGrid.setVisibility(View.GONE);
			emojiBar.setVisibility(View.GONE);
			emojiButton.setBackgroundResource(R.drawable.emo_btn_normal);
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers the activity with AppManager, sets the layout, creates mHandler, then finds
		// the views and wires them, in that order.
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_publish_classtime);
		mHandler = new UiHandler(this);
		findViewById();
		initView();
	}

	@Override
	protected void onDestroy() {
		// Clears the same static queue and selection state as the back button, so nothing carries
		// over to later screens.
		PendingImageQueue.images.clear();
		PendingImageQueue.imagePaths.clear();
		PendingImageQueue.selectedCount = 0;
		AdapterCache.selectedItems.clear();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page view that onResume starts.
		MobclickAgent.onPageEnd("PublishClazzTimeActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart() {
		// Refreshes the grid from the shared queue so that photos queued while this screen was
		// stopped appear.
		gridAdapter.refresh();
		photoGrid.setAdapter(gridAdapter);
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics page view that onPause ends.
		MobclickAgent.onPageStart("PublishClazzTimeActivity");
		MobclickAgent.onResume(this);
	}

}
