/*
 * Edits one silence period passed in as a parcel; its fields prefill the two time boxes, the on
 * switch and seven weekday boxes. Saving checks the time format, packs the weekday boxes into a
 * bit mask and sends either a save request or an update request. The handler closes the wait
 * dialog and finishes with result 99 only on code 0; otherwise the screen stays open with a toast.
 */
package com.selravan.kids.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.BaseHandler;
import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.ToastUtil;
import com.selravan.kids.extra.net.QuerySilenceResult;
import com.selravan.kids.extra.net.SaveSilenceParams;
import com.selravan.kids.extra.net.UpdateSilenceParams;
import com.selravan.kids.view.WaitDialog;

/**
 * 添加(没有silenceid)或编辑一个静默时段；保存成功后以 99 返回
 */
public class SilenceSettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Position i in this array maps to bit i+1 of the week mask, the same 1 to 7 bit layout that
	 * SilenceAdapter.weekText reads.
	 */
	static final int[] WEEK_IDS = { R.id.silence_week1_cb, R.id.silence_week2_cb, R.id.silence_week3_cb,
			R.id.silence_week4_cb, R.id.silence_week5_cb, R.id.silence_week6_cb, R.id.silence_week7_cb };
	String terminalId;
	QuerySilenceResult silence;
	EditText beginEdit;
	EditText endEdit;
	CheckBox openBox;
	WaitDialog waitDialog;

	final BaseHandler handler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			waitDialog.dismiss();
			String json = (String) msg.obj;
			if (json == null) {
				ToastUtil.show(getApplicationContext(), "请检查网络连接");
			} else if (NetUtils.parseResultCode(json) == 0) {
				setResult(99);
				finish();
			} else {
				ToastUtil.show(getApplicationContext(), "保存失败");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selravan_activity_silence_setting);
		terminalId = getIntent().getStringExtra("terminalid");
		// The extra is needed even when adding, because only an empty silenceid marks an add.
		silence = getIntent().getParcelableExtra("silenceResult");
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		findViewById(R.id.silence_save_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_bar_title_tv)).setText("静默时段");
		beginEdit = (EditText) findViewById(R.id.silence_begin_et);
		endEdit = (EditText) findViewById(R.id.silence_end_et);
		openBox = (CheckBox) findViewById(R.id.silence_open_cb);
		beginEdit.setText(silence.begintime);
		endEdit.setText(silence.endtime);
		openBox.setChecked(silence.isopen == 1);
		// Bit i+1 drives box i, so a mask of 130 (bits 1 and 7) checks the first and the last box.
		for (int i = 0; i < 7; i++) {
			((CheckBox) findViewById(WEEK_IDS[i])).setChecked((silence.week & (1 << (i + 1))) != 0);
		}
		waitDialog = new WaitDialog(this, R.style.selravan_wait_dialog);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_bar_left_iv) {
			finish();
			return;
		}
		String begin = beginEdit.getText().toString().trim();
		String end = endEdit.getText().toString().trim();
		// Each time must be exactly two digits, a colon and two digits, such as "07:30". "7:30" is
		// rejected.
		if (!begin.matches("\\d{2}:\\d{2}") || !end.matches("\\d{2}:\\d{2}")) {
			ToastUtil.show(getApplicationContext(), "时间格式为 HH:mm");
			return;
		}
		int week = 0;
		// The mask is rebuilt from zero, so unchecked days clear their bit. With only the first
		// and third boxes checked, the mask is 2 | 8 = 10.
		for (int i = 0; i < 7; i++) {
			if (((CheckBox) findViewById(WEEK_IDS[i])).isChecked())
				week |= 1 << (i + 1);
		}
		int open = openBox.isChecked() ? 1 : 0;
		waitDialog.show();
		// TextUtils.isEmpty treats null and "" the same, so either one chooses the save request.
		if (TextUtils.isEmpty(silence.silenceid)) {
			NetUtils.postRequest(handler, new SaveSilenceParams(AppState.userKey, terminalId, begin, end, open, week),
					this);
		} else {
			NetUtils.postRequest(handler, new UpdateSilenceParams(AppState.userKey, terminalId, silence.silenceid,
					begin, end, open, week), this);
		}
	}
}
