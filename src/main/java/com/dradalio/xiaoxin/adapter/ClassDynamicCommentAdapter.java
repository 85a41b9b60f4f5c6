/*
 * Binds the comments under a class post to list rows and routes a tap on a commenter's avatar.
 * getView reuses rows through a ViewHolder and picks row 0's icon and background from the post's
 * favouriteNum. It turns each comment's text into smileys with SmileyParser and reformats its
 * timestamp. The avatar click opens one of three paths. Tapping yourself shows a toast. A user
 * known to UserInfoManager opens FriendDetailActivity. Anyone else is looked up with a
 * searchFriends POST, and AddFriendDetailActivity opens with the first match.
 */
package com.dradalio.xiaoxin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.contact.AddFriendDetailActivity;
import com.dradalio.xiaoxin.contact.FriendDetailActivity;
import com.dradalio.xiaoxin.manager.UserInfoManager;
import com.dradalio.xiaoxin.model.ClazzTime;
import com.dradalio.xiaoxin.model.Comment;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.SmileyParser;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;
import com.dradalio.xiaoxin.view.MTextView;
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

@SuppressLint("SimpleDateFormat")
public class ClassDynamicCommentAdapter extends BaseAdapter {
	
	private Context mContent;
	private ArrayList<Comment> list = new ArrayList<Comment>();
	private SmileyParser smileyParser;
	/**
	 * Only favouriteNum is read from this, and only when binding row 0.
	 */
	private ClazzTime clazzTime;
	
	public ClassDynamicCommentAdapter(Context mContent, ArrayList<Comment> list, ClazzTime clazzTime){
		this.mContent = mContent;
		this.list = list;
		this.clazzTime = clazzTime;
		smileyParser = new SmileyParser(this.mContent);
	}

	/**
	 * sdf1 parses the server's timestamp and sdf formats it for display. Month and day have no
	 * leading zero, while hour and minute always have two digits, so a time of 9:05 shows as
	 * "09:05".
	 */
	SimpleDateFormat sdf=new SimpleDateFormat("M月d日  HH:mm");
	SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Comment getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=LayoutInflater.from(mContent).inflate(R.layout.layout_classdynamiccomment_item, null);
			holder.content=(MTextView)convertView.findViewById(R.id.content);
			holder.icon=(SvgImageView)convertView.findViewById(R.id.icon);
			holder.username=(TextView)convertView.findViewById(R.id.username);
			holder.time=(TextView)convertView.findViewById(R.id.time);
			holder.line=(ImageView)convertView.findViewById(R.id.line);
			holder.commenticon=(ImageView)convertView.findViewById(R.id.commenticon);
			holder.ll=(LinearLayout)convertView.findViewById(R.id.ll_container);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder)convertView.getTag();
		}
		
		// Only the first row shows the comment icon. It also gets the "detail" background unless
		// the post has likes, in which case the divider line stays visible above it.
		if (position==0) {
			holder.commenticon.setVisibility(View.VISIBLE);
			// This is a string comparison, not a numeric one: "3" or "12" sorts after "0" and
			// counts as liked, while "0" gives 0 and an empty string gives a negative value.
			if(clazzTime.favouriteNum.compareTo("0")>0)
			{
				holder.line.setVisibility(View.VISIBLE);
				holder.ll.setBackgroundResource(R.drawable.detail2);
			}else {
				holder.line.setVisibility(View.GONE);
				holder.ll.setBackgroundResource(R.drawable.detail);
			}
		}else {
			// Recycled views may carry row 0's settings, so every other row resets the line, icon
			// and background explicitly.
			holder.line.setVisibility(View.VISIBLE);
			holder.commenticon.setVisibility(View.INVISIBLE);
			holder.ll.setBackgroundResource(R.drawable.detail2);
		}
		
		final Comment comment=getItem(position);
		
		holder.content.setMText(smileyParser.replace(comment.commentInfo));
		holder.username.setText(comment.userName);
		try {
			// Only the first 19 characters ("yyyy-MM-dd HH:mm:ss") are parsed, so any trailing
			// fraction is ignored. A shorter createTime throws StringIndexOutOfBoundsException,
			// which this catch does not handle. On a ParseException the time view keeps the text
			// it already had.
			Date date=sdf1.parse(comment.createTime.substring(0, 19));
			holder.time.setText(sdf.format(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The avatar path is relative and is appended to Global.baseURL.
		LoadingImgUtil.loadimg(new StringBuilder(String.valueOf(Global.baseURL)).append(comment.avatar).toString(), holder.icon, null, false);
		holder.icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String myuid=UserPreference.getInstance(mContent).getUid();
				// Comparing against the stored uid separates your own avatar, which only gets a
				// toast, from other users' avatars.
				if (!comment.userId.equals(myuid)) {
					User user=UserInfoManager.getInstance(mContent).getSingleUser(comment.userId,myuid,"2");
					// A user counts as known only when the local lookup returns a non-empty
					// userId. Otherwise the code falls through to the network search.
					if(user.userId!=null && !user.userId.equals(""))
					{
						Bundle bundle=new Bundle();
						bundle.putSerializable("user", user);
						Utils.startActivity(mContent, FriendDetailActivity.class,bundle);
					}else {
						// not yet a friend: look the user up and open the add-friend page
						String url=new StringBuilder(String.valueOf(Global.UrlApi)).append("api/v2/users/").append(myuid).append("/searchFriends").toString();
						// These headers are added to the client that AsyncHttpClientTools returns,
						// not to this request alone. Only the host header below is passed per
						// request.
						AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Source", "102");
						AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(mContent).getToken());
						AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(mContent).getUid());
						Header[] headers = new Header[]{  
				                new BasicHeader("host", "api.schoolapp.example")  
				                };  
						try {
							// The body has the form {"friendIds":["<commenter id>"]}, sent as
							// UTF-8 JSON.
							JSONObject obj=new JSONObject();
							JSONArray jsonarr=new JSONArray();
							jsonarr.put(comment.userId);
							obj.put("friendIds", jsonarr);
							AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(mContent, url, headers,new StringEntity(obj.toString(),"utf-8"), "application/json;charset=utf-8", new AsyncHttpResponseHandler() {
								@Deprecated
								@Override
								public void onFailure(int statusCode, Header[] headers, Throwable error,String content) {
									super.onFailure(statusCode, headers, error, content);
									CommonTools.showToast(mContent, "亲，无法获取数据");
								}
								@Deprecated
								@Override
								public void onSuccess(int statusCode, Header[] headers, String content) {
									super.onSuccess(statusCode, headers, content);
									// Only status 200 is handled. Any other success code does
									// nothing visible.
									if (statusCode==200) {
										ArrayList<User> arraylist=JsonUtil.getContactJson(content);
										// An empty result from JsonUtil.getContactJson shows the
										// same "no data" toast as a network failure.
										if (arraylist.size()>0) {
											Bundle bundle=new Bundle();
											bundle.putSerializable("user", arraylist.get(0));
											Utils.startActivity(mContent, AddFriendDetailActivity.class,bundle);
										}else {
											CommonTools.showToast(mContent, "亲，无法获取数据");
										}
									}
								}
							});
						} catch (JSONException e) {
							// When building the body fails, the error is only printed, no request
							// is sent, and the user sees nothing.
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} 
					}
				}else {
					CommonTools.showToast(mContent, "亲，这是您自己哦!");
				}
				
			}
		});
		return convertView;
	}
	class ViewHolder{
		MTextView content;
		SvgImageView icon;
		TextView username;
		TextView time;
		ImageView line,commenticon;
		LinearLayout ll;
	}
}
