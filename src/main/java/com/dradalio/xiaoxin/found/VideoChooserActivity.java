/*
 * Runs in three stages. It gets a video from a system activity and turns its Uri into a file path.
 * It then uploads that file with YoukuUploader, and on success posts the education entry with the
 * returned video id on a worker thread. The selected school lives in user and can be replaced from
 * list. Submit needs both a path and a school. mHandler returns result 30 only on a "201" reply.
 */
package com.dradalio.xiaoxin.found;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogItemManager;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.youku.uploader.IUploadResponseHandler;
import com.dradalio.xiaoxin.youku.uploader.IYoukuUploader;
import com.youku.uploader.YoukuUploader;

/**
 * 校园达人发布视频：extra "video" 为 "shooting" 时先拍一段视频，为 "local" 时从本地选一段；
 * 写上说明，选好学校(extra "user" 为当前的学校 Clazz 或 "", "list" 为可选的学校)，
 * 把视频传到视频网站拿到视频 id，再 POST api/v2/education/addEducation(eduVideo 为视频 id, eduType "3" 校园达人)，
 * 成功(201)后以结果码 30 返回。
 */
public class VideoChooserActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes for the capture and pick intents; onActivityResult handles both the same way.
	 */
	private static final int TAKE_VIDEO = 1;
	private static final int PICK_VIDEO = 2;

	private Button back, btn_submit;
	private TextView tv_video, tv_school, tv_progress;
	private EditText et_content;
	/**
	 * null when extra "user" is not a Clazz (for example ""), which blocks submit until a school
	 * is picked.
	 */
	private Clazz user;
	/**
	 * Stays empty when extra "list" is not an ArrayList; the school dialog then does not open.
	 */
	private ArrayList<Clazz> list = new ArrayList<Clazz>();
	/**
	 * Empty until a pick returns a usable path; submit refuses while it is empty.
	 */
	private String videoPath = "";
	/**
	 * One uploader for the screen's lifetime, so back cancels the same upload that upload()
	 * started.
	 */
	private IYoukuUploader uploader = new YoukuUploader();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_video_chooser);
		Serializable u = getIntent().getSerializableExtra("user");
		if (u instanceof Clazz) {
			user = (Clazz) u;
		}
		Serializable l = getIntent().getSerializableExtra("list");
		// Only the outer ArrayList type is checked; the elements are assumed to be Clazz.
		if (l instanceof ArrayList) {
			list = (ArrayList<Clazz>) l;
		}
		findViewById();
		initView();
		// Opens the picker only on a fresh start, not when the activity is recreated with saved
		// state.
		if (savedInstanceState == null) {
			chooseVideo();
		}
	}

	@Override
	protected void findViewById() {
		back = (Button) findViewById(R.id.back);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		tv_video = (TextView) findViewById(R.id.tv_video);
		tv_school = (TextView) findViewById(R.id.tv_school);
		tv_progress = (TextView) findViewById(R.id.tv_progress);
		et_content = (EditText) findViewById(R.id.et_content);
	}

	@Override
	protected void initView() {
		back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		tv_video.setOnClickListener(this);
		tv_school.setOnClickListener(this);
		tv_school.setText(user == null ? "暂无学校" : user.schoolName);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				DialogManager.getInstance().cancelDialog();
				if ("201".equals(msg.obj)) {
					CommonTools.showToast(VideoChooserActivity.this, "发布成功!");
					setResult(30, new Intent());
					finish();
				} else {
					CommonTools.showToast(VideoChooserActivity.this, "发布失败!");
				}
			}
		};
	}

	/** 拍摄或从本地选视频 */
	private void chooseVideo() {
		// Any value other than "shooting", including a missing extra, opens the gallery picker.
		if ("shooting".equals(getIntent().getStringExtra("video"))) {
			startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), TAKE_VIDEO);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
			intent.setType("video/*");
			startActivityForResult(intent, PICK_VIDEO);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a result without a Uri keeps the previous path and label.
		if ((requestCode == TAKE_VIDEO || requestCode == PICK_VIDEO) && resultCode == RESULT_OK
				&& data != null && data.getData() != null) {
			videoPath = pathOf(data.getData());
			tv_video.setText(videoPath);
		}
	}

	/** content:// 的视频换成文件路径, file:// 直接取路径 */
	private String pathOf(Uri uri) {
		// file Uris already hold the path; any other Uri is resolved through the media DATA
		// column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Video.Media.DATA },
				null, null, null);
		// Stays "" when the query gives no cursor or no row. A null column value also becomes "",
		// so callers can test with equals.
		String path = "";
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path == null ? "" : path;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Cancels any running upload before closing, so its callbacks stop reaching this
			// screen.
			uploader.cancel();
			finish();
			break;
		case R.id.tv_video:
			chooseVideo();
			break;
		case R.id.tv_school:
			if (list.size() > 0) {
				final String[] names = new String[list.size()];
				// Preselects the school whose schoolId matches the current one; otherwise it stays
				// on the first entry.
				int which = 0;
				for (int i = 0; i < list.size(); i++) {
					names[i] = list.get(i).schoolName;
					if (user != null && list.get(i).schoolId.equals(user.schoolId)) {
						which = i;
					}
				}
				DialogItemManager.getInstance().setSingleChoiceItems(this, names, "选择学校", which,
						new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
								user = list.get(position);
								tv_school.setText(names[position]);
								DialogItemManager.getInstance().cancelAlertDialog();
							}
						}).show();
			}
			break;
		case R.id.btn_submit:
			// Checked in order: video, school, network; upload starts only when all three pass.
			if (videoPath.equals("")) {
				CommonTools.showToast(this, "请选择视频!");
			} else if (user == null) {
				CommonTools.showToast(this, "暂无学校，不能发布!");
			} else if (!NetworkUtils.isNetworkAvailable(this)) {
				CommonTools.showToast(this, "网络连接不可用!");
			} else {
				upload();
			}
			break;
		}
	}

	/** 把视频传到视频网站, 拿到视频 id 后发布 */
	private void upload() {
		// The loading dialog stays open through both upload and publish; it is closed by
		// onFailure, by a JSON error in publish, or by mHandler.
		DialogManager.getInstance().createLoadingDialog(this, "正在上传...").show();
		HashMap<String, String> youKuData = new HashMap<String, String>();
		HashMap<String, String> params = new HashMap<String, String>();
		// The description text doubles as the video title, and file_name carries the full local
		// path.
		params.put("title", et_content.getText().toString().trim());
		params.put("file_name", videoPath);
		uploader.upload(youKuData, params, new IUploadResponseHandler() {
			@Override
			public void onProgressUpdate(int progress) {
				// progress is shown as a percentage, for example 42 gives "42%".
				tv_progress.setText(progress + "%");
			}

			@Override
			public void onStart() {
				tv_progress.setText("0%");
			}

			@Override
			public void onSuccess(JSONObject obj) {
				// optString turns a missing video_id into "", which is still posted as eduVideo.
				publish(obj.optString("video_id"));
			}

			@Override
			public void onFailure(JSONObject obj) {
				DialogManager.getInstance().cancelDialog();
				CommonTools.showToast(VideoChooserActivity.this, "上传失败!");
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onLogin() {
			}
		});
	}

	/** POST api/v2/education/addEducation {eduClassId,eduContent,eduPic,eduVideo,eduType:"3",eduStudentId,eduschoolId}, 成功为 201 */
	private void publish(String videoId) {
		final String uid = UserPreference.getInstance(this).getUid();
		final String token = UserPreference.getInstance(this).getToken();
		final String url = Global.TestApi + "api/v2/education/addEducation";
		final JSONObject obj = new JSONObject();
		try {
			// user is non-null here because submit checked it; the class, student and school ids
			// all come from the selected Clazz.
			obj.put("eduClassId", user.classId);
			obj.put("eduContent", et_content.getText().toString().trim());
			obj.put("eduPic", "");
			obj.put("eduVideo", videoId);
			obj.put("eduType", "3");
			obj.put("eduStudentId", user.studentId);
			obj.put("eduschoolId", user.schoolId);
		} catch (JSONException e) {
			e.printStackTrace();
			// Closes the dialog opened in upload, since no reply will reach mHandler after this
			// return.
			DialogManager.getInstance().cancelDialog();
			return;
		}
		new Thread() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				// The reply string becomes msg.obj; mHandler on the main thread compares it with
				// "201".
				msg.obj = JsonUtil.jsonDataPost(obj.toString(), url, uid, token);
				mHandler.sendMessage(msg);
			}
		}.start();
	}
}
