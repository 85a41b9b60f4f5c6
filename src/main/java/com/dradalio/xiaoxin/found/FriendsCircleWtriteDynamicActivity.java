/*
 * Composes and publishes a friends-circle post made of text plus up to eight images. Chosen image
 * paths live in the shared static Bimp state: drr holds the paths, bmp the decoded bitmaps and max
 * how many paths are loaded so far. GridAdapter decodes pending paths on a background thread and
 * refreshes the grid through a handler. Publishing uploads the images one at a time, joins the
 * returned URLs with ';' and then posts them with the text as one JSON event. The back button and
 * a 201 reply both clear Bimp and close the screen with result code 30.
 */
package com.dradalio.xiaoxin.found;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.FacesAdapter;
import com.dradalio.xiaoxin.adapter.ImageGridAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.exiaoxin.TestPicActivity;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.Bimp;
import com.dradalio.xiaoxin.util.CSBService;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.FileUtils;
import com.dradalio.xiaoxin.util.FriendsCircleFileUtils;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;
import com.dradalio.xiaoxin.view.NoScrollGridView;
import com.dradalio.xiaoxin.view.ResizeLayout;
import com.dradalio.xiaoxin.view.ResizeLayout.OnResizeListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every click registered in findViewById and showPopupWindowBefore through one switch on
 * the view id.
 */
