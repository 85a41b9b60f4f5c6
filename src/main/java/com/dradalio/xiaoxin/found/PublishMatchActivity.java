/*
 * Takes the team list from a static field of the detail screen chosen by "type" and keeps the
 * selected team as an index into that list. On submit it checks the inputs and posts the
 * registration on a worker thread. The reply goes as msg.obj to mHandler, which initView creates
 * on the main thread; that handler closes the loading dialog and reports the result.
 */
package com.dradalio.xiaoxin.found;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.dradalio.xiaoxin.model.TopMatch;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;

/**
 * 报名参加大赛或 PK：在详情页面取到的可报名的队(MatchDetailActivity 或 PkDetailActivity 的 teamMatch)里选一个，
 * 填上成绩(单位为 extra "s_unit")，POST 到这个大赛的报名接口，成功(201)后关闭。
 * extras: "id" 大赛 id, "s_unit" 成绩单位, "type" "pk" 为 PK, 其他为大赛。
 */
public class PublishMatchActivity extends BaseActivity implements View.OnClickListener {

	private Button back, btn_submit;
	private TextView tv_team, tv_unit;
	private EditText et_score;
	/**
	 * Notice id from extra "id"; stays empty when extras are missing, and an empty id still ends
	 * up in the URL.
	 */
	private String id = "";
	private String type = "";
	/**
	 * The same list object as the detail screen's static teamMatch, so changes there show up here.
	 */
	private ArrayList<TopMatch> teams;
	/**
	 * Index into teams; -1 means no team is chosen, and submit refuses until one is.
	 */
	private int which = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_publish_match);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		back = (Button) findViewById(R.id.back);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		tv_team = (TextView) findViewById(R.id.tv_team);
		tv_unit = (TextView) findViewById(R.id.tv_unit);
		et_score = (EditText) findViewById(R.id.et_score);
	}

	@Override
	protected void initView() {
		Bundle extras = getIntent().getExtras();
		// Without extras, id and type stay empty, so the contest list is used and the unit label
		// keeps its layout text.
		if (extras != null) {
			id = extras.getString("id", "");
			type = extras.getString("type", "");
			tv_unit.setText(extras.getString("s_unit", ""));
		}
		// Any type except "pk", including an empty one, selects MatchDetailActivity's list.
		teams = "pk".equals(type) ? PkDetailActivity.teamMatch : MatchDetailActivity.teamMatch;
		// The first team is preselected when there is one; an empty list leaves which at -1.
		if (teams.size() > 0) {
			which = 0;
			tv_team.setText(teamName(teams.get(0)));
		}
		back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		tv_team.setOnClickListener(this);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				DialogManager.getInstance().cancelDialog();
				// Only the exact string "201" counts as success; any other reply, including null,
				// shows failure and leaves the form open for another try.
				if ("201".equals(msg.obj)) {
					CommonTools.showToast(PublishMatchActivity.this, "报名成功!");
					finish();
				} else {
					CommonTools.showToast(PublishMatchActivity.this, "报名失败!");
				}
			}
		};
	}

	/**
	 * For example, title "A" with studentName "B" gives "A(B)"; a null or empty studentName gives
	 * just "A".
	 */
	private static String teamName(TopMatch team) {
		if (team.studentName != null && !team.studentName.equals("")) {
			return team.title + "(" + team.studentName + ")";
		}
		return team.title;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_team:
			// Names are rebuilt from teams on every tap, and the dialog opens with the current
			// index checked.
			String[] names = new String[teams.size()];
			for (int i = 0; i < teams.size(); i++) {
				names[i] = teamName(teams.get(i));
			}
			DialogItemManager.getInstance().setSingleChoiceItems(this, names, "选择报名的队", which,
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
							// Stores the dialog position, which indexes the same teams list the
							// names came from.
							which = position;
							tv_team.setText(names[position]);
							DialogItemManager.getInstance().cancelAlertDialog();
						}
					}).show();
			break;
		case R.id.btn_submit:
			String score = et_score.getText().toString().trim();
			// Checked in order: team, then a non-empty score, then the network; only the first
			// failing check is shown.
			if (which < 0) {
				CommonTools.showToast(this, "请选择报名的队!");
			} else if (score.equals("")) {
				CommonTools.showToast(this, "请输入成绩!");
			} else if (!NetworkUtils.isNetworkAvailable(this)) {
				CommonTools.showToast(this, "网络连接不可用!");
			} else {
				submit(teams.get(which), score);
			}
			break;
		}
	}

	/** POST api/v2/notices/{id}/teamMatchs {noticeId,parentId,teamCode,studentId,classId,schoolId,score}, 成功为 201 */
	private void submit(TopMatch team, String score) {
		// Read on the main thread and captured as finals for the worker thread.
		final String uid = UserPreference.getInstance(this).getUid();
		final String token = UserPreference.getInstance(this).getToken();
		final String url = Global.TestApi + "api/v2/notices/" + id + "/teamMatchs";
		final JSONObject obj = new JSONObject();
		try {
			obj.put("noticeId", id);
			obj.put("parentId", uid);
			obj.put("teamCode", team.teamCode);
			obj.put("studentId", team.studentId);
			obj.put("classId", team.classId);
			obj.put("schoolId", team.schoolId);
			// The score goes as the trimmed string typed by the user, not as a number.
			obj.put("score", score);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		DialogManager.getInstance().createLoadingDialog(this, "正在提交...").show();
		new Thread() {
			@Override
			public void run() {
				// Whatever jsonDataPost returns becomes msg.obj, which the handler compares with
				// "201".
				Message msg = mHandler.obtainMessage();
				msg.obj = JsonUtil.jsonDataPost(obj.toString(), url, uid, token);
				mHandler.sendMessage(msg);
			}
		}.start();
	}
}
