/*
 * Shows clue entries, each with the poster's avatar, a child's name, age and sex, a creation time,
 * an address and an optional picture grid. Tapping a picture opens a photo viewer with the row's
 * whole picture string and the tapped index. Tapping the avatar looks the poster up through
 * UserInfoManager and opens a friend detail screen. If the returned user has no userId, it instead
 * posts a searchFriends request and opens the add-friend screen with the first result. The uid
 * read in the list constructor decides whether a tapped avatar is the current user.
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

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**   
 *
 * Description 线索列表adapter 
 */
public class MyClueAdapter extends BaseAdapter {
	@Override
	public int getCount() {
		return clues.size();
	}

	@Override
	public Object getItem(int position) {
		return clues.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	Context mContext = null;
	User user;
	private String uid = "";

	/**
	 * Sets only the context; clues stays null and uid stays the empty string.
	 */
	public MyClueAdapter(Context context) {
		this.mContext = context;
	}

	ArrayList<Clue> clues;

	public MyClueAdapter(Context context, ArrayList<Clue> clues) {
		// The uid is read once here, so avatar taps compare against the value stored when the
		// adapter was built.
		this.uid = UserPreference.getInstance(context).getUid();
		this.mContext = context;
		this.clues = clues;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Clue childClue = clues.get(position);
		HolderView viewHolder = null;
		if (convertView == null) {
			viewHolder = new HolderView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_myclue_item, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.age = (TextView) convertView.findViewById(R.id.age);
			viewHolder.gendar = (TextView) convertView.findViewById(R.id.gendar);
			viewHolder.date = (TextView) convertView.findViewById(R.id.date);
			viewHolder.address = (TextView) convertView.findViewById(R.id.address);
			viewHolder.icon = (SvgImageView) convertView.findViewById(R.id.icon);
			viewHolder.pic = (NoScrollGridView) convertView.findViewById(R.id.gridView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HolderView) convertView.getTag();
		}
		// 如果没有图片信息 则隐藏图片布局
		if(childClue.picUrl.equals("")){
			viewHolder.pic.setVisibility(View.GONE);
		}else{
			viewHolder.pic.setVisibility(View.VISIBLE);
			// A new ImageAdapter is built from the raw picUrl string on every bind, so a recycled
			// row's grid always shows this row's pictures.
			viewHolder.pic.setAdapter(new ImageAdapter(mContext,childClue.picUrl));
		}
	
		
		// 点击查看图片详情
		viewHolder.pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> gridParent, View view, int itemPosition, long id) {
				// The viewer receives the tapped cell index under "ID" and the full picUrl string
				// under "pics"; childClue is final, so the listener, which is replaced on each
				// bind, refers to this row's clue.
				Bundle b = new Bundle();
				b.putInt("ID", itemPosition);
				b.putString("pics", childClue.picUrl);
				Utils.startActivity(mContext, ClazzPhotoActivity.class, b);
			}
		});
		if (childClue.userImg != null && !childClue.userImg.equals("")) {
			LoadingImgUtil.loadimg(Global.baseURL+childClue.userImg, viewHolder.icon, null,false);
		} else {
			viewHolder.icon.setImageResource(R.drawable.falseimg);
		}
		// A fresh listener replaces the one left from the clue this recycled row showed before.
		viewHolder.icon.setOnClickListener(new UserIconListener(position));
		viewHolder.name.setText(childClue.childName);
		// Age is shown with "岁" appended.
		viewHolder.age.setText(childClue.childAge + "岁");
		// childSex "0" shows "女"; any other value shows "男".
		if(childClue.childSex.equals("0")){
			viewHolder.gendar.setText("女");
		}else{
			viewHolder.gendar.setText("男");
		}
		// createTime is parsed and reformatted with the same pattern, so any text after the
		// minutes, such as seconds, is dropped. If parsing fails, the raw time string is shown.
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			viewHolder.date.setText(s.format(s.parse(childClue.createTime)));
		} catch (ParseException e) {
			viewHolder.date.setText(childClue.createTime);
			e.printStackTrace();
		}
		viewHolder.address.setText(childClue.address);
		
		String[] pics = childClue.picUrl.split(";");
		
		return convertView;
	}

	/**
	 * Caches a row's child views so recycled rows skip the lookups.
	 */
	class HolderView {
		NoScrollGridView pic;
		SvgImageView icon;
		TextView date, name, age, gendar, address;
	}

	// 如果点击 跳到对应的用户
	class UserIconListener implements View.OnClickListener {
		private int position;
		private Clue clue;

		/**
		 * The clue is fetched once here, so a tap opens the user of the clue that was bound when
		 * the listener was attached.
		 */
		public UserIconListener(int position) {
			clue = clues.get(position);
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// A tap on the user's own avatar only shows a toast instead of opening a profile.
			if (!clue.userId.equals(uid)) {
				// The result is stored in the adapter's user field; an empty or null userId sends
				// the flow to the network search below.
				user = UserInfoManager.getInstance(mContext).getSingleUser(clue.userId, uid, "2");
				if (user.userId == null || user.userId.equals("")) {
					String url = Global.UrlApi + "api/v2/users/" + uid + "/searchFriends";
					// These headers are added to the shared client from AsyncHttpClientTools, so
					// they stay on that client for its later requests as well.
					AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Source", "102");
					AsyncHttpClientTools.getInstance().getAsyncHttpClient()
							.addHeader("AccessToken", UserPreference.getInstance(mContext).getToken());
					AsyncHttpClientTools.getInstance().getAsyncHttpClient()
							.addHeader("Uid", UserPreference.getInstance(mContext).getUid());
					Header[] headers = { new BasicHeader("host", "api.service.example") };
					try {
						// The body is a JSON object whose friendIds array holds the single poster
						// id, e.g. {"friendIds":["42"]}.
						JSONObject obj = new JSONObject();
						JSONArray fid = new JSONArray();
						fid.put(clue.userId);
						obj.put("friendIds", fid);
						AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(mContext, url, headers,
								new StringEntity(obj.toString(), "utf-8"), "application/json;charset=utf-8",
								new AsyncHttpResponseHandler() {
									@Override
									@Deprecated
									public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
										super.onFailure(statusCode, headers, error, content);
										CommonTools.showToast(mContext, "亲，无法获取数据");
									}

									@Override
									@Deprecated
									public void onSuccess(int statusCode, Header[] headers, String content) {
										super.onSuccess(statusCode, headers, content);
										// Only status 200 is parsed; the first parsed user opens
										// the add-friend screen, and an empty result shows the
										// same toast as a failed request.
										if (statusCode == 200) {
											ArrayList<User> users = JsonUtil.getContactJson(content);
											if (users.size() > 0) {
												Bundle bundle = new Bundle();
												bundle.putSerializable("user", users.get(0));// 传递对象数据
												Utils.startActivity(mContext, AddFriendDetailActivity.class, bundle);
											} else {
												CommonTools.showToast(mContext, "亲，无法获取数据");
											}
										} 
									}

								});
					} catch (JSONException e) {
						// Errors while building the JSON or the UTF-8 entity are only printed, so
						// the tap then has no visible effect.
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					// A known user is passed to the friend detail screen as a Serializable under
					// "user".
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", user);// 传递对象数据
					Utils.startActivity(mContext, FriendDetailActivity.class, bundle);
				}
			} else {
				CommonTools.showToast(mContext, "亲，这是您自己哦!");
			}
		}
	}

}
