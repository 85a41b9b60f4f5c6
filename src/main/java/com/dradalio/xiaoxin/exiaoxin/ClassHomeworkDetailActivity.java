package com.dradalio.xiaoxin.exiaoxin;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.model.NoticeItem;

/**
 * 作业详情: 显示列表中点中的一条(extras title、text、class_name、item)的标题、班级、时间和正文。
 */
public class ClassHomeworkDetailActivity extends BaseActivity implements View.OnClickListener {

	private Button backButton;
	private TextView headerText;
	private TextView titleText;
	private TextView classText;
	private TextView timeText;
	private TextView contentText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.class_notice_detail);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		backButton = (Button) findViewById(R.id.notice_detail_back);
		headerText = (TextView) findViewById(R.id.notice_detail_header);
		titleText = (TextView) findViewById(R.id.notice_detail_title);
		classText = (TextView) findViewById(R.id.notice_detail_class);
		timeText = (TextView) findViewById(R.id.notice_detail_time);
		contentText = (TextView) findViewById(R.id.notice_detail_content);
	}

	@Override
	protected void initView() {
		backButton.setOnClickListener(this);
		headerText.setText(title());
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			return;
		}
		NoticeItem item = (NoticeItem) extras.getSerializable("item");
		titleText.setText(extras.getString("title"));
		String className = extras.getString("class_name");
		if (className == null && item != null) {
			className = item.className;
		}
		classText.setText(className == null ? "" : className);
		timeText.setText(item == null || item.createDate == null ? "" : item.createDate);
		contentText.setText(extras.getString("text"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.notice_detail_back) {
			finish();
		}
	}

	/** 标题栏的字 */
	protected String title() {
		return "作业详情";
	}
}
