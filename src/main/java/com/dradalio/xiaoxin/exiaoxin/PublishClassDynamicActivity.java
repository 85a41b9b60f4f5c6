/*
 * Lets a user compose a class post from text, emoticons and camera or gallery pictures, send it to
 * the server and optionally copy it to their own friend circle. Picture paths sit in Bimp's static
 * lists, shared with other screens: Bimp.drr holds the paths, and GridAdapter.loading() decodes
 * each into Bimp.bmp and saves a copy under the file's stem. On Complete, verify() runs, upload()
 * sends those copies one at a time, and publish() posts the collected file URLs with the text from
 * a worker thread. Results come back through mHandler, and Bimp is cleared on back, on success and
 * in onDestroy.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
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
import com.dradalio.xiaoxin.adapter.FacesAdapter;
import com.dradalio.xiaoxin.adapter.ImageGridAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.util.Bimp;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.FileUtils;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;
import com.dradalio.xiaoxin.view.NoScrollGridView;
import com.dradalio.xiaoxin.view.ResizeLayout;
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
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表班级动态
 */
public class PublishClassDynamicActivity extends BaseActivity implements OnClickListener {

    /**
     * The trimmed text of this field has emoji removed by Utils.filterEmoji and is sent as
     * eventInfo; emoticons picked from the face grid are appended to it as their smiley text.
     */
    private EditText et_content;

    /**
     * back discards the picked pictures and closes the screen; complete starts the verify, upload
     * and publish chain.
     */
    private Button complete, back;

    /**
     * Request code used when starting the camera app; onActivityResult matches it to tell a camera
     * result from the class selection result, which uses 30.
     */
    private static final int TAKE_PICTURE = 0x000000;

    /**
     * File the camera app is told to write to. photo() sets it before starting the camera, and
     * onActivityResult reads it back, because the result intent is not used to find the picture.
     */
    private String path = "";
    /**
     * Created on the first showPopupWindow() call and reused after that.
     */
    private PopupWindow popupWindow;

    /**
     * Emoticon grid. Its visibility decides, on each resize message, whether the emoticon bar
     * stays visible.
     */
    private GridView gridView;

    private FacesAdapter faceadapter;

    private ImageButton fancebtn;// 表情图标

    /**
     * True while the emoticon grid is shown in place of the keyboard. A tap on the text field sets
     * it back to false.
     */
    private boolean flagfance = false;// 是否显示表情
    private LinearLayout fancelayout;
    private ImageView fance_layout_line;
    /**
     * Hidden when the caller already supplied a class id, because no class needs to be chosen
     * then.
     */
    private RelativeLayout selectgrade;// 筛选年级的布局
    private NoScrollGridView noScrollgridview;
    /**
     * Backs the thumbnail grid; its update() decodes any new paths in Bimp.drr.
     */
    private GridAdapter adapter;
    private TextView title_string;
    private RelativeLayout title_layout;

    /**
     * uploadIndex is the index in Bimp.drr of the picture currently uploading. It is reset to 0 for each
     * publish.
     */
    private int uploadIndex = 0;// 压缩图片计数
    private RelativeLayout title_right_layout;
    /**
     * Smiley texts. A click at position i in the face grid appends sarray[i], so the face list
     * must keep the same order as this array.
     */
    String[] sarray;

    /**
     * When true, a successful class post is also sent to the user's own friend circle.
     * synchronous_btn toggles it.
     */
    private boolean flag = false;// 是否是同步到朋友圈

    /**
     * Set by publish() so that the success handler can pass the same file URLs on to
     * publishFriendCricle().
     */
    private String picStr = "";// 图片地址
    /**
     * Only held for a moment in photo() to check that a camera can be opened.
     */
    private Camera camera;
    /**
     * Collects uploaded file URLs, each followed by ";". After two uploads it holds "u1;u2;",
     * which splits into 2 pieces and is compared with Bimp.drr.size().
     */
    private StringBuffer stringBuffer;// 存放图片的id
    private TextView classname;// 显示班级名称的textview

    /**
     * Class id used in the post URL. An empty or null value means no class is chosen yet, and
     * verify() refuses to publish.
     */
    private String cid = "";
    private ResizeLayout resizeLayout;
    private ImageButton synchronous_btn;
    private ImageGridAdapter imageGridAdapter;
    /**
     * Filled by getFaceID() with the drawable id of each of the 92 emoticons.
     */
    private int[] imageIds = new int[92];// 92个表情的id资源
    /**
     * BIGGER and SMALLER are sent as arg1 of message 2 and tell whether the root layout grew or
     * shrank.
     */
    private static final int BIGGER = 1;// resizeLayout变大的标记
    private static final int SMALLER = 2;// resizeLayout变小的标记

