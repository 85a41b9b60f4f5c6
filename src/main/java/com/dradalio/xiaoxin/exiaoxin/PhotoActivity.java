/*
 * Full-screen view of one pending picture from Bimp.bmp. Delete removes the bitmap, and the path
 * at the same index in Bimp.drr. It then resets Bimp.max to the new count and closes the screen.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.util.Bimp;

/**
 * 看一张待发布的图片(Bimp.bmp 里第 extra "ID" 张)，可以把它从待发布的图片里删掉。
 */
public class PhotoActivity extends BaseActivity implements View.OnClickListener {

	private ImageView photo;
	private Button back;
	private Button delete;
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_photo);
		// The index defaults to 0 if the extra is missing. An out-of-range value shows no picture
		// and makes delete a no-op.
		id = getIntent().getIntExtra("ID", 0);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		photo = (ImageView) findViewById(R.id.photo);
		back = (Button) findViewById(R.id.photo_back);
		delete = (Button) findViewById(R.id.photo_delete);
	}

	@Override
	protected void initView() {
		back.setOnClickListener(this);
		delete.setOnClickListener(this);
		if (id >= 0 && id < Bimp.bmp.size()) {
			photo.setImageBitmap(Bimp.bmp.get(id));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_back:
			finish();
			break;
		case R.id.photo_delete:
			if (id >= 0 && id < Bimp.bmp.size()) {
				Bimp.bmp.remove(id);
				// drr is bounds-checked separately from bmp. With three bitmaps and two paths,
				// deleting index 2 removes only the bitmap.
				if (id < Bimp.drr.size()) {
					Bimp.drr.remove(id);
				}
				Bimp.max = Bimp.bmp.size();
			}
			finish();
			break;
		}
	}
}
