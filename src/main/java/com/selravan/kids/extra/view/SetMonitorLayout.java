/*
 * Shows a one-row list on a translucent black backdrop; the registered item listener fires with
 * position 0 for that single row.
 */
package com.selravan.kids.extra.view;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * 监听面板：第0行用本机号码监听
 */
public class SetMonitorLayout extends FrameLayout {
	private final ListView listView;

	/**
	 * Unlike SelectPersonLayout, this panel keeps the default visibility, so it shows as soon as
	 * it is added.
	 */
	public SetMonitorLayout(Context context) {
		super(context);
		setBackgroundColor(0x88000000);
		listView = new ListView(context);
		listView.setBackgroundColor(0xffffffff);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
				new String[] { "监听(回拨到本机)" }));
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}
}
