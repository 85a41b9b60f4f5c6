/*
 * Binds a list of MyMatch records to list rows, reusing each row's views through a MyTag holder
 * stored as the view's tag. Each row shows the match picture loaded from Global.baseURL plus its
 * relative pic path, or a fallback drawable. It also shows a title line built from the title, the
 * type in brackets and a status label, and the description text.
 */
package com.dradalio.xiaoxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.model.MyMatch;
import com.dradalio.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;

public class MyMatchPkListAdapter extends BaseAdapter{
	  private Context context;
	  private ArrayList<MyMatch> list;
	  
	  public MyMatchPkListAdapter(Context context,ArrayList<MyMatch> lists){
		  this.context=context;
		  this.list=lists;
	  }
	  @Override
	  public int getCount() {
		return list.size();
	  }
	
	  @Override
	  public Object getItem(int position) {
		return list.get(position);
	  }
	
	  @Override
	  public long getItemId(int position) {
		return position;
	   }
	
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		MyTag mytag=null;
		MyMatch match=list.get(position);
		// A recycled row already carries the MyTag set when it was first inflated, so only a new
		// row is inflated and has its child views looked up.
		if(convertView==null){
		    convertView=LayoutInflater.from(context).inflate(R.layout.mymatchpk_item, null);
            mytag=new MyTag();
            mytag.img=(ImageView)convertView.findViewById(R.id.item_avatar);
            mytag.tv_title=(TextView)convertView.findViewById(R.id.tv_title);
            mytag.tv_content=(TextView)convertView.findViewById(R.id.tv_content);
    		convertView.setTag(mytag);
		}else{
			mytag=(MyTag)convertView.getTag();
		}
		if(match.pic!=null&&!match.pic.equals("")){
		     String imgurl = Global.baseURL+match.pic;
		     LoadingImgUtil.loadimg(imgurl, mytag.img, null, true);
		}else{
			mytag.img.setImageResource(R.drawable.falseimg);
		}
		String status="";
		// Only the exact string "1" in noticesStatus selects the first label; null or any other
		// value gets the second label.
		if(match!=null&&"1".equals(match.noticesStatus)){
			status="进行中";
		    mytag.tv_title.setText(match.title+"【"+match.noticesType+"】"+"("+status+")");
		}else{
			status="未开始或已结束";
			mytag.tv_title.setText(match.title+"【"+match.noticesType+"】"+"("+status+")");
		}
		mytag.tv_content.setText(match.noticesDesc);
		return convertView; 
	  }
 
	  static class MyTag{
        ImageView img;
        TextView  tv_title; 
        TextView  tv_content;
	  }

}
