/*
 * Shows a one-line text editor filled from the launching intent's "name" extra and hands the
 * edited text back to the caller. onCreate registers the activity with AppManager and sets the
 * layout. It then calls findViewById before initView, because initView uses the bound views.
 * Confirm rejects blank input with a toast; otherwise it finishes and returns the trimmed text.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

public class CurrentSemesteActivity extends BaseActivity implements
		OnClickListener {
	private final String TAG="CurrentSemesteActivity";
	// 控件
	Button btnBack, btnClear, btnConfirm;
	EditText inputEdit;
	/**
	 * name holds the value passed in; semester is set only when a confirm is accepted.
	 */
	String semester,name = null;
	@Override
	protected void findViewById() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnClear = (Button) findViewById(R.id.btnClear);
		inputEdit = (EditText) findViewById(R.id.inputEdit);
		btnConfirm = (Button) findViewById(R.id.btnConfirm);

	}

	@Override
	protected void initView() {
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		inputEdit.setText(name);
		btnBack.setOnClickListener(this);
		btnClear.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnClear:
			inputEdit.setText("");
			break;
		case R.id.btnConfirm:
			// Input made only of spaces, such as "   ", trims to "" and is rejected here, so the
			// activity stays open.
			if (inputEdit.getText().toString().trim() == null
					|| inputEdit.getText().toString().trim().equals("")) {
				DialogUtil.showToast(CurrentSemesteActivity.this, "输入不能为空！");
			}else {
				semester = inputEdit.getText().toString().trim();
				// The launching intent is reused as the result. It therefore still carries the
				// original "name" extra next to "semester", and it is returned with result code
				// 22.
				Intent intent = getIntent();
				intent.putExtra("semester", semester);
				setResult(22, intent);
				finish();
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_current_semeste);
		findViewById();
		initView();
	}

	@Override
	public void onPause() {
		super.onPause();
        // Analytics page timing is keyed by TAG; onPageEnd here pairs with onPageStart in
        // onResume.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
	}

}
