/*
 * Shows a grid of images taken from one semicolon-separated string of relative paths, one cell per
 * entry. Each cell loads Global.baseURL plus the path with "/pimgs/" replaced by "/psmg/", and the
 * cells are made inert.
 */
package com.dradalio.xiaoxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.util.LoadingImgUtil;

/**
 * 图片适配器
 */
public class PictureAdapter extends BaseAdapter {
	private String[] pics = null;
	private Context context;

	public PictureAdapter(Context context, String data) {
		super();
		this.context = context;
		// split drops trailing empty entries, so "a.jpg;b.jpg;" gives two cells, while
		// "a.jpg;;b.jpg" gives three, the middle one empty and shown with the fallback drawable.
		pics = data.split(";");
	}

	@Override
	public int getCount() {
		return pics.length;
	}

	@Override
	public Object getItem(int position) {
		return pics[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridImg tag = null;
		if (convertView == null) {
			tag = new GridImg();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.grid_imag_item, parent, false);
			tag.img = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(tag);
		} else {
			tag = (GridImg) convertView.getTag();
		}
		if (pics[position] != null && !pics[position].equals("")) {
			String bitmapName = pics[position].replace("/pimgs/","/psmg/");
			String imgurl = Global.baseURL + bitmapName;
			LoadingImgUtil.loadimgBig(imgurl, tag.img, null, true);
		}else{
			tag.img.setImageResource(R.drawable.falseimg);
		}
        // Turning the cell off and unpressed keeps it from acting as a clickable grid item.
        convertView.setClickable(false);
        convertView.setPressed(false);
		convertView.setEnabled(false);
		return convertView;
	}

	static class GridImg {
		ImageView img;
	}

}
