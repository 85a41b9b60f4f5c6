/*
 * Shows the avatars of users who liked an item, and opens a profile when an avatar is tapped. The
 * logged-in uid is read once at construction. Each click compares it with the liker's userId:
 * tapping your own avatar shows a toast. For anyone else, UserInfoManager.getSingleUser is asked
 * for the user. A result with a non-empty userId counts as a friend and opens
 * FriendDetailActivity. Otherwise the liker's id is POSTed to the searchFriends API, and the first
 * user in the reply opens AddFriendDetailActivity. The field user holds the last lookup's result.
 */
package com.dradalio.xiaoxin.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.contact.AddFriendDetailActivity;
import com.dradalio.xiaoxin.contact.FriendDetailActivity;
import com.dradalio.xiaoxin.manager.UserInfoManager;
import com.dradalio.xiaoxin.model.Comment;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点赞头像展示
 * 
 * 
 */
public class ZanImageAdapter extends BaseAdapter {
	private ArrayList<Comment> list;
	private Context context;
	User user;
	/**
	 * Cached from UserPreference at construction, so a uid change afterwards is not seen by this
	 * adapter.
	 */
	private String uid = "";
	public ZanImageAdapter(Context context, ArrayList<Comment> list) {
		this.context = context;
		this.list = list;
		uid = UserPreference.getInstance(context).getUid();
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
		Comment comment = list.get(position);
		GridImg gridImg;
		if (convertView == null) {
			gridImg = new GridImg();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.grid_zan, parent, false);
			gridImg.img = (SvgImageView) convertView.findViewById(R.id.img);
			convertView.setTag(gridImg);
		} else {
			gridImg = (GridImg) convertView.getTag();
		}
		// A fresh listener is attached on every bind because a recycled avatar view must point at
		// its current position, not the one it showed before.
		gridImg.img.setOnClickListener(new UserZanListener(position));
		LoadingImgUtil.loadimg(Global.baseURL + comment.avatar, gridImg.img,
				null);
		return convertView;
	}

	static class GridImg {
		SvgImageView img;
	}

	/**
	 * The Comment is captured from the list when the listener is made. The click acts on that item
	 * even if the list changes later.
	 */
	class UserZanListener implements OnClickListener {
		private Comment comment;
		private int position;
		public UserZanListener(int position) {
			comment = list.get(position);
			this.position = position;
			
		}
		@Override
		public void onClick(View v) {
			if(!comment.userId.equals(uid))
			{
				user = UserInfoManager.getInstance(context).getSingleUser(comment.userId, uid, "2");
				// Treats a non-empty userId on the looked-up user as a friend; a null or empty
				// userId falls through to the remote search.
				if(!(user.userId ==null || user.userId.equals("")) ) //是好友
				{
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", user);
					Utils.startActivity(context,FriendDetailActivity.class,bundle);
					
				}else 
				{
					//根据回复列表的userid来获取到用户的信息,跳转到非好友详情页面
					String url = Global.UrlApi + "api/v2/users/"
							+ uid + "/searchFriends";
					// These three headers are set on the shared client, not on this request alone,
					// so they also go with that client's later requests.
					AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("Source", "102");
					AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("AccessToken", UserPreference.getInstance(context).getToken());
					AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("Uid", UserPreference.getInstance(context).getUid());
					// This header array is passed to this one post call only, on top of the
					// client-wide headers.
					Header[] headers = new BasicHeader[] {new BasicHeader("host",
							"api.schoolapp.example")};	
					JSONObject obj;
					try {
						// The body wraps the liker's id in an array, for example
						// {"friendIds":["42"]}.
						obj = new JSONObject();
						JSONArray fid=new JSONArray();
						fid.put(comment.userId);
						obj.put("friendIds", fid);
						AsyncHttpClientTools
						.getInstance()
						.getAsyncHttpClient()
						.post(context,
								url,
								headers,
								new StringEntity(obj.toString(),
										"utf-8"),
								"application/json;charset=utf-8",
								new AsyncHttpResponseHandler() {

									@SuppressWarnings("deprecation")
									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											Throwable error,
											String content) {
										super.onFailure(statusCode,
												headers, error,
												content);
										// Any failed request only shows a toast; no page is
										// opened.
										CommonTools
												.showToast(context, "亲，无法获取数据");
									}

									@SuppressWarnings("deprecation")
									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											String content) {
										super.onSuccess(statusCode,
												headers, content);
										// Only status 200 is acted on; other success codes leave
										// the screen unchanged.
										if (statusCode == 200) {
											ArrayList<User> users = JsonUtil
													.getContactJson(content);
											// Only the first user returned is shown; an empty
											// result gives the same toast as a failure.
											if (users.size() > 0) {
												Bundle bundle = new Bundle();
												bundle.putSerializable("user", users.get(0));
												Utils.startActivity(context, AddFriendDetailActivity.class, bundle);
											} else {
												CommonTools
														.showToast(
																context,"亲，无法获取数据");
											}
										}
									}

								});
					
					} catch (JSONException e) {
						// JSON or encoding errors are only logged, so the tap then does nothing
						// visible.
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}
			}
			else
				CommonTools.showToast(context, "亲，这是您自己哦!");
			
		}
		
	
		
	}
}
