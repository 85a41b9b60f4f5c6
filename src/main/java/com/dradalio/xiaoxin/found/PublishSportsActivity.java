/*
 * Composes and posts a sports entry: the user picks a child, adds photos by camera or picker,
 * types text, and taps the header's right button. Photos live in static lists on Bimp (drr holds
 * file paths, bmp the decoded bitmaps, max how many paths are decoded), which this activity shares
 * with the picker and viewer activities. GridAdapter.loading() turns new paths into bitmaps on a
 * worker thread, and onRestart runs it again after each return from another screen. Publishing
 * runs verify(), then uploads one picture per request starting at index k = 0, and posts the JSON
 * entry once every picture has a returned URL. The shared Bimp state is cleared after a successful
 * post and in onDestroy.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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

public class PublishSportsActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Page name passed to MobclickAgent on resume and pause so analytics can pair the page's start
	 * and end.
	 */
	private final String mPageName = "PublishSportsActivity";

	GridView tablegrid;

	EditText contentText;

	private float density;

	/**
	 * Path of the file the camera app is asked to write; set in photo() and read back in
	 * onActivityResult.
	 */
	private String path = "";

	HeaderLayout headerLayout;

	private String[] ages = null;

	/**
	 * Index into Bimp.drr of the picture being uploaded; reset to 0 by publish() and advanced by
	 * upload() when a further picture is still needed.
	 */
	int k = 0;
	/**
	 * Collects the URLs the upload server returns, each followed by ';', in upload order.
	 */
	StringBuilder stringBuffer = new StringBuilder();
	/**
	 * Result of splitting stringBuffer on ';'; its length is compared with Bimp.drr.size() to
	 * decide when all pictures are uploaded.
	 */
	String[] pics = new String[8];

	
	private GridAdapter adapter;
	RelativeLayout rl_target;
	TextView target_content;
	
	private PopupWindow popupWindow;
	private static final int TAKE_PICTURE = 0;
	private Camera camera;

	private ImageGridAdapter imageGridAdapter;
	
	/**
	 * Class entries whose role is not 教师; the child dialog's positions index into this list.
	 */
	private ArrayList<Clazz> arrayList = new ArrayList<Clazz>();

	private ArrayList<Clazz> data = new ArrayList<Clazz>();
	private String uid = "";
	/**
	 * Position last chosen in the child dialog, passed back in so the dialog reopens with that
	 * entry checked.
	 */
	private int whichtype = 0;
	private String selectedName = "";
	/**
	 * The three ids below come from the chosen entry and go into the posted JSON; an empty stuId
	 * means no child is chosen, and verify() checks for that.
	 */
	private String stuId = "";// 上传需要的字段
	private String CId = "";
	private String SchoolId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers this activity with AppManager before super.onCreate, then binds views before
		// initView uses them.
		AppManager.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_sports_activity);
		findViewById();
		initView();

	}

	@Override
	protected void findViewById() {
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_RIGHTBUTTON);
		tablegrid = (GridView) findViewById(R.id.grid);
		contentText = (EditText) findViewById(R.id.content);
		rl_target = (RelativeLayout) findViewById(R.id.rl_target);
		target_content = (TextView) findViewById(R.id.target_content);
	}
	
	@Override
	protected void initView() {
		DisplayMetrics dm1 = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm1);
		int widthP = dm1.widthPixels;
		// Stretches the header's top bar to the full screen width in pixels.
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(
				widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("发布运动");
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {

			@Override
			public void onClick() {
				finish();
			}
		});

		headerLayout.setRightButtonTextAndListener("发布", null,
				new HeaderLayout.onRightButtonClickListener() {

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
		// Loads every class entry for the logged-in uid; the loop below keeps only non-teacher
		// entries for the child chooser.
		data.addAll(ClazzListManager.getInstance(this).getAllClazzList(uid, "1"));

		//去除老师数据
		for(int i=0;i<data.size();i++){
			if(!data.get(i).role.equals("教师")){
				arrayList.add(data.get(i));
			}
		}
		
		tablegrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The grid starts 104dp wide, which is one 100dp column plus spacing, with 9
		// non-stretching columns. onRestart and the adapter's handler later widen it to i * 104 *
		// density, so it grows sideways as pictures are added. Example at density 2 with 3
		// pictures: getCount() is 4 and the width is 4 * 104 * 2 = 832 px.
		int length = 100;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		int gridviewWidth = (int) (104 * density);
		int itemWidth = (int) (length * density);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				gridviewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		tablegrid.setLayoutParams(params); // 重点
		tablegrid.setColumnWidth(itemWidth); // 重点
		tablegrid.setHorizontalSpacing(5); // 间距
		tablegrid.setStretchMode(GridView.NO_STRETCH);
		tablegrid.setNumColumns(9); // 重点

		adapter.update();
		tablegrid.setAdapter(adapter);
		tablegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The cell at index Bimp.bmp.size() is the add button; any other index opens
				// PhotoActivity with that index as "ID".
				if (arg2 == Bimp.bmp.size()) {

					// getCurrentFocus() can return null, and the empty catch swallows the
					// resulting exception so the popup still opens.
					try {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), 0);

					} catch (Exception e) {

					}

					// Photos are written to external storage, so the chooser is offered only while
					// it is mounted.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {

						showPopupWindow();

					} else {
						Toast.makeText(getApplicationContext(), "请确认已经插入SD卡!",
								Toast.LENGTH_LONG).show();
					}

				} else {
					Intent intent = new Intent(PublishSportsActivity.this,
							PhotoActivity.class);
					intent.putExtra("ID", arg2);
					startActivity(intent);
				}
			}
		});
		ages = getResources().getStringArray(R.array.ages);
	}

	private void showPopupWindow() {
		// The popup is built once and reused; all three of its buttons route to this activity's
		// onClick.
		if (popupWindow == null) {
			LinearLayout view = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.popmenuquan, null);
			Button item_popupwindows_camera = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button item_popupwindows_Photo = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button item_popupwindows_cancel = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			item_popupwindows_cancel.setOnClickListener(this);
			item_popupwindows_Photo.setOnClickListener(this);
			item_popupwindows_camera.setOnClickListener(this);
			popupWindow = new PopupWindow(this);
			// A background drawable is set so that touches outside the popup can dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setContentView(view);
			popupWindow
					.setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow
					.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setAnimationStyle(R.style.popuStyle);

			// Showing the popup dims the window to alpha 0.5; this listener restores 1 on every
			// dismissal, including outside taps.
			popupWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						public void onDismiss() {
							WindowManager.LayoutParams lp = getWindow()
									.getAttributes();
							lp.alpha = 1f;
							getWindow().setAttributes(lp);
						}
					});
		}

		popupWindow.showAtLocation(tablegrid, Gravity.BOTTOM, 0, 0);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		popupWindow.update();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rl_target:
			// Four parallel arrays in arrayList's order, so the position the dialog reports maps
			// to the name and all three ids of one entry.
			final String[] targetName = new String[arrayList.size()];
			final String[] targetCid = new String[arrayList.size()];
			final String[] targetSid = new String[arrayList.size()];
			final String[] targetSchoolid = new String[arrayList.size()];
			for (int i = 0; i < targetName.length; i++) {
				targetName[i] = arrayList.get(i).studentName;
				targetCid[i] = arrayList.get(i).classId;
				targetSid[i] = arrayList.get(i).studentId;
				targetSchoolid[i] = arrayList.get(i).schoolId;
			}

			DialogItemManager.getInstance().setSingleChoiceItems(this,
					targetName, "请选择孩子", whichtype,
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int which, long arg3) {
							DialogItemManager.getInstance().cancelAlertDialog();
							selectedName = targetName[which];
							stuId = targetSid[which];
							CId = targetCid[which];
							SchoolId = targetSchoolid[which];
							target_content.setText(selectedName);
							target_content.setTextColor(getResources()
									.getColor(R.color.dark_blue));

							whichtype = which;
						}
					}).show();

			break;
		case R.id.item_popupwindows_cancel:
			popupWindow.dismiss();
			break;
		case R.id.item_popupwindows_Photo:
			// Opens the gallery picker; the chosen paths come back through Bimp and are decoded in
			// onRestart.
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

	/**
	 * Opens the hardware camera only to check that one is usable, then releases it at once so the
	 * capture app can open it. The capture writes to a timestamped .jpg under the formats
	 * directory, whose path is kept in the path field for onActivityResult.
	 */
	public void photo() {
		camera = getCameraInstance();
		if (camera == null) {
			CommonTools.showToast(this, "亲，请检查摄像头是否存在或是否损坏");

		} else {
			camera.release();
			camera = null;
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);

			File file = new File(Environment.getExternalStorageDirectory()
					+ "/formats/");
			if (!file.exists())
				file.mkdirs();
			file = new File(Environment.getExternalStorageDirectory()
					+ "/formats/", System.currentTimeMillis() + ".jpg");
			path = file.getPath();
			Uri imageUri = Uri.fromFile(file);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(openCameraIntent, TAKE_PICTURE);
		}
	}

	/**
	 * Returns null when Camera.open() throws, for example when no camera exists or another app
	 * holds it.
	 */
	public Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open();
		} catch (Exception e) {
		}
		return c;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:

			// On RESULT_OK a new shot is added only while fewer than 8 pictures are listed.
			if (Bimp.drr.size() < 8 && resultCode == RESULT_OK) {
				// An empty path means no capture was started from photo(), so nothing is added.
				if (path != null && !path.equals("")) {

					// The first decode reads only the dimensions, so no pixel memory is used
					// before the sample size is chosen.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, options);

					int height = options.outHeight;
					int width = options.outWidth;
					// 定义实际的宽高，初始值为原图宽高
					int reqHeight = 800;// 以小的来用
					int reqWidth = 480;
					// 定义缩小比例
					int simpleSize = 1;// 1表示原图、没有缩放
					// 如果实际宽高大于要求的宽高，则进行缩放
					if (height > reqHeight || width > reqWidth) {
						int heightRatio = Math.round(height / (float) reqHeight);
						int widthRatio = Math.round(width / (float) reqWidth);
						simpleSize = heightRatio < widthRatio ? heightRatio
								: widthRatio;
					}
					// 根据计算得到的缩放比例设置options的inSampleSize参数
					options.inSampleSize = simpleSize;
					// 设置为false,解析Bitmap对象加入到内存中
					options.inJustDecodeBounds = false;

					Bitmap bitmap = BitmapFactory.decodeFile(path, options);
					// The decoded bitmap is rotated when Utils reports a nonzero degree for the
					// file.
					int degree = Utils.readPictureDegree(path);
					if (degree != 0) {
						bitmap = Utils.rotateBitmap(bitmap, degree);
					}
					File file = null;
					try {
						// The scaled copy is saved under a fixed directory, named from the uid
						// plus the current time so repeated shots do not overwrite each other.
						File dir = new File("/mnt/sdcard/orange/");
						if (!dir.exists()) {
							dir.mkdirs();
						}
						// 以用户id +系统当前时间命名文件名 这样做是为了不重复，防止图片覆盖
						file = new File("/mnt/sdcard/orange/"
								+ UserPreference.getInstance(this).getUid()
								+ Utils.getMsgCurrentTime().trim() + ".png");
						try {
							file.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}

						FileOutputStream out = new FileOutputStream(file);
						boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);// 80表示质量
						out.close();
						// A false result from compress is turned into an IOException so the catch
						// below takes the failure path.
						if (!written) {
							throw new IOException();
						}
						if (bitmap.isRecycled() == false) {
							bitmap.recycle();
						}

					} catch (Exception e) {
						e.printStackTrace();
						// This break leaves the switch, so a failed save adds nothing to Bimp.drr.
						break;
					}
					// Only the saved copy's path is recorded; its grid bitmap is produced later by
					// loading() when onRestart runs.
					Bimp.drr.add(file.getAbsolutePath());
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks in order for a chosen child, at least one picture, and non-blank text. It shows a
	 * toast for the first missing item and returns true only when all three are present.
	 */
	public boolean verify() {
		boolean condition = false;
		if (stuId.equals("")) {
			CommonTools.showToast(this, "请选择发布对象");
		} else if (Bimp.drr == null || Bimp.drr.size() == 0) {
			CommonTools.showToast(this, "请上传图片");
		} else if (contentText.getText().toString() != null
				&& !contentText.getText().toString().trim().equals("")) {
			condition = true;
		} else {
			CommonTools.showToast(this, "请输入内容");
		}

		return condition;
	}

	/**
	 * Uploads one picture as the multipart field myFile. Each success appends the returned URL and
	 * either posts the entry, once the URL count equals Bimp.drr.size(), or calls upload again for
	 * picture k. The chain is sequential because each next request starts only from the previous
	 * success callback.
	 */
	private void upload(String picsUrl) {
		final File file = new File(picsUrl);

		if (file != null) {
			RequestParams params = new RequestParams();
			try {
				params.put("myFile", file);
				params.put("myFiletype", "png");
				AsyncHttpClient client = new AsyncHttpClient();
				Header[] headers = { new BasicHeader("Host", "api.example") };
				client.post(this, Global.requestURL, headers, params, null,
						new AsyncHttpResponseHandler() {
							public void onSuccess(String content) {
								try {
									// 返回一个图片链接
									String url = JsonUtil
											.getFileUrlBig(content);

									// 解析服务器端图片链接
									stringBuffer.append(url + ";");

									// String.split drops trailing empty strings, so "a;b;" gives
									// two entries, and with two pictures publish(String) is called
									// with "a;b;".
									pics = stringBuffer.toString().split(";");

									if (pics.length == Bimp.drr.size()) {

										publish(stringBuffer.toString());
									} else {
										new String();
										String Str;
										// k is the index of the next picture to send. It and
										// stringBuffer live in fields and are reset when
										// publish() starts a new attempt.
										k++;

										// Once k has run past the last picture while the URL count
										// still differs, the attempt ends with the dialog closed
										// and a failure toast.
										if (k < Bimp.drr.size()) {
											Str = Bimp.drr.get(k).substring(
													Bimp.drr.get(k)
															.lastIndexOf("/") + 1,
													Bimp.drr.get(k)
															.lastIndexOf("."));
											// The upload reads the copy in FileUtils.SDPATH named
											// from the picture's base name, the same name
											// loading() passes to FileUtils.saveBitmap.
											String picsUrl = FileUtils.SDPATH
													+ Str + ".JPEG";
											upload(picsUrl);
										} else {
											DialogManager.getInstance()
													.cancelDialog();
											CommonTools.showToast(PublishSportsActivity.this,
													R.string.publish_fail);
										}

									}
								} catch (Exception e) {
									DialogManager.getInstance().cancelDialog();
								}

							};

							public void onFailure(int statecode,
									Throwable error, String content) {
								DialogManager.getInstance().cancelDialog();
								CommonTools.showToast(PublishSportsActivity.this,
										R.string.publish_fail);
							}
						});
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				DialogManager.getInstance().cancelDialog();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * url is the ';'-separated list built by upload(), sent unchanged as eduPic.
	 */
	protected void publish(String url) {// 发布
		String picUrl = url;
		String content = Utils.filterEmoji(
				contentText.getText().toString().trim()).trim();

		// This return is reached only when the emoji-filtered text is empty and no picture paths
		// are listed.
		if (Bimp.drr != null && content.length() == 0 && Bimp.drr.size() <= 0) {
			DialogManager.getInstance().cancelDialog();
			CommonTools.showToast(PublishSportsActivity.this,
					R.string.not_support_expressions_submitted);
			return;
		}

		String reqUrl = Global.TestApi + "api/v2/education/addEducation";

		try {

			// The token and uid are added as headers on the shared AsyncHttpClient from
			// AsyncHttpClientTools, not on a per-request client.
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("AccessToken", UserPreference.getInstance(this).getToken());
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("Uid", UserPreference.getInstance(this).getUid());
			Header[] headers = { new BasicHeader("Host", "api.example") };

			// JSON body of the post; the class, student and school ids come from the child chosen
			// in onClick.
			JSONObject obj = new JSONObject();

			obj.put("eduClassId", CId);
			obj.put("eduContent", content);
			obj.put("eduPic", picUrl);
			obj.put("eduVideo", "");
			obj.put("eduType", "1");
			obj.put("eduStudentId", stuId);
			obj.put("eduschoolId", SchoolId);
			
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.post(this, reqUrl, headers,
							new StringEntity(obj.toString(), "utf-8"),
							"application/json;charset=utf-8",
							new AsyncHttpResponseHandler() {

								@Override
								public void onFailure(int statusCode,
										Throwable error, String content) {
									super.onFailure(statusCode, error, content);
									System.out.println("statusCode==="
											+ statusCode);
									System.out.println("content===" + content);
									DialogManager.getInstance().cancelDialog();
									CommonTools.showToast(PublishSportsActivity.this,
											R.string.publish_fail);
								}

								@Override
								public void onSuccess(int statusCode,
										String content) {
									super.onSuccess(statusCode, content);
									DialogManager.getInstance().cancelDialog();
									// On success the shared picture state is reset so the next
									// compose screen starts empty. The caller gets result code 40
									// with its own "currentItem" extra echoed back, or 0 if it
									// sent none.
									Bimp.bmp.clear();
									Bimp.drr.clear();
									Bimp.max = 0;
									ImageGridAdapter.map.clear();
									CommonTools.showToast(PublishSportsActivity.this,
											R.string.publish_success);
									FileUtils.deleteDir();
									Intent data = new Intent();
									data.putExtra("currentItem",
											getIntent().getIntExtra(
													"currentItem", 0));
									setResult(40, data);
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

	/**
	 * Runs on return from the picker, camera or viewer. It decodes any newly listed paths and
	 * resizes the grid; 9 cells means 8 pictures, with the add cell hidden, so only 8 widths are
	 * used.
	 */
	@Override
	protected void onRestart() {
		adapter.update();
		tablegrid.setAdapter(adapter);

		int i = adapter.getCount() == 9 ? adapter.getCount() - 1 : adapter
				.getCount();
		tablegrid.getLayoutParams().width = (int) (i * 104 * density);
		super.onRestart();
	}

	/**
	 * Bimp's lists are static, so they are cleared here to keep pictures from carrying over into
	 * the next instance.
	 */
	@Override
	protected void onDestroy() {
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max = 0;
		ImageGridAdapter.map.clear();
		super.onDestroy();
	}

	/**
	 * Shows one cell per decoded bitmap plus a trailing add cell, hence getCount() is bmp size +
	 * 1.
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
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

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.grid_item, parent,
						false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Position 8 is the add cell once 8 pictures exist; it is hidden so no ninth picture
			// can be added from the grid.
			if (position == 8) {
				holder.image.setVisibility(View.GONE);

			} else if (position == Bimp.bmp.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.addphoto));

			} else {
				holder.image.setImageBitmap(Bimp.bmp.get(position));

			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Created while the adapter is built on the main thread, so handleMessage runs there.
		 * Message 3 refreshes the cells and recomputes the grid width.
		 */
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 3:

					adapter.notifyDataSetChanged();
					int i = adapter.getCount() == 9 ? adapter.getCount() - 1
							: adapter.getCount();
					tablegrid.getLayoutParams().width = (int) (i * 104 * density);

					break;

				}
				super.handleMessage(msg);
			}
		};

		/**
		 * A worker thread decodes every path in Bimp.drr from index Bimp.max onward, appends each
		 * bitmap to Bimp.bmp, and saves a copy for upload. It posts message 3 after each picture
		 * and once more when max equals drr's size, then stops.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						if (Bimp.max == Bimp.drr.size()) {
							Message message = new Message();
							message.what = 3;
							handler.sendMessage(message);
							break;
						} else {
							String path = Bimp.drr.get(Bimp.max);
							try {
								// Bimp.max advances only after a decode and save complete; a
								// path whose decode throws IOException is removed from Bimp.drr.

								Bitmap bm = Bimp
										.revitionImageSize(path);
								Bimp.bmp.add(bm);
								Bimp.max++;
								String newStr = path.substring(
										path.lastIndexOf("/") + 1,
										path.lastIndexOf("."));
								FileUtils.saveBitmap(bm, "" + newStr);

								Message message = new Message();
								message.what = 3;
								handler.sendMessage(message);
							} catch (IOException e) {

								e.printStackTrace();
								// The entry is removed only if the path at Bimp.max is still the
								// same object that failed, so a list changed meanwhile loses no
								// other entry. The loop then retries the same index with the next
								// path.
								if (Bimp.max < Bimp.drr.size()
										&& Bimp.drr.get(Bimp.max) == path) {
									Bimp.drr.remove(Bimp.max);
								}
							}
						}
					}
				}
			}).start();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	/**
	 * Entry point of the publish button: validates, shows the loading dialog, and starts the
	 * upload chain with picture 0.
	 */
	public void publish() {
		boolean condition = verify();
		try {
			if (condition == true) {
				DialogManager.getInstance()
						.createLoadingDialog(this, getString(R.string.publishing))
						.show();
				if (NetworkUtils.isNetworkAvailable(this)) {
					// Resetting k and the URL buffer keeps a retry from counting URLs left over
					// from an earlier attempt.
					k = 0;
					stringBuffer.setLength(0);
					new String();
					String Str;
					Str = Bimp.drr.get(k).substring(
							Bimp.drr.get(k).lastIndexOf("/") + 1,
							Bimp.drr.get(k).lastIndexOf("."));
					String picsUrl = FileUtils.SDPATH + Str + ".JPEG";
					upload(picsUrl);
				} else {
					CommonTools.dismissProgressDialog();
					CommonTools.showToast(PublishSportsActivity.this, R.string.useless_network);
				}
			}
		} catch (Exception e) {

		}
	}

}