    /**
     * Selected position in the class list. It is passed to the selection screen and updated from
     * its result, and -1 means nothing is selected.
     */
    private int index = -1;// 当前选中的班级下标

    /**
     * Page name reported to the Umeng analytics calls in onResume and onPause.
     */
    private final String mPageName = "PublishClassDynamicActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_publicclassdynamic);

        cid = getIntent().getStringExtra("classId");
        // The inherited mHandler carries results from worker threads and the resize listener to
        // the main thread. Code 0 is a successful friend circle sync, 1 a failed sync, 2 a resize,
        // 3 a successful class post and 4 a failed one.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:

                        DialogManager.getInstance().cancelDialog();
                        break;
                    case 1:
                        CommonTools.showToast(PublishClassDynamicActivity.this, R.string.publish2Circle_fail);
                        break;
                    case 2:
                        // The layout grows when the keyboard closes. The emoticon bar stays only
                        // if the face grid is showing, so closing the keyboard while typing hides
                        // the whole bar.
                        if (msg.arg1 == BIGGER) {// resizeLayout变大
                            // 如果gridView是在显示
                            if (gridView.getVisibility() == View.VISIBLE) {
                                fancelayout.setVisibility(View.VISIBLE);
                            } else {// 当键盘收起时
                                fancelayout.setVisibility(View.GONE);
                                fance_layout_line.setVisibility(View.GONE);
                            }
                        } else {//变小
                            // The layout shrinks when the keyboard opens. The bar is shown above
                            // the keyboard, and the divider that belongs to the face grid is
                            // hidden.
                            fancelayout.setVisibility(View.VISIBLE);
                            fance_layout_line.setVisibility(View.GONE);
                        }

                        break;

                    case 3:
                        // After the post succeeds, the shared picture lists and the selection map
                        // are emptied, so that the next compose screen and the picker start with
                        // nothing selected.
                        DialogManager.getInstance().cancelDialog();
                        // 清空
                        Bimp.bmp.clear();
                        Bimp.drr.clear();
                        Bimp.max = 0;
                        ImageGridAdapter.map.clear();

                        CommonTools.showToast(PublishClassDynamicActivity.this, R.string.publish_success);
                        // picStr still holds the file URLs set by publish(), so the friend circle
                        // copy reuses the uploaded files and does not upload them again.
                        if (flag) {// 如果同步到朋友圈
                            // 同步到朋友圈
                            publishFriendCricle(picStr);
                        }

