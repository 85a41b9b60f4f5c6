/*
 * Binds a list of class timeline posts (ClazzTime) to list_clazztime rows. Each row shows the
 * author, class, smiley-parsed text, a photo grid, a per-day date header, and like and comment
 * counts. getView fills a recycled ViewHolder and attaches listener objects that capture the row
 * position. Delete, comment, body and long-press taps are forwarded to callbacks the host
 * registers through the setter methods. Like and avatar taps send their own HTTP requests through
 * the shared AsyncHttpClientTools client, and the flag field is shared by every like listener so
 * only one like request runs at a time.
 */
package com.dradalio.xiaoxin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.contact.AddFriendDetailActivity;
import com.dradalio.xiaoxin.contact.FriendDetailActivity;
import com.dradalio.xiaoxin.exiaoxin.ClazzPhotoActivity;
import com.dradalio.xiaoxin.manager.ClazzTimeManager;
import com.dradalio.xiaoxin.model.ClazzTime;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.SmileyParser;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;
import com.dradalio.xiaoxin.view.CollapsibleTextView;
import com.dradalio.xiaoxin.view.NoScrollGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListClazzTimeAdapter extends BaseAdapter{
	private Context mContext = null;
	private List<ClazzTime> data;
	/**
	 * Set to false when a like request starts and back to true in its success or failure callback;
	 * while false, like taps on any row are ignored.
	 */
	private Boolean flag=true;
	/**
	 * Read once in the constructor, then compared with each post's userId to decide delete rights
	 * and whether an avatar tap is on the user's own post.
	 */
	private String uid = "";
	private SmileyParser smileyParser;


	public ListClazzTimeAdapter(Context ctx,List<ClazzTime> data) {
		this.mContext = ctx;
		this.data = data;
		uid = UserPreference.getInstance(mContext).getUid();//获取用户uid
		smileyParser = new SmileyParser(mContext);
	}
	
	/**
	 * Replaces the held list by reference instead of appending to it, and does not refresh the
	 * view itself.
	 */
	public void addList(List<ClazzTime> list){
		this.data = list;
	}

	/**
	 * Empties whatever list is currently held, which after addList is the caller's own list
	 * object.
	 */
	public void clear() {
		data.clear();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Declared final so the photo-grid click listener below opens the pictures of this row's
		// post.
		final ClazzTime clazzTime = data.get(position);
		// Rows are inflated and their child views looked up only once; recycled rows reuse the
		// holder stored in the view tag, so the post-dependent settings below are applied again on
		// every bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_clazztime, parent, false);
			holder = new ViewHolder();
			holder.ll_right = (LinearLayout) convertView.findViewById(R.id.item_right);
			holder.usericon = (ImageView) convertView.findViewById(R.id.usericon);
			holder.delete = (ImageView) convertView.findViewById(R.id.delete);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.clazzname = (TextView) convertView.findViewById(R.id.clazzname);
			holder.content = (CollapsibleTextView) convertView.findViewById(R.id.content);
			holder.time_day = (TextView) convertView.findViewById(R.id.time_day);
			holder.time_year = (TextView) convertView.findViewById(R.id.time_year);
			holder.timeday = (TextView) convertView.findViewById(R.id.timeday);
			holder.timeyear = (TextView) convertView.findViewById(R.id.timeyear);
			holder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gridView);
			holder.rl_delete= (RelativeLayout) convertView.findViewById(R.id.rl_delete);
			holder.rl_zan= (RelativeLayout) convertView.findViewById(R.id.rl_zan);
			holder.zan= (ImageView) convertView.findViewById(R.id.zan);
			holder.zannum= (TextView) convertView.findViewById(R.id.zannum);
			holder.rl_comment= (RelativeLayout) convertView.findViewById(R.id.rl_comment);
			holder.commetnum= (TextView)convertView.findViewById(R.id.commentnum);
			holder.timetitle= (RelativeLayout) convertView.findViewById(R.id.timetitle);
			holder.ll_content= (LinearLayout) convertView.findViewById(R.id.ll_content);
			holder.ll= (LinearLayout) convertView.findViewById(R.id.ll);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A non-empty image string shows the grid backed by a fresh ImageAdapter; a null or empty
		// one hides the grid.
		if(clazzTime.eventImage!=null && !clazzTime.eventImage.equals("")){
			holder.gridView.setVisibility(View.VISIBLE);
			holder.gridView.setAdapter(new ImageAdapter(mContext, clazzTime.eventImage));
		}else{
			holder.gridView.setVisibility(View.GONE);
		}

		if(clazzTime.eventInfo!=null && !clazzTime.eventInfo.equals("")){
			holder.ll_content.setVisibility(View.VISIBLE);
			// SmileyParser.replace converts the raw text into a form with smiley images before it
			// is put into the collapsible text view.
			holder.content.setDesc(smileyParser.replace(clazzTime.eventInfo),TextView.BufferType.NORMAL);
		}else{
			holder.ll_content.setVisibility(View.GONE);
		}
		holder.username.setText(clazzTime.fullName + "老师");
		holder.clazzname.setText(clazzTime.className);
		    String time = clazzTime.createTime;
		    // Whole days between the post date and now, used to choose the header label.
		    long retime = getRelativeTime(time);
		    String relatime = "";
		    // Posts older than a week show month and day. For a time shaped yyyy-MM-dd HH:mm,
		    // characters 5 to 10 are MM-dd, and the dash is replaced with 月 to read MM月dd. Zero,
		    // one and two days map to today, yesterday and the day before; three to seven days map
		    // to N days ago.
		    if(retime > 7){
		        if(time.length() >= 10){
		            relatime = time.substring(5, 10).replace("-", "月");
		        }
		    }else{
		        if(retime == 0){
		        	relatime = "今天";
		        }else if(retime == 1){
		        	relatime = "昨天";
		        }else if(retime == 2){
		        	relatime = "前天";
		        }else{
		        	relatime = retime + "天前";
		        }
		    }
		    // The first row always shows the date header. Later rows show it only when the first
		    // ten characters, the yyyy-MM-dd part, differ from the previous post's, so posts are
		    // grouped under one header per day.
		    if(position == 0){
		    	holder.timetitle.setVisibility(View.VISIBLE);
		        holder.timeday.setText(relatime);
		        holder.timeyear.setText(time.substring(0,4));
		    }else{
		    	String time1 = data.get(position-1).createTime;
		    	if(time1 != null && time !=null && time1.length()>10 && time.length() > 10){
		        if(time.substring(0, 10).equals(time1.substring(0, 10))){
		            holder.timetitle.setVisibility(View.GONE);
		        }else{
		            holder.timetitle.setVisibility(View.VISIBLE);
		            holder.timeday.setText(relatime);
		            holder.timeyear.setText(time.substring(0,4));
		        }
		    	}
		    }
		    // For times longer than 16 characters, characters 11 to 16 give HH:mm, and characters
		    // 5 to 7 and 8 to 10 are joined as MM.dd.
		    if(time.length()>16){
				holder.time_day.setText(time.substring(11, 16));
				holder.time_year.setText(time.substring(5, 7)+"."+ time.substring(8, 10));
			}
		// The delete control appears only when the stored role is the teacher role and the current
		// user wrote the post. In every other case its click listener is also removed, so a
		// recycled row keeps no delete handler.
		if (UserPreference.getInstance(mContext).getRole().equals("教师")) {
			if (uid.equals(clazzTime.userId)) {
				holder.delete.setVisibility(View.VISIBLE);
				holder.rl_delete.setOnClickListener(new MyOnClickItem(position));
			}else{
				holder.delete.setVisibility(View.GONE);
				holder.rl_delete.setOnClickListener(null);
			}
		}else{
			holder.delete.setVisibility(View.GONE);
			holder.rl_delete.setOnClickListener(null);
		}
		// Avatars load from Global.baseURL plus the stored relative path; a null or empty path
		// shows the placeholder drawable.
		if (clazzTime.avatar!= null && !clazzTime.avatar.equals("")) {
			LoadingImgUtil.loadimg( Global.baseURL + clazzTime.avatar, holder.usericon, null, false);
		}else {
			holder.usericon.setImageResource(R.drawable.falseimg);
		}
		//点击头像
		holder.usericon.setOnClickListener(new UserIconListener(position));
		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int itemPosition, long id) {
	
				// The tapped grid index and the whole image string are handed to
				// ClazzPhotoActivity under the keys ID and pics.
				Bundle b = new Bundle();
				b.putInt("ID", itemPosition);
				b.putString("pics", clazzTime.eventImage);
				Utils.startActivity(mContext, ClazzPhotoActivity.class,b);
			}
		});
		// isFavourite is the string 1 when the current user has liked the post; any other value
		// shows the unliked icon.
		if (clazzTime.isFavourite.equals("1")) {
			holder.zan.setBackgroundResource(R.drawable.new_commentpress);
		}else{
			holder.zan.setBackgroundResource(R.drawable.zan);
		}
		holder.commetnum.setText(clazzTime.commentNum);
		holder.zannum.setText(clazzTime.favouriteNum);
		// The like listener keeps this row's icon and count views so it can update them in place
		// once the server answers.
		holder.rl_zan.setOnClickListener(new ZanListener(position,holder.zan,holder.zannum));
		holder.rl_comment.setOnClickListener(new CommentOnClickItem(position));
		holder.ll_right.setOnClickListener(new ItemListener(position));
		holder.ll_right.setOnLongClickListener(new ItemLongListener(position));
		return convertView;
	}
	 // 计算时间差，单位为天
    public long getRelativeTime(String time){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date currentDate = null;
        try {
            currentDate = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long beginTime = currentDate.getTime();
        long endTime = CommonTools.currentDate2().getTime();//获取当前时间
        return (long) ((endTime - beginTime) / (1000 * 60 * 60 * 24) + 0.5);
    }

	static class ViewHolder {
		ImageView usericon,delete;
		TextView username,clazzname;
		CollapsibleTextView content;
		ImageView zan;
		TextView time_day,time_year,timeday,timeyear,zannum,commetnum;
		NoScrollGridView gridView;
		LinearLayout ll_right,ll_content,ll;
		RelativeLayout rl_delete,rl_zan,rl_comment,timetitle;
	}
	
	/**
	 * Delete callback, registered through setDelOnClickListener and called with the row position
	 * by MyOnClickItem.
	 */
	public interface onDelClickListener {  
        void onItemClick(View v,int position);  
    }
	private onDelClickListener mListener = null;
    public void setDelOnClickListener(onDelClickListener listener){  
        this.mListener = listener;  
    }
    
    /**
     * Comment-area callback, reached through CommentOnClickItem.
     */
    public interface onCommentmClickListener {  
        void onItemClick(View v,int position);  
    }
	private onCommentmClickListener commentListener = null;
    public void setOnCommentClickListener(onCommentmClickListener listener){  
        this.commentListener = listener;  
    }
    /**
     * Callback for taps on the row body ll_right, reached through ItemListener.
     */
    public interface onItemClickListener {  
        void onItemClick(View v,int position);  
    }
	private onItemClickListener itemListener = null;
    public void setOnItemClickListener(onItemClickListener listener){  
        this.itemListener = listener;  
    }
    /**
     * Long-press callback; its method shares the onItemClick name with the others, but only
     * ItemLongListener calls it.
     */
    public interface OnItemLongClickListener{
		void onItemClick(View v,int position);
	}
	
	private OnItemLongClickListener longClickListener;
	public void setOnLongClickListener(OnItemLongClickListener listener){
		this.longClickListener=listener;
	}
	private class ItemLongListener implements View.OnLongClickListener{

		private int position;
		public ItemLongListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v) {
			// Returns true even when no callback is set, so the long press is always consumed and
			// no ordinary click follows it.
			if(longClickListener!=null){
				longClickListener.onItemClick(v, position);
			}
			return true;
		}
		
	}
    /**
     * Each position-holding listener class forwards the tap and its row position to the matching
     * host callback, and does nothing while that callback is null.
     */
    private class CommentOnClickItem implements android.view.View.OnClickListener{
		
		private int position;
		public CommentOnClickItem(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if(commentListener!=null){
				commentListener.onItemClick(v, position);
			}
		}
    }
    private class ItemListener implements android.view.View.OnClickListener{
		
		private int position;
		public ItemListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if(itemListener!=null){
				itemListener.onItemClick(v, position);
			}
		}
    }
    private class MyOnClickItem implements android.view.View.OnClickListener{
		
		private int position;
		public MyOnClickItem(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if(mListener!=null){
				mListener.onItemClick(v, position);
			}
		}
    }
    /**
     * Toggles the like state of one post with a PUT to classes/{classId}/events/{eventId}. The
     * post object is taken from data when the listener is built, so the toggle applies to the post
     * bound to the row at that time.
     */
    class ZanListener implements View.OnClickListener{
    	private ClazzTime clazzTime;
    	private ImageView zan;
    	private TextView zannum;
    	public ZanListener(int position,ImageView zan,TextView zannum) {
			super();
			this.clazzTime=data.get(position);
			this.zan=zan;
			this.zannum=zannum;
		}
		@Override
		public void onClick(View v) {
			String url = Global.UrlApi + "api/v2/classes/"
					+ clazzTime.classId
					+ "/events/" + clazzTime.eventId;
			// Adds token and uid headers to the shared client on each tap, then sends an empty
			// JSON body. The reply content is not read; the new state is derived from the local
			// isFavourite value.
			if (flag) {	
				flag = false;
				AsyncHttpClientTools
						.getInstance()
						.getAsyncHttpClient()
						.addHeader(
								"AccessToken",
								UserPreference.getInstance(mContext)
										.getToken());
				AsyncHttpClientTools
						.getInstance()
						.getAsyncHttpClient()
						.addHeader(
								"Uid",
								UserPreference.getInstance(mContext)
										.getUid());
				Header[] headers = new BasicHeader[1];// 设置请求头中的参数
				headers[0] = new BasicHeader("host", "api.example");
				try {
					AsyncHttpClientTools
					.getInstance()
					.getAsyncHttpClient().put(mContext, url,headers, new StringEntity("", "UTF-8"),
							"application/json;charset=utf-8",new AsyncHttpResponseHandler() {
							@Override
							@Deprecated
							public void onFailure(int statusCode,
									Header[] headers, Throwable error,
									String content) {
								super.onFailure(statusCode, headers, error,
										content);
								// Re-enables like taps after a failed request, leaving the icon
								// and count unchanged.
								flag=true;
								
							}

							@Override
							@Deprecated
							public void onSuccess(int statusCode, String content) {
								super.onSuccess(statusCode, content);
								// Unliking lowers the count by one but not below zero: 1 becomes
								// 0, and 0 stays 0. Liking adds one. In both cases the new state
								// is shown and also stored through ClazzTimeManager.updateZan.
								if (clazzTime.isFavourite.equals("1")) {
									clazzTime.isFavourite="0";
									zan.setBackgroundResource(R.drawable.zan);
									if (Integer.parseInt(clazzTime.favouriteNum)>0) {
										clazzTime.favouriteNum=(Integer.parseInt(clazzTime.favouriteNum) -1)+"";
									}
									zannum.setText(clazzTime.favouriteNum);
									ClazzTimeManager.getInstance(mContext).updateZan(clazzTime.eventId,"0",clazzTime.favouriteNum,clazzTime.userId);
								}else{
									clazzTime.isFavourite="1";
									zan.setBackgroundResource(R.drawable.new_commentpress);
									clazzTime.favouriteNum=(Integer.parseInt(clazzTime.favouriteNum) + 1)+"";
									zannum.setText(clazzTime.favouriteNum);
									ClazzTimeManager.getInstance(mContext).updateZan(clazzTime.eventId,"1",clazzTime.favouriteNum,clazzTime.userId);
								}
								// Like taps are unlocked only after both the displayed state and
								// the stored copy have been updated.
								flag= true;
							}

						});
				}catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
	
			}
		}
    	
    }
     /**
      * Opens the profile of a post's author. A tap on the user's own post only shows a toast;
      * otherwise the author's details are fetched and shown on either the friend page or the
      * add-friend page.
      */
     class UserIconListener implements View.OnClickListener {
    	 private boolean add_flag;
		 private ClazzTime clazzTime;
		 public UserIconListener(int position) {
			 clazzTime=data.get(position);
		 }
		@Override
		public void onClick(View v) {
			if (clazzTime.userId.equals(uid)) {
				CommonTools.showToast(mContext, R.string.isYourself);
			}else {
				// Friend uids are kept as one semicolon-separated string. add_flag becomes true
				// when the author's uid matches one of them, and it is read later in the response
				// callback.
				String[] ids = UserPreference.getInstance(mContext).getFriendUids().split(";");
				add_flag = false;
				if (ids != null && ids.length > 0) {
					for (String id : ids) {
						if (id.equals(clazzTime.userId)) {
							add_flag = true;
							break;
						}
					}
				}
				if (NetworkUtils.isNetworkAvailable(mContext)) {
							//创建链接
							String url = Global.UrlApi + "api/v2/users/"
								+ uid + "/searchFriends";
				
						try {
							AsyncHttpClientTools.getInstance().getAsyncHttpClient()
							.addHeader("AccessToken", UserPreference.getInstance(mContext).getToken());
							AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(mContext).getUid());
							Header[] headers = new BasicHeader[1];//设置请求头中的参数
							headers[0] = new BasicHeader("host", "api.example");
							// The request body is a JSON object whose friendIds array holds only
							// the author's uid.
							JSONObject obj = new JSONObject();
							JSONArray array = new JSONArray();
							array.put(clazzTime.userId);
							obj.put("friendIds", array);
	 						AsyncHttpClientTools
							.getInstance()
							.getAsyncHttpClient().post(mContext, url,headers,new StringEntity(obj.toString(),"utf-8"), "application/json;charset=utf-8",
									new AsyncHttpResponseHandler() {
										@Override
										@Deprecated
										public void onFailure(int statusCode,
												Throwable error, String content) {
											super.onFailure(statusCode, error, content);
										}
	
										@Override
										@Deprecated
										public void onSuccess(int statusCode,
												String content) {
											super.onSuccess(statusCode, content);
											List<User> users = new ArrayList<User>();
											// Only the first parsed user is passed on, under the
											// key user.
											users = JsonUtil.getUsersByIdJson(content);
											Bundle bundle = new Bundle();
											bundle.putSerializable("user", users.get(0));
											// add_flag was settled before the request was sent, so
											// the page chosen reflects friendship at tap time.
											if (add_flag) {
												Utils.startActivity(mContext,
														FriendDetailActivity.class, bundle);
											} else {
												Utils.startActivity(mContext,
														AddFriendDetailActivity.class, bundle);
											}
										}
									});
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
				} else {
					// With no network connection no request is sent, and a toast tells the user.
					CommonTools.showToast(mContext, R.string.useless_network);
				}		
			}
		}
			
    }
}
