/*
 * Binds social practice records to rows showing an avatar, student name, time, text and a grid of
 * pictures. Tapping a grid cell opens ClazzPhotoActivity at that index with the record's whole
 * picture string. Tapping the avatar shows a toast for the user's own record. For anyone else it
 * looks the poster up through UserInfoManager and opens FriendDetailActivity if a user id comes
 * back. Otherwise it posts a searchFriends request and opens AddFriendDetailActivity for the first
 * match. The current uid is read once from UserPreference in the constructor.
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
import com.dradalio.xiaoxin.model.Educations;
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
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialPracticeAdapter extends BaseAdapter {

	Context context;
	ArrayList<Educations> socialPractices;
	/**
	 * Current user's id, read once at construction, so a later change of account is not seen here.
	 */
	private String uid = "";
	/**
	 * Holds the last user looked up by any avatar tap, shared by all rows.
	 */
	User user;

	public SocialPracticeAdapter(Context context,
			ArrayList<Educations> socialPractices) {
		super();
		this.context = context;
		this.socialPractices = socialPractices;
		uid = UserPreference.getInstance(context).getUid();
	}

	@Override
	public int getCount() {
		return socialPractices.size();
	}

	@Override
	public Object getItem(int position) {
		return socialPractices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Educations socialPractice = socialPractices.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.social_practice, parent, false);
			holder.header = (SvgImageView) convertView.findViewById(R.id.header);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.day = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.gridView = (NoScrollGridView) convertView
					.findViewById(R.id.gridView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null or empty avatar gets the placeholder. Otherwise the relative path is loaded from
		// Global.baseURL.
		if(socialPractice.userAvatar == null || socialPractice.userAvatar.equals("")){
			holder.header.setImageResource(R.drawable.falseimg);
		}else{
			LoadingImgUtil.loadimg(Global.baseURL + socialPractice.userAvatar, holder.header, null,true);
		}
		holder.name.setText(socialPractice.stuName);
		// Only the first 19 characters are shown, which fits "yyyy-MM-dd HH:mm:ss". A null or
		// shorter value clears the text.
		if(socialPractice.educationTime != null && socialPractice.educationTime.length()>=19)
			holder.day.setText(socialPractice.educationTime.substring(0, 19));
		else
			holder.day.setText("");
		holder.content.setText(socialPractice.educationContent);
		// An empty picture string hides the grid. Otherwise a new ImageAdapter is built from the
		// raw string on each bind.
		if (socialPractice.educationPic.equals("")) {
			holder.gridView.setVisibility(View.GONE);
		} else {
			holder.gridView.setVisibility(View.VISIBLE);
			holder.gridView.setAdapter(new ImageAdapter(context,
					socialPractice.educationPic));
		}
		// The listener looks up its record when it is created, so a tap acts on the record shown
		// at bind time.
		holder.header.setOnClickListener(new UserIconListener(position));
		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Bundle b = new Bundle();
				// Passes the tapped cell index and the full picture string, so the viewer can open
				// on that picture.
				b.putInt("ID", arg2);
				b.putString("pics", socialPractice.educationPic);
				Utils.startActivity(context, ClazzPhotoActivity.class, b);
			}
		});
		return convertView;
	}

	class ViewHolder {
		SvgImageView header;
		TextView name;
		TextView day;
		TextView content;
		NoScrollGridView gridView;
	}
	
	class UserIconListener implements View.OnClickListener {
		private Educations educations;
		private int position;

		public UserIconListener(int position) {
			this.educations = socialPractices.get(position);
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The poster's id is compared with the signed-in uid. Equal ids mean the user tapped
			// their own avatar.
			if(!educations.educationUserId.equals(uid)){
				user = UserInfoManager.getInstance(context).
										getSingleUser(educations.educationUserId, uid , "2");
				// A non-empty userId means the lookup found a known user, so their detail page
				// opens directly.
				if(user.userId != null && !user.userId.equals("")){
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", user);
					Utils.startActivity(context, FriendDetailActivity.class, bundle);
				}else{
					// Otherwise the server is asked about this one id through the current user's
					// searchFriends endpoint.
					String url = Global.UrlApi +"api/v2/users/" + uid + "/searchFriends";
					// These headers are added to the shared client, so they are also sent with its
					// later requests.
					AsyncHttpClientTools.getInstance().getAsyncHttpClient()
								.addHeader("Source", "102");
					AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("AccessToken", UserPreference.getInstance(context).getToken());
					AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("Uid", UserPreference.getInstance(context).getUid());
						Header[] headers = { new BasicHeader("host",
								"api.service.example") };
						try {
							// The body carries a single-element id list, for example
							// {"friendIds":["42"]}.
							JSONObject obj = new JSONObject();
							JSONArray fid = new JSONArray();
							fid.put(educations.educationUserId);
							obj.put("friendIds", fid);
							
							AsyncHttpClientTools.getInstance().getAsyncHttpClient()
							.post(context, url, headers, 
									new StringEntity(obj.toString(), "utf-8"),
									"application/json;charset=utf-8", 
									new AsyncHttpResponseHandler() {
										@Override
										@Deprecated
										public void onFailure(int statusCode,
												Header[] headers, Throwable error,
												String content) { 
											super.onFailure(statusCode, headers, error, content);
											CommonTools.showToast(context, "亲，无法获取数据");
										}
										@Override
										@Deprecated
										public void onSuccess(int statusCode,
												Header[] headers, String content) {
											super.onSuccess(statusCode, headers, content);
											// Only status 200 is parsed. Other success codes do
											// nothing visible.
											if (statusCode == 200) {
												ArrayList<User> users = JsonUtil.getContactJson(content);
												// The first returned user is opened for adding. An
												// empty result shows the same toast as a failed
												// request.
												if(users.size() > 0){
													Bundle bundle = new Bundle();
													bundle.putSerializable("user", users.get(0));
													Utils.startActivity(context, AddFriendDetailActivity.class, bundle);
												}else{
													CommonTools.showToast(context, "亲，无法获取数据");
												}
											}
										}
									});
						} catch (JSONException e) {
							// If the body cannot be built, the error is only printed and no
							// request is sent.
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
				}
			}else{
				CommonTools.showToast(context, "亲，这是您自己哦!");
			}
		}
	}

}
