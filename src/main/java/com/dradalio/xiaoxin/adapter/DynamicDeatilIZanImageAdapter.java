/*
 * Fills a grid with the avatars of a post's likers, one non-interactive cell per DynamicComment.
 * Cells are recycled through a tag holder, and each avatar loads from Global.baseURL or falls back
 * to a placeholder.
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
import com.dradalio.xiaoxin.model.DynamicComment;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;

public class DynamicDeatilIZanImageAdapter extends BaseAdapter {

	private ArrayList<DynamicComment> listdata;
	private Context context;
	
	public DynamicDeatilIZanImageAdapter(Context context,ArrayList<DynamicComment> listdata)
	{
		this.context=context;
		this.listdata=listdata;
	}
	@Override
	public int getCount() {
		return listdata.size();
	}

	@Override
	public Object getItem(int position) {
		return listdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only commentUserImage is used from each item.
		final DynamicComment dcuser=listdata.get(position);
        GridImg img;  
        if (convertView == null) {  
        	img = new GridImg();  
            convertView = LayoutInflater.from(this.context).inflate(R.layout.izan_gridview_item, parent, false);  
            img.img = (SvgImageView) convertView.findViewById(R.id.img);  
            convertView.setTag(img);  
        } else {  
            img = (GridImg) convertView.getTag();  
        }  
        displayImg(dcuser.commentUserImage,img.img);
        // Each bound cell is made non-clickable and disabled, so the cell itself gives no pressed
        // state or click response.
        convertView.setClickable(false);
        convertView.setPressed(false);
        convertView.setEnabled(false);
        return convertView;
	}
	static class GridImg {  
	    SvgImageView img;
	}
	
	/**
	 * A null or empty path shows the placeholder drawable instead of starting a load.
	 */
	private void displayImg(String face,ImageView user_iocn){
        if(face!=null && !face.equals("")){
        	LoadingImgUtil.loadimgBigFilletMax(new StringBuilder(String.valueOf(Global.baseURL)).append(face).toString(), user_iocn, null,true);
        }else{
        	user_iocn.setImageResource(R.drawable.falseimg);
        }
}
}
