/*
 * Shows comments on a friend-circle post in comment_item rows recycled through convertView. Row
 * 0's background depends on favouriteNum, read from the static
 * FriendsCricleDynamicDetailsActivity.fCListuser, so that must be set before the list draws. Each
 * row shows the commenter's name and a reformatted time. The comment text after the first '&' goes
 * through SmileyParser. displayImg loads the avatar or falls back to a placeholder.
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
import com.dradalio.xiaoxin.found.FriendsCricleDynamicDetailsActivity;
import com.dradalio.xiaoxin.model.DynamicComment;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.SmileyParser;
import com.dradalio.xiaoxin.view.MTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DynamicDeatilCommentAdapter extends BaseAdapter {
    private ArrayList<DynamicComment> listdata;
    private Context context;
	private SmileyParser smileyParser;

    public DynamicDeatilCommentAdapter(Context context,ArrayList<DynamicComment> list) {
    	this.context=context;
    	listdata=list;
    	smileyParser = new SmileyParser(context);
    }
    /**
     * Unlike the class-comment adapter, hour and minute are not zero-padded here, so 09:05 shows
     * as "9:5".
     */
    SimpleDateFormat sdf=new SimpleDateFormat("M月d日  H:m");
    SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
    @Override
    public int getCount() {
        return listdata.size();
    }

    @Override
    public DynamicComment getItem(int position) {
        return listdata.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	final DynamicComment dcuser = listdata.get(position);
    	ViewWrepper wrepper = null;
        if(convertView==null){
        	convertView = LayoutInflater.from(context).inflate(R.layout.comment_item, null);
            wrepper = new ViewWrepper();
            wrepper.img = (SvgImageView)convertView.findViewById(R.id.friend_icon);
            wrepper.username = (TextView)convertView.findViewById(R.id.friend_username);
            wrepper.commenttheme = (MTextView)convertView.findViewById(R.id.msg_text);
            wrepper.commenttime = (TextView)convertView.findViewById(R.id.msg_time);
            wrepper.pic=(ImageView) convertView.findViewById(R.id.commenticon);
            convertView.setTag(wrepper);
        }else{
            wrepper = (ViewWrepper) convertView.getTag();           
        }
        if (position==0) {
        	wrepper.pic.setVisibility(View.VISIBLE);
        	// This is a string comparison against "0", so "2" counts as liked and "0" or an empty
        	// string does not.
        	if(FriendsCricleDynamicDetailsActivity.fCListuser.favouriteNum.compareTo("0")>0)
        	{
        		convertView.setBackgroundResource(R.drawable.detail2);
        	}else{
        		convertView.setBackgroundResource(R.drawable.detail);
        	}
		}else {
			wrepper.pic.setVisibility(View.INVISIBLE);
        	convertView.setBackgroundResource(R.drawable.detail2);
		}
        wrepper.username.setText(dcuser.commentUserFullName);
        // A null or empty createTime shows "未知时间" instead of a parsed time.
        if(dcuser.createTime!=null && !dcuser.createTime.equals(""))
        {
        	Date date;
			try {
				// Only the first 19 characters are parsed. A ParseException leaves the time view's
				// previous text unchanged, while shorter strings throw out of getView.
				date = sdf1.parse(dcuser.createTime.substring(0, 19));
				wrepper.commenttime.setText(sdf.format(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
        }else {
			wrepper.commenttime.setText("未知时间");
		}
        // the text after the first '&' is the comment body
        wrepper.commenttheme.setMText(smileyParser.replace(dcuser.commentInfo.substring(dcuser.commentInfo.indexOf("&")+1, dcuser.commentInfo.length())));
        displayImg(dcuser.commentUserImage,wrepper.img);
        return convertView;
    }
    
    static class ViewWrepper {
    	SvgImageView img;
    	ImageView pic;
        TextView username,commenttime;
        MTextView commenttheme;
    }
    /**
     * An empty or null image path gets the placeholder. Otherwise the image loads from
     * Global.baseURL plus the path.
     */
    private void displayImg(String face,SvgImageView user_iocn){
        if(face!=null && !face.equals("")){
        	LoadingImgUtil.loadimgBigFilletMax(new StringBuilder(String.valueOf(Global.baseURL)).append(face).toString(), user_iocn, null,true);
        }else{
        	user_iocn.setImageResource(R.drawable.falseimg);
        }
    }
}
