/*
 * Renders a list of Clue comments, each with the poster's avatar and name, the comment text with
 * smileys replaced by SmileyParser, and the creation time. The current user's id is read once in
 * the constructor and checked when an avatar is tapped. Tapping another user's avatar first asks
 * UserInfoManager for that user and opens FriendDetailActivity if the result has an id. Otherwise
 * it posts the id to the searchFriends API and opens AddFriendDetailActivity with the first user
 * parsed from the reply; tapping one's own avatar only shows a toast.
 */
package com.dradalio.xiaoxin.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.contact.AddFriendDetailActivity;
import com.dradalio.xiaoxin.contact.FriendDetailActivity;
import com.dradalio.xiaoxin.manager.UserInfoManager;
import com.dradalio.xiaoxin.model.Clue;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AntiLostCommentAdapter extends BaseAdapter {
	Context mContext;
	private ArrayList<Clue> datalist;
	/**
	 * Current user's id, fixed at construction; later changes in UserPreference are not seen by
	 * this adapter.
	 */
	private String uid = "";
	private SmileyParser smileyParser = null;
	/**
	 * Result of the latest avatar lookup, shared by every UserIconListener of this adapter.
	 */
	User user;

	public AntiLostCommentAdapter(Context context, ArrayList<Clue> alist) {
		mContext = context;
		smileyParser = new SmileyParser(mContext);
		datalist = alist;
		uid = UserPreference.getInstance(mContext).getUid();
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Clue infocomment = datalist.get(position);
		HolderView holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.antilostdesc_comment_item, null);
			holder = new HolderView();
			holder.comment = (MTextView) convertView.findViewById(R.id.comment);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.icon = (SvgImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.myname);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}

		holder.comment.setMText( smileyParser.replace(infocomment.content));
		holder.comment.setTextColor(mContext.getResources().getColor(R.color.dark_blue));
		// A new listener per bind ties the tap to the Clue now at this position, since the
		// listener copies that Clue when it is created.
		holder.icon.setOnClickListener(new UserIconListener(position));
		
		// Normalises createTime to "yyyy-MM-dd HH:mm". If parsing fails, the exception is printed
		// and the date view is cleared.
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			holder.date.setText(s.format(s.parse(infocomment.createTime)));
		} catch (Exception e) {
			holder.date.setText("");
			e.printStackTrace();
		}
		// A null userName shows 未知 (unknown).
		if (infocomment.userName != null) {
			holder.name.setText(infocomment.userName);
		} else {
			holder.name.setText("未知");
		}
		displayImg(infocomment.userImg,holder.icon);
		return convertView;
	}
	
	/**
	 * Loads Global.baseURL + face into the view, or the falseimg placeholder when face is null or
	 * empty.
	 */
	private void displayImg(String face,ImageView user_iocn){
		if(face!=null&&!face.equals("")){
			LoadingImgUtil.loadimg( Global.baseURL+ face,
					user_iocn, null, false);
		}else{
			user_iocn.setImageResource(R.drawable.falseimg);
		}
	}

	class HolderView {
		MTextView comment;
		TextView date;
		SvgImageView icon;
		TextView name;
	}
	
	class UserIconListener implements View.OnClickListener {
		private Clue clue;
		private int position;

		public UserIconListener(int number) {
			clue = datalist.get(number);
			position = number;
		}

		@Override
		public void onClick(View v) {
			// Matching uid marks the user's own comment and shows 亲，这是您自己哦 (this is yourself)
			// instead of opening a profile; clue.userId must not be null.
			if(clue.userId.equals(uid)){
				CommonTools.showToast(mContext, "亲，这是您自己哦!");
			}else{
				user = UserInfoManager.getInstance(mContext).getSingleUser(clue.userId,
						uid, "2");
				// The returned User must not be null; a null or empty userId sends the flow on to
				// a server search.
				if (user.userId != null && !user.userId.equals("")) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", user);
					Utils.startActivity(mContext, FriendDetailActivity.class, bundle);
				} else {
					// The endpoint path is built from the current uid, and the Source, AccessToken
					// and Uid headers are added to the AsyncHttpClientTools client before the
					// post.
					String url = Global.UrlApi + "api/v2/users/" + uid
							+ "/searchFriends";
					AsyncHttpClientTools.getInstance().getAsyncHttpClient()
							.addHeader("Source", "102");
					AsyncHttpClientTools
							.getInstance()
							.getAsyncHttpClient()
							.addHeader("AccessToken",
									UserPreference.getInstance(mContext).getToken());
					AsyncHttpClientTools.getInstance().getAsyncHttpClient()
							.addHeader("Uid", UserPreference.getInstance(mContext).getUid());
					Header[] headers = { new BasicHeader("host",
							"api.example") };
					try {
						// The body is an object with a one-element array, for example
						// {"friendIds":["42"]} for a clue posted by user 42.
						JSONObject obj = new JSONObject();
						JSONArray fid = new JSONArray();
						fid.put(clue.userId);
						obj.put("friendIds", fid);
						AsyncHttpClientTools
								.getInstance()
								.getAsyncHttpClient()
								.post(mContext, url, headers,
										new StringEntity(obj.toString(), "utf-8"),
										"application/json;charset=utf-8",
										new AsyncHttpResponseHandler() {

											@Override
											@Deprecated
											public void onFailure(int statusCode,
													Header[] responseHeaders, Throwable error,
													String content) {
												// A network or server failure shows the 亲，无法获取数据
												// (cannot get data) toast.
												super.onFailure(statusCode, responseHeaders, error,
														content);
												CommonTools.showToast(mContext,
														"亲，无法获取数据");
											}

											@Override
											@Deprecated
											public void onSuccess(int statusCode,
													Header[] responseHeaders, String content) {
												super.onSuccess(statusCode, responseHeaders, content);
												// Only a 200 reply is handled: getContactJson turns
												// the body into users, the first one opens
												// AddFriendDetailActivity, and an empty list shows
												// the no-data toast. Other success codes do nothing.
												if (statusCode == 200) {
													ArrayList<User> list = JsonUtil
															.getContactJson(content);
													if (list.size() > 0) {
														Bundle bundle = new Bundle();
														bundle.putSerializable("user",list.get(0));
														Utils.startActivity(mContext, AddFriendDetailActivity.class, bundle);
													}else{
														CommonTools.showToast(mContext, "亲，无法获取数据");
													}
												}
											}
										});
					} catch (JSONException e) {
						// A JSON or encoding error is only printed, so no request is sent and the
						// tap has no visible effect.
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}

}
