/*
 * Image picker built in code: a three-column GridView over every path from the MediaStore images
 * table, newest first. findViewById runs that query here, so onCreate must call it before initView
 * hands paths to the adapter. A tap records the choice in shared static state and closes the
 * screen.
 */
package com.dradalio.xiaoxin.myself;

import java.util.ArrayList;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.adapter.SendImageGridAdapter;
import com.dradalio.xiaoxin.util.Bimp;

/**
 * 从相册选一张图片：列出相册里的图片，点一张就把它的路径放进 Bimp.drr(Bimp.max 指向它)
 * 并关闭本页；打开本页的界面在 onRestart 里取用。
 */
public class SendPicActivity extends BaseActivity {

	private GridView gridView;
	private ArrayList<String> paths = new ArrayList<String>();
	private SendImageGridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		gridView = new GridView(this);
		gridView.setNumColumns(3);
		setContentView(gridView);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		// Only the file-path column is requested, ordered by date added descending; a null cursor
		// leaves the grid empty.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
	}

	@Override
	protected void initView() {
		adapter = new SendImageGridAdapter(this, paths);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				// The path is also marked in the adapter's static map, used as both key and value.
				SendImageGridAdapter.map.put(path, path);
				Bimp.drr.add(path);
				// max points at the newly added path; with two paths already in drr it becomes 2.
				Bimp.max = Bimp.drr.size() - 1;
				finish();
			}
		});
	}
}
