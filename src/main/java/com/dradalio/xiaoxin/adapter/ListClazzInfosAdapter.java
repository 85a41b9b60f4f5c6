/*
 * Binds class posts (ClazzDyna) to rows with the author's avatar, teacher name, class name,
 * smiley-parsed collapsible text, publish time and an embedded picture grid backed by
 * ImageAdapter. The delete button appears only for a teacher viewing their own post, and its click
 * is passed to the registered onItemClickListener with the row position. A long press on the left
 * area goes to OnItemLongClickListener in the same way. Tapping another user's avatar opens their
 * details from local data, or searches the server and opens an add-friend screen. The current uid
 * is read once, in the constructor.
 */
package com.dradalio.xiaoxin.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.contact.AddFriendDetailActivity;
import com.dradalio.xiaoxin.contact.FriendDetailActivity;
import com.dradalio.xiaoxin.exiaoxin.ClazzPhotoActivity;
import com.dradalio.xiaoxin.manager.UserInfoManager;
import com.dradalio.xiaoxin.model.ClazzDyna;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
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
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListClazzInfosAdapter extends BaseAdapter {

	private List<ClazzDyna> data;
	private Context mContext = null;
	private String uid = "";
	private onItemClickListener mListener = null;
	private OnItemLongClickListener longClickListener;
	private SmileyParser smileyParser;

	public ListClazzInfosAdapter(Context ctx, List<ClazzDyna> data) {
		this.mContext = ctx;
		this.data = data;

		uid = UserPreference.getInstance(mContext).getUid();
		smileyParser = new SmileyParser(mContext);
	}

	/**
	 * Replaces the list reference rather than appending, and a null list becomes an empty one. It
	 * does not call notifyDataSetChanged, so the caller must.
	 */
	public void addList(List<ClazzDyna> list) {
		if (list != null) {
			data = list;
		} else {
			data = new ArrayList<ClazzDyna>();
		}
	}

	/**
	 * Clears in place, so the list object the caller passed in is emptied as well.
	 */
	public void removeList() {
		if (data != null) {
			data.clear();
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ClazzDyna c = data.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_clazzinfo, parent, false);
			holder = new ViewHolder();
			holder.item_left = (LinearLayout) convertView
					.findViewById(R.id.item_left);
			holder.usericon = (ImageView) convertView
					.findViewById(R.id.usericon);
			holder.username = (TextView) convertView
					.findViewById(R.id.username);
			holder.clazzname = (TextView) convertView
					.findViewById(R.id.clazzname);
			holder.content = (CollapsibleTextView) convertView
					.findViewById(R.id.content);
			holder.publish_time = (TextView) convertView
					.findViewById(R.id.publish_time);
			holder.gridView = (NoScrollGridView) convertView
					.findViewById(R.id.gridView);
			holder.delete = (Button) convertView.findViewById(R.id.delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An empty picture string hides the grid. Otherwise a new ImageAdapter is built on each
		// bind; a null hwPic throws here.
		if (c.hwPic.equals("")) {
			holder.gridView.setVisibility(View.GONE);
		} else {
			holder.gridView.setVisibility(View.VISIBLE);
			holder.gridView.setAdapter(new ImageAdapter(mContext, c.hwPic));
		}

		holder.content
				.setDesc(smileyParser.replace(c.hwInfo), TextView.BufferType.NORMAL);
		holder.username.setText(c.hwTeacherName+"老师");
		holder.clazzname.setText(c.hwClassName);
		// Parsing and reformatting with one pattern only accepts times in this layout. A
		// ParseException shows the raw time string.
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			holder.publish_time.setText(s.format(s.parse(c.hwAddTime)));
		} catch (ParseException e) {
			holder.publish_time.setText(c.hwAddTime);
			e.printStackTrace();
		}

		// Both the teacher role and authorship must match. The click listener is set only when the
		// button is shown.
		if (UserPreference.getInstance(mContext).getRole().equals("教师")
				&& uid.equals(c.hwUuid)) {
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setOnClickListener(new MyOnClickItem(position));
		} else {
			holder.delete.setVisibility(View.GONE);
		}
		if (c.hwHeadImg != null && !c.hwHeadImg.equals("")) {
			LoadingImgUtil.loadimg(Global.baseURL + c.hwHeadImg,
					holder.usericon, null, false);
		} else {
			holder.usericon.setImageResource(R.drawable.falseimg);
		}
		// New listeners are built on each bind so that recycled rows act on the current position.
		holder.usericon.setOnClickListener(new UserIconListener(position));
		// The tapped cell index and the whole picture string are passed on, so the photo screen
		// opens at that picture.
		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Bundle b = new Bundle();
				b.putInt("ID", arg2);
				b.putString("pics", c.hwPic);
				Utils.startActivity(mContext, ClazzPhotoActivity.class, b);
			}
		});
		// Long presses are caught on item_left only, not on the whole row.
		holder.item_left.setOnLongClickListener(new ItemLongListener(position));

		return convertView;
	}

	static class ViewHolder {
		TextView username;
		TextView clazzname;
		CollapsibleTextView content;
		TextView publish_time;
		NoScrollGridView gridView;
		LinearLayout item_left;
		Button delete;
		ImageView usericon;
	}

	public interface onItemClickListener {
		public void onItemClick(View v, int position);
	}

	public void setOnItemClickListener(onItemClickListener listener) {
		this.mListener = listener;
	}

	private class MyOnClickItem implements View.OnClickListener {
		private int position;

		public MyOnClickItem(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (mListener != null) {
				mListener.onItemClick(v, position);
			}
		}
	}

	/**
	 * Holds the last user looked up by an avatar tap; this field is shared by every
	 * UserIconListener.
	 */
	User user;

	class UserIconListener implements View.OnClickListener {

		private ClazzDyna clazzDyna;
		private int position;

		public UserIconListener(int position) {
			// Snapshots the post at construction, so a later change to the list does not affect
			// this listener.
			clazzDyna = data.get(position);
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Tapping your own avatar only shows a toast.
			if (!clazzDyna.hwUuid.equals(uid)) {
				user = UserInfoManager.getInstance(mContext).getSingleUser(
						clazzDyna.hwUuid, uid, "2");
				// A local user with an empty or null userId counts as unknown, which triggers the
				// server search.
				if (user.userId == null || user.userId.equals("")) {
					// POSTs to api/v2/users/{uid}/searchFriends with a JSON body of the form
					// {"friendIds":[hwUuid]}.
					String url = Global.UrlApi + "api/v2/users/" + uid
							+ "/searchFriends";
					AsyncHttpClientTools.getInstance().getAsyncHttpClient()
							.addHeader("Source", "102");
					AsyncHttpClientTools
							.getInstance()
							.getAsyncHttpClient()
							.addHeader("AccessToken",
									UserPreference.getInstance(mContext)
											.getToken());
					AsyncHttpClientTools
							.getInstance()
							.getAsyncHttpClient()
							.addHeader("Uid",
									UserPreference.getInstance(mContext)
											.getUid());
					Header[] headers = { new BasicHeader("host",
							"api.school-app.example") };
					try {
						JSONObject obj = new JSONObject();
						JSONArray fid = new JSONArray();
						fid.put(clazzDyna.hwUuid);
						obj.put("friendIds", fid);
						AsyncHttpClientTools
								.getInstance()
								.getAsyncHttpClient()
								.post(mContext, url, headers,
										new StringEntity(obj.toString(),
												"utf-8"),
										"application/json;charset=utf-8",
										new AsyncHttpResponseHandler() {

											@Override
											@Deprecated
											public void onFailure(
													int statusCode,
													Header[] headers,
													Throwable error,
													String content) {
												super.onFailure(statusCode,
														headers, error, content);
												CommonTools
														.showToast(mContext,
																"亲，无法获取数据");

											}

											@Override
											@Deprecated
											public void onSuccess(
													int statusCode,
													Header[] headers,
													String content) {
												super.onSuccess(statusCode,
														headers, content);
												// Only a 200 response is parsed, and the first
												// matching user opens the add-friend screen. Other
												// statuses show nothing.
												if (statusCode == 200) {
													ArrayList<User> users = JsonUtil
															.getContactJson(content);
													if (users.size() > 0) {
														Bundle bundle = new Bundle();
														bundle.putSerializable(
																"user",
																users.get(0));
														Utils.startActivity(
																mContext,
																AddFriendDetailActivity.class,
																bundle);
													} else {
														CommonTools
																.showToast(
																		mContext,
																		"亲，无法获取数据");
													}
												}
											}
										});
					} catch (JSONException e) {
						// JSON or encoding errors only log the exception. No request is sent and
						// no message is shown.
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", user);
					Utils.startActivity(mContext, FriendDetailActivity.class,
							bundle);
				}
			} else {
				CommonTools.showToast(mContext, "亲，这是您自己哦!");
			}
		}
	}

	private class ItemLongListener implements View.OnLongClickListener {
		private int position;

		public ItemLongListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v) {
			if (longClickListener != null) {
				longClickListener.onItemClick(v, position);
			}
			// Returns true so the long press counts as handled even when no listener is set.
			return true;
		}
	}

	public interface OnItemLongClickListener {
		public void onItemClick(View v, int position);
	}

	/**
	 * Despite its name, this registers this adapter's OnItemLongClickListener, not a View
	 * listener.
	 */
	public void setOnLongClickListener(OnItemLongClickListener listener) {
		this.longClickListener = listener;
	}

}
