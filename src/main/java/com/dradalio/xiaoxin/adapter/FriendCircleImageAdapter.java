/*
 * Shows a friend-circle post's pictures in a grid, one cell per path in a ';'-separated string.
 * Each non-empty path is rewritten to its thumbnail variant and loaded from Global.baseURL. Cells
 * are recycled and made non-interactive.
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

public class FriendCircleImageAdapter extends BaseAdapter {
	/**
	 * The initial 8-element array is replaced in the constructor, so the cell count comes from the
	 * split, not from 8.
	 */
	private String[] pics = new String[8];
	private Context context;

	public FriendCircleImageAdapter(Context context, String data) {
		this.context = context;
		// split drops trailing empty strings, so "a;b;" gives two cells. An empty string gives one
		// cell holding "", which shows the placeholder.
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

		GridImg img;  
        if (convertView == null) {  
        	img = new GridImg();  
            convertView = LayoutInflater.from(this.context).inflate(R.layout.friends_cricle_grid_item, parent, false);  
            img.img = (ImageView) convertView.findViewById(R.id.img);  
            convertView.setTag(img);  
        } else {  
            img = (GridImg) convertView.getTag();  
        }  
        if(pics[position]!=null && !pics[position].equals("")){
        	// load the thumbnail variant of the picture
        	String bitmapName=pics[position].replace("/pimgs/", "/psmg/");
        	// A path like "u/pimgs/1.jpg" becomes "u/psmg/1.jpg", and replace changes every
        	// occurrence of the segment.
        	LoadingImgUtil.loadimgBig(new StringBuilder(String.valueOf(Global.baseURL)).append(bitmapName).toString(), img.img, null, true);
        }else{
        	img.img.setImageResource(R.drawable.falseimg);
        }
        convertView.setClickable(false);
        convertView.setPressed(false);
        convertView.setEnabled(false);
		return convertView;
	}
	static class GridImg {  
	    ImageView img;  
	}
}
