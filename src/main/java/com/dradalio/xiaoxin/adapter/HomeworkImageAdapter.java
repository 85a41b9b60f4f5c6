/*
 * Shows homework pictures in a grid, one cell per segment of a semicolon-separated path string.
 * Each non-empty path is loaded from Global.baseURL after "/pimgs/" is swapped for "/psmg/". Empty
 * segments show the falseimg drawable. Each cell is made unclickable, unpressed and disabled on
 * every bind.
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

public class HomeworkImageAdapter extends BaseAdapter{
	
	private Context context;
	private String[] pics = null;
	public HomeworkImageAdapter(Context context,String data){
		this.context = context;
		// split drops trailing empty segments but keeps inner ones. "a;;b" gives three cells with
		// a fallback image in the middle, while "a;b;" gives two. A null data string throws here.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.homework_grid_item,parent,false);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		}else {
			holder = (GridImg) convertView.getTag();
		}
		if (pics[position] != null && !pics[position].equals("")){
			// For example, "/pimgs/x.jpg" becomes "/psmg/x.jpg" before being appended to
			// Global.baseURL.
			String bitmapName=pics[position].replace("/pimgs/", "/psmg/");
			LoadingImgUtil.loadimg(Global.baseURL+bitmapName,holder.img,null,true);
		}else{
			holder.img.setImageResource(R.drawable.falseimg);
		}
		// These flags are reset on every bind, so recycled cells also end up inert.
		convertView.setClickable(false);  
		convertView.setPressed(false);  
		convertView.setEnabled(false);  
		return convertView;
	}
	
	static class GridImg {
		ImageView img;
	}

}