public class FriendsCircleWtriteDynamicActivity extends BaseActivity implements
		OnClickListener {
	private final String mPageName = "FriendsCircleWtriteDynamicActivity";
	private Button btn_back, btn_submit, camerabtn, photobtn, cancel;
	private ImageButton fancebtn;
	private Toast toasts = null;
	private EditText dynamic_content_text;
	private NoScrollGridView noScrollgridview;
	private GridAdapter adapter;
	/**
	 * Request code used by photo() and matched in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0x000000;
	private PopupWindow beforePopMean;
	private LinearLayout publishdynamic_linearLayout;
	/**
	 * Collects the URL of each uploaded image followed by ';', in upload order.
	 */
	private StringBuffer stringBuffer;
	private String[] pics;
	private CSBService csbService = new CSBService();
	/**
	 * Index into Bimp.drr of the image currently being uploaded; reset to 0 on each publish and
	 * advanced after each successful upload.
	 */
	int k = 0;
	/**
	 * True while the emoji grid is shown in place of the keyboard; it decides what the next press
	 * of the emoji button does.
	 */
	private boolean flagfance = false;
	private ResizeLayout resizeLayout;
	/**
	 * The resize listener sends this message with arg1 set to BIGGER or SMALLER, depending on
	 * whether the layout height grew or shrank.
	 */
	private static final int MSG_RESIZE = 1;

	private static final int BIGGER = 1;

	private static final int SMALLER = 2;

	/**
	 * Runs on the main thread so the emoji bar can be shown or hidden after a layout resize. When
	 * the layout grows, the bar stays only if the emoji grid is open. When it shrinks, the bar is
	 * shown and its divider line is hidden.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case MSG_RESIZE:

				if (msg.arg1 == BIGGER) {
					if (gridView.getVisibility() == View.VISIBLE) {
						fancelayout.setVisibility(View.VISIBLE);
					} else {
						fancelayout.setVisibility(View.GONE);
						fance_layout_line.setVisibility(View.GONE);
					}
				} else {
					fancelayout.setVisibility(View.VISIBLE);
					fance_layout_line.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		};
	};

	private GridView gridView;

	private ImageGridAdapter imageGridAdapter;

	private FacesAdapter faceadapter;

	String smileyTexts[];

	private LinearLayout fancelayout;

	private ImageView fance_layout_line;

	/**
	 * Filled by getFaceID with the drawable id of each emoji, in order from f001 to f092.
	 */
	int[] imageIds = new int[92];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with AppManager. The layout must be set before findViewById binds views, and
		// initView needs noScrollgridview from findViewById.
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_friendscircle_write_dynamics);
		findViewById();
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.write_dynamic_back:
			// Clears the shared image state so the next compose screen starts empty, because Bimp
			// and ImageGridAdapter.map are static and outlive this activity.
			Bimp.bmp.clear();
			Bimp.drr.clear();
			Bimp.max = 0;
			ImageGridAdapter.map.clear();
			Intent data = new Intent();
			setResult(30, data);
			finish();
			break;
		case R.id.release_dynamic_button:
			try {
				// Resets the upload accumulators so a retried publish does not carry over URLs or
				// the image index from an earlier attempt.
				stringBuffer = new StringBuffer();
				pics = new String[8];
				k = 0;
				// Four cases: no text and no images only shows a toast; text with images or images
				// alone start the chained upload at image 0; text alone publishes at once with an
				// empty image string.
				if (dynamic_content_text.getText().toString().trim()
						.equals("")
						&& Bimp.drr.size() == 0) {
					toastShow("请输入内容或选择图片!");
				} else if (!dynamic_content_text.getText().toString().trim()
						.equals("")
						&& Bimp.drr != null && Bimp.drr.size() != 0) {
					if (NetworkUtils.isNetworkAvailable(FriendsCircleWtriteDynamicActivity.this)) {
						DialogManager.getInstance().createLoadingDialog(this,
								"正在发布中...").show();
						String Str = new String();
						// Takes the first path's file name without directory or extension, so
						// "/a/b/IMG_12.jpg" becomes "IMG_12", and uploads FileUtils.SDPATH +
						// "IMG_12.JPEG".
						Str = Bimp.drr.get(k).substring(
								Bimp.drr.get(k).lastIndexOf("/") + 1,
								Bimp.drr.get(k).lastIndexOf("."));
						String picsUrl = FileUtils.SDPATH + Str + ".JPEG";
						upload(picsUrl);
					} else {
						CommonTools.showToast(
								FriendsCircleWtriteDynamicActivity.this, "网络连接不可用!");
					}
				} else if (!dynamic_content_text.getText().toString().trim()
						.equals("")
						&& Bimp.drr.size() == 0) {
					DialogManager.getInstance().createLoadingDialog(this,
							"正在发布中...").show();
					// This case has no network check here because releaseTheDynamic checks the
					// network itself and cancels the dialog when it is down.
					publish("");
				} else if (Bimp.drr.size() != 0
						&& dynamic_content_text.getText().toString().trim()
								.equals("")) {
					if (NetworkUtils.isNetworkAvailable(FriendsCircleWtriteDynamicActivity.this)) {
						DialogManager.getInstance().createLoadingDialog(this,
								"正在发布中...").show();
						String Str = new String();
						Str = Bimp.drr.get(k).substring(
								Bimp.drr.get(k).lastIndexOf("/") + 1,
								Bimp.drr.get(k).lastIndexOf("."));
						String picsUrl = FileUtils.SDPATH + Str + ".JPEG";
						upload(picsUrl);
					} else {
						CommonTools.showToast(
								FriendsCircleWtriteDynamicActivity.this, "网络连接不可用!");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				DialogManager.getInstance().cancelDialog();
			}
			break;
		//点击发布内容的时候
		case R.id.release_dynamic_content_text:
			flagfance = false;
			gridView.setVisibility(View.GONE);
			fance_layout_line.setVisibility(View.GONE);
			fancebtn.setBackgroundResource(R.drawable.fance_backfround);
			break;
			
			//点击表情图标
		case R.id.fance_imange_btn:
			// First press hides the keyboard and opens the emoji grid with the pencil icon; second
			// press toggles the keyboard back and restores the emoji icon.
			if (!flagfance) {
				flagfance = true;
				InputMethodManager imm = (InputMethodManager) FriendsCircleWtriteDynamicActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(FriendsCircleWtriteDynamicActivity.this
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				fancebtn.setBackgroundResource(R.drawable.pencile_up);
				gridView.setVisibility(View.VISIBLE);
				fance_layout_line.setVisibility(View.VISIBLE);
			} else {
				flagfance = false;
				InputMethodManager imms = (InputMethodManager) FriendsCircleWtriteDynamicActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imms.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				gridView.setVisibility(View.GONE);
				fance_layout_line.setVisibility(View.GONE);
				fancebtn.setBackgroundResource(R.drawable.fance_backfround);
			}
			break;
		case R.id.item_popupwindows_cancel:
			beforePopMean.dismiss();
			break;

		case R.id.item_popupwindows_Photo:
			beforePopMean.dismiss();
			Intent intent = new Intent(FriendsCircleWtriteDynamicActivity.this, TestPicActivity.class);
			startActivity(intent);
			break;
		case R.id.item_popupwindows_camera:
			beforePopMean.dismiss();
			photo();
			break;
		}
	}

	/**
	 * Binds the views and wires the listeners. dynamic_content_text is assigned here before any
	 * emoji item can be tapped, so the emoji click handler can append to it.
	 */
	@Override
	protected void findViewById() {
		resizeLayout = (ResizeLayout) findViewById(R.id.publishdynamic_linearLayout);
		fancebtn = (ImageButton) this.findViewById(R.id.fance_imange_btn);
		fancebtn.setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.friendcricle_gv);
		fancelayout=(LinearLayout)findViewById(R.id.fance_imange_layout);
		fance_layout_line=(ImageView)findViewById(R.id.fance_layout_line);
		resizeLayout.setOnResizeListener(new OnResizeListener() {

			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {

				int change = BIGGER;

				// A height drop between two layouts counts as SMALLER, and any other change,
				// including an equal height, counts as BIGGER. The message is handled by the
				// handler field.
				if (h < oldh) {

					change = SMALLER;

				}

				Message msg = handler.obtainMessage();

				msg.what = MSG_RESIZE;

				msg.arg1 = change;

				handler.sendMessage(msg);

			}
		});
		smileyTexts = this.getResources().getStringArray(R.array.default_smiley_texts);
		faceadapter = new FacesAdapter(getFaceID(), this);
		gridView.setAdapter(faceadapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Appends the smiley text at the same index as the tapped emoji cell, so
				// smileyTexts and the list from getFaceID must stay in the same order.
				dynamic_content_text.append(smileyTexts[position]);
			}

		});
		noScrollgridview = (NoScrollGridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		btn_submit = (Button) findViewById(R.id.release_dynamic_button);
		btn_submit.setOnClickListener(this);
		btn_back = (Button) findViewById(R.id.write_dynamic_back);
		btn_back.setOnClickListener(this);
		dynamic_content_text = (EditText) findViewById(R.id.release_dynamic_content_text);
		dynamic_content_text.setOnClickListener(this);
		publishdynamic_linearLayout = (LinearLayout) findViewById(R.id.publishdynamic_linearLayout);
		publishdynamic_linearLayout.setOnClickListener(this);
	}

	/**
	 * Creates the thumbnail adapter and starts loading any paths already in Bimp.drr. Cell clicks
	 * either open the add-photo popup or view an existing image.
	 */
	@Override
	protected void initView() {
		adapter = new GridAdapter(this);
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The cell at index bmp.size() is the trailing add-photo cell. For example, with 3
				// bitmaps, positions 0 to 2 open the viewer and position 3 opens the camera or
				// album popup.
				if (arg2 == Bimp.bmp.size()) {
					InputMethodManager imm = (InputMethodManager) FriendsCircleWtriteDynamicActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(FriendsCircleWtriteDynamicActivity.this
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					fancelayout.setVisibility(View.GONE);
					fance_layout_line.setVisibility(View.GONE);
					gridView.setVisibility(View.GONE);
					showPopupWindowBefore();
				} else {
					InputMethodManager imm = (InputMethodManager) FriendsCircleWtriteDynamicActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(FriendsCircleWtriteDynamicActivity.this
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					Intent intent = new Intent(
							FriendsCircleWtriteDynamicActivity.this,
							FriendsCirlePhotoActivity.class);
					// Passes the tapped thumbnail's index as "ID" so the viewer can find the same
					// entry in the shared Bimp lists.
					intent.putExtra("ID", arg2);
					startActivity(intent);
				}
			}
		});

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				}
			}
		};
	}
	private String path = "";

	/**
	 * Builds names f001 to f092 with a three-digit DecimalFormat (i = 0 gives "f001") and reads
	 * each one's int value from R.drawable by reflection. A name with no field throws, is logged
	 * and is skipped, so the list then holds fewer than 92 entries.
	 */
	public List<Map<String, Integer>> getFaceID() {
		List<Map<String, Integer>> listFace = new ArrayList<Map<String, Integer>>();
		DecimalFormat decimalFormat = new DecimalFormat("000");// 格式化成3位
		for (int i = 0; i < 92; i++) {
			Map<String, Integer> map = new HashMap<String, Integer>();
			String getid = "f" + decimalFormat.format(i + 1);
			Log.d("getid", getid);
			try {
				Field field = R.drawable.class
						.getDeclaredField(getid);
				int faceid = R.drawable.class
						.getDeclaredField(getid).getInt(this);
				// 以下可以取出表情图片ID
				int resourceId = Integer.parseInt(field.get(null)
						.toString());
				imageIds[i] = resourceId;
				map.put("faceid", faceid);
				// Each map holds a single "faceid" key, which is what FacesAdapter receives for
				// each cell.
				listFace.add(map);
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
		return listFace;
	}

	public String getString(String s) {
		String path = null;
		if (s == null) {
			path = "";
		} else {
			for (int i = s.length() - 1; i > 0; i--) {
				s.charAt(i);
			}
		}
		return path;
	}

	/**
	 * Feeds the thumbnail grid from the static Bimp.bmp list. There is one cell per loaded bitmap
	 * plus a trailing add-photo cell.
	 */
	@SuppressLint("HandlerLeak")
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

		@Override
		public int getCount() {
			// One extra cell for the add-photo button. With 0 images the grid shows only that
			// button.
			return (Bimp.bmp.size() + 1);
		}

		@Override
		public Object getItem(int arg0) {

			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// At index 8 the add cell means eight images are already loaded, so the button is
			// hidden to cap the post at eight images.
			if (position == Bimp.bmp.size()) {

				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.addphoto));
				if (position == 8) {

					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(Bimp.bmp.get(position));
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Created on the main thread with the adapter, so the loader thread can post refreshes
		 * that run notifyDataSetChanged on the UI thread.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Decodes every path from index Bimp.max to the end of Bimp.drr, adds each bitmap to
		 * Bimp.bmp and saves it under the file's base name. It then advances max and sends message
		 * 1 after each image and once more when max equals the drr size.
		 */
		public void loading() {

			new Thread(new Runnable() {
				@Override
				public void run() {
					// Locking on Bimp.class lets overlapping update() calls, for example from
					// onRestart and onActivityResult, run one after another instead of both
					// appending to bmp.
					synchronized (Bimp.class) {
					while (true) {

						if (Bimp.max == Bimp.drr.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							try {
								// Bimp.max doubles as the index of the next path to decode,
								// keeping bmp and drr aligned position by position.
								String path = Bimp.drr.get(Bimp.max);
								Bitmap bm = Bimp.revitionImageSize(path);
								Bimp.bmp.add(bm);
								String newStr = path.substring(
										path.lastIndexOf("/") + 1,
										path.lastIndexOf("."));
								// The bitmap is saved under the path's base name, for example
								// "IMG_12" from "/x/IMG_12.jpg".
								FriendsCircleFileUtils.saveBitmap(bm, "" + newStr);

								Bimp.max += 1;
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
							} catch (Exception e) {
								e.printStackTrace();
								if (Bimp.bmp.size() > Bimp.max) {
									Bimp.bmp.remove(Bimp.max);
								}
								Bimp.drr.remove(Bimp.max);
							}
						}
					}
					}
				}
			}).start();
		}
	}

	/**
	 * Shows the camera, album and cancel choices at the bottom of the window holding btn_submit.
	 * The buttons route back to onClick.
	 */
	public void showPopupWindowBefore() {
		View popMean = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.publish_dynamic_photo_camera, null);
		camerabtn = (Button) popMean.findViewById(R.id.item_popupwindows_camera);
		photobtn = (Button) popMean.findViewById(R.id.item_popupwindows_Photo);
		cancel = (Button) popMean.findViewById(R.id.item_popupwindows_cancel);
		camerabtn.setOnClickListener(this);
		photobtn.setOnClickListener(this);
		cancel.setOnClickListener(this);
		// The PopupWindow is built once and reused. Focusable with outside touch and a background
		// drawable lets a tap outside dismiss it.
		if (beforePopMean == null) {
			beforePopMean = new PopupWindow(this);
			beforePopMean.setBackgroundDrawable(new BitmapDrawable());
			beforePopMean.setFocusable(true);
			beforePopMean.setTouchable(true);
			beforePopMean.setOutsideTouchable(true);
			beforePopMean.setContentView(popMean);
			beforePopMean.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
			beforePopMean.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
			beforePopMean.setAnimationStyle(R.style.popuStyle);
		}
		beforePopMean.showAtLocation(btn_submit, Gravity.BOTTOM, 0, 0);
		beforePopMean.update();
	}

	/**
	 * Starts the camera and tells it to write the full-size photo to a new file under the external
	 * storage "formats" directory, named by the current time in milliseconds. The file path is
	 * kept in path for onActivityResult.
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		File dir = new File(Environment.getExternalStorageDirectory() + "/formats/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file=new File(Environment.getExternalStorageDirectory() + "/formats/",
				String.valueOf(System.currentTimeMillis()) + ".jpg");
		path=file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	/**
	 * Loads any paths appended to Bimp.drr since the last load whenever this screen comes back to
	 * the front, and reattaches the adapter.
	 */
	@Override
	protected void onRestart() {
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		super.onRestart();
	}

	/**
	 * Converts a camera shot into a downscaled, upright JPEG copy and adds it to Bimp.drr. The
	 * copy is added only while fewer than eight images are chosen and the camera reported
	 * RESULT_OK.
	 */
	@SuppressLint({ "SdCardPath", "NewApi" })
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// The photo was written to the file set as EXTRA_OUTPUT in
			// photo(), so the data intent is not read and the path comes from the field.
			if (Bimp.drr.size() < 8 && resultCode == RESULT_OK) {	
				if (path!= null && ! path.equals("")) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// Reads only the image bounds first, so the size can be known without
						// decoding the full bitmap.
						options.inJustDecodeBounds = true;
	                    BitmapFactory.decodeFile(path, options);
	                    int height=options.outHeight;
	            		int width=options.outWidth;
	            		int inSampleSize=1;
	            			// Keeps the smaller rounded ratio against an 800x480 target. For
	            			// example, 3264x2448 gives round(4.08) = 4 and round(5.1) = 5, so
	            			// inSampleSize is 4.
	            			if(height>800||width>480){
	            				//宽高值
	            				int heightRatio=Math.round((float)height/(float)800);
	            				int widthRatio=Math.round((float)width/(float)480);
	            				if(heightRatio<widthRatio){
	            					inSampleSize=heightRatio;
	            				}else{
	            					inSampleSize=widthRatio;
	            				}
	            			}
	            		options.inSampleSize =inSampleSize;
	            		options.inJustDecodeBounds = false;
	            		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
						// Rotates by the angle Utils reads from the file, so sideways camera shots
						// end up upright.
						int degree=Utils.readPictureDegree(path);
	    				if(degree!=0){
	    					bitmap=Utils.rotateBitmap(bitmap, degree);
	    				}
	    				File mimgFile = null;
	    				try {
	    					File fileDir = new File("/mnt/sdcard/orange/");
	    					if (!fileDir.exists()) {
	    						fileDir.mkdirs();
	    					}
	    					// The copy's name joins the user's uid with the current message time;
	    					// it is written as JPEG at quality 80 and the decoded bitmap is then
	    					// recycled.
	    					mimgFile = new File("/mnt/sdcard/orange/" + UserPreference.getInstance(this).getUid() + Utils.getMsgCurrentTime().trim()+".png");
	    					try{
	    						mimgFile.createNewFile();
	    					}catch (IOException e){
	    						e.printStackTrace();
	    					}
	    					FileOutputStream mout = new FileOutputStream(mimgFile);
	    					bitmap.compress(Bitmap.CompressFormat.JPEG, 80,mout);
	    					mout.close();
	    					if (!bitmap.isRecycled()) {
	    						bitmap.recycle();
	    					}
	    				} catch (Exception e) {
	    					e.printStackTrace();
	    					mimgFile = null;
	    				}
	    				// Only a copy that was written without an exception becomes a post image,
	    				// and update() then decodes it into the grid.
	    				if (mimgFile != null) {
	    					Bimp.drr.add(mimgFile.getAbsolutePath());
	    					adapter.update();
	    				}
				}
			}
			break;
		}
	}

	// 上传图片
	private void upload(String picsUrl) {
		// Sends one image as multipart field "myFile", with type field "png", to
		// Global.requestURL. Its success handler chains the next upload, so only one image is in
		// flight at a time.
		File file = new File(picsUrl);
		RequestParams params = new RequestParams();
		try {
			params.put("myFile", file);
			params.put("myFiletype", "png");
			AsyncHttpClient client = new AsyncHttpClient();
			Header pheaders[] = new Header[] { new BasicHeader(
					"Host", "api.service.example"), };
			client.post(FriendsCircleWtriteDynamicActivity.this,
					Global.requestURL, pheaders, params, null,
					new AsyncHttpResponseHandler() {
						public void onSuccess(String content) {
							super.onSuccess(content);
							try {
								String url = csbService.getFileUrl2(content);
								stringBuffer.append(url + ";");
								pics = stringBuffer.toString().split(";");
								// Because String.split drops the trailing empty piece, "u1;u2;"
								// splits into 2. With 2 images, the first reply gives 1 (upload
								// image 1 next), and the second gives 2, which publishes "u1;u2;".
								if (pics.length == Bimp.drr.size()) {
									publish(stringBuffer.toString());
								} else {
									String Str = new String();
									// Moves to the next image and derives its upload path the same
									// way onClick did for image 0.
									k++;
									Str = Bimp.drr.get(k).substring(
											Bimp.drr.get(k).lastIndexOf("/") + 1,
											Bimp.drr.get(k).lastIndexOf("."));
									String picsUrl = FileUtils.SDPATH + Str
											+ ".JPEG";
									upload(picsUrl);
								}
							} catch (Exception e) {
								e.printStackTrace();
								DialogManager.getInstance().cancelDialog();
								CommonTools.showToast(
										FriendsCircleWtriteDynamicActivity.this,
										"发布失败!");
							}
						}

						// A failed upload stops the chain; earlier uploaded URLs are not published
						// and the user sees a failure toast.
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							DialogManager.getInstance().cancelDialog();
							CommonTools.showToast(
									FriendsCircleWtriteDynamicActivity.this,
									"发布失败!");
						}
					});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses the text to send. With no text but image URLs, the post goes out with empty text.
	 * Otherwise emoji are stripped, and text that becomes empty stops the publish with a toast.
	 */
	protected void publish(String url) {
		if (dynamic_content_text.getText().toString().trim().equals("")
				&& url != null && !url.equals("")) {
			releaseTheDynamic(url, "");
		} else {
			String comment = Utils.filterEmoji(
					dynamic_content_text.getText().toString().trim()).trim();
			if (comment.length() == 0)// 不支持输入表情,发布的也是空的表情,进行提示
			{
				DialogManager.getInstance().cancelDialog();
				CommonTools.showToast(FriendsCircleWtriteDynamicActivity.this,
						"暂不支持表情发布!");
			} else {
				releaseTheDynamic(url, comment);
			}
		}

	}

	/**
	 * Reuses one Toast so rapid messages replace the visible text instead of stacking.
	 */
	public void toastShow(String str) {
		if (toasts == null) {
			toasts = Toast.makeText(FriendsCircleWtriteDynamicActivity.this, str, Toast.LENGTH_SHORT);
		} else {
			toasts.setText(str);
		}
		toasts.show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Pairs the Umeng page start and session resume with the end and pause in onPause, keyed by
	 * mPageName.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	/**
	 * Clears the static image state so it does not leak into the next compose screen.
	 */
	@Override
	protected void onDestroy() {
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max = 0;
		ImageGridAdapter.map.clear();
		super.onDestroy();
		FriendsCircleWtriteDynamicActivity.this.finish();
	}

	/**
	 * 发布动态
	 * 
	 * @param eventImage
	 * @param eventInfo
	 */
	public void releaseTheDynamic(String eventImage, String eventInfo) {
		// Posts the event to the user's events endpoint. A 201 reply counts as success; any other
		// status or a transport failure closes the dialog and shows a failure toast.
		if (NetworkUtils.isNetworkAvailable(this)) {
			String uid = UserPreference.getInstance(this).getUid();
			String url = Global.UrlApi + "api/v2/users/" + uid + "/events";
			// These headers are added to the client from AsyncHttpClientTools, not to this single
			// request.
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("Source", "102");
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("AccessToken", UserPreference.getInstance(this).getToken());
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("Uid", UserPreference.getInstance(this).getUid());

			Header pheaders[] = new Header[] { new BasicHeader(
					"Host", "api.service.example"), };
			// The JSON body carries the text as eventInfo and the ';'-joined image URLs as
			// eventImage.
			JSONObject obj = new JSONObject();
			try {
				obj.put("eventInfo", eventInfo);
				obj.put("eventImage", eventImage);
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.post(this, url, pheaders,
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
										System.out.println("statusCode==="
												+ statusCode);
										System.out.println("content===" + content);
										DialogManager.getInstance().cancelDialog();
										CommonTools.showToast(
												FriendsCircleWtriteDynamicActivity.this,
												"发布失败!");
									}

									@Deprecated
									@Override
									public void onSuccess(int statusCode,
											Header[] headers, String content) {
										super.onSuccess(statusCode, headers, content);
										System.out.println("statusCode=="+statusCode);
										// Only 201 Created counts as success; other 2xx codes take
										// the failure branch.
										if (statusCode == 201) {
											CommonTools.showToast(FriendsCircleWtriteDynamicActivity.this,
															"发布成功!");
											adapter.notifyDataSetChanged();
											// Clears the shared images before returning result 30,
											// so the caller sees a finished post and the next
											// compose screen starts empty.
											Bimp.bmp.clear();
											Bimp.drr.clear();
											Bimp.max =0;
											Intent data = new Intent();
											setResult(30, data);
											FriendsCircleWtriteDynamicActivity.this.finish();
										} else {
											DialogManager.getInstance().cancelDialog();
											CommonTools.showToast(FriendsCircleWtriteDynamicActivity.this, "发布失败!");
										}
									}
								});
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			DialogManager.getInstance().cancelDialog();
			CommonTools.showToast(FriendsCircleWtriteDynamicActivity.this, "网络连接不可用!");
		}
	}
}
