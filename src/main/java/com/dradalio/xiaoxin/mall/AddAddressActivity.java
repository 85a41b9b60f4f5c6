/*
 * Edits a shipping address. onCreate binds the four text fields and prefills them from the
 * launching intent's extras, and the save button returns the trimmed values to the caller with
 * result code 20. Saving is refused with a toast while any field is blank after trimming.
 */
package com.dradalio.xiaoxin.mall;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.view.HeaderLayout;

/**
 * 收货地址: 带来的 address、name、phone、postcode 填入输入框; 保存时四项都要填,
 * 以结果码 20 把它们交回。
 */
public class AddAddressActivity extends BaseActivity implements View.OnClickListener {

	private HeaderLayout headerLayout;
	private EditText address, name, phone, postcode;
	private Button save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_add_address);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		address = (EditText) findViewById(R.id.address_edit);
		name = (EditText) findViewById(R.id.name_edit);
		phone = (EditText) findViewById(R.id.phone_edit);
		postcode = (EditText) findViewById(R.id.postcode_edit);
		save = (Button) findViewById(R.id.save_address);
	}

	@Override
	protected void initView() {
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Stretches the header's top bar to the full screen width in pixels, measured from the
		// default display.
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("收货地址");
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {

			@Override
			public void onClick() {
				finish();
			}
		});
		headerLayout.leftButtoClickListener();
		Intent intent = getIntent();
		// A missing extra gives null, which setText shows as empty, so a new address starts with
		// blank fields.
		address.setText(intent.getStringExtra("address"));
		name.setText(intent.getStringExtra("name"));
		phone.setText(intent.getStringExtra("phone"));
		postcode.setText(intent.getStringExtra("postcode"));
		save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Checks trimmed lengths, so a field holding only spaces, such as "  ", counts as empty
		// and blocks saving.
		if (address.getText().toString().trim().length() == 0
				|| name.getText().toString().trim().length() == 0
				|| phone.getText().toString().trim().length() == 0
				|| postcode.getText().toString().trim().length() == 0) {
			CommonTools.showToast(this, "请填写完整的收货信息");
			return;
		}
		Intent data = new Intent();
		data.putExtra("address", address.getText().toString().trim());
		data.putExtra("name", name.getText().toString().trim());
		data.putExtra("phone", phone.getText().toString().trim());
		data.putExtra("postcode", postcode.getText().toString().trim());
		// The caller matches result code 20 to read the four extras; the header's back button
		// finishes without setting any result.
		setResult(20, data);
		finish();
	}
}
