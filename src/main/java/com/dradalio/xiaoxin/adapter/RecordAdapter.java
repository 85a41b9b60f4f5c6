/*
 * Binds Educations records to list rows, reusing views through a ViewHolder stored as the row tag.
 * Each row shows the first picture from the semicolon-separated educationPic, the student name,
 * the formatted education time and the content text.
 */
package com.dradalio.xiaoxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.model.Educations;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.LoadingImgUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RecordAdapter  extends BaseAdapter{
    Context mcontext;
    ArrayList<Educations> records;
    /**
     * sdf pads only the minutes, e.g. 09:05 on 7 March becomes "3月7日  9:05". sdf1 parses the
     * stored "yyyy-MM-dd HH:mm:ss" form.
     */
    SimpleDateFormat sdf   =   new SimpleDateFormat( "M月d日  H:mm");
	SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	 public RecordAdapter(Context mcontext,ArrayList<Educations> records)
	  {
	     this.mcontext=mcontext;
	     this.records=records;
	  }
	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		Educations record=records.get(position);
		if(convertView==null){
			viewHolder = new ViewHolder();
			  convertView =LayoutInflater.from(mcontext).inflate(R.layout.record_item, null);
			  viewHolder.header=(SvgImageView) convertView.findViewById(R.id.header);
			  viewHolder.childname=(TextView) convertView.findViewById(R.id.child_name);
			  viewHolder.day=(TextView) convertView.findViewById(R.id.day);
			  viewHolder.content=(TextView) convertView.findViewById(R.id.content);
			  convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// Only the first path before ";" is loaded, so "a.jpg;b.jpg" loads Global.baseURL +
		// "a.jpg". The fallback branch resets the picture on recycled rows.
		if (record.educationPic != null
				&& !record.educationPic.equals("")) {
			String url[] = record.educationPic.split(";");
			String imgurl = Global.baseURL + url[0];
			LoadingImgUtil.loadimg(imgurl, viewHolder.header, null, true);
		} else {
			viewHolder.header.setImageResource(R.drawable.falseimg);
		}
		viewHolder.childname.setText(record.stuName);
		// The raw first 19 characters are set first, so the row still shows a time if parsing
		// fails; the ParseException is only printed. educationTime must hold at least 19
		// characters.
		viewHolder.day.setText(record.educationTime.substring(0,19));
        try {
			Date date1 = sdf1.parse(record.educationTime.substring(0,19));
			viewHolder.day.setText(sdf.format(date1));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		viewHolder.content.setText(record.educationContent);
		return convertView;
	}
	  class ViewHolder {  
		 SvgImageView header; 
		 TextView childname;
		 TextView day;
		 TextView content;
	   }  

}
