/*
 * Binds comment rows, or rows of people who liked a post, to the comment_item layout. Each
 * position's view is cached in a WeakHashMap and returned again, instead of relying on
 * convertView. Row 0 gets the comment icon and a background chosen by the post's like count.
 * Avatars load from Global.baseURL, and comment text passes through SmileyParser.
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
import com.dradalio.xiaoxin.model.ClazzTime;
import com.dradalio.xiaoxin.model.Comment;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.SmileyParser;
import com.dradalio.xiaoxin.view.MTextView;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class CommentListAdapter extends BaseAdapter {
	/**
	 * This maps position to row view. Views can be dropped by the garbage collector, and getView
	 * then inflates a new one.
	 */
	WeakHashMap<Integer,View> map = new WeakHashMap<Integer,View>();
	private Context ctx;
    private ArrayList<Comment> list;
	private SmileyParser smileyParser;
	ClazzTime clazzTime;
	
    public CommentListAdapter(ArrayList<Comment> list,Context ctx,ClazzTime clazzTime) {
        this.ctx=ctx;
        this.list=list;
        smileyParser = new SmileyParser(this.ctx);
        this.clazzTime=clazzTime;
    }

    /** 点赞的人: 与评论同样的行, 没有动态 */
    @SuppressWarnings("unchecked")
    public CommentListAdapter(Context ctx, ArrayList<? extends Comment> list) {
        // Passing a null ClazzTime makes row 0 always take the "detail" background, because the
        // like check below needs a non-null clazzTime.
        this((ArrayList<Comment>) list, ctx, null);
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // rows are cached per position instead of reusing convertView
        View v = map.get(position);
        Comment comment = list.get(position);
        ViewWrepper wrepper = null;
        // This inflates and sets up holder fields only on a cache miss. A cached view already
        // carries its wrapper as a tag.
        if(v==null){
            v = LayoutInflater.from(this.ctx).inflate(R.layout.comment_item, null);
            wrepper = new ViewWrepper();
            wrepper.pic=(SvgImageView)v.findViewById(R.id.friend_icon);
            wrepper.name=(TextView)v.findViewById(R.id.friend_username);
            wrepper.comment=(MTextView)v.findViewById(R.id.msg_text);
            wrepper.time=(TextView)v.findViewById(R.id.msg_time);  
            wrepper.icon=(ImageView) v.findViewById(R.id.commenticon);
            v.setTag(wrepper);
        }else{
            wrepper = (ViewWrepper) v.getTag();           
        }
        if (position==0) {
        	wrepper.icon.setVisibility(View.VISIBLE);
        	// This compares strings, so any favouriteNum sorting after "0", such as "5", selects
        	// "detail2".
        	if(clazzTime!=null && clazzTime.favouriteNum.compareTo("0")>0)
        	{
        		v.setBackgroundResource(R.drawable.detail2);
        	}else{
        		v.setBackgroundResource(R.drawable.detail);
        	}
		}else {
        	wrepper.icon.setVisibility(View.INVISIBLE);
        	v.setBackgroundResource(R.drawable.detail2);
		}
        // The placeholder is set first so a reused view never shows a previous avatar while the
        // new one loads.
        wrepper.pic.setImageResource(R.drawable.falseimg);
        if(comment.avatar!=null && !comment.avatar.equals("")){
            LoadingImgUtil.loadimgBigFilletMax(new StringBuilder(String.valueOf(Global.baseURL)).append(comment.avatar).toString(), wrepper.pic, null,true);
        }else{
            wrepper.pic.setImageResource(R.drawable.falseimg);
        }
        wrepper.name.setText(comment.userName);
        wrepper.comment.setMText(smileyParser.replace(comment.commentInfo));
        wrepper.comment.invalidate();
        // The raw first 19 characters are shown without reformatting. A createTime shorter than 19
        // characters throws.
        wrepper.time.setText(comment.createTime.subSequence(0, 19));
        map.put(position, v);
        return v;
    }

    static class ViewWrepper {
        public SvgImageView pic;
        public TextView name,time;
        public MTextView comment;
        public ImageView icon;
    }

}
