/*
 * List adapter that shows one line of text per AuthPass, saying whether the follow request was
 * passed or refused; the terminal name in that line is looked up from each entry's imei through
 * MetaDataUtil.
 */
package com.selravan.kids.extra.push;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selravan.kids.extra.MetaDataUtil;
import com.selravan.kids.extra.net.UserReadResult;

import java.util.List;

/**
 * 关注申请的审核结果列表
 */
public class AuthPassAdapter extends BaseAdapter {
	/**
	 * Held by reference, so the caller must call notifyDataSetChanged after changing the list.
	 */
	private final List<UserReadResult.AuthPass> authPasses;
	private final Context context;

	public AuthPassAdapter(List<UserReadResult.AuthPass> authPasses, Context context) {
		this.authPasses = authPasses;
		this.context = context;
	}

	@Override
	public int getCount() {
		return authPasses.size();
	}

	@Override
	public Object getItem(int position) {
		return authPasses.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they do not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// simple_list_item_1 inflates a bare TextView, which is why the new or recycled view
			// is cast to TextView below.
			view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		UserReadResult.AuthPass pass = authPasses.get(position);
		String name = MetaDataUtil.getTerminalName(pass.imei);
		((TextView) view).setText(pass.ispass ? "您关注" + name + "的申请已通过" : "您关注" + name + "的申请被拒绝");
		return view;
	}
}
