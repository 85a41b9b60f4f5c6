/*
 * Screen for publishing a social-practice post for one child: the user picks a student entry,
 * attaches up to eight photos from the camera or the album screen, types text, and taps the
 * header's right button. Photos are shared through Bimp's static state: Bimp.drr holds file paths,
 * Bimp.bmp the decoded thumbnails and Bimp.max how many paths have been decoded so far.
 * GridAdapter.loading() brings bmp up to date with drr on a background thread. Publishing is a
 * chain: publish() validates and uploads the first image, each upload success uploads the next,
 * and once every path has a URL publish(String) posts the JSON record. A successful post or
 * onDestroy() clears the shared Bimp state, and success returns result code 20 with the class id
 * and name.
 */
package com.dradalio.xiaoxin.found;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.ImageGridAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.exiaoxin.PhotoActivity;
import com.dradalio.xiaoxin.exiaoxin.TestPicActivity;
import com.dradalio.xiaoxin.manager.ClazzListManager;
import com.dradalio.xiaoxin.manager.DialogItemManager;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.Bimp;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.FileUtils;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.dradalio.xiaoxin.view.HeaderLayout.HeaderStyle;
import com.dradalio.xiaoxin.view.HeaderLayout.onLeftButtonClickListener;
import com.dradalio.xiaoxin.view.HeaderLayout.onRightButtonClickListener;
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
import org.json.JSONObject;

/**
 * 社会实践发布页面
 */
