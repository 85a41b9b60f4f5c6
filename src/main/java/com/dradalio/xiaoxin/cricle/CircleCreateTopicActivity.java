/*
 * Lets the user write a topic title and description for a circle and post them. The header's right
 * button calls publish, which checks the input, builds the JSON body and posts it on a worker
 * thread. The reply string comes back through mHandler, which closes the loading dialog. It then
 * either shows a failure toast, or returns result code 31 with "isno" set to "is" and finishes.
 */
package com.dradalio.xiaoxin.cricle;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.dradalio.xiaoxin.view.HeaderLayout.HeaderStyle;

/**
 * 在圈子(extra "datamodel")里发表话题：标题和内容提交到 api/v2/topics，
 * 成功后以 resultCode 31、isno="is" 返回，圈子页据此刷新话题列表。
 */
public class CircleCreateTopicActivity extends BaseActivity {

	private HeaderLayout headerLayout;
	private EditText topic_title_edittext, topic_desc_edittext;
	/**
	 * May be null if the extra is missing; publish then sends an empty groupID.
	 */
	private CircleAndTopicModel datamodel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_create_topic_activity);
		AppManager.getInstance().addActivity(this);
		datamodel = (CircleAndTopicModel) getIntent().getSerializableExtra("datamodel");
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				DialogManager.getInstance().cancelDialog();
				String result = (String) msg.obj;
				// 失败时返回的是状态码的数字
				if (TextUtils.isDigitsOnly(result) && !"201".equals(result) && !"204".equals(result)) {
					CommonTools.showToast(CircleCreateTopicActivity.this, R.string.fail_to_request);
					return;
				}
				Intent data = new Intent();
				data.putExtra("isno", "is");
				// The result is set before finish, so the calling screen receives code 31 when
				// this one closes.
				setResult(31, data);
				finish();
			}
		};
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		topic_title_edittext = (EditText) findViewById(R.id.topic_title_edittext);
		topic_desc_edittext = (EditText) findViewById(R.id.topic_desc_edittext);
	}

	@Override
	protected void initView() {
		headerLayout.init(HeaderStyle.TITLE_LEFT_RIGHTBUTTON);
		headerLayout.setTilte("发表话题");
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
		headerLayout.leftButtoClickListener();
		headerLayout.setRightButtonTextAndListener("发布", null, new HeaderLayout.onRightButtonClickListener() {
			@Override
			public void onClick() {
				publish();
			}
		});
	}

	private void publish() {
		// Both fields are trimmed, so a title of only spaces is rejected as empty; the description
		// may be empty.
		final String title = topic_title_edittext.getText().toString().trim();
		final String desc = topic_desc_edittext.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			CommonTools.showToast(this, "请输入话题标题");
			return;
		}
		// The title is checked before the network, so an empty title is reported even when
		// offline.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			CommonTools.showToast(this, R.string.useless_network);
			return;
		}
		final JSONObject json = new JSONObject();
		try {
			json.put("groupID", datamodel == null ? "" : datamodel.groupID);
			json.put("topicName", title);
			json.put("topicDesc", desc);
		} catch (JSONException e) {
			// A JSONException is only logged, and the request still goes out with whatever fields
			// were put.
			e.printStackTrace();
		}
		// The handler closes this dialog whatever the reply is.
		DialogManager.getInstance().createLoadingDialog(this, "发布中...").show();
		new Thread() {
			@Override
			public void run() {
				// Posts with the uid and token from UserPreference, to the circle base address
				// that ServerSettings sets at startup.
				String result = JsonUtil.jsonDataPost(json.toString(), Global.UrlApiCircle + "api/v2/topics",
						UserPreference.getInstance(CircleCreateTopicActivity.this).getUid(),
						UserPreference.getInstance(CircleCreateTopicActivity.this).getToken());
				// The message's what stays at its default, because the handler looks only at obj.
				Message msg = mHandler.obtainMessage();
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}.start();
	}
}
