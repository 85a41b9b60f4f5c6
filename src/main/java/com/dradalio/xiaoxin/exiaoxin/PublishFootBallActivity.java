/*
 * Lets the user pick one student target, attach up to eight photos taken with the camera or chosen
 * on an album screen, enter a title and content, and publish them as a football homework entry.
 * Photo paths live in the shared static list Bimp.drr. GridAdapter.loading decodes them on a
 * worker thread into Bimp.bmp and advances Bimp.max, and a Handler then redraws and widens the
 * one-row grid. Publishing runs verify, then uploads the images one at a time through upload,
 * which calls itself until every image has a URL, and finally posts a JSON body through
 * publish(String). The shared Bimp state and ImageGridAdapter.map are cleared after a successful
 * publish and in onDestroy.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.annotation.SuppressLint;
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

/**
 * 发布足球作业
 *
 */
@SuppressLint("ResourceAsColor")
public class PublishFootBallActivity extends BaseActivity implements View.OnClickListener {


    private PopupWindow popupWindow;
    private HeaderLayout headerLayout;
    GridView tablegrid;
    /**
     * Request code for the camera capture intent, matched in onActivityResult.
     */
    private static final int TAKE_PICTURE = 0x000000;
    private GridAdapter adapter;
    private Camera camera;
    EditText contentText;
    RelativeLayout rl_target;
    TextView target_content;
    EditText title;
    String titleName;
    /**
     * Display density, kept so that the 104-unit cell width can be turned into pixels each time
     * the grid is resized.
     */
    private float density;
    /**
     * File the camera was told to write into, set by photo() and read back in onActivityResult; an
     * empty value means no capture is pending.
     */
    private String path = "";
    /**
     * 当前上传图片的索引
     */
    int picIndex = 0;
    /**
     * Collects the uploaded image URLs, each followed by ';'. publish() empties it at the start of
     * each attempt, so URLs from an earlier failed attempt are not counted.
     */
    StringBuilder stringBuffer = new StringBuilder();
    /**
     * Replaced by the split of stringBuffer after every successful upload, so its length is the
     * number of URLs received so far, not the eight initial slots.
     */
    String pics[] = new String[8];
    /**
     * data holds every class record for the user; arrayList keeps only the non-teacher records and
     * loses duplicate studentIds the first time the target row is clicked.
     */
    private ArrayList<Clazz> arrayList = new ArrayList<Clazz>();
    private ArrayList<Clazz> data = new ArrayList<Clazz>();
    private String uid = "";
    /**
     * Index of the last chosen target, passed to the choice dialog so that it opens with that row
     * preselected.
     */
    private int whichtype = 0;
    private String selectedTargetName = "";
    /**
     * stuId, CId and SchoolId are always set together from the same dialog row; an empty stuId
     * means no target has been chosen, and verify rejects it.
     */
    private String stuId = "";
    private String CId = "";
    private String SchoolId = "";
    private final String mPageName = "PublishFootBallActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppManager.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_footballtask);
        findViewById();
        // initView uses the views bound by findViewById, so the two calls must stay in this order.
        initView();
    }

    /**
     * 设置组件
     */
    protected void findViewById() {
        headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
        headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_RIGHTBUTTON);
        tablegrid = (GridView) findViewById(R.id.grid);
        contentText = (EditText) findViewById(R.id.content);
        rl_target = (RelativeLayout) findViewById(R.id.rl_target);
        target_content = (TextView) findViewById(R.id.target_content);
        title = (EditText) findViewById(R.id.title);
    }

    @SuppressWarnings("deprecation")
    protected void initView() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width_px = dm.widthPixels;
        // Forces the header bar to the full screen width in pixels.
        headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(width_px,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        headerLayout.setTilte("发布足球作业");
        headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {

            @Override
            public void onClick() {
                finish();
            }
        });
        headerLayout.setRightButtonTextAndListener("完成", null, new HeaderLayout.onRightButtonClickListener() {

            @Override
            public void onClick() {
                publish();
            }


        });
        headerLayout.leftButtoClickListener();
        headerLayout.rightButtoClickListener();
        adapter = new GridAdapter(this);
        rl_target.setOnClickListener(this);
        uid = UserPreference.getInstance(PublishFootBallActivity.this).getUid();
        // Copies the class list into data so it can be filtered without changing the list the
        // manager returned.
        data.addAll(ClazzListManager.getInstance(PublishFootBallActivity.this).getAllClazzList(uid, "1"));
        for (int i = 0; i < data.size(); i++) {

            // Keeps only the records whose role is not "教师"; only those can be picked as a target.
            if (!data.get(i).role.equals("教师")) {
                arrayList.add(data.get(i));
            }
        }
        tablegrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Each grid cell is budgeted 104 density-scaled units: the 100-unit column plus room for
        // the spacing. The starting width fits exactly one cell, the add-photo button.
        int size = 100;
        DisplayMetrics dm1 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm1);
        density = dm1.density;
        int totalWidth = (int) (104 * density);
        int itemWidth = (int) (size * density);
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                totalWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        tablegrid.setLayoutParams(params);
        tablegrid.setColumnWidth(itemWidth);
        tablegrid.setHorizontalSpacing(5);
        tablegrid.setStretchMode(GridView.NO_STRETCH);
        // Nine fixed columns hold up to eight photos plus the add cell in a single row; the row
        // grows only through the width set in the handler and in onRestart.
        tablegrid.setNumColumns(9);
        // The load runs on a background thread. The adapter is attached right away showing only
        // the add cell, and the handler refreshes it when decoding finishes.
        adapter.update();
        tablegrid.setAdapter(adapter);
        tablegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("ResourceAsColor")
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The cell just after the last bitmap is the add-photo button; every lower
                // position is an existing photo.
                if (arg2 == Bimp.bmp.size()) {
                    try {
                        // Hides the soft keyboard before the popup opens. Any exception, for
                        // example when no view has focus, is ignored so the popup still appears.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus()
                                        .getWindowToken(),
                                0);
                    } catch (Exception e) {
                    }
                    // Both capture paths write files to external storage, so the popup is only
                    // offered while that storage is mounted.
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        showPopupWindow();
                    } else {
                        Toast.makeText(getApplicationContext(), "请确认已经插入SD卡!", Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    // Tapping an existing photo opens PhotoActivity with that photo's grid
                    // position as the "ID" extra.
                    Intent intent = new Intent(PublishFootBallActivity.this,
                            PhotoActivity.class);
                    intent.putExtra("ID", arg2);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 拍照和相册选择的弹出框
     */
    @SuppressWarnings("deprecation")
    private void showPopupWindow() {
        // The popup is built once and reused. Its three buttons route back to this activity's
        // onClick.
        if (popupWindow == null) {
            LinearLayout contentLL = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popmenuquan, null);
            Button item_popupwindows_camera = (Button) contentLL.findViewById(R.id.item_popupwindows_camera);
            Button item_popupwindows_Photo = (Button) contentLL.findViewById(R.id.item_popupwindows_Photo);
            Button item_popupwindows_cancel = (Button) contentLL.findViewById(R.id.item_popupwindows_cancel);
            item_popupwindows_cancel.setOnClickListener(this);
            item_popupwindows_Photo.setOnClickListener(this);
            item_popupwindows_camera.setOnClickListener(this);
            popupWindow = new PopupWindow(this);
            // On older platform versions, a non-null background is what makes outside touches and
            // the back key dismiss the popup.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setContentView(contentLL);
            popupWindow.setWidth(android.view.WindowManager.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(android.view.WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setAnimationStyle(R.style.popuStyle);
            // Restores full window opacity however the popup is dismissed, undoing the dimming
            // applied when it is shown.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                }
            });

        }
        popupWindow.showAtLocation(tablegrid, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity behind the popup; the dismiss listener above undoes this.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        popupWindow.update();
    }


    @SuppressLint("ResourceAsColor")
    @SuppressWarnings("deprecation")
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rl_target:
                // Removes later records whose studentId repeats an earlier one, keeping the first.
                // For [A,B,A,C,B]: i=0 removes index 2, giving [A,B,C,B]; i=1 removes index 3,
                // giving [A,B,C]. Walking j downward means a removal never shifts an element that
                // has not been checked yet. Because arrayList is changed in place, later clicks
                // find nothing to remove.
                for (int i = 0; i < arrayList.size(); i++) {
                    for (int j = arrayList.size() - 1; j > i; j--) {
                        if (arrayList.get(i).studentId.equals(arrayList.get(j).studentId)) {
                            arrayList.remove(j);
                        }
                    }
                }
                // Parallel arrays indexed by dialog row, so the chosen index picks the name and
                // its matching ids.
                final String[] targetName = new String[arrayList.size()];
                final String[] targetCid = new String[arrayList.size()];
                final String[] targetSid = new String[arrayList.size()];
                final String[] targetSchoolid = new String[arrayList.size()];
                for (int i = 0; i < arrayList.size(); i++) {
                    targetName[i] = arrayList.get(i).studentName;
                    targetCid[i] = arrayList.get(i).classId;
                    targetSid[i] = arrayList.get(i).studentId;
                    targetSchoolid[i] = arrayList.get(i).schoolId;
                }
                String titleName = "请选择孩子";
                DialogItemManager.getInstance().setSingleChoiceItems(this, targetName, titleName, whichtype, new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3) {
                        // Stores the chosen row's name and ids for verify and publish(String),
                        // then closes the dialog by hand.
                        selectedTargetName = targetName[which];
                        stuId = targetSid[which];
                        CId = targetCid[which];
                        SchoolId = targetSchoolid[which];
                        target_content.setText(selectedTargetName);
                        target_content.setTextColor(getResources().getColor(R.color.dark_blue));
                        whichtype = which;
                        DialogItemManager.getInstance().cancelAlertDialog();
                    }
                }).show();
                break;
            case R.id.item_popupwindows_camera:
                // photo() launches the capture. The popup is dismissed even when no camera is
                // found and only a toast is shown.
                photo();
                popupWindow.dismiss();
                break;

            case R.id.item_popupwindows_Photo:
                // The album screen is a separate activity. Photos it adds are picked up when this
                // activity restarts, through onRestart.
                openActivity(TestPicActivity.class);
                popupWindow.dismiss();

                break;
            case R.id.item_popupwindows_cancel:
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 自定义打开相机并获得照片的方法
     */
    public void photo() {
        // Opens the camera only to check that one exists and can be opened; a null result stops
        // here with a toast.
        camera = getCameraInstance();
        if (null == camera) {
            CommonTools.showToast(PublishFootBallActivity.this, "亲，请检查摄像头是否存在或是否损坏");
            return;
        }
        // Releases the device at once so the external camera app that the intent starts can open
        // it.
        camera.release();
        camera = null;
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        File dir = new File(Environment.getExternalStorageDirectory()
                + "/formats/");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(Environment.getExternalStorageDirectory()
                + "/formats/", String.valueOf(System.currentTimeMillis())
                + ".jpg");
        // Remembers the target file, named by the current millisecond timestamp, so
        // onActivityResult can decode it once the camera app returns.
        path = file.getPath();
        Uri imageUri = Uri.fromFile(file);

        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri); // set
        // the
        // image
        // file
        // name
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    /**
     * 开启并创建一个新的相机以备获得系统相机的照片
     */
    public Camera getCameraInstance() {
        // Returns null instead of throwing when the camera is missing or busy, since Camera.open
        // can throw in both cases.
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e) {
        }
        return c;
    }

    @SuppressLint("SdCardPath")
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        switch (requestCode) {
            case TAKE_PICTURE:
                // The limit of 8 images matches the 8-slot pics array and the hidden grid cell at
                // position 8.
                if (Bimp.drr.size() < 8 && resultCode == RESULT_OK
                        && path != null && !path.equals("")) {
                    // 获得bitmap的大小
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first decode reads only the image dimensions, without allocating pixels,
                    // to choose a sample size.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    int height = options.outHeight;
                    int width = options.outWidth;
                    int inSampleSize = 1;
                    // Takes the smaller of the two rounded ratios against an 800x480 bound. For a
                    // 1600x1200 image: heightRatio = round(2.0) = 2 and widthRatio = round(2.5) =
                    // 3, so inSampleSize is 2, giving about 800x600. Images within the bound keep
                    // a sample size of 1.
                    if (height > 800 || width > 480) {
                        int heightRatio = Math.round((float) height
                                / (float) 800);
                        int widthRatio = Math.round((float) width
                                / (float) 480);
                        if (heightRatio < widthRatio) {
                            inSampleSize = heightRatio;
                        } else {
                            inSampleSize = widthRatio;
                        }
                    }
                    options.inSampleSize = inSampleSize;
                    options.inJustDecodeBounds = false;
                    Bitmap originalBitmap = BitmapFactory.decodeFile(path,
                            options);
                    // A nonzero degree from Utils.readPictureDegree makes the bitmap rotate, so
                    // the saved copy is upright.
                    int degree = Utils.readPictureDegree(path);
                    if (0 != degree) {
                        originalBitmap = Utils.rotateBitmap(originalBitmap, degree);
                    }
                    File originalFile = null;
                    try {
                        // Writes the scaled copy into an orange directory, named by the user id
                        // plus the current time, so the raw camera file is not what gets uploaded.
                        File orange = new File(Environment.getExternalStorageDirectory() + "/orange/");
                        if (!orange.exists()) {
                            orange.mkdirs();
                        }
                        originalFile = new File(orange, UserPreference.getInstance(PublishFootBallActivity.this).getUid()
                                + Utils.getMsgCurrentTime().trim() + ".png");
                        try {
                            originalFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Writes JPEG data at quality 80. The finally block closes the stream even
                        // if compress throws.
                        FileOutputStream out = new FileOutputStream(originalFile);
                        try {
                            originalBitmap
                                    .compress(Bitmap.CompressFormat.JPEG, 80, out);
                        } finally {
                            out.close();
                        }
                        // The bitmap is recycled once written, because only the file path is kept;
                        // the grid decodes its own thumbnail from that file.
                        if (!originalBitmap.isRecycled()) {
                            originalBitmap.recycle();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while writing leaves originalFile null, so a broken file
                        // never enters Bimp.drr.
                        originalFile = null;
                    }

                    if (originalFile != null) {
                        // Adding the path is what makes loading() see Bimp.max != Bimp.drr.size()
                        // and decode the new photo.
                        Bimp.drr.add(originalFile.getAbsolutePath());
                        adapter.update();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 效验是否填了相应的信息
     */
    public boolean verify() {
        // Checks in a fixed order and shows a toast only for the first problem found: target
        // first, then at least one image, then non-blank content. Returns true only when all three
        // pass.
        boolean able = false;
        if (stuId.equals("")) {
            CommonTools.showToast(PublishFootBallActivity.this, "请选择发布对象");
        } else if (Bimp.drr != null && Bimp.drr.size() != 0) {
            if (contentText.getText().toString() == null
                    || contentText.getText().toString().trim().equals("")) {
                CommonTools.showToast(PublishFootBallActivity.this, "请输入内容");
            } else {
                able = true;
            }
        } else {
            CommonTools.showToast(PublishFootBallActivity.this, "请上传图片");
        }

        return able;
    }

    /**
     * 上传图片
     */
    private void upload(final String picsUrl) {
        File file = new File(picsUrl);

        if (file != null) {
            RequestParams params = new RequestParams();

            try {
                // Sends the file as the multipart field myFile together with a fixed myFiletype
                // value.
                params.put("myFile", file);
                params.put("myFiletype", "png");
                AsyncHttpClient client = new AsyncHttpClient();
                Header[] headers = new Header[]{new BasicHeader("Host",
                        "api.school-app.example")};
                client.post(this, Global.requestURL, headers,
                        params,
                        null, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String arg0) {
                                try {
                                    // The URL comes from the response through
                                    // JsonUtil.getFileUrlBig. Any exception in this block only
                                    // closes the loading dialog, without a toast.
                                    String url = JsonUtil.getFileUrlBig(arg0);
                                    stringBuffer.append(url + ";");
                                    // split drops trailing empty strings, so after three uploads
                                    // "u1;u2;u3;" yields three entries. That lets the count be
                                    // compared directly with the number of photos.
                                    pics = stringBuffer.toString().split(";");


                                    // Once every photo has a URL, the full ';'-separated string,
                                    // trailing ';' included, goes to publish(String). Otherwise
                                    // the next index is uploaded.
                                    if (pics.length == Bimp.drr.size()) {
                                        publish(stringBuffer.toString());
                                    } else {
                                        picIndex = picIndex + 1;

                                        // If the index passes the last photo while the counts
                                        // still differ, the attempt ends with a failure toast
                                        // instead of publishing.
                                        if (picIndex < Bimp.drr.size()) {
                                            String newStr = Bimp.drr.get(picIndex).substring(
                                                    Bimp.drr.get(picIndex).lastIndexOf("/") + 1,
                                                    Bimp.drr.get(picIndex)
                                                            .lastIndexOf("."));
                                            // Builds the upload path from the photo's base name,
                                            // the same name loading() passes to
                                            // FileUtils.saveBitmap, plus SDPATH and ".JPEG"; the
                                            // photo's own path is not used.
                                            String picPath = FileUtils.SDPATH + newStr + ".JPEG";
                                            upload(picPath);
                                        } else {
                                            DialogManager.getInstance().cancelDialog();
                                            CommonTools.showToast(PublishFootBallActivity.this, R.string.publish_fail);
                                        }
                                    }
                                } catch (Exception e) {
                                    DialogManager.getInstance().cancelDialog();
                                }
                            }

                            @Override
                            public void onFailure(int statecode, Throwable arg1,
                                                  String arg2) {
                                // A failed upload ends the whole chain; nothing is published and
                                // the URLs collected so far are discarded on the next attempt.
                                DialogManager.getInstance().cancelDialog();
                                CommonTools.showToast(PublishFootBallActivity.this, R.string.publish_fail);
                            }
                        });

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                DialogManager.getInstance().cancelDialog();
            } catch (Exception e) {
                DialogManager.getInstance().cancelDialog();
            }
        } else {
            DialogManager.getInstance().cancelDialog();
        }
    }

    /**
     * 发布动态
     */
    protected void publish(final String pics) {
        // Emoji are stripped, then the text is trimmed again in case removing them left edge
        // whitespace.
        String content = Utils.filterEmoji(contentText.getText()
                .toString().trim()).trim();
        String titles = Utils.filterEmoji(title.getText().toString()
                .trim()).trim();
        // Refuses to post only when the title, the content and the image list are all empty.
        if (Bimp.drr != null && titles.length() == 0
                && content.length() == 0 && Bimp.drr.size() <= 0) {
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(PublishFootBallActivity.this, R.string.not_support_expressions_submitted);
        } else {
            String reqUrl = Global.FootBallApi + "api/v2/addfootballhk";
            try {
                // These headers are added to the shared client returned by AsyncHttpClientTools,
                // so they also go with later requests made through that client.
                AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(this).getToken());
                AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(this).getUid());
                // The server expects these exact keys, including "shoolId", with pics as the
                // ';'-joined URL string built by upload.
                JSONObject obj = new JSONObject();
                obj.put("classId", CId);
                obj.put("htmlPart", content);
                obj.put("picUrl", pics);
                obj.put("title", titles);
                obj.put("studentId", stuId);
                obj.put("shoolId", SchoolId);
                Header[] headers = new Header[]{new BasicHeader("host",
                        "api.school-app.example")};
                AsyncHttpClientTools
                        .getInstance()
                        .getAsyncHttpClient()
                        .post(PublishFootBallActivity.this, reqUrl, headers,
                                new StringEntity(obj.toString(), "utf-8"),
                                "application/json;charset=utf-8",
                                new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onFailure(int statusCode,
                                                          Throwable error, String content) {
                                        super.onFailure(statusCode, error, content);
                                        DialogManager.getInstance().cancelDialog();
                                        CommonTools.showToast(PublishFootBallActivity.this, R.string.publish_fail);
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, String content) {
                                        // On success, clears the shared photo state so the next
                                        // publish screen starts empty, then deletes the FileUtils
                                        // directory.
                                        super.onSuccess(statusCode, content);
                                        DialogManager.getInstance().cancelDialog();
                                        Bimp.bmp.clear();
                                        Bimp.drr.clear();
                                        Bimp.max = 0;
                                        ImageGridAdapter.map.clear();
                                        CommonTools.showToast(PublishFootBallActivity.this, R.string.publish_success);
                                        FileUtils.deleteDir();
                                        // Broadcasts the "publish foottask" action with an empty
                                        // msg extra before closing, for any receiver that listens
                                        // for it.
                                        Intent intent = new Intent("publish foottask");
                                        intent.putExtra("msg", "");
                                        sendBroadcast(intent);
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


    /**
     * Adapter over the shared Bimp.bmp list with one extra cell for adding a photo. Its loading
     * thread and Handler are what keep Bimp.max, Bimp.bmp and the grid width in step with
     * Bimp.drr.
     */
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private boolean shape;
        private int selectedPosition = -1;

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
            // One cell per decoded bitmap, plus the trailing add cell.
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
            ViewHolder holder = null;
            if (convertView == null) {

                convertView = inflater.inflate(
                        R.layout.grid_item1, parent,
                        false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Position 8 exists only when eight photos are loaded. That would be the add cell, so
            // it is hidden, which caps the grid at eight photos.
            if (position != 8) {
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
         * Created with the no-argument constructor while the adapter is built in initView on the
         * UI thread, so handleMessage runs there and can touch views.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 3:
                        adapter.notifyDataSetChanged();
                        // Width counts the visible cells, leaving out the hidden ninth. For
                        // example, three photos give a count of 4 and a width of 416*density
                        // pixels; eight photos give a count of 9 but a width of only
                        // 8*104*density.
                        int totalWidth = adapter.getCount() ==
                                9 ? (adapter
                                .getCount() - 1) : adapter
                                .getCount();
                        tablegrid.getLayoutParams().width = (int) (totalWidth
                                * 104
                                * density);
                        break;
                }
                super.handleMessage(msg);
            }
        };

        /**
         * Decodes every path in Bimp.drr from index Bimp.max onward. The loop ends when Bimp.max
         * catches up with the list size, so calling it again only decodes new entries.
         */
        public void loading() {
            new Thread(new Runnable() {
                public void run() {
                    // Locking on Bimp.class keeps overlapping update() calls, for example from
                    // onCreate and a quick onRestart, from decoding the same index twice.
                    synchronized (Bimp.class) {
                    while (Bimp.max != Bimp.drr.size()) {
                        // Captures Bimp.max before the attempt so the catch block can tell where
                        // the failure happened.
                        final int index = Bimp.max;
                        try {
                            String path = Bimp.drr.get(Bimp.max);
                            Bitmap bm = Bimp.revitionImageSize(path);
                            Bimp.bmp.add(bm);
                            Bimp.max += 1;
                            final String newStr = path.substring(
                                    path.lastIndexOf("/") + 1,
                                    path.lastIndexOf("."));
                            FileUtils.saveBitmap(bm, "" + newStr);
                            Message message = new Message();
                            message.what = 3;
                            handler.sendMessage(message);
                        } catch (IOException e) {

                            e.printStackTrace();
                            // If the failure came before Bimp.max advanced, the unreadable path is
                            // dropped and the same index now points at the next path. If it came
                            // after, in saveBitmap, the photo stays.
                            if (Bimp.max == index) {
                                Bimp.drr.remove(index);
                            }
                        }
                    }
                    }
                    // Sends one more refresh after the loop, so the grid is redrawn even when
                    // there was nothing new to decode.
                    Message message = new Message();
                    message.what = 3;
                    handler.sendMessage(message);
                }
            }).start();
        }

    }

    @Override
    protected void onRestart() {
        // Reloads photos that the album or preview screens added or removed in Bimp.drr while this
        // activity was stopped.
        adapter.update();
        tablegrid.setAdapter(adapter);
        // Uses the current count at once; the handler sets the width again after the background
        // load finishes.
        int totalWidth = adapter.getCount() == 9 ? (adapter.getCount() - 1)
                : adapter.getCount();
        tablegrid.getLayoutParams().width = (int) (totalWidth * 104 * density);
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        try {
            // Empties the static photo state so a later publish screen does not inherit these
            // photos. Any exception here is ignored so that super.onDestroy still runs.
            Bimp.bmp.clear();
            Bimp.drr.clear();
            Bimp.max = 0;
            ImageGridAdapter.map.clear();
        } catch (Exception e) {
        }
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Starts analytics page tracking under mPageName; onPause ends it under the same name.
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
     * 校验后上传当前图片并发布
     */
    public void publish() {
        // verify shows its own toasts, so nothing else happens when it fails. The loading dialog
        // is shown only after it passes.
        boolean verify = verify();
        try {

            if (verify) {
                DialogManager.getInstance()
                        .createLoadingDialog(PublishFootBallActivity.this,
                                getString(R.string.publishing)).show();
                // Maps a missing network to 2 and an available one to 0; only 0 starts the upload
                // chain.
                int result = !NetworkUtils
                        .isNetworkAvailable(PublishFootBallActivity.this) ? 2
                        : 0;
                if (result == 0) {
                    // Resets the upload cursor and the URL buffer so a retry starts from the first
                    // photo with no leftover URLs.
                    picIndex = 0;
                    stringBuffer.setLength(0);
                    // Takes the text between the last '/' and the last '.', so "a/b/photo1.png"
                    // gives "photo1", which becomes SDPATH + "photo1.JPEG".
                    String newStr = Bimp.drr.get(picIndex).substring(
                            Bimp.drr.get(picIndex).lastIndexOf("/") + 1,
                            Bimp.drr.get(picIndex).lastIndexOf("."));
                    String picPath = FileUtils.SDPATH + newStr + ".JPEG";
                    upload(picPath);
                } else {
                    CommonTools.dismissProgressDialog();
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.showToast(
                            PublishFootBallActivity.this,
                            R.string.useless_network);
                    return;
                }
            }
        } catch (Exception e) {
            // Any exception while starting the chain closes the dialog and shows the
            // publish-failed toast.
            e.printStackTrace();
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(PublishFootBallActivity.this, R.string.publish_fail);
        }
    }
}