public class PublishSocialSportsActivity extends BaseActivity implements
		OnClickListener {
	// 头部
	private HeaderLayout headerLayout;
	/**
	 * Post text; verify() rejects it when blank after trimming, and publish(String) sends it with
	 * emoji filtered out.
	 */
	EditText contentText;

	/**
	 * Row that opens the child picker through onClick.
	 */
	RelativeLayout rl_target;

	/**
	 * Shows the chosen student name, recoloured once a choice is made.
	 */
	TextView target_content;

	/**
	 * Photo source menu, built on the first showPopupWindow() call and reused afterwards.
	 */
	private PopupWindow popupWindow;

	/**
	 * Its cells mirror Bimp.bmp plus one trailing add cell.
	 */
	private GridAdapter adapter; // 自定义的适配器
	GridView tablegrid;

	/**
	 * Screen density, kept so the grid width of 104 dp per cell can be converted to pixels after
	 * each reload.
	 */
	private float density;
	/**
	 * Opened only to probe camera availability in photo() and released straight away.
	 */
	private Camera camera;
	/**
	 * Request code for the capture intent, matched in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0x000000;
	/**
	 * File the camera app is asked to write to; set by photo() and decoded in onActivityResult.
	 */
	private String path = "";
	private String[] ages = null;

	/**
	 * Index into Bimp.drr of the image currently being uploaded; reset to 0 by publish().
	 */
	int uploadIndex = 0;

	/**
	 * Accumulates uploaded image URLs, each followed by ';', and is cleared at the start of each
	 * publish().
	 */
	StringBuilder stringBuffer = new StringBuilder();

	/**
	 * Split of stringBuffer after each upload; its length counts the URLs received so far.
	 */
	String[] pics = new String[8];
	/**
	 * Entries from allList whose role is not the teacher role; these feed the child picker.
	 */
	private ArrayList<Clazz> arrayList = new ArrayList<Clazz>();
	private ArrayList<Clazz> allList = new ArrayList<Clazz>();
	private String uid = "";

	private ImageGridAdapter imageGridAdapter;
	/**
	 * Index of the last picked child, passed back to the picker as its preselected item.
	 */
	private int whichtype = 0;
	private String selectedName = "";

	/**
	 * Student id of the chosen child; empty means nothing has been picked, which verify() rejects.
	 */
	private String stuId = "";

	/**
	 * Class id of the chosen child, sent as eduClassId and returned to the caller on success.
	 */
	private String CId = "";

	/**
	 * Class name of the chosen child, used only in the result intent.
	 */
	private String CName = "";
	/**
	 * School id of the chosen child, sent as eduschoolId.
	 */
	private String SchoolId="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered with AppManager before super.onCreate; views are looked up before initView()
		// because initView() uses them.
		AppManager.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_social_practice);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderStyle.TITLE_LEFT_RIGHTBUTTON);

		tablegrid = (GridView) findViewById(R.id.grid);
		contentText = (EditText) findViewById(R.id.content);
		rl_target = (RelativeLayout) findViewById(R.id.rl_target);
		target_content = (TextView) findViewById(R.id.target_content);
	}

	@Override
	protected void initView() {
		// 获取屏幕宽度
		DisplayMetrics dm1 = new DisplayMetrics();
		// The header is stretched to the full screen width in pixels.
		getWindowManager().getDefaultDisplay().getMetrics(dm1);
		int widthP = dm1.widthPixels;

		// 头部宽度设为屏幕宽度
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(
				widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("发布社会实践");
		headerLayout.setLeftClickListener(new onLeftButtonClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
		// The right header button starts the whole publish flow.
		headerLayout.setRightButtonTextAndListener("发布", null,
				new onRightButtonClickListener() {
					@Override
					public void onClick() {
						publish();
					}
				});
		headerLayout.leftButtoClickListener();
		headerLayout.rightButtoClickListener();
		adapter = new GridAdapter(this);

		rl_target.setOnClickListener(this);
		uid = UserPreference.getInstance(this).getUid();
		// Loads every class entry for this user; the loop below keeps only entries whose role is
		// not the teacher role.
		allList.addAll(ClazzListManager.getInstance(this).getAllClazzList(uid,"1"));
		for (int i = 0; i < allList.size(); i++) {
			if (!allList.get(i).role.equals("教师")) {
				arrayList.add(allList.get(i));
			}
		}

		// A transparent selector hides the default press highlight on grid cells.
		tablegrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Sizes are in dp scaled by density: with density 2.0 the grid starts 208 px wide with 200
		// px columns, and onRestart and the handler later widen it to 104 dp per visible cell.
		int tableX = 104, itemX = 100;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		int gridviewWidth = (int) (tableX * (density));
		int itemWidth = (int) (itemX * (density));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				gridviewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		tablegrid.setLayoutParams(params);
		tablegrid.setColumnWidth(itemWidth);
		tablegrid.setHorizontalSpacing(5);
		tablegrid.setStretchMode(GridView.NO_STRETCH);
		// Nine columns keep up to eight photos plus the add cell on one row.
		tablegrid.setNumColumns(9);

		// Starts decoding any paths already in Bimp.drr before the adapter is attached; the
		// refresh arrives through the handler.
		adapter.update();
		tablegrid.setAdapter(adapter);

		tablegrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The cell at index bmp.size() is the add cell; any lower index is a photo.
				if (arg2 == Bimp.bmp.size()) {
					try {
						// Hiding the keyboard can fail when no view has focus, so errors are
						// ignored.
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), 0);
					} catch (Exception e) {
					}
					// show menu choice take picture or choice form album
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						// The camera flow writes into external storage, so the menu only opens
						// when storage is mounted.
						showPopupWindow();
					} else {
						Toast.makeText(getApplicationContext(),
								"请确认已经插入SD卡!", Toast.LENGTH_LONG).show();
					}
				} else {
					Intent intent = new Intent(PublishSocialSportsActivity.this,
							PhotoActivity.class);
					// PhotoActivity receives the tapped photo's index into Bimp's lists.
					intent.putExtra("ID", arg2);
					startActivity(intent);
				}
			}
		});

		// Age labels are loaded from resources into ages.
		ages = getResources().getStringArray(R.array.ages);
	}

	private void showPopupWindow() {
		// The popup and its listeners are created once; later calls only show it again.
		if (popupWindow == null) {
			View view = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.popmenuquan, null);
			Button item_popupwindows_camera;
			Button item_popupwindows_Photo;
			Button item_popupwindows_cancel;

			item_popupwindows_camera = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			item_popupwindows_Photo = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			item_popupwindows_cancel = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			// 设置监听
			item_popupwindows_cancel.setOnClickListener(this);
			item_popupwindows_Photo.setOnClickListener(this);
			item_popupwindows_camera.setOnClickListener(this);
			popupWindow = new PopupWindow(this);
			// 设置弹出窗体的背景
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// 设置窗口是否可以获取焦点
			popupWindow.setFocusable(true);
			// 设置窗口是否可以触摸
			popupWindow.setTouchable(true);
			// 设置非PopupWindow区域可触摸
			popupWindow.setOutsideTouchable(true);
			// 设置显示的内容区域为刚才获取的view
			popupWindow.setContentView(view);
			// 设置PopupWindow显示的大小
			popupWindow.setWidth(WindowManager.LayoutParams.FILL_PARENT);
			popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			// 设置显示隐藏动画
			popupWindow.setAnimationStyle(R.style.popuStyle);

			// 窗口关闭时恢复背景透明度
			popupWindow.setOnDismissListener(new OnDismissListener() {
				// Dismissal by any route restores full window opacity, undoing the dimming applied
				// when the popup is shown.
				public void onDismiss() {
					WindowManager.LayoutParams lp = getWindow()
							.getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
				}
			});
		}
		// Anchored to the bottom of the window; the activity window is then dimmed to half opacity
		// until dismissal.
		popupWindow.showAtLocation(tablegrid, Gravity.BOTTOM, 0, 0);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		// 更新窗口
		popupWindow.update();
	}

	@Override
	public void onClick(View v) {
		// Handles the target row and the three popup buttons; each popup case dismisses the menu
		// after starting its action.
		switch (v.getId()) {

		case R.id.rl_target:
			// 点击选择发布给谁
			final String[] targetName = new String[arrayList.size()];
			// These parallel arrays keep index i aligned with arrayList entry i, so the picker's
			// position selects every id of the same entry; an empty arrayList gives an empty
			// picker.
			final String[] targetCid = new String[arrayList.size()];
			final String[] targetSid = new String[arrayList.size()];
			final String[] targetSchoolid = new String[arrayList.size()];
			final String[] targetCName = new String[arrayList.size()];
			for (int i = 0; i < targetName.length; i++) {
				targetName[i] = arrayList.get(i).studentName;
				targetCid[i] = arrayList.get(i).classId;
				targetSid[i] = arrayList.get(i).studentId;
				targetSchoolid[i] = arrayList.get(i).schoolId;
				targetCName[i] = arrayList.get(i).className;
			}
			DialogItemManager
					.getInstance()
					.setSingleChoiceItems(this, targetName, "请选择孩子", whichtype,
							new OnItemClickListener() {
								@Override
								public void onItemClick(
										AdapterView<?> arg0,
										View arg1, int which, long arg3) {
									// A pick closes the dialog, stores the entry's ids for
									// publishing and remembers the index for the next opening.
									DialogItemManager.getInstance()
											.cancelAlertDialog();
									selectedName = targetName[which];
									stuId = targetSid[which];
									CId = targetCid[which];
									SchoolId = targetSchoolid[which];
									CName = targetCName[which];
									target_content.setText(selectedName);
									target_content.setTextColor(getResources()
											.getColor(R.color.dark_blue));
									whichtype = which;
								}

							}

					).show();
			break;
		case R.id.item_popupwindows_cancel:
			popupWindow.dismiss();
			break;
		case R.id.item_popupwindows_Photo:
			// When the album screen returns, onRestart reloads the grid from Bimp.drr.
			openActivity(TestPicActivity.class);
			popupWindow.dismiss();
			break;
		case R.id.item_popupwindows_camera:
			photo();
			popupWindow.dismiss();
			break;

		default:
			break;
		}
	}

	// 拍照
	public void photo() {
		// The camera is opened and released at once only to check that one is available before
		// handing off to the system capture app.
		camera = getCameraInstance();
		if (null == camera) {
			// 亲，请检查摄像头是否存在或是否损坏
			CommonTools.showToast(PublishSocialSportsActivity.this, "亲，请检查摄像头是否存在或是否损坏");
		} else {
			camera.release();
			camera = null;
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			File dir = new File(Environment.getExternalStorageDirectory()
					+ "/formats/");
			// The capture target lives in a formats folder on external storage, named by the
			// current time in milliseconds.
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/formats/", String.valueOf(System.currentTimeMillis())
					+ ".jpg");
			// Saved so onActivityResult can decode the file the camera app writes.
			path = file.getPath();
			Uri imageUri = Uri.fromFile(file);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(openCameraIntent, TAKE_PICTURE);
		}
	}

	/**
	 * get Camera instance
	 * 
	 * @return Camera
	 */
	public Camera getCameraInstance() {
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
		switch (requestCode) {
		case TAKE_PICTURE:
			// Accepts a new photo only for RESULT_OK and while fewer than 8 paths are held,
			// matching the 8-cell grid limit.
			if (Bimp.drr.size() < 8 && resultCode == RESULT_OK) {
				// An empty path means no capture was requested in this instance.
				if (path != null && !path.equals("")) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first decode reads only the dimensions, so the sample size can be chosen
					// without loading pixels.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, options);
					int inSampleSize = 1;
					int imageHeight = options.outHeight;
					int imageWidth = options.outWidth;
					// Takes the smaller of the rounded height/800 and width/480 ratios: a photo
					// 2448 high and 3264 wide gives round(3.06)=3 and round(6.8)=7, so
					// inSampleSize is 3; images within 800x480 keep 1.
					if (imageHeight > 800 || imageWidth > 480) {
						int heightRatio = Math.round((float) imageHeight
								/ (float) 800);
						int widthRatio = Math.round((float) imageWidth
								/ (float) 480);
						inSampleSize = (heightRatio < widthRatio) ? heightRatio
								: widthRatio;
					}
					options.inSampleSize = inSampleSize;
					// 设置完inSampleSize后，需要把options.inJustDecodeBounds设置为false，否则为null
					options.inJustDecodeBounds = false;
					Bitmap bitmap = BitmapFactory.decodeFile(path, options);
					// 获取指定路径下图片的旋转角度
					int ditegr = Utils.readPictureDegree(path);
					if (ditegr != 0) {
						// 不为0、则旋转
						bitmap = Utils.rotateBitmap(bitmap, ditegr);
					}
					File mimgFile = null;
					try {
						// The processed copy is written as JPEG at quality 80 into an orange
						// folder, named from the user id and current time, and that copy's path,
						// not the camera original, is what joins Bimp.drr.
						File dir = new File("/mnt/sdcard/orange/");
						if (!dir.exists()) {
							dir.mkdirs();
						}
						mimgFile = new File("/mnt/sdcard/orange/"
								+ UserPreference.getInstance(this).getUid()
								+ Utils.getMsgCurrentTime().trim() + ".png");
						try {
							mimgFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
						FileOutputStream mout = new FileOutputStream(mimgFile);
						try {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 80, mout);
						} finally {
							mout.close();
						}
						if (!bitmap.isRecycled()) {
							// Recycled once written, since the grid decodes its own copy from the
							// saved file in loading().
							bitmap.recycle();
						}
						Bimp.drr.add(mimgFile.getAbsolutePath());
						// update() decodes the new path and refreshes the grid.
						adapter.update();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		}
	}

	/**
	 * Checks the child, then at least one image, then non-blank text; only the first failing check
	 * is toasted, and true is returned only when all three pass.
	 */
	public boolean verify() {
		boolean flag = false;
		if (stuId.equals("")) {
			CommonTools.showToast(PublishSocialSportsActivity.this, "请选择发布对象");
		} else if (Bimp.drr == null || Bimp.drr.size() == 0) {
			CommonTools.showToast(PublishSocialSportsActivity.this, "请上传图片");
		} else if (contentText.getText().toString() == null
				|| contentText.getText().toString().trim().equals("")) {
			CommonTools.showToast(PublishSocialSportsActivity.this, "请输入内容");
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 多张图片，批量上传
	 * 
	 * @param picsUrl
	 */
	private void upload(String picsUrl) {
		// Uploads one file and continues the chain from its success callback, so images go up one
		// at a time in Bimp.drr order.
		File file = new File(picsUrl);
		if (file != null) {
			RequestParams params = new RequestParams();
			try {
				params.put("myFile", file);
				params.put("myFiletype", "png");
				AsyncHttpClient client = new AsyncHttpClient();
				// An explicit Host header is sent with the upload request.
				Header[] headers = { new BasicHeader("Host", "api.host.example") };
				client.post(this, Global.requestURL, headers, params, null,
						new AsyncHttpResponseHandler() {
							public void onSuccess(String content) {
								try {
									String url = JsonUtil.getFileUrlBig(content);
									// With three images, the first success leaves 'u1;', the split
									// gives one entry and the next image is uploaded. After the
									// third it is 'u1;u2;u3;': split drops the trailing empty
									// piece, 3 equals Bimp.drr.size(), and publish(String) runs
									// with the full string, trailing ';' included.
									stringBuffer.append(url + ";");
									pics = stringBuffer.toString().split(";");
									if (pics.length == Bimp.drr.size()) {
										publish(stringBuffer.toString());
									} else {
										String Str = new String();
										uploadIndex = uploadIndex + 1;
										// Running past the last path without the counts matching
										// ends the chain as a failure.
										if (uploadIndex < Bimp.drr.size()) {
											Str = Bimp.drr.get(uploadIndex)
													.substring(
															Bimp.drr
																	.get(uploadIndex)
																	.lastIndexOf(
																			"/") + 1,
															Bimp.drr
																	.get(uploadIndex)
																	.lastIndexOf(
																			"."));
											// The upload file is rebuilt from the drr entry's base
											// name, the same name loading() passes to
											// FileUtils.saveBitmap; for example '/x/y/p1.png'
											// becomes SDPATH + 'p1.JPEG'.
											String picsUrl = FileUtils.SDPATH
													+ Str + ".JPEG";
											upload(picsUrl);
										} else {
											DialogManager.getInstance()
													.cancelDialog();
											CommonTools.showToast(
													PublishSocialSportsActivity.this,
													R.string.publish_fail);
										}
									}
								} catch (Exception e) {
									DialogManager.getInstance().cancelDialog();
									CommonTools.showToast(
											PublishSocialSportsActivity.this,
											R.string.publish_fail);
								}
							}

							// A failed upload stops the chain; nothing is retried and URLs already
							// received are not sent.
							public void onFailure(int statecode,
									Throwable error, String content) {
								DialogManager.getInstance().cancelDialog();
								CommonTools.showToast(
										PublishSocialSportsActivity.this,
										R.string.publish_fail);
							};
						});
			} catch (FileNotFoundException e) {
				// A missing file closes the loading dialog without a toast.
				e.printStackTrace();
				DialogManager.getInstance().cancelDialog();
			} catch (Exception e) {
				e.printStackTrace();
				DialogManager.getInstance().cancelDialog();
				CommonTools.showToast(PublishSocialSportsActivity.this,
						R.string.publish_fail);
			}
		}

	}

	/**
	 * proclaim to send the request
	 */
	protected void publish(String picurl) {
		// Emoji are stripped before sending, so text made only of emoji becomes empty.
		final String content = Utils.filterEmoji(
				contentText.getText().toString().trim()).trim();
		// Rejected only when both the text and Bimp.drr are empty; since verify() passes first, at
		// least one path is present on the normal route.
		if (null != Bimp.drr
				&& (content.length() == 0 && Bimp.drr.size() <= 0)) {
			DialogManager.getInstance().cancelDialog();
			CommonTools.showToast(PublishSocialSportsActivity.this,
					R.string.not_support_expressions_submitted);
		} else {
			String reqUrl = Global.TestApi + "api/v2/education/addEducation";
			try {
				// The token and uid headers are added to the shared client from
				// AsyncHttpClientTools, so they also go out with its later requests.
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("AccessToken",
								UserPreference.getInstance(this).getToken());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Uid",
								UserPreference.getInstance(this).getUid());
				Header[] headers = { new BasicHeader("Host", "api.host.example") };
				// The JSON body ties the post to the chosen class, student and school; eduPic is
				// the ';'-joined URL list.
				JSONObject obj = new JSONObject();
				obj.put("eduClassId", CId);
				obj.put("eduContent", content);
				obj.put("eduPic", picurl);
				obj.put("eduVideo", "");
				// 信息类型：2=实践
				obj.put("eduType", "2");
				obj.put("eduStudentId", stuId);
				obj.put("eduschoolId", SchoolId);

				AsyncHttpClientTools
						.getInstance()
						.getAsyncHttpClient()
						.post(PublishSocialSportsActivity.this, reqUrl, headers,
								new StringEntity(obj.toString(), "utf-8"),
								"application/json;charset=utf-8",
								new AsyncHttpResponseHandler() {
									@Override
									@Deprecated
									public void onFailure(int statusCode,
											Throwable error, String content) {
										super.onFailure(statusCode, error,
												content);
										DialogManager.getInstance()
												.cancelDialog();
										CommonTools
												.showToast(
														PublishSocialSportsActivity.this,
														R.string.publish_fail);
									}

									@Override
									@Deprecated
									public void onSuccess(int statusCode,
											String content) {
										// Success resets all shared Bimp state and the adapter map
										// so the next compose screen starts empty, deletes the
										// FileUtils folder, then returns code 20 with the class id
										// and name to the caller.
										super.onSuccess(statusCode, content);
										DialogManager.getInstance()
												.cancelDialog();
										Bimp.bmp.clear();
										Bimp.drr.clear();
										Bimp.max = 0;
										ImageGridAdapter.map.clear();
										CommonTools
												.showToast(
														PublishSocialSportsActivity.this,
														R.string.publish_success);
										FileUtils.deleteDir();
										Intent data = new Intent();
										data.putExtra("CId", CId);
										data.putExtra("CName", CName);
										setResult(20, data);
										finish();
									}
								});
			} catch (UnsupportedEncodingException e) {
				DialogManager.getInstance().cancelDialog();
				e.printStackTrace();
			} catch (Exception e) {
				DialogManager.getInstance().cancelDialog();
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onRestart() {
		// On return from another screen, update() decodes any paths added to Bimp.drr since the
		// last load.
		adapter.update();
		tablegrid.setAdapter(adapter);
		int count = 0;
		// Width is 104 dp per visible cell; with nine cells the ninth is hidden, so only eight are
		// counted. For example, two photos give three cells and 312 dp.
		if (adapter.getCount() == 9) {
			count = adapter.getCount() - 1;
		} else {
			count = adapter.getCount();
		}
		tablegrid.getLayoutParams().width = (int) (104 * count * density);

		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// The lists in Bimp are static, so they are cleared here to keep photos from carrying over
		// to the next screen that uses them.
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max = 0;
		ImageGridAdapter.map.clear();
		super.onDestroy();

	}

	/**
	 * Page name reported to Umeng analytics in onResume and onPause.
	 */
	private final String mPageName = "PublishSocialSportsActivity";
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	/** 发布 **/
	public void publish() {
		// Shows the loading dialog, resets the upload counters and starts the chain with the first
		// path; whichever callback ends the chain closes the dialog.
		if (verify()) {
			DialogManager.getInstance().createLoadingDialog(
					PublishSocialSportsActivity.this,
					getString(R.string.publishing)).show();
			if (NetworkUtils.isNetworkAvailable(PublishSocialSportsActivity.this)) {
				String Str = new String();
				uploadIndex = 0;
				stringBuffer.setLength(0);
				Str = Bimp.drr.get(uploadIndex).substring(
						Bimp.drr.get(uploadIndex).lastIndexOf("/") + 1,
						Bimp.drr.get(uploadIndex).lastIndexOf("."));
				String picsUrl = FileUtils.SDPATH + Str + ".JPEG";
				upload(picsUrl);
			} else {
				CommonTools.dismissProgressDialog();
				CommonTools.showToast(PublishSocialSportsActivity.this,
						R.string.useless_network);
			}
		}
	}

	// 自定义适配器
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater; // 视图容器
		private int selectedPosition = -1;// 选中的位置
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		public int getCount() {
			// One cell per decoded bitmap plus the add cell, so an empty selection still shows one
			// cell.
			return (Bimp.bmp.size() + 1);
		}

		public Object getItem(int arg0) {

			return null;
		}

		public long getItemId(int arg0) {

			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		/**
		 * GridView Item设置
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.grid_item, parent,
						false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Index 8 is the ninth cell, which exists once eight photos are loaded; hiding it caps
			// the grid at eight and removes the add cell at the limit.
			if (position != 8) {
				holder.image.setVisibility(View.VISIBLE);
				if (position == Bimp.bmp.size()) {
					holder.image.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.addphoto));
				} else {
					holder.image.setImageBitmap(Bimp.bmp.get(position));
				}
			} else {
				holder.image.setVisibility(View.GONE);
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Created on the thread that builds the adapter (the UI thread, in initView), so loading()
		 * can post refreshes back to it. Message 3 refreshes the cells and recomputes the grid
		 * width as onRestart does.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 3:
					adapter.notifyDataSetChanged();
					int count = 0;
					if (adapter.getCount() == 9) {
						count = adapter.getCount() - 1;
					} else {
						count = adapter.getCount();
					}
					tablegrid.getLayoutParams().width = (int) (104 * count * density);
					break;
				}
				super.handleMessage(msg);
			}
		};

		public void loading() {
			// Decoding runs off the UI thread; the lock on Bimp.class keeps overlapping update()
			// calls from decoding the same index twice.
			new Thread(new Runnable() {
				public void run() {
					synchronized (Bimp.class) {
						while (true) {
							// Bimp.max counts how many drr paths are already in bmp; the loop ends
							// when it catches up.
							if (Bimp.max == Bimp.drr.size()) {
								Message message = new Message();
								message.what = 3;
								handler.sendMessage(message);
								break;
							} else {
								String path = Bimp.drr.get(Bimp.max);
								try {
									Bitmap bm = Bimp.revitionImageSize(path);
									// bmp and max advance together, so bmp index i matches drr
									// index i.
									Bimp.bmp.add(bm);
									Bimp.max += 1;
									String newStr = path.substring(
											path.lastIndexOf("/") + 1,
											path.lastIndexOf("."));
									// Saved under the path's base name, which publish() and
									// upload() later rebuild into the upload path.
									FileUtils.saveBitmap(bm, "" + newStr);
									Message message = new Message();
									message.what = 3;
									// A refresh is posted after each image, so thumbnails appear
									// one by one.
									handler.sendMessage(message);
								} catch (IOException e) {
									e.printStackTrace();
									// A path that cannot be read is dropped, so the loop moves on.
									if (Bimp.max < Bimp.drr.size()
											&& Bimp.drr.get(Bimp.max) == path) {
										Bimp.drr.remove(Bimp.max);
									}
								}

							}
						}
					}
				}
			}).start();
		}
	}

}
