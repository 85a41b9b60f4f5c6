/*
 * Shows a list of Clue items, each with the poster's avatar and name, text, update time, and a
 * grid of attached pictures when there are any. Rows are reused through a ViewHolder in the view
 * tag, and every bind gives the grid a new ImageAdapter and new click listeners for the clue at
 * that position. Tapping a picture opens ClazzPhotoActivity at that picture. Tapping an avatar
 * shows a toast for one's own avatar, opens FriendDetailActivity when UserInfoManager returns a
 * user with an id, or else posts a searchFriends request whose first result opens
 * AddFriendDetailActivity.
 */
package com.dradalio.xiaoxin.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.contact.AddFriendDetailActivity;
import com.dradalio.xiaoxin.contact.FriendDetailActivity;
import com.dradalio.xiaoxin.exiaoxin.ClazzPhotoActivity;
import com.dradalio.xiaoxin.manager.UserInfoManager;
import com.dradalio.xiaoxin.model.Clue;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;
import com.dradalio.xiaoxin.view.NoScrollGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AntiLostMyClueAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<Clue> data;
	/**
	 * Current user's id, read once in the constructor and compared with each clue's userId.
	 */
	private String uid = "";
	/**
	 * Most recent avatar lookup result, shared by every UserIconListener of this adapter.
	 */
	User user;

	public AntiLostMyClueAdapter(Context ctx, List<Clue> myclue) {
		mContext = ctx;
		data = myclue;
		uid = UserPreference.getInstance(mContext).getUid();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final Clue clue = data.get(position);
		ViewHolder holder;
		if (convertView == null) {
			// Inflating against parent with attachToRoot false gives the row layout parameters
			// from the list without adding it to the list.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_clueinfo, parent, false);
			holder = new ViewHolder();
			holder.usericon = (SvgImageView) convertView.findViewById(R.id.usericon);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.publish_time = (TextView) convertView
					.findViewById(R.id.time);
			holder.gridView = (NoScrollGridView) convertView
					.findViewById(R.id.gridView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// An empty picUrl hides the grid, and picUrl must not be null. Otherwise the grid is shown
		// again, which a recycled row that hid it needs, and ImageAdapter receives the whole
		// picUrl string.
		if (clue.picUrl.equals("")) {
			holder.gridView.setVisibility(View.GONE);
		} else {
			holder.gridView.setVisibility(View.VISIBLE);
			holder.gridView.setAdapter(new ImageAdapter(mContext, clue.picUrl));
		}

		holder.username.setText(clue.userName);
		holder.content.setText(clue.content);
		// Normalises updateTime to "yyyy-MM-dd HH:mm". If parsing fails, the raw updateTime is
		// shown as it is.
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			holder.publish_time.setText(s.format(s.parse(clue.updateTime)));
		} catch (ParseException e) {
			e.printStackTrace();
			holder.publish_time.setText(clue.updateTime);
		}

		// A null or empty userImg uses the falseimg placeholder, so each branch sets an image and
		// a recycled row never keeps the previous poster's avatar.
		if (clue.userImg != null && !clue.userImg.equals("")) {
			LoadingImgUtil.loadimg(Global.baseURL + clue.userImg, holder.usericon,
					null, false);
		} else {
			holder.usericon.setImageResource(R.drawable.falseimg);
		}
		holder.usericon.setOnClickListener(new UserIconListener(position));
		// The anonymous listener captures the final clue; its own position argument is the tapped
		// grid cell, not the list row.
		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle b = new Bundle();
				// ID carries the tapped cell index and pics the full picUrl string, so tapping the
				// third picture sends ID 2.
				b.putInt("ID", position);
				b.putString("pics", clue.picUrl);
				Utils.startActivity(mContext, ClazzPhotoActivity.class, b);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		SvgImageView usericon;
		TextView username;
		TextView content;
		TextView publish_time;
		NoScrollGridView gridView;
	}

	class UserIconListener implements View.OnClickListener {
		private Clue clue;
		private int position;

		public UserIconListener(int number) {
			// The Clue is copied at construction, so the listener keeps the clue that was bound
			// when getView ran.
			clue = data.get(number);
			position = number;
		}

		@Override
		public void onClick(View v) {
			if (clue.userId.equals(uid)) {
				CommonTools.showToast(mContext, "亲，这是您自己哦!");
			} else {
				user = UserInfoManager.getInstance(mContext).getSingleUser(clue.userId,
						uid, "2");
				// A null or empty userId from getSingleUser sends the flow on to the server
				// search; the returned User itself must not be null.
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
						// The request body wraps the poster's id in a one-element array, for
						// example {"friendIds":["42"]}.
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
												// Only status 200 is handled: the first parsed user
												// opens AddFriendDetailActivity, an empty list shows
												// the no-data toast, and other success codes do
												// nothing.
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
						// A JSON or encoding error is only printed, so the tap then has no visible
						// effect.
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}

}
