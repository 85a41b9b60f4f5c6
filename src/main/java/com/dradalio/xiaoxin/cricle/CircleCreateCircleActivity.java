/*
 * Runs the screen for creating a circle. The user picks an avatar, a name, a location, up to three
 * tags, a description and the terms checkbox. The avatar comes from the album through
 * SendPicActivity and the static Bimp lists, or from the camera, and goes through the system crop
 * before getImageToView saves it to mimgFile. Submitting runs a chain: uploadPic sends the file,
 * getNameIsExist checks the name on a worker thread, and mHandler calls createTopic. After the
 * server creates the circle, the activity stores a local LoginCircle, deletes its temporary files
 * and finishes. Fields such as mimgFile, servicePicturePath, isExist and the Bimp statics carry
 * state between these asynchronous steps.
 */
package com.dradalio.xiaoxin.cricle;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.SendImageGridAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogItemManager;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.manager.LoginCircleListManager;
import com.dradalio.xiaoxin.model.CircleName;
import com.dradalio.xiaoxin.model.LoginCircle;
import com.dradalio.xiaoxin.myself.SendPicActivity;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.Bimp;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener. onClick dispatches on the clicked view's id to the
 * picker, location, tag, terms and submit actions.
 */
public class CircleCreateCircleActivity extends BaseActivity implements
		View.OnClickListener {
	private HeaderLayout headerLayout;

	private ImageView create_circleheard_image;
	private EditText circle_title_edittext;
	private EditText circle_create_circledesc;
	private TextView circle_location_edit;
	private TextView circle_type_textview;
	private RelativeLayout circle_location_layout;
	private RelativeLayout circlr_type_layout;
	private Button bangdingrequest;
	/**
	 * Index of the last item chosen in the image-source dialog: 0 is the album and 1 is the
	 * camera. It is passed back as the preselected item the next time camara opens.
	 */
	private int whichtype = 0;
	/**
	 * The cropped avatar file written by getImageToView. uploadPic uploads it, and it is deleted
	 * after the circle is created.
	 */
	private File mimgFile = null;
	private final String mPageName = "CircleCreateCircleActivity";
	/**
	 * Server-side picture address parsed from the upload response. createTopic sends it as
	 * groupPic.
	 */
	private String servicePicturePath = null;
	/**
	 * Set to true in getImageToView once a cropped image is shown. onClick checks it first, and
	 * uploadPic also requires it.
	 */
	private boolean selectpic = false;
	/**
	 * Terms-agreement state, flipped on each tap of new_circle_choose_layout. The last check in
	 * onClick requires it to be true.
	 */
	private boolean chooseflag = false;

	/**
	 * Location values filled from the result of request 10. address is shown in the location
	 * field, and lat/lng are sent as slat/slng.
	 */
	private String address = "";
	private String lat = "";
	private String lng = "";
	private String city = "";
	private RelativeLayout new_circle_choose_layout;
	private ImageView new_circle_choose_bg_image;
	private TextView terms_textview;
	/**
	 * Tag models for the tag dialog. A 200 response in getCircleCircleTags replaces the whole
	 * list, so until then the dialog has no rows.
	 */
	private ArrayList<CircleCreateTypeModel> listdata = new ArrayList<CircleCreateTypeModel>();
	private Dialog dialogtext;
	/**
	 * Number of tags picked in the open tag dialog. showTypeDialog recomputes it each time the
	 * dialog opens, and it is capped at 3.
	 */
	private int count = 0;
	private String uid = "";
	ArrayList<CircleName> cName;
	private ScrollView creat_circle_layout;
	private Toast toasts = null;
	/**
	 * Path of the camera output file. It is deleted after the photo is decoded, and again after a
	 * successful create.
	 */
	private String capturePath = null;
	/**
	 * Starts as true, so handler message 2 only proceeds to createTopic after the worker thread
	 * has stored false from the server reply.
	 */
	protected boolean isExist = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_create_circle_activity);
		AppManager.getInstance().addActivity(this);
		// findViewById must run before initView, because initView attaches watchers and listeners
		// to the views it looks up.
		findViewById();
		initView();
		// Message 2 is the last step of creating a circle. onClick validates the form and shows
		// the loading dialog, uploadPic sends the cropped image, and its success calls
		// getNameIsExist. This handler then creates the circle only when the server says the name
		// is not taken. Message 3 means the name check itself failed.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Message 1 broadcasts an intent with action com.csbjstx.service.msg and an empty
				// msg extra.
				case 1:
					String account = (String) msg.obj;
					Intent intent = new Intent("com.csbjstx.service.msg");
					intent.putExtra("msg", "");
					sendBroadcast(intent);
					break;
				case 2:
					if (!isExist) {
						createTopic(circle_title_edittext.getText().toString()
								.trim(), circle_location_edit.getText()
								.toString().trim(), circle_type_textview
								.getText().toString().trim(),
								circle_create_circledesc.getText().toString()
										.trim(), servicePicturePath, lat, lng);
					} else {
						// The loading dialog opened in onClick is dismissed here before the toast,
						// because no request follows.
						DialogManager.getInstance().cancelDialog();
						CommonTools.showToast(CircleCreateCircleActivity.this,
								"圈子名称已存在，请重新填写！");
					}

					break;
				case 3:
					DialogManager.getInstance().cancelDialog();
					toastShow("圈子创建失败，请重试");
					break;
				}
			}
		};
	}

	@Override
	protected void findViewById() {
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
		// The header's top bar is given the full screen width in pixels, with wrap-content height.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(
				widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout
				.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
					@Override
					public void onClick() {
						// Going back clears the static Bimp picker state so the next picker starts
						// empty. It then returns result code 30 with an empty intent.
						Bimp.bmp.clear();
						Bimp.drr.clear();
						Bimp.max=0;
						Intent data = new Intent();
						setResult(30, data);
						finish();
					}
				});
		headerLayout.leftButtoClickListener();
		headerLayout.setTilte("创建圈子");
		create_circleheard_image = (ImageView) findViewById(R.id.create_circleheard_image);
		circle_title_edittext = (EditText) findViewById(R.id.circle_title_edittext);
		circle_create_circledesc = (EditText) findViewById(R.id.circle_create_circledesc);
		circle_location_edit = (TextView) findViewById(R.id.circle_location_edit);
		circle_type_textview = (TextView) findViewById(R.id.circle_type_textview);
		circle_location_layout = (RelativeLayout) findViewById(R.id.circle_location_layout);
		circlr_type_layout = (RelativeLayout) findViewById(R.id.circlr_type_layout);
		bangdingrequest = (Button) findViewById(R.id.bangdingrequest);
		new_circle_choose_layout = (RelativeLayout) findViewById(R.id.new_circle_choose_layout);
		new_circle_choose_bg_image = (ImageView) findViewById(R.id.new_circle_choose_bg_image);
		terms_textview = (TextView) findViewById(R.id.terms_textview);
		creat_circle_layout = (ScrollView) findViewById(R.id.creat_circle_layout);

		terms_textview.setOnClickListener(this);
		new_circle_choose_layout.setOnClickListener(this);
		create_circleheard_image.setOnClickListener(this);
		circle_location_layout.setOnClickListener(this);
		circlr_type_layout.setOnClickListener(this);
		bangdingrequest.setOnClickListener(this);
	}

	@Override
	protected void initView() {

		// The uid is read once here. createTopic and getNameIsExist read UserPreference again
		// themselves.
		uid = UserPreference.getInstance(CircleCreateCircleActivity.this)
				.getUid();
		// The tag list is fetched asynchronously at startup, so it may still be empty if the tag
		// dialog is opened right away.
		getCircleCircleTags();
		circle_title_edittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The toast fires only when the length equals 10 exactly, for example on typing
				// the tenth character. This watcher does not shorten the text.
				if (s.toString().length() == 10) {
					CommonTools.showToast(CircleCreateCircleActivity.this, "圈子名称最多输入10字");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		circle_create_circledesc.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same check as for the name, at a length of exactly 150. Only the toast happens
				// here.
				if (s.toString().length() == 150) {
					CommonTools.showToast(CircleCreateCircleActivity.this, "圈子描述最多输入150字");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		creat_circle_layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The result of hideSoftInputFromWindow becomes the touch listener's return value.
				// When it is true, the touch counts as consumed and the ScrollView does not handle
				// it.
				return imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 0);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bangdingrequest:
			// The checks run in this order and stop at the first missing item. Only a complete
			// form shows the loading dialog. It is dismissed by a failed upload, by handler message
			// 2 or 3 or by the createTopic callbacks.
			if (selectpic == false) {
				toastShow("请选择一张图片作为圈子头像");
			} else if (circle_title_edittext.getText().toString().trim()
					.equals("")) {
				toastShow("请输入圈子名称");
			} else if (circle_location_edit.getText().toString().trim()
					.equals("")) {
				toastShow("请选择位置");
			} else if (circle_type_textview.getText().toString().trim()
					.equals("")) {
				toastShow("请选择圈子类型");
			} else if (circle_create_circledesc.getText().toString().trim()
					.equals("")) {
				toastShow("请输入圈子介绍");
			} else if (chooseflag == false) {
				toastShow("请确认你已经阅读并同意使用条款");
			} else {
				DialogManager.getInstance().createLoadingDialog(
						CircleCreateCircleActivity.this, "正在加载中...").show();
				uploadPic();
			}

			break;
		case R.id.create_circleheard_image:
			// Tapping the avatar opens the album/camera choice dialog.
			camara();
			break;
		case R.id.circle_location_layout:
			Intent intent = new Intent(CircleCreateCircleActivity.this,
					CircleLocationSelectActivity.class);
			// Request code 10. onActivityResult reads lat, lng, city and address from the returned
			// intent.
			startActivityForResult(intent, 10);
			break;
		case R.id.circlr_type_layout:
			showTypeDialog();
			break;
		case R.id.new_circle_choose_layout:
			// Each tap flips chooseflag and shows or hides the checkmark image to match.
			if (chooseflag == false) {
				chooseflag = true;
				new_circle_choose_bg_image.setVisibility(View.VISIBLE);
			} else {
				chooseflag = false;
				new_circle_choose_bg_image.setVisibility(View.GONE);
			}
			break;
		case R.id.terms_textview:
			Intent intent1 = new Intent(CircleCreateCircleActivity.this,
					CircleCreateTermsOfUseActivity.class);
			startActivity(intent1);
			break;
		default:
			break;
		}
	}

	/**
	 * Reuses one Toast instance, so a new message replaces the text of the one on screen instead
	 * of queueing another toast.
	 */
	public void toastShow(String str) {
		if (toasts == null) {
			toasts = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		} else {
			toasts.setText(str);
		}
		toasts.show();
	}

	public void camara() {
		// Item order matters: index 0 (album) and index 1 (camera) are matched in onItemClick
		// below.
		String[] items = new String[] { getResources().getString(R.string.album),getResources().getString(R.string.photograph)

		};
		DialogItemManager.getInstance()
				.setSingleChoiceItems(CircleCreateCircleActivity.this, items,
						"请选择图片", whichtype,
						new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int which, long id) {
								whichtype = which;
								if (which == 0) {
									pickPhotoFromAlbum();
								} else {
									pickPhotoFromCamera();
								}
								DialogItemManager.getInstance()
										.cancelAlertDialog();
							}
						}).show();
	}

	/**
	 * 从相册中选取头像
	 */
	private void pickPhotoFromAlbum() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(CircleCreateCircleActivity.this,
					SendPicActivity.class);
			// Started without a request code, so no result comes back here. The picked paths
			// arrive through Bimp.drr and are handled in onRestart.
			startActivity(intent);
		} else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡!",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back from SendPicActivity, which was started without a request code, lands here.
		// The picked path at index Bimp.max is written to MediaStore so the crop activity gets a
		// content Uri. The list is cleared at once, because coming back from the crop runs
		// onRestart again before onActivityResult.
		if (Bimp.drr.size() != 0) {
			try {
				String path = Bimp.drr.get(Bimp.max);
				Bimp.drr.clear();
				Bitmap bm = Bimp.revitionImageSize(path);
				Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(
						getContentResolver(), bm, null, null));
				startPhotoZoom(uri);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void pickPhotoFromCamera() {
		// The camera is opened only to test that it exists and is free. It is released at once so
		// the system camera app can open it.
		Camera c = getCameraInstance();
		if (c != null) {
			c.release();
			String SAVED_IMAGE_DIR_PATH = "/mnt/sdcard/orange/";
			// 判断sd卡是否存在
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// 启动系统相机
				Intent getImageByCamera = new Intent(
						"android.media.action.IMAGE_CAPTURE");
				String out_file_path = SAVED_IMAGE_DIR_PATH;
				File dir = new File(out_file_path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// 相片命名
				capturePath = SAVED_IMAGE_DIR_PATH
						+ System.currentTimeMillis() + ".jpg";
				File f = new File(capturePath);
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(f));
				getImageByCamera.putExtra(
						MediaStore.EXTRA_VIDEO_QUALITY, 1);
				// Request code 1 is handled in onActivityResult, which decodes capturePath and
				// sends it on to the crop.
				startActivityForResult(getImageByCamera, 1);
			} else {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.insertSD),
						Toast.LENGTH_LONG).show();
			}
		} else {
			CommonTools.showToast(CircleCreateCircleActivity.this, "亲，请检查摄像头是否存在或是否损坏");
		}

	}

	/**
	 * Returns null when Camera.open throws. A caller that gets an instance must release it, as
	 * pickPhotoFromCamera does.
	 */
	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open(); // attempt to get a Camera instance
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
		}
		return c; // returns null if camera is unavailable
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ContentResolver resolver = getContentResolver();
		/**
		 * 因为两种方式都用到了startActivityForResult方法，这个方法执行完后都会执行onActivityResult方法，
		 * 所以为了区别到底选择了那个方式获取图片要进行判断
		 * ，这里的requestCode跟startActivityForResult里面第二个参数对应
		 */
		switch (requestCode) {
		case 1: // 如果是直接从相机获取
			try {
				// ///////////得到原图缩略图并显示/////////////////
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The first decode reads only the width and height into opts, without allocating
				// pixels.
				opts.inJustDecodeBounds = true;
				if (capturePath != null && !capturePath.equals("")) {
					BitmapFactory.decodeFile(capturePath, opts);
					// 计算原图的缩放比例
					int simpleSize = 1;
					if (opts.outHeight > 800 || opts.outWidth > 480) { // 原始尺寸大于480x800
						int sH = Math.round(opts.outHeight / 800f); // 按比例长宽变换
						int sW = Math.round(opts.outWidth / 480f); // 按比例长宽变换
						// The smaller of the two ratios is used. For a 1200x1600 photo, sH =
						// round(1600/800) = 2 and sW = round(1200/480) = round(2.5) = 3, so the
						// sample size is 2 and the decode gives 600x800.
						simpleSize = sH < sW ? sH : sW;
					}
					opts.inSampleSize = simpleSize;
					opts.inJustDecodeBounds = false;
					Bitmap bitmap = BitmapFactory.decodeFile(capturePath, opts);
					// A non-zero angle from Utils.readPictureDegree rotates the bitmap before it
					// is stored.
					int degree = Utils.readPictureDegree(capturePath);
					if (degree != 0) {
						bitmap = Utils.rotateBitmap(bitmap, degree);
					}
					// The bitmap is inserted into MediaStore so the crop intent gets a content
					// Uri. This copy stays in MediaStore after the temp file is deleted.
					Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(
							resolver, bitmap, null, null));
					startPhotoZoom(uri);
					/** 清理拍照可能论生成的临时文件 **/
					if (capturePath != null) {
						File file = new File(capturePath);
						if (file != null) {
							if (file.exists()) {
								file.delete();
							}
						}
					}
					/** 清理拍照可能论生成的临时文件 **/
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2: // 取得裁剪后的图片
			// Clearing the shared Bimp state here leaves the next picker empty. onRestart has
			// already cleared the picked path.
			Bimp.bmp.clear();
			Bimp.drr.clear();
			Bimp.max=0;
			SendImageGridAdapter.map.clear();
			// A null intent leaves the previous avatar and selectpic as they were.
			if (data != null) {
				getImageToView(data);
			}
			break;
		// Request 10 is the location picker. Filling circle_location_edit is what lets the
		// location check in onClick pass.
		case 10:
			if (data != null) {
				lat = data.getStringExtra("lat");
				lng = data.getStringExtra("lng");
				city = data.getStringExtra("city");
				address = data.getStringExtra("address");
				circle_location_edit.setText(address);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The crop request asks for a square 320x320 result. With return-data true, the bitmap comes
	 * back in the "data" extra that getImageToView reads. Request code 2.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}

	// 保存裁剪之后的图片数据
	@SuppressWarnings("deprecation")
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// The cropped bitmap comes from the "data" extra requested by startPhotoZoom.
			Bitmap bitmap = extras.getParcelable("data");
			if (bitmap != null) {
				mimgFile = null;
				try {
					String path = "/mnt/sdcard/orange/";
					File dir = new File(path);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					// The file is named from Utils.getMsgCurrentTime and placed in the same
					// directory the camera capture uses.
					mimgFile = new File("/mnt/sdcard/orange/"
							+ Utils.getMsgCurrentTime().trim() + ".png");
					try {
						mimgFile.createNewFile();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					FileOutputStream mout = new FileOutputStream(mimgFile);
					// The bitmap is written as JPEG at quality 80 and recycled right after, so it
					// cannot be reused below.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, mout);
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					mout.flush();
					mout.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The file is decoded again for the ImageView, because the cropped bitmap was
				// recycled above.
				bitmap = BitmapFactory.decodeFile(mimgFile.getAbsolutePath());
				create_circleheard_image.setImageBitmap(bitmap);
				// Marks the image step as done for the first check in onClick.
				selectpic = true;
			}
		}
	}

	private void uploadPic() {
		if (mimgFile != null && selectpic) {
			RequestParams params = new RequestParams();
			try {
				// The multipart field myFile carries the file, and myFiletype carries the string
				// png.
				params.put("myFile", mimgFile);
				params.put("myFiletype", "png");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			AsyncHttpClient client = new AsyncHttpClient();
			Header[] headers = new Header[] { new BasicHeader("Host",
					"api.circle-service.example") };
			// Multipart POST to Global.requestURL. Only the success callback continues the
			// creation chain.
			client.post(CircleCreateCircleActivity.this, Global.requestURL,
					headers, params, null, new AsyncHttpResponseHandler() {

						@Deprecated
						@Override
						public void onFailure(int statusCode, Throwable error,
								String content) {
							super.onFailure(statusCode, error, content);
							// A failed upload ends the chain here, closing the loading dialog
							// opened in onClick.
							DialogManager.getInstance().cancelDialog();
							toastShow("圈子创建失败，请重试");
						}

						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							// The server file path is kept for createTopic, then the name check
							// starts.
							servicePicturePath = new JsonUtil()
									.getFileUrl1(content);
							getNameIsExist();
						}
					});
		}
	}

	/**
	 * 创建圈子
	 * 
	 * @param groupName
	 * @param groupArea
	 * @param groupKey
	 * @param groupDesc
	 * @param path
	 * @param slat
	 * @param slng
	 */

	private void createTopic(final String groupName, final String groupArea,
			final String groupKey, final String groupDesc, final String path,
			String slat, String slng) {
		// Without a network, only a toast is shown and no request is made.
		if (NetworkUtils.isNetworkAvailable(this)) {
			try {
				String url = Global.UrlApiCircle + "api/v2/groups";
				// These headers are added on the client that AsyncHttpClientTools returns, not
				// only on this request. getCircleCircleTags adds the same names.
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Source", "102");
				AsyncHttpClientTools
						.getInstance()
						.getAsyncHttpClient()
						.addHeader("AccessToken",
								UserPreference.getInstance(
										CircleCreateCircleActivity.this)
										.getToken());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Uid", UserPreference.getInstance(this).getUid());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Content-Type", "application/json");
				// groupKey is the tag text with spaces between tags, trimmed in the handler. For
				// example, picking A then B shows "A B " and sends "A B".
				JSONObject obj = new JSONObject();
				obj.put("groupName", groupName);
				obj.put("groupArea", groupArea);
				obj.put("groupKey", groupKey);
				obj.put("groupDesc", groupDesc);
				obj.put("groupPic", path);
				obj.put("slat", slat);
				obj.put("slng", slng);
				Header[] headers = new Header[] { new BasicHeader("host",
						"api.circle-service.example") };
				AsyncHttpClientTools
						.getInstance()
						.getAsyncHttpClient()
						.post(this, url, headers,
								new StringEntity(obj.toString(), "utf-8"),
								"application/json;charset=utf-8",
								new AsyncHttpResponseHandler() {

									@Deprecated
									@Override
									public void onFailure(int statusCode,
											Header[] headers, Throwable error,
											String content) {
										super.onFailure(statusCode, headers,
												error, content);
										DialogManager.getInstance()
												.cancelDialog();
										// Known error codes in the body add a specific toast. The
										// generic failure toast below is shown in every case,
										// including a null body.
										if (content == null) {
											// 无响应内容时只提示创建失败
										} else if (content
												.contains("apis.groups.groupsLimit")) {
											CommonTools.showToast(
													CircleCreateCircleActivity.this,
													"创建的圈子已达上限!");
										} else if (content
												.contains("apis.groups.groupsAttentLimit")) {
											CommonTools.showToast(
													CircleCreateCircleActivity.this,
													"你关注的圈子数已达上限!");
										} else if (content
												.contains("apis.groups.groupsAttentNumberLimit")) {
											CommonTools.showToast(
													CircleCreateCircleActivity.this,
													"此圈子人数已满!");
										}
										toastShow("圈子创建失败，请重试");
									}

									@Deprecated
									@Override
									public void onSuccess(int statusCode,
											Header[] headers, String content) {
										super.onSuccess(statusCode, headers,
												content);
										System.out.println("onSuccess  statusCode==="
												+ statusCode);
										System.out.println("onSuccess  content==="
												+ content);
										// The new circle is also stored locally for the current
										// uid. The current user is the creator, groupFlag is "0",
										// and groupNum is "1".
										String groupID = JsonUtil
												.getGroupID(content);
										LoginCircle loginCircle = new LoginCircle();
										loginCircle.groupID = groupID;
										loginCircle.groupName = groupName;
										loginCircle.groupArea = groupArea;
										loginCircle.groupKey = groupKey;
										loginCircle.groupDesc = groupDesc;
										loginCircle.groupPic = path;
										loginCircle.createTime = Utils
												.getCurrentTime();
										loginCircle.creator = UserPreference
												.getInstance(
														CircleCreateCircleActivity.this)
												.getUid();
										loginCircle.cretorName = UserPreference
												.getInstance(
														CircleCreateCircleActivity.this)
												.getUserName();
										loginCircle.groupFlag = "0";
										loginCircle.groupNum = "1";
										LoginCircleListManager
												.getInstance(
														CircleCreateCircleActivity.this)
												.insertOneLoginCircles(
														loginCircle,
														UserPreference
																.getInstance(
																		CircleCreateCircleActivity.this)
																.getUid());
										DialogManager.getInstance()
												.cancelDialog();
										toastShow("圈子创建成功");
										// After success, the static picker state is cleared and
										// both temporary image files are deleted before finish.
										Bimp.bmp.clear();
										Bimp.drr.clear();
										Bimp.max = 0;
										/** 清理拍照可能论生成的临时文件 **/
										if (mimgFile != null) {
											if (mimgFile.exists()) {
												mimgFile.delete();
											}
										}
										if (capturePath != null) {
											File file = new File(capturePath);
											if (file != null) {
												if (file.exists()) {
													file.delete();
												}
											}
										}
										/** 清理拍照可能论生成的临时文件 **/
										finish();
									}
								});
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			CommonTools.showToast(this, "网络连接不可用!");
		}
	}

	/**
	 * 标签
	 */
	private void showTypeDialog() {
		// The dialog and its views are rebuilt on every open. Only listdata, count and the shown
		// tag text carry over.
		View textviews = LayoutInflater.from(this).inflate(
				R.layout.dialog_circle_create_label, null);
		TextView title_text = (TextView) textviews
				.findViewById(R.id.title_text);
		final TextView label_textview = (TextView) textviews
				.findViewById(R.id.label_textview);
		final StringBuilder stringBuilder = new StringBuilder();
		Button dialog_button_canale = (Button) textviews
				.findViewById(R.id.dialog_button_canale);
		Button dialog_button_delete = (Button) textviews
				.findViewById(R.id.dialog_button_delete);
		Button dialog_button_submit = (Button) textviews
				.findViewById(R.id.dialog_button_submit);
		title_text.setText("标签");
		// count comes from the shown text. For example, "A B " trims to "A B" and splits into 2,
		// while an empty text gives 0.
		if (circle_type_textview.getText().toString() != null
				&& !circle_type_textview.getText().toString().trim().equals("")) {
			count = circle_type_textview.getText().toString().trim()
					.split(" ").length;
		} else {
			count = 0;
		}
		label_textview.setText(circle_type_textview.getText().toString());
		// The builder starts from the shown text, which keeps its trailing space from the last
		// submit, so appending "C " gives "A B C ".
		stringBuilder.append(circle_type_textview.getText().toString());
		// A dialog closed without submit leaves its picks in the flags, so each flag is set again
		// from the shown text.
		for (int i = 0; i < listdata.size(); i++) {
			listdata.get(i).flag = (" " + stringBuilder + " ").contains(" "
					+ listdata.get(i).title1 + " ");
		}
		ListView select_bankcard_list = (ListView) textviews
				.findViewById(R.id.listview_label);
		CircleCreateCircleSelectTypeAdapter adapter = new CircleCreateCircleSelectTypeAdapter(
				listdata, this);
		adapter.setItemOnClickListener(new CircleCreateCircleSelectTypeAdapter.ItemOnClickListener() {

			@Override
			public void itemClicklistener(String text, int position) {
				// An unselected tag is appended with a trailing space only while fewer than 3 are
				// picked.
				if (listdata.get(position).flag == false) {
					if (count >= 3) {
						toastShow("亲，最多选择3个标签哦");
					} else {
						if (label_textview.getText().toString() == null
								|| label_textview.getText().toString()
										.equals("")) {
							stringBuilder.append(text + " ");
							label_textview.setText(stringBuilder.toString());
						} else {
							stringBuilder.append(text + " ");
							label_textview.setText(stringBuilder.toString());
						}
						listdata.get(position).flag = true;
						count++;
					}
				} else {
					try {
						// Removal deletes the tag and its trailing space. For example, in "A B C
						// ", removing B finds index 2 and deletes 2..4, which leaves "A C ".
						// Exceptions, such as an index of -1, are silently ignored.
						int index = stringBuilder.indexOf(text + " ");
						stringBuilder.delete(index, text.length() + index + 1);
						label_textview.setText(stringBuilder.toString());
						listdata.get(position).flag = false;
						count--;
					} catch (Exception e) {
					}
				}
			}
		});
		dialog_button_canale.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogtext.dismiss();
			}
		});

		dialog_button_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Delete resets the count, both texts and every flag, so the next open starts with
				// nothing picked.
				count = 0;
				circle_type_textview.setText("");
				label_textview.setText("");
				dialogtext.dismiss();
				for (int i = 0; i < listdata.size(); i++) {
					listdata.get(i).flag = false;
				}
			}
		});
		dialog_button_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submit copies the dialog text, including its trailing space, into
				// circle_type_textview. onClick and createTopic then read that field trimmed.
				circle_type_textview.setText(label_textview.getText()
						.toString());
				dialogtext.dismiss();
			}

		});
		select_bankcard_list.setAdapter(adapter);
		dialogtext = new Dialog(this, R.style.textDialogStyle);
		dialogtext.setContentView(textviews);
		// Touching outside the dialog closes it like cancel, leaving circle_type_textview
		// unchanged.
		dialogtext.setCanceledOnTouchOutside(true);
		dialogtext.show();
	}

	/**
	 * 获取类型
	 */
	private void getCircleCircleTags() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			// The tag request is a POST with an empty JSON body and the same headers as
			// createTopic.
			String url = Global.UrlApiCircle + "api/v2/groups/tags";
			// 给定一些请求参数
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("Source", "102");
			AsyncHttpClientTools
					.getInstance()
					.getAsyncHttpClient()
					.addHeader(
							"AccessToken",
							UserPreference.getInstance(
									CircleCreateCircleActivity.this).getToken());
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("Uid", UserPreference.getInstance(this).getUid());
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("Content-Type", "application/json");
			Header[] headers = new Header[] { new BasicHeader("host",
					"api.circle-service.example") };
			try {
				AsyncHttpClientTools
						.getInstance()
						.getAsyncHttpClient()
						.post(getApplicationContext(), url, headers,
								new StringEntity("", "UTF-8"),
								"application/json;charset=utf-8",
								new AsyncHttpResponseHandler() {
									@Deprecated
									@Override
									public void onFailure(int statusCode,
											Header[] headers, Throwable error,
											String content) {
										// A failure is not reported, so listdata keeps whatever it
										// held before.
										super.onFailure(statusCode, headers,
												error, content);
									}

									@Deprecated
									@Override
									public void onSuccess(int statusCode,
											Header[] headers, String content) {
										super.onSuccess(statusCode, headers,
												content);
										// Only a 200 response replaces listdata.
										if (statusCode == 200) {
											listdata = JsonUtil
													.getCircleCreateType(content);
										}
									}
								});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			CommonTools.showToast(this, "网络连接不可用!");
		}

	}

	public void getNameIsExist() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			try {
				// The name check uses Global.UrlApi, not the Global.UrlApiCircle base used by the
				// other circle calls.
				final String url = Global.UrlApi
						+ "api/v2/groups/checkIsExist";
				// The name check runs on a worker thread and reports back through mHandler message
				// 2, or 3 when it fails. That way createTopic and all widget access happen on the main
				// thread that created the handler.
				new Thread() {
					public void run() {
						super.run();
						try {
							JSONObject json = new JSONObject();
							json.put("groupName", circle_title_edittext
									.getText().toString().trim());
							// The response string from JsonUtil.jsonDataPost is parsed as a JSON
							// object below. A parse error also leads to message 3.
							String circleName = JsonUtil.jsonDataPost(
									json.toString(), url,
									UserPreference.getInstance(
											CircleCreateCircleActivity.this)
											.getUid(),
									UserPreference.getInstance(
											CircleCreateCircleActivity.this)
											.getToken());
							JSONObject jsonName = new JSONObject(circleName);
							// getBoolean throws JSONException when "isExist" is absent or not a
							// boolean. In that case the catch below sends message 3 instead.
							isExist = jsonName.getBoolean("isExist");
							// isExist is written before the message is sent, so handleMessage
							// reads the new value.
							mHandler.sendEmptyMessage(2);
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(3);
						}
					}
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page tracking is paired: start and resume here, end and pause in onPause, under
		// the same mPageName.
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
