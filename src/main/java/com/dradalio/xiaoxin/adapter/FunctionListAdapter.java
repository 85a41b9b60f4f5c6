/*
 * Binds Function entries to rows that show a name, an icon chosen by exact name, and a section
 * header that splits the list into enabled and disabled groups by each entry's value, "1" or "0".
 * Row 0 always carries a header whose text depends on its own value. A later row gets the disabled
 * header only when it is the first "0" after an enabled first row, which isFirstDisabled checks by
 * scanning the rows above. The adapter-level view fields are overwritten on each getView call with
 * the children of the row being bound.
 */
package com.dradalio.xiaoxin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.model.Function;

import java.util.ArrayList;

public class FunctionListAdapter extends BaseAdapter {

	/**
	 * Header state kept across getView calls. 0 means the "未启用" header has not been placed yet,
	 * and 1 means it has. It only resets through setK; header placement is decided from the row
	 * values, so rows may be bound in any order.
	 */
	private int k = 0;
	/**
	 * These view fields hold only the children of the row most recently passed to getView; they
	 * are refilled from that row's ViewWrepper tag on every call.
	 */
	private ImageView pic;
	private TextView name;
	private Context ctx;
	private RelativeLayout item_left;
	private RelativeLayout rl_top;
	private TextView tv_opentitle;
	private ImageView open_img;

	private ArrayList<Function> list;

	public FunctionListAdapter(ArrayList<Function> list, Context ctx) {
		super();
		this.ctx = ctx;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	/**
	 * Overwrites the header state k directly; getView also resets it whenever row 0 is bound.
	 */
	public void setK(int p) {
		k = p;
	}

	/**
	 * True when row 0 is "1" and no row from 1 to i-1 is "0". With values "1","1","0","0", row 2
	 * gets true and row 3 false because row 2 is "0". If row 0 is not "1", every row gets false,
	 * since row 0 already carries the disabled header.
	 */
	private boolean isFirstDisabled(int i) {
		if (!"1".equals(list.get(0).value)) {
			return false;
		}
		for (int j = 1; j < i; j++) {
			if ("0".equals(list.get(j).value)) {
				return false;
			}
		}
		return true;
	}

	public Object getItem(int position) {

		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	public View getView(int i, View view, ViewGroup viewGroup) {
		Function function = list.get(i);
		if (view == null) {
			view = LayoutInflater.from(ctx)
					.inflate(R.layout.function_item, null);
			pic = (ImageView) view.findViewById(R.id.iv_icon);
			name = (TextView) view.findViewById(R.id.tv_name);
			item_left = (RelativeLayout) view.findViewById(R.id.rl_left);
			rl_top = (RelativeLayout) view.findViewById(R.id.rl_top);
			tv_opentitle = (TextView) view.findViewById(R.id.tv_opentitle);
			open_img = (ImageView) view.findViewById(R.id.open_img);
			ViewWrepper wrepper = new ViewWrepper(name, pic, item_left, rl_top,
					tv_opentitle, open_img);
			view.setTag(wrepper);
		} else {
			ViewWrepper wrepper = (ViewWrepper) view.getTag();
			name = wrepper.name;
			pic = wrepper.pic;
			item_left = wrepper.item_left;
			rl_top = wrepper.rl_top;
			tv_opentitle = wrepper.tv_opentitle;
			open_img = wrepper.open_img;
		}
		if (i == 0) {
			// Row 0 gets the enabled header only when its value is "1". Otherwise
			// the list starts with the disabled header and k becomes 1.
			if (function.value != null && "1".equals(function.value)) {
				k = 0;
				rl_top.setVisibility(View.VISIBLE);
				tv_opentitle.setText("已启用的功能");
				open_img.setBackgroundResource(R.drawable.open_shot);
			} else {
				k = 1;
				rl_top.setVisibility(View.VISIBLE);
				tv_opentitle.setText("未启用的功能");
				open_img.setBackgroundResource(R.drawable.unopen_shot);
			}
		} else if (function.value != null && "0".equals(function.value)
				&& isFirstDisabled(i)) {
			tv_opentitle.setText("未启用的功能");
			rl_top.setVisibility(View.VISIBLE);
			open_img.setBackgroundResource(R.drawable.unopen_shot);
			k = 1;
		} else {
			open_img.setBackgroundResource(R.drawable.unopen_shot);
			rl_top.setVisibility(View.GONE);
		}
		name.setText(function.name);
		// Icons are picked by exact name match; a name outside these nine leaves the icon the view
		// already had.
		if (function.name.equals("校信资讯")) {
			pic.setBackgroundResource(R.drawable.xx_news2);
		}
		if (function.name.equals("家庭作业")) {
			pic.setBackgroundResource(R.drawable.homework2);
		}
		if (function.name.equals("防拐防丢")) {
			pic.setBackgroundResource(R.drawable.lost2);
		}
		if (function.name.equals("考勤")) {
			pic.setBackgroundResource(R.drawable.attendance2);
		}
		if (function.name.equals("素质教育")) {
			pic.setBackgroundResource(R.drawable.quality2);
		}
		if (function.name.equals("校园足球")) {
			pic.setBackgroundResource(R.drawable.football2);
		}
		if (function.name.equals("系统通知")) {
			pic.setBackgroundResource(R.drawable.systemnotice2);
		}
		if (function.name.equals("学校通知")) {
			pic.setBackgroundResource(R.drawable.schoolnotice2);
		}
		if (function.name.equals("班级通知")) {
			pic.setBackgroundResource(R.drawable.classnotice2);
		}
		return view;
	}

	/**
	 * Tag object keeping one row's six child views, so getView finds them without another lookup.
	 */
	static class ViewWrepper {
		private ImageView pic;
		private TextView name;
		private RelativeLayout item_left;
		private RelativeLayout rl_top;
		private TextView tv_opentitle;
		private ImageView open_img;

		public ViewWrepper(TextView name, ImageView iv, RelativeLayout item_left,
				RelativeLayout rl_top, TextView tv_opentitle , ImageView open_img) {
			super();
			this.name = name;
			this.pic = iv;
			this.item_left = item_left;
			this.rl_top = rl_top;
			this.tv_opentitle = tv_opentitle;
			this.open_img = open_img;
		}
	}
}