                        // The saved picture copies are deleted, and the "com.GetClassDynamic"
                        // broadcast lets listening screens reload the class posts before this one
                        // closes.
                        FileUtils.deleteDir();
                        Intent intent = new Intent("com.GetClassDynamic");
                        sendBroadcast(intent);
                        finish();
                        break;
                    case 4:
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(PublishClassDynamicActivity.this, R.string.publish_fail);
                        break;
                }
            }
        };

        // Views must be looked up first, because initView() sets listeners on them.
        findViewById();
        initView();
    }

    /**
     * Every view used later is assigned here. initView() and the click handlers assume none of
     * them is null.
     */
    @Override
    protected void findViewById() {
        back = (Button) findViewById(R.id.set_setting_black);
        complete = (Button) findViewById(R.id.complete);
        title_layout = (RelativeLayout) findViewById(R.id.title_layout);
        selectgrade = (RelativeLayout) findViewById(R.id.selectgrade);
        title_right_layout = (RelativeLayout) findViewById(R.id.title_right_layout);
        title_string = (TextView) findViewById(R.id.title_string);
        classname = (TextView) findViewById(R.id.classname);
        synchronous_btn = (ImageButton) findViewById(R.id.synchronous_btn);
        synchronous_btn.setOnClickListener(this);
        et_content = (EditText) findViewById(R.id.et_content);
        noScrollgridview = (NoScrollGridView) findViewById(R.id.noScrollgridview);
        resizeLayout = (ResizeLayout) findViewById(R.id.publishd_homework_linearLayout);
        fancebtn = (ImageButton) findViewById(R.id.fance_imange_btn);
        gridView = (GridView) findViewById(R.id.friendcricle_gv);
        fancelayout = (LinearLayout) findViewById(R.id.fance_imange_layout);
        fance_layout_line = (ImageView) findViewById(R.id.fance_layout_line);

    }

    @Override
    protected void initView() {

        // A class id given by the caller fixes the class, so the class selector is hidden.
        if (!TextUtils.isEmpty(cid)) {
            selectgrade.setVisibility(View.GONE);
        }

        // The listener runs on each layout size change and only compares heights. The visibility
        // work is done in the handler's case 2.
        resizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {

            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                int change = BIGGER;
                if (h < oldh) {
                    change = SMALLER;
                }
                Message msg = mHandler.obtainMessage();
                msg.what = 2;
                msg.arg1 = change;
                mHandler.sendMessage(msg);
            }
        });
        back.setOnClickListener(this);

        back.setVisibility(View.VISIBLE);
        title_layout.setVisibility(View.VISIBLE);
        title_string.setText("发布动态");
        title_right_layout.setVisibility(View.VISIBLE);
        complete.setText("完成");
        complete.setOnClickListener(this);
        // The face adapter is built from getFaceID(), which also fills imageIds. Clicks below
        // index into sarray by the same position.
        sarray = getResources().getStringArray(R.array.default_smiley_texts);
        faceadapter = new FacesAdapter(getFaceID(), this);
        gridView.setAdapter(faceadapter);
        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                et_content.append(sarray[position]);
            }
        });
        et_content.setOnClickListener(this);
        fancebtn.setOnClickListener(this);
        // A long press hides the keyboard, and returning false lets the field's own long-press
        // handling, such as text selection, still run.
        et_content.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                // getCurrentFocus() can return null. The resulting exception is swallowed, so the
                // keyboard is simply left as it is.
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(PublishClassDynamicActivity.this.getCurrentFocus().getWindowToken(), 0);

                } catch (Exception e) {

                }
                return false;
            }
        });
        // Decodes any paths already present in Bimp.drr before the grid is attached. The
        // thumbnails appear once loading() posts its refresh message.
        adapter = new GridAdapter(this);
        adapter.update();
        noScrollgridview.setAdapter(adapter);
        noScrollgridview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Position 8 is the add cell, which is hidden once eight pictures are shown, so
                // taps on it are ignored.
                if(arg2!=8){
                    adapter.setIsDelete(false);
                    adapter.notifyDataSetChanged();
                    // The cell just after the last picture is the add cell. It closes the keyboard
                    // and emoticon panel, then offers camera or gallery. Any other cell opens the
                    // picture viewer at that index.
                    if (arg2 == Bimp.bmp.size()) {
                        try {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(PublishClassDynamicActivity.this.getCurrentFocus().getWindowToken(), 0);
                            fancelayout.setVisibility(View.GONE);
                            fance_layout_line.setVisibility(View.GONE);
                            gridView.setVisibility(View.GONE);
                        } catch (Exception e) {

                        }
                        adapter.setIsDelete(false);
                        adapter.notifyDataSetChanged();
                        // New pictures are written to external storage, so the chooser only opens
                        // when that storage is mounted.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            showPopupWindow();
                        } else {
                            CommonTools.showToast(PublishClassDynamicActivity.this, "请确认已经插入SD卡!");
                        }
                    } else {
                        // PhotoActivity receives the tapped index as "ID". It works on the shared
                        // Bimp lists, and any change shows up when this grid is redrawn.
                        Intent intent = new Intent(PublishClassDynamicActivity.this, PhotoActivity.class);
                        intent.putExtra("ID", arg2);
                        startActivity(intent);
                    }

                }

            }
        });
        // 子条目长按点击事件
        noScrollgridview.setOnItemLongClickListener(new OnItemLongClickListener() {
            // A long press turns on delete badges for all picture cells. Returning true consumes
            // the event, so no click follows.
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setIsDelete(true);
                adapter.notifyDataSetChanged();
                return true;
            }
        });

        selectgrade.setOnClickListener(this);
    }

    // 获取Camera对象，失败时返回null
    public Camera getCameraInstance() {
        // Camera.open() throws when no camera exists or when another client holds it. The
        // exception becomes a null result, which photo() reports with a toast.
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e) {
        }
        return c;
    }

    // 拍照
    public void photo() {
        // The camera is opened only to test that it is available, and is released at once so the
        // external camera app can open it.
        camera = getCameraInstance();
        if (camera == null) {
            CommonTools.showToast(PublishClassDynamicActivity.this, "亲，请检查摄像头是否存在或是否损坏");
        } else {
            camera.release();
            camera = null;
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            File dir = new File(Environment.getExternalStorageDirectory() + "/formats/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The file is named after the current time in milliseconds, for example
            // 1700000000000.jpg, inside /formats/ on external storage.
            File file = new File(Environment.getExternalStorageDirectory() + "/formats/", String.valueOf(System.currentTimeMillis()) + ".jpg");
            path = file.getPath();
            Uri imageUri = Uri.fromFile(file);
            // With EXTRA_OUTPUT the camera app writes the full picture to this file, and
            // onActivityResult decodes it from path.
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(openCameraIntent, TAKE_PICTURE);
        }
    }

    /**
     * 显示选择图片的方式
     */

    private void showPopupWindow() {

        // The popup is anchored to the bottom of the thumbnail grid. Its three buttons route to
        // onClick by their ids.
        View view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popmenuquan, null);

        Button item_popupwindows_camera = (Button) view.findViewById(R.id.item_popupwindows_camera);
        Button item_popupwindows_Photo = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button item_popupwindows_cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);

        item_popupwindows_cancel.setOnClickListener(this);
        item_popupwindows_Photo.setOnClickListener(this);
        item_popupwindows_camera.setOnClickListener(this);

        // The popup is built once. The focus and outside-touch settings together with a background
        // drawable let a tap outside or the back key dismiss it.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(this);

            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);

            popupWindow.setContentView(view);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setAnimationStyle(R.style.popuStyle);
        }
        popupWindow.showAtLocation(noScrollgridview, Gravity.BOTTOM, 0, 0);
        popupWindow.update();
    }

    /**
     * 点击完成时，验证
     *
     * @return
     */
    public boolean verify() {
        // Checks the class first, then whether there is content. The condition groups as (text
        // non-empty && non-null) || pictures present. Empty text with one picture passes, text
        // with no pictures passes, and with no class nothing passes.
        boolean flag = false;
        if (TextUtils.isEmpty(cid)) {
            CommonTools.showToast(PublishClassDynamicActivity.this, "请先选择班级！");

        } else if (!"".equals(et_content.getText().toString().trim()) && et_content.getText().toString().trim() != null || Bimp.drr.size() > 0) {
            flag = true;
        } else {
            CommonTools.showToast(PublishClassDynamicActivity.this, R.string.not_null);
        }
        return flag;
    }

    /**
     * 上传图片到服务器
     *
     * @param picsUrl
     */
    private void upload(String picsUrl) {

        // Sends one picture as multipart field "myFile" to Global.requestURL with an explicit Host
        // header. Each success starts the next upload, so uploads never overlap, and the last
        // success calls publish().
        File file = new File(picsUrl);
        if (file != null) {
            RequestParams params = new RequestParams();
            try {
                // RequestParams.put(String, File) throws FileNotFoundException when the copy saved
                // by loading() is missing. The catch below then closes the loading dialog without
                // a toast.
                params.put("myFile", file);
                params.put("myFiletype", "png");
                AsyncHttpClient client = new AsyncHttpClient();
                Header[] headers = {new BasicHeader("Host", "api.school-app.example")};

                client.post(PublishClassDynamicActivity.this, Global.requestURL, headers, params, null, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        try {
                            String url = JsonUtil.getFileUrlBig(content);
                            // JsonUtil.getFileUrlBig pulls the file URL out of the response body.
                            // For three pictures, the third success leaves "u1;u2;u3;", and its 3
                            // pieces equal Bimp.drr.size(), so publish runs.
                            stringBuffer.append(url + ";");

                            // 将所有的文件上传完毕后，将此条记录提交到服务器处理
                            if (stringBuffer.toString().split(";").length == Bimp.drr.size()) {
                                publish(stringBuffer.toString());
                            } else {
                                // 继续上传下一张图片
                                String Str = new String();
                                // Uploads run one after another. The next one starts only from
                                // this success callback, and uploadIndex is the index into Bimp.drr of the
                                // picture being sent.
                                uploadIndex = uploadIndex + 1;
                                if (uploadIndex < Bimp.drr.size()) {
                                    // Takes the stem between the last "/" and the last ".":
                                    // "/a/b/IMG_01.jpg" becomes "IMG_01", then FileUtils.SDPATH +
                                    // "IMG_01.JPEG", the name loading() passed to
                                    // FileUtils.saveBitmap.
                                    Str = Bimp.drr.get(uploadIndex).substring(Bimp.drr.get(uploadIndex).lastIndexOf("/") + 1, Bimp.drr.get(uploadIndex).lastIndexOf("."));
                                    String picsUrl = FileUtils.SDPATH + Str + ".JPEG";
                                    upload(picsUrl);
                                } else {
                                    // If uploadIndex has run past the list while the address count still
                                    // differs, the publish is abandoned and the loading dialog is
                                    // closed.
                                    DialogManager.getInstance().cancelDialog();

                                    CommonTools.showToast(PublishClassDynamicActivity.this, R.string.publish_fail);
                                }
                            }
                        } catch (Exception e) {
                        }

                    }

                    // Any failed upload ends the chain. The URLs gathered so far stay in
                    // stringBuffer until the next Complete press replaces it.
                    @Override
                    public void onFailure(int statecode, Throwable error, String content) {
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(PublishClassDynamicActivity.this, R.string.publish_fail);
                    }
                });
            } catch (FileNotFoundException e) {
                DialogManager.getInstance().cancelDialog();
                e.printStackTrace();
            } catch (Exception e1) {
                // 失败
                DialogManager.getInstance().cancelDialog();
            }
        }
    }

    /**
     * 提交到服务器
     *
     * @param url
     */
    protected void publish(String url) {
        // Runs on the main thread, from the Complete click or from the last upload callback. It
        // reads the text here and does the network call on a new thread.
        picStr = url;
        final String content = Utils.filterEmoji(et_content.getText().toString().trim()).trim();
        if (Bimp.drr != null) // 添加照片
        {
            // Text made only of emoji becomes empty after filtering. With no pictures this gives
            // the "expressions not supported" toast, not the generic empty message from verify().
            if (content.length() == 0 && Bimp.drr.size() <= 0) {
                DialogManager.getInstance().cancelDialog();
                CommonTools.showToast(PublishClassDynamicActivity.this, R.string.not_support_expressions_submitted);
                return;
            }
        }

        // Posts to the events of the chosen class, so cid must be set by then, which verify()
        // ensures.
        final String reqUrl = Global.UrlApi + "api/v2/classes/" + cid + "/events";
        new Thread() {
            public void run() {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("eventInfo", content);// 表情
                    obj.put("eventImage", url);// 图片

                    String result = JsonUtil.jsonDataPost(obj.toString(), reqUrl,
                            UserPreference.getInstance(PublishClassDynamicActivity.this).getUid(), UserPreference.getInstance(PublishClassDynamicActivity.this).getToken());
                    System.out.println("result>>>>>>>>>>>" + result);
                    // Only the string "201" counts as success. Any other result sends message 4,
                    // the failure toast.
                    if (result.equals("201")) {
                        mHandler.sendEmptyMessage(3);
                    } else {
                        mHandler.sendEmptyMessage(4);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 同步到朋友圈
     */
    private void publishFriendCricle(final String url) {
        // Posts the same text and file URLs to the current user's own events from a worker thread.
        // It reports through messages 0 and 1, which only close the dialog or show a toast.
        final String reqUrl = Global.UrlApi + "api/v2/users/" + UserPreference.getInstance(this).getUid() + "/events";
        new Thread() {
            public void run() {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("eventInfo", Utils.filterEmoji(et_content.getText().toString()).trim());
                    obj.put("eventImage", url);
                    String result = JsonUtil.jsonDataPost(obj.toString(), reqUrl,
                            UserPreference.getInstance(PublishClassDynamicActivity.this).getUid(), UserPreference.getInstance(PublishClassDynamicActivity.this).getToken());
                    System.out.println("result------------" + result);
                    // Success here only cancels the dialog, because message 3 already showed the
                    // publish toast and finished the screen.
                    if (result.equals("201")) {
                        mHandler.sendEmptyMessage(0);

                    } else {
                        mHandler.sendEmptyMessage(1);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_content:
                // Tapping the text field returns to keyboard mode: the face grid is hidden and the
                // emoticon icon is reset.
                flagfance = false;
                gridView.setVisibility(View.GONE);
                fance_layout_line.setVisibility(View.GONE);
                fancebtn.setBackgroundResource(R.drawable.fance_backfround);

                break;
            case R.id.fance_imange_btn:
                try {
                    // The first press hides the keyboard and shows faces with the pencil icon. The
                    // next press toggles the keyboard back and hides faces. A null focus throws
                    // inside the try, and the state is left unchanged.
                    if (!flagfance) {
                        flagfance = true;
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        fancebtn.setBackgroundResource(R.drawable.pencile_up);
                        gridView.setVisibility(View.VISIBLE);
                        fance_layout_line.setVisibility(View.VISIBLE);

                    } else {
                        flagfance = false;
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        gridView.setVisibility(View.GONE);
                        fance_layout_line.setVisibility(View.GONE);
                        fancebtn.setBackgroundResource(R.drawable.fance_backfround);

                    }

                } catch (Exception e) {

                }

                break;
            case R.id.selectgrade://班级选择事件
                // Uses request code 30. onActivityResult accepts only result code 40, which
                // carries the chosen Clazz and its index.
                Intent intent = new Intent(PublishClassDynamicActivity.this, ClassDynamicSelectClassActivity.class);
                intent.putExtra("index", index);
                startActivityForResult(intent, 30);
                break;
            case R.id.synchronous_btn:
                // Each press flips the sync choice and switches the button image between open and
                // closed.
                if (flag) {// 点击后，不同步到朋友圈
                    flag = false;
                    synchronous_btn.setBackgroundResource(R.drawable.close);
                } else {// 点击后，同步到朋友圈
                    flag = true;
                    synchronous_btn.setBackgroundResource(R.drawable.open);
                }
                break;

            case R.id.item_popupwindows_cancel:
                popupWindow.dismiss();
                break;
            case R.id.item_popupwindows_Photo:

                // The gallery picker is not started for a result. Its paths appear in Bimp.drr and
                // are decoded in onRestart.
                openActivity(TestPicActivity.class);
                popupWindow.dismiss();
                break;
            case R.id.item_popupwindows_camera:

                photo();
                popupWindow.dismiss();
                break;

            // The static lists would outlive this screen, so leaving by back clears them as on
            // success.
            case R.id.set_setting_black:
                // 清空
                Bimp.bmp.clear();
                Bimp.drr.clear();
                Bimp.max = 0;
                ImageGridAdapter.map.clear();
                finish();
                break;
            case R.id.complete:
                    // A fresh buffer and index are needed because a failed attempt can leave URLs
                    // and a non-zero index behind.
                    if (verify()) {
                        // Each publish attempt starts with an empty address buffer and uploadIndex back at
                        // 0, so nothing from an earlier attempt is counted.
                        stringBuffer = new StringBuffer();
                        uploadIndex = 0;
                        DialogManager.getInstance().createLoadingDialog(this, getString(R.string.publishing)).show();
                        // 没有添加图片时直接提交
                        if (Bimp.drr.size() == 0) {
                            // A text-only post goes straight to publish(""), so eventImage is sent
                            // as an empty string.
                            if (NetworkUtils.isNetworkAvailable(this)) {
                                publish("");
                            } else {
                                DialogManager.getInstance().cancelDialog();
                                CommonTools.showToast(PublishClassDynamicActivity.this, "网络连接不可用!");
                            }
                        } else {
                            // With pictures, the network check comes first. Without it, the first
                            // upload would only fail through its callback after the dialog is
                            // shown.
                            if (!NetworkUtils.isNetworkAvailable(this)) {
                                DialogManager.getInstance().cancelDialog();
                                CommonTools.showToast(PublishClassDynamicActivity.this, R.string.useless_network);
                                break;
                            }
                            // 上传第一张图片
                            String Str = new String();
                            // The first picture, uploadIndex == 0, is found the same way as in upload(). The
                            // stem between the last "/" and the last "." is looked up under
                            // FileUtils.SDPATH with ".JPEG".
                            Str = Bimp.drr.get(uploadIndex).substring(Bimp.drr.get(uploadIndex).lastIndexOf("/") + 1, Bimp.drr.get(uploadIndex).lastIndexOf("."));
                            String picsUrl = FileUtils.SDPATH + Str + ".JPEG";
                            upload(picsUrl);
                        }
                    }
                break;
            default:
                break;
        }
    }

    /**
     * 获取表情的id
     *
     * @return
     */
    public List<Map<String, Integer>> getFaceID() {
        // Reads drawables f001 to f092 through reflection, so adding an emoticon means adding the
        // drawable and raising the count 92 here and in imageIds.
        List<Map<String, Integer>> listId = new ArrayList<Map<String, Integer>>();
        DecimalFormat df = new DecimalFormat("000");
        // DecimalFormat("000") pads the number: i = 0 gives "f001" and i = 91 gives "f092".
        for (int i = 0; i < 92; i++) {
            Map<String, Integer> map = new HashMap<String, Integer>();
            String getid = "f" + df.format(i + 1);
            try {
                // The field is static, so the object passed to getInt is ignored. A missing field
                // throws NoSuchFieldException, and that emoticon is skipped, which leaves the list
                // shorter than 92.
                Field fid = R.drawable.class.getDeclaredField(getid);
                int faceid = R.drawable.class.getDeclaredField(getid).getInt(this);
                // Reads the same static field a second time as a boxed object and parses it, so
                // imageId equals faceid.
                int imageId = Integer.parseInt(fid.get(null).toString());
                imageIds[i] = imageId;
                map.put("faceid", faceid);
                listId.add(map);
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

        return listId;
    }

    @Override
    protected void onRestart() {
        // Pictures added by the picker while this screen was stopped are decoded here before the
        // grid is reattached.
        adapter.update();
        noScrollgridview.setAdapter(adapter);
        super.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PICTURE:
                // A camera picture is only added while fewer than eight are selected and the
                // camera app returned RESULT_OK.
                if (Bimp.drr.size() < 8 && resultCode == RESULT_OK) {
                    // path was set by photo(), so an empty path means no capture was started from
                    // this screen.
                    if (path != null && !path.equals("")) {

                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        opt.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, opt);

                        // 获取到这个图片的原始宽度和高度
                        int picWidth = opt.outWidth;
                        int picHeight = opt.outHeight;

                        // isSampleSize是表示对图片的缩放程度，比如值为2图片会缩小2倍
                        int isSampleSize = 1;

                        // 缩放的比例
                        if (picHeight > 800 || picWidth > 480) {
                            // Samples down by the smaller of the two ratios. A 2448 x 3264 picture
                            // gives heightRatio round(4.08) = 4 and widthRatio round(5.1) = 5, so
                            // 4 is used and about 612 x 816 is decoded.
                            int heightRatio = Math.round((float) picHeight / (float) 800);
                            int widthRatio = Math.round((float) picWidth / (float) 480);

                            if (heightRatio < widthRatio)
                                isSampleSize = heightRatio;
                            else
                                isSampleSize = widthRatio;
                        }
                        // 设置好缩放比例后，加载图片进内存
                        opt.inSampleSize = isSampleSize;
                        opt.inJustDecodeBounds = false;
                        Bitmap bm = BitmapFactory.decodeFile(path, opt);
                        // When Utils.readPictureDegree reports a non-zero angle, the bitmap is
                        // rotated by that angle before it is saved.
                        int degree = Utils.readPictureDegree(path);
                        if (degree != 0) {
                            bm = Utils.rotateBitmap(bm, degree);
                        }

                        // 将图片保存到sd卡
                        File mimgFile = null;
                        try {

                            // The copy is written to /mnt/sdcard/orange/ under a name made of the
                            // user id and the current time, so pictures taken one after another
                            // get distinct names.
                            File myCaptures = new File("/mnt/sdcard/orange/");
                            if (!myCaptures.exists()) {
                                myCaptures.mkdirs();
                            }
                            mimgFile = new File("/mnt/sdcard/orange/" + UserPreference.getInstance(this).getUid() + Utils.getMsgCurrentTime().trim() + ".png");
                            try {
                                mimgFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            FileOutputStream mout = new FileOutputStream(mimgFile);
                            // Compresses as JPEG at quality 80. This file, not the camera's
                            // original, is the one recorded in Bimp.drr.
                            bm.compress(Bitmap.CompressFormat.JPEG, 80, mout);
                            mout.close();
                            // 将bitmap回收
                            if (!bm.isRecycled()) {
                                // The bitmap is recycled after writing, because loading() decodes
                                // the saved file again for the thumbnail.
                                bm.recycle();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // The path is recorded here and loading() decodes it into Bimp.bmp.
                        Bimp.drr.add(mimgFile.getAbsolutePath());
                        // update() starts loading(), which decodes only the entries past Bimp.max,
                        // which is just this new picture.
                        adapter.update();
                    }
                }
                break;
            case 30:
                // 40 is the selection screen's success code. Other codes leave the class as it
                // was.
                if (resultCode == 40) {
                    Clazz c = (Clazz) data.getSerializableExtra("clazz");
                    cid = c.classId;
                    classname.setText(c.className);
                    index = data.getIntExtra("index", -1);
                }
                break;
            default:
                break;
        }

    }

    private void hideSoftInput(IBinder token) {
        // A null token means no window to hide the keyboard from, so nothing is done.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Shows one cell per decoded bitmap plus a trailing add cell. With three pictures, getCount()
     * is 4 and position 3 is the add cell.
     */
    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {

        private LayoutInflater inflater; // 视图容器
        private int selectedPosition = -1;// 选中的位置
        /**
         * When true, every picture cell shows a delete badge. A normal click or a tap on the add
         * cell sets it back to false.
         */
        private boolean isDelete = false;

        public boolean isDelete() {
            return isDelete;
        }

        public void setIsDelete(boolean delete) {
            isDelete = delete;
        }

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Only starts a background decode. The grid redraws later through the handler message.
         */
        public void update() {
            loading();
        }

        /**
         * The extra cell is the add-picture button, so an empty selection still shows one cell.
         */
        @Override
        public int getCount() {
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

        /**
         * Views are reused through a ViewHolder, so every branch below must set both the badge and
         * image visibility explicitly.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.grid_item, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.img);
                holder.delete = (ImageView) convertView.findViewById(R.id.delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (isDelete) {
                // The last cell is the add button and never gets a delete badge.
                if (getCount() - 1 != position) {
                    holder.delete.setVisibility(View.VISIBLE);
                    holder.delete.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 移除图片
                            Bimp.bmp.remove(position);
                            // Both lists are shortened at the same index, and Bimp.max drops by
                            // one so it still equals Bimp.drr.size(). For example, 3, 3 and 3
                            // become 2, 2 and 2, so loading() does not decode anything again.
                            Bimp.drr.remove(position);
                            Bimp.max--;
                            GridAdapter.this.notifyDataSetChanged();
                        }
                    });
                } else {
                    holder.delete.setVisibility(View.GONE);
                }

            } else {
                holder.delete.setVisibility(View.GONE);
            }

            holder.image.setVisibility(View.VISIBLE);
            // The add cell is hidden at position 8, which caps the grid at eight pictures.
            if (position == Bimp.bmp.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.addphoto));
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
            public ImageView delete;
        }

        /**
         * The adapter is created in initView on the main thread, so this handler runs there and
         * can refresh the grid for messages from the loading thread.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 3:
                        adapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        /**
         * Decodes every path from index Bimp.max to the end of Bimp.drr on a new thread. Each
         * picture is appended to Bimp.bmp, saved under its stem through FileUtils.saveBitmap, and
         * followed by a refresh message.
         */
        public void loading() {
            new Thread(new Runnable() {
                public void run() {
                    // Locking on Bimp.class keeps two loading runs from decoding the same index,
                    // because each reads and advances Bimp.max.
                    synchronized (Bimp.class) {
                    while (true) {
                        // With drr holding 5 paths and max at 3, entries 3 and 4 are decoded, max
                        // reaches 5, and the loop ends with a final refresh.
                        if (Bimp.max == Bimp.drr.size()) {
                            Message message = new Message();
                            message.what = 3;
                            handler.sendMessage(message);
                            break;
                        } else {
                            try {
                                String path = Bimp.drr.get(Bimp.max);
                                Bitmap bm = Bimp.revitionImageSize(path);
                                Bimp.bmp.add(bm);
                                Bimp.max += 1;
                                // The stem between the last "/" and the last "." is the name
                                // upload() later rebuilds to find this saved copy.
                                String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                                FileUtils.saveBitmap(bm, "" + newStr);
                                Message message = new Message();
                                message.what = 3;
                                handler.sendMessage(message);
                            } catch (IOException e) {
                                e.printStackTrace();
                                // A path that fails to decode is dropped at the same index, so the
                                // loop retries with the next path without moving max.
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
     * Clears the shared picture state when the screen is destroyed by any route, not only back or
     * success.
     */
    @Override
    protected void onDestroy() {
        // 清空
        Bimp.bmp.clear();
        Bimp.drr.clear();
        Bimp.max = 0;
        ImageGridAdapter.map.clear();
        super.onDestroy();
    }  
    
    /**
     * The page start and the session resume are reported together. onPause ends both with the same
     * page name, so each start has a matching end.
     */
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

}
