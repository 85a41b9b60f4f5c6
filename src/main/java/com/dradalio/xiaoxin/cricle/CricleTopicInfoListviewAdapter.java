/*
 * Binds a list of topic comments, each with its nested replies, into list rows, and reports row
 * clicks to listeners the host sets. getView reuses a cached ViewHolder per row, fills the
 * top-level comment, and rebuilds the reply rows on every bind. It sets reply and praise icons
 * from the current user's uid in UserPreference. Tapping an avatar opens a user detail screen,
 * from a local lookup or a server search. All click handling goes through the two listener
 * interfaces, which must be set before clicks do anything.
 */
package com.dradalio.xiaoxin.cricle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.contact.AddFriendDetailActivity;
import com.dradalio.xiaoxin.contact.FriendDetailActivity;
import com.dradalio.xiaoxin.manager.UserInfoManager;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.DealWithContent;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class CricleTopicInfoListviewAdapter extends BaseAdapter 
{
	/**
	 * Backing list owned by the caller; getCount and getView index into it directly, so changes to
	 * it need notifyDataSetChanged.
	 */
	private ArrayList<CircleTopicInfoCommentListModel> data;
	private Context context;
    /**
     * Both listeners may stay null, in which case the matching clicks are ignored.
     */
    private CommentViewClickListener commentViewClickListener; 
    private PraiseClicklListener praiseClicklListener;
    /**
     * Current user's id, read once at construction; UserCommentListener compares against it, while
     * getView re-reads the preference each time.
     */
    private String uid = "";
    /**
     * Shared by all rows and overwritten for every reply row inflated; click handlers read this
     * field when clicked, not when bound.
     */
    private View commentView;
    /**
     * Last user found by the local lookup in UserCommentListener.
     */
    User user;
	public CricleTopicInfoListviewAdapter(ArrayList<CircleTopicInfoCommentListModel> data,Context context) 
	{
		this.data = data;
		this.context = context;
		uid = UserPreference.getInstance(context).getUid();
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
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		// ViewHolder caches the findViewById results so a recycled convertView skips the lookups.
		ViewHolder holder;
		final CircleTopicInfoCommentListModel datamodel = data.get(position);
		if(convertView == null)
		{
			holder=new ViewHolder();
	    	convertView=LayoutInflater.from(context).inflate(R.layout.circle_topicinfo_listview_item, null);
	        holder.image_heard=(SvgImageView)convertView.findViewById(R.id.image_heard);
	        holder.topic_name_title=(TextView)convertView.findViewById(R.id.topic_name_title);
	        holder.topicinfo_time_text=(TextView)convertView.findViewById(R.id.topicinfo_time_text);
	        holder.comment_levelone_text=(TextView)convertView.findViewById(R.id.comment_levelone_text);
	        holder.imageview_zan=(ImageView)convertView.findViewById(R.id.imageview_zan);
	        holder.imageview_praise=(ImageView)convertView.findViewById(R.id.imageview_praise);
	        holder.layout_zan=(RelativeLayout)convertView.findViewById(R.id.layout_zan);
	        holder.layout_praise=(RelativeLayout)convertView.findViewById(R.id.layout_praise);
	        holder.praise_textview=(TextView)convertView.findViewById(R.id.praise_textview);
	        holder.comment_textview=(TextView)convertView.findViewById(R.id.comment_textview);
	        holder.comment_addview_layout=(LinearLayout)convertView.findViewById(R.id.comment_addview_layout);
	        convertView.setTag(holder);
		}
		else
		{
			holder=(ViewHolder)convertView.getTag();
		}
		// A new listener is attached on every bind so the avatar click always refers to the
		// current position.
		holder.image_heard.setOnClickListener(new UserCommentListener(position));
		LoadingImgUtil.loadimg(""+Global.baseURL+datamodel.data.img, holder.image_heard, null);
		holder.topic_name_title.setText(datamodel.data.creatorName);
		holder.comment_levelone_text.setText(datamodel.data.commentDesc);
		holder.topicinfo_time_text.setText(getRelativeTime(datamodel.data.createTime));
		holder.praise_textview.setText(datamodel.data.praiseNum);
		holder.comment_textview.setText(datamodel.data.reponseNum);
		// A recycled row still holds reply views added for its previous position, so they are
		// cleared before new ones are added.
		if(holder.comment_addview_layout.getChildCount()>0)
		{
			holder.comment_addview_layout.removeAllViews();
		}
		// The reply icon starts focused when the current user wrote the top-level comment; replies
		// below can still change it. Each SDK branch sets the same drawable, using
		// setBackgroundResource from API 16 and setBackgroundDrawable below.
		if(UserPreference.getInstance(context).getUid().equals(datamodel.data.creator))
    	{
    		int sdk = Build.VERSION.SDK_INT;
    		if (sdk >= 16)
    		{
    			holder.imageview_praise.setBackgroundResource(R.drawable.new_comment_focus);
    		}
    		else
    		{
    			holder.imageview_praise.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.new_comment_focus));
    		}
    	}
    	else
    	{
    		int sdk = Build.VERSION.SDK_INT;
    		if (sdk >= 16)
    		{
    			holder.imageview_praise.setBackgroundResource(R.drawable.new_comment_default);
    		}
    		else
    		{
    			holder.imageview_praise.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.new_comment_default));
    		}
    	}
		if(datamodel.arrayData.size()>0)
		{
			holder.comment_addview_layout.setVisibility(View.VISIBLE);
			// ownReply stays true once set, so the icon ends focused if the user wrote the comment
			// or any reply. Example: creator someone else, replies by [other, me, other]: reply 0
			// sets default, reply 1 sets focus and ownReply, reply 2 changes nothing, leaving
			// focus.
			boolean ownReply = UserPreference.getInstance(context).getUid().equals(datamodel.data.creator);
			for(int i=0;i<datamodel.arrayData.size();i++)
			{
				// Final copy of the loop index so the click handler can report which reply was
				// tapped.
				final int copyindex = i;
				final CircleTopicInfoCommentModel  commentmodel = datamodel.arrayData.get(i);
				if(commentmodel.creator.equals(UserPreference.getInstance(context).getUid()))
		    	{
		    		ownReply = true;
		    		int sdk = Build.VERSION.SDK_INT;
		    		if (sdk >= 16)
		    		{
		    			holder.imageview_praise.setBackgroundResource(R.drawable.new_comment_focus);
		    		}
		    		else
		    		{
		    			holder.imageview_praise.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.new_comment_focus));
		    		}
		    	}
		    	else if(!ownReply)
		    	{
		    		int sdk = Build.VERSION.SDK_INT;
		    		if (sdk >= 16)
		    		{
		    			holder.imageview_praise.setBackgroundResource(R.drawable.new_comment_default);
		    		}
		    		else
		    		{
		    			holder.imageview_praise.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.new_comment_default));
		    		}
		    	}
				LinearLayout.LayoutParams relLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		        commentView=(LinearLayout)LayoutInflater.from(context).inflate(R.layout.circle_topicinfo_listview_item_addview, null);
		        TextView add_comment_desc_text = (TextView)commentView.findViewById(R.id.add_comment_desc_text);
		        String addComment = "";
		        // When reply target and author match, the text is "author：text"; otherwise the
		        // reply marker sits between the names, e.g. creatorName A, reportName B, desc hi
		        // gives "A回复B：hi".
		        if(commentmodel.reportName.equals(commentmodel.creatorName))
		        {
		        	addComment = commentmodel.creatorName+"："+commentmodel.commentDesc;
		        }
		        else
		        {
		        	addComment = commentmodel.creatorName+"回复"+commentmodel.reportName+"："+commentmodel.commentDesc;
		        }
		        add_comment_desc_text.setHighlightColor(android.R.color.transparent);
		        // The context is cast to Activity, so the adapter must be built with an Activity
		        // context or this throws ClassCastException.
		        add_comment_desc_text.setText(DealWithContent.getDealWithContent((Activity)context, add_comment_desc_text, addComment, commentmodel.creatorName, commentmodel.reportName));
		        commentView.setLayoutParams(relLayoutParams);
		        add_comment_desc_text.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (commentViewClickListener != null) {
							// isComment false marks a tap on a reply; the last argument is that
							// reply's index within arrayData.
							commentViewClickListener.commentViewListener(commentView, position, datamodel.data.commentID, commentmodel.creator,commentmodel.creatorName,false,copyindex);
						}
					}
				});
		        holder.comment_addview_layout.addView(commentView);
			}
		}
		else
		{
			// No replies: the container is hidden, not just left empty.
			holder.comment_addview_layout.setVisibility(View.GONE);
		}
		
		holder.layout_praise.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (commentViewClickListener != null) {
					// isComment true marks a tap on the top-level reply button; the author is the
					// top comment's creator and the row position is passed as commentposition.
					commentViewClickListener.commentViewListener(commentView, position, datamodel.data.commentID, datamodel.data.creator,datamodel.data.creatorName,true,position); 
				}
			}
		});
		
		// isPraise "0" means not yet praised and shows the default icon; any other value shows the
		// focused icon.
		if(datamodel.data.isPraise.equals("0"))
		{
			int sdk = Build.VERSION.SDK_INT;
    		if (sdk >= 16)
    		{
    			holder.imageview_zan.setBackgroundResource(R.drawable.new_praise_default);
    		}
    		else
    		{
    			holder.imageview_zan.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.new_praise_default));
    		}
		}
		else
		{
			int sdk = Build.VERSION.SDK_INT;
    		if (sdk >= 16)
    		{
    			holder.imageview_zan.setBackgroundResource(R.drawable.new_praise_focus);
    		}
    		else
    		{
    			holder.imageview_zan.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.new_praise_focus));
    		}
		}
		// Final copy of the holder for the anonymous class below.
		final ViewHolder mholder = holder;
		holder.layout_zan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(praiseClicklListener!=null)
				{
					if(datamodel.data.isPraise.equals("0"))
					{
						// Status "1" is sent when not yet praised and "4" when already praised.
						// The current count comes from the displayed text, so " 12 " gives 12, and
						// non-numeric text throws NumberFormatException.
						praiseClicklListener.praiseListener(position,"1",datamodel.data.commentID,mholder.imageview_zan,mholder.praise_textview,Integer.parseInt(mholder.praise_textview.getText().toString().trim()));
					}
					else
					{
						praiseClicklListener.praiseListener(position,"4",datamodel.data.commentID,mholder.imageview_zan,mholder.praise_textview,Integer.parseInt(mholder.praise_textview.getText().toString().trim()));
					}
				}
			}
		});
		return convertView;
	}
	@SuppressLint("ResourceAsColor")
	private static class ViewHolder {
		private SvgImageView image_heard;
		private TextView topic_name_title;
		private TextView topicinfo_time_text;
		private TextView comment_levelone_text;
		private ImageView imageview_zan;
		private ImageView imageview_praise;
		private RelativeLayout layout_zan;
		private RelativeLayout layout_praise;
		private TextView praise_textview;
		private TextView comment_textview;
		private LinearLayout comment_addview_layout;
	}
	/**
	 * Handles avatar taps for one row.
	 */
	class UserCommentListener implements OnClickListener {
		private CircleTopicInfoCommentListModel comment;
		private int position;

		public UserCommentListener(int position) {
			// Takes the model at the given position when constructed, so later changes to data at
			// that index are not seen by this listener.
			comment = data.get(position);
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			// Tapping your own avatar only shows a toast; any other creator is looked up first in
			// the local user store.
			if(!comment.data.creator.equals(uid))
			{
				user = UserInfoManager.getInstance(context).getSingleUser(comment.data.creator, uid, "2");
				// A non-empty userId means the local store knows this user, so the friend detail
				// screen opens without a network call.
				if (user.userId != null && !user.userId.equals("")) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", user);
					Utils.startActivity(context, FriendDetailActivity.class, bundle);
				} else {
					// Not a known contact: look the user up on the server first
					String url = Global.UrlApi + "api/v2/users/" + uid
							+ "/searchFriends";
					// The source, token and uid headers are added on the shared client instance
					// before the post.
					AsyncHttpClientTools.getInstance().getAsyncHttpClient()
							.addHeader("Source", "102");
					AsyncHttpClientTools
							.getInstance()
							.getAsyncHttpClient()
							.addHeader("AccessToken",
									UserPreference.getInstance(context).getToken());
					AsyncHttpClientTools
							.getInstance()
							.getAsyncHttpClient()
							.addHeader("Uid",
									UserPreference.getInstance(context).getUid());
					try {
						JSONObject obj = new JSONObject();
						JSONArray fid = new JSONArray();
						// The search body is a JSON object whose friendIds array holds only this
						// comment's creator.
						fid.put(comment.data.creator);
						obj.put("friendIds", fid);
						Header[] headers = new Header[1];
						headers[0] = new BasicHeader("host", "api.school-app.example");
						AsyncHttpClientTools
								.getInstance()
								.getAsyncHttpClient()
								.post(context, url, headers,
										new StringEntity(obj.toString(),
												"utf-8"),
										"application/json;charset=utf-8",
										new AsyncHttpResponseHandler() {
											@Override
											@Deprecated
											public void onFailure(int statusCode,
													Header[] headers, Throwable error,
													String content) {
												super.onFailure(statusCode, headers, error,
														content);
												CommonTools.showToast(context, "亲，无法获取数据");
											}

											@Override
											@Deprecated
											public void onSuccess(int statusCode,
													Header[] headers, String content) {
												super.onSuccess(statusCode, headers, content);
												// Only status 200 is handled; the first user in the
												// parsed list opens the add-friend screen, and an
												// empty list shows the error toast.
												if (statusCode == 200) {

													ArrayList<User> users = JsonUtil
															.getContactJson(content);
													if (users.size() > 0) {
														Bundle bundle = new Bundle();
														bundle.putSerializable("user", users.get(0));
														Utils.startActivity(context,
																AddFriendDetailActivity.class,
																bundle);
													} else {
														CommonTools.showToast(context,
																"亲，无法获取数据");
													}
												}
											}
										});
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}
			}
			else
			{
				CommonTools.showToast(context, "亲，这是您自己哦!");
			}
		}
	}
	/**
	 * Turns a "yyyy-MM-dd HH:mm:ss" string into localized relative text from DateUtils, with
	 * minute resolution and relative wording up to seven days.
	 */
	public CharSequence getRelativeTime(String time){
	    SimpleDateFormat   simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    // If parsing fails, dateL stays 0, so the epoch is formatted instead of the input.
	    long dateL = 0;
		try {
			Date  reDate= simpleDateFormat.parse(time);
			dateL = reDate.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    CharSequence ts=DateUtils.getRelativeDateTimeString(context, dateL, DateUtils.MINUTE_IN_MILLIS, DateUtils.DAY_IN_MILLIS*7, 0); 
	    // Any exception while trimming is caught, and ts keeps whatever value it had at that
	    // point.
	    try {
	    	// Older dates: keep only the date part before the first space
	    	if(ts.toString().contains("/"))
			{
	    		// Text containing "/" is cut at the first space, so "x/y z" becomes "x/y"; with no
	    		// space, substring throws and ts is left untrimmed.
	    		ts = ts.toString().substring(0,ts.toString().indexOf(" "));
			}
	    	// When the text is longer than 7 characters and begins with a zero-minute prefix, only
	    	// what follows the last full-width comma is kept, or what follows the last 前 if there
	    	// is no comma.
	    	if(ts.toString().length()>7&&ts.toString().substring(0, 4).equals("0 分钟"))
	    	{
	    		if(ts.toString().contains("，"))
	    		{
	    			ts = ts.toString().substring(ts.toString().lastIndexOf("，")+1);
	    		}
	    		else
	    		{
	    			ts = ts.toString().substring(ts.toString().lastIndexOf("前")+1);
	    		}
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return ts;
	}
	/**
	 * Sets the receiver for reply and reply-button taps; passing null disables them.
	 */
	public void setCommentViewClickListener(CommentViewClickListener commentViewClickListener) 
    {
        this.commentViewClickListener = commentViewClickListener;
    } 
	public interface CommentViewClickListener 
    {
         /**
          * Called with the shared commentView, the row position, the top comment's ID, the author
          * tapped, whether it was the top-level button, and the reply index.
          */
         void commentViewListener(View commentView,int position, String commentID,String creator,String name, boolean isComment,int commentposition);
    }
	/**
	 * Sets the receiver for praise taps; passing null disables them.
	 */
	public void setPraiseClicklListener(PraiseClicklListener praiseClicklListener) {
		this.praiseClicklListener = praiseClicklListener;
	}

	public interface PraiseClicklListener {
		 /**
		  * Receives the requested status, the row's icon and count views, and the count currently
		  * displayed.
		  */
		 void praiseListener(int position,String status,String commentID, ImageView praiseiamgeview,TextView praisetextview,int num);
	}
}
