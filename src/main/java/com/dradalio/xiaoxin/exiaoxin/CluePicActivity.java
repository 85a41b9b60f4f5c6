/*
 * Lists every image path in the device's media store, newest first, in a grid where each tap
 * toggles a selection. The selection lives in the static ImageGridAdapter.map. The cap counts both
 * the paths already in the static Bimp.drr and the ones picked here. "Finish" appends the picked
 * paths to Bimp.drr in grid order, skipping duplicates and stopping at the cap. Both buttons clear
 * the map before the page closes.
 */
package com.dradalio.xiaoxin.exiaoxin;

import java.util.ArrayList;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.ImageGridAdapter;
import com.dradalio.xiaoxin.util.Bimp;
import com.dradalio.xiaoxin.util.CommonTools;

/**
 * 给线索选图片：列出相册里的图片，点选(连同已选的最多 3 张)，"完成"把选中的路径加进 Bimp.drr。
 */
public class CluePicActivity extends BaseActivity implements View.OnClickListener {

	/** 连同已选的, 最多几张 */
	protected int max() {
		// Subclasses may override this cap. Both the tap check and the finish loop read it.
		return 3;
	}

	private GridView gridView;
	private Button back;
	private Button finish;
	private ArrayList<String> paths = new ArrayList<String>();
	private ImageGridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_clue_pic);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		gridView = (GridView) findViewById(R.id.gridview);
		back = (Button) findViewById(R.id.pic_back);
		finish = (Button) findViewById(R.id.pic_finish);
	}

	@Override
	protected void initView() {
		back.setOnClickListener(this);
		finish.setOnClickListener(this);
		// Reads only the file path column, sorted by DATE_ADDED descending so the newest images
		// come first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		adapter = new ImageGridAdapter(this, paths);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				if (ImageGridAdapter.map.containsKey(path)) {
					ImageGridAdapter.map.remove(path);
				} else if (Bimp.drr.size() + ImageGridAdapter.map.size() < max()) {
					ImageGridAdapter.map.put(path, path);
				} else {
					CommonTools.showToast(CluePicActivity.this, "最多选择" + max() + "张图片");
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pic_back:
			// The map is static, so it must be cleared here or the next opening of this page would
			// start with the old picks.
			ImageGridAdapter.map.clear();
			finish();
			break;
		case R.id.pic_finish:
			// Loops over paths rather than the map, so additions keep the grid's order. The drr
			// size check still enforces the cap while items are being added.
			for (String path : paths) {
				if (ImageGridAdapter.map.containsKey(path) && !Bimp.drr.contains(path) && Bimp.drr.size() < max()) {
					Bimp.drr.add(path);
				}
			}
			ImageGridAdapter.map.clear();
			finish();
			break;
		}
	}
}
