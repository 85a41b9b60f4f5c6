/*
 * Shows a grid of pictures from a semicolon-separated path string using the grid_item layout. Each
 * non-empty path has "/pimgs/" replaced by "/psmg/" and is loaded from Global.baseURL; empty paths
 * show falseimg. ListClazzInfosAdapter creates one per post and handles cell taps through the
 * grid's item click listener.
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

public class ImageAdapter extends BaseAdapter{
	
	private Context context;
	private String[] pics = null;
	public ImageAdapter(Context context,String data){
		this.context = context;
		// Inner empty segments become cells that show the fallback image. For example, "a;;b"
		// gives three cells, while trailing empties are dropped, so "a;b;" gives two.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		GridImg holder;
		if (convertView == null) {
			holder = new GridImg();
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_item,parent,false);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		}else {
			holder = (GridImg) convertView.getTag();
		}
		if (pics[position] != null && !pics[position].equals("")){
			// A path such as "/pimgs/x.jpg" is loaded as Global.baseURL plus "/psmg/x.jpg".
			String bitmapName=pics[position].replace("/pimgs/", "/psmg/");
			LoadingImgUtil.loadimg(Global.baseURL+bitmapName,holder.img,null,true);
		}else{
			holder.img.setImageResource(R.drawable.falseimg);
		}
		
		// Disabled and unclickable cells are set on every bind, including recycled ones.
		convertView.setClickable(false);  
		convertView.setPressed(false);  
		convertView.setEnabled(false);  

		return convertView;
	}
	
	static class GridImg {
		ImageView img;
	}

}
