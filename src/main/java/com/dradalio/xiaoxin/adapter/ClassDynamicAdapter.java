/*
 * Binds a list of class events to rows showing the author, relative time, optional first image,
 * description with smileys, and comment and like counts. getView fills a recycled row through a
 * ViewHolder and attaches fresh listeners that capture the row's position. The delete, row tap and
 * long press are handed to callbacks the host registers through the three setters. Avatar taps and
 * like taps go straight to the server through the shared async HTTP client. A like updates the
 * row's model, its TextView and the local ClazzTimeManager store once the request succeeds.
 */
package com.dradalio.xiaoxin.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;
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
import com.dradalio.xiaoxin.manager.ClazzTimeManager;
import com.dradalio.xiaoxin.model.ClazzTime;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.SmileyParser;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;
import com.dradalio.xiaoxin.view.CollapsibleTextView;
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

public class ClassDynamicAdapter extends BaseAdapter {
	private Context mContext;
	private List<ClazzTime> list;
	/**
	 * Shared by every row's like listener: it is cleared when a like request starts and set again
	 * when that request succeeds or fails, so only one like request across the whole list is in
	 * flight at a time.
	 */
	private Boolean flag = true;
	/**
	 * Read once at construction; it decides which rows offer deletion and whether a tapped avatar
	 * is the current user.
	 */
	private String uid = "";
	SimpleDateFormat sdf = new SimpleDateFormat("M月d日");
	SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private onDelClickListener mListener = null;
	private onItemClickListener itemListener = null;
	private OnItemLongClickListener longClickListener;
	
	private SmileyParser smileyParser;

	public ClassDynamicAdapter(Context context, List<ClazzTime> list) {
		mContext = context;
		this.list = list;
		uid=UserPreference.getInstance(mContext).getUid();
		smileyParser=new SmileyParser(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ClazzTime getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers must use the position rather than the item id.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final ClazzTime clazzTime = getItem(position);
		// Inflation and view lookup happen only for a new row; a recycled row reuses the holder
		// stored in its tag, so every branch below must set both visibility and content to clear
		// what the previous item left.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_classdynamic_item, null);
			holder.comment = (TextView) convertView.findViewById(R.id.comment);
			holder.topic_name_title = (TextView) convertView.findViewById(R.id.topic_name_title);
			holder.topic_time_title = (TextView) convertView.findViewById(R.id.topic_time_title);
			holder.zan = (TextView) convertView.findViewById(R.id.zan);
			holder.desc_textview = (CollapsibleTextView) convertView.findViewById(R.id.desc_textview);
			holder.delete = (TextView) convertView.findViewById(R.id.delete);
			holder.image_heard = (SvgImageView) convertView.findViewById(R.id.image_heard);
			holder.topic_image_imageview = (ImageView) convertView.findViewById(R.id.topic_image_imageview);
			holder.main = (LinearLayout) convertView.findViewById(R.id.main);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (clazzTime.eventImage != null && !clazzTime.eventImage.equals("")) {
			holder.topic_image_imageview.setVisibility(View.VISIBLE);
			// eventImage may hold several paths joined by ";"; only the first is shown, e.g.
			// "a.jpg;b.jpg" loads Global.baseURL + "a.jpg".
			LoadingImgUtil.loadimg(Global.baseURL + clazzTime.eventImage.split(";")[0], holder.topic_image_imageview, null);
		} else {
			holder.topic_image_imageview.setVisibility(View.GONE);
		}
		if (clazzTime.eventInfo != null && !clazzTime.eventInfo.equals("")) {
			holder.desc_textview.setVisibility(View.VISIBLE);
			holder.desc_textview.setDesc(smileyParser.replace(clazzTime.eventInfo), TextView.BufferType.NORMAL);
		} else {
			holder.desc_textview.setVisibility(View.GONE);
		}

		holder.topic_name_title.setText(clazzTime.fullName + "老师");
		// Any failure while formatting the time is printed and the time view keeps whatever text
		// it already had, which on a recycled row is the previous item's time.
		try {

			System.out.println("clazzTime.createTime---------" + clazzTime.createTime);
			holder.topic_time_title.setText(getRelativeTime(clazzTime.createTime));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Deletion is offered only when the logged-in role is "教师" and the event's userId matches
		// the stored uid; the listener only forwards the position to the registered delete
		// callback.
		if (UserPreference.getInstance(mContext).getRole().equals("教师") && uid.equals(clazzTime.userId)) {
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setOnClickListener(new MyOnClickItem(position));
		} else {
			holder.delete.setVisibility(View.GONE);
		}

		LoadingImgUtil.loadimg(Global.baseURL + clazzTime.avatar, holder.image_heard, null, false);

		holder.image_heard.setOnClickListener(new UserIconListener(position));

		holder.comment.setText(clazzTime.commentNum);
		holder.zan.setText(clazzTime.favouriteNum);
		// Any isFavourite value other than "0" draws the selected icon.
		if (clazzTime.isFavourite.equals("0")) {
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.class_dynamic_zan);
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// minimum size first or the icon would not appear.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.zan.setCompoundDrawables(drawable, null, null, null);
		} else {
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.class_dynamic_zan_selected);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.zan.setCompoundDrawables(drawable, null, null, null);
		}

		// Listeners are rebuilt on each bind so they point at this position's item instead of the
		// one the recycled view showed before.
		holder.zan.setOnClickListener(new ZanListener(position, holder.zan));

		holder.main.setOnClickListener(new ItemListener(position));

		holder.main.setOnLongClickListener(new ItemLongListener(position));
		return convertView;
	}

	/**
	 * Opens a profile for an event author: tapping one's own avatar only shows a toast, otherwise
	 * the author is looked up on the server and the friend or add-friend screen is chosen by local
	 * friend status.
	 */
	class UserIconListener implements View.OnClickListener {
		private ClazzTime clazzTime;
		private boolean add_flag;

		public UserIconListener(int position) {
			clazzTime = list.get(position);
		}

		@Override
		public void onClick(View v) {
			if (!clazzTime.userId.equals(uid)) {
				// The friend list is stored as ids joined by ";"; a match sets add_flag, which the
				// response handler reads later to pick the screen.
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
					final String url = Global.UrlApi + "api/v2/users/" + uid + "/searchFriends";
					try {
						// The token and uid headers are added to the shared client before each
						// request, and the host header is passed with this call.
						AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(mContext).getToken());
						AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(mContext).getUid());

						Header[] headers = { new BasicHeader("host", "backend.example") };

						JSONObject obj = new JSONObject();
						JSONArray array = new JSONArray();
						// The request body carries a single-element array, e.g.
						// {"friendIds":["42"]} for author 42.
						array.put(clazzTime.userId);
						obj.put("friendIds", array);

						AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(mContext, url, headers, new StringEntity(obj.toString(), "utf-8"), "application/json;charset=utf-8",
								new AsyncHttpResponseHandler() {

									@Deprecated
									@Override
									public void onFailure(int statusCode, Throwable error, String content) {
										super.onFailure(statusCode, error, content);
									}

									@Deprecated
									@Override
									public void onSuccess(int statusCode, String content) {
										super.onSuccess(statusCode, content);
										ArrayList<User> list = new ArrayList<User>();
										// The first user in the parsed response is taken as the
										// author and passed to the detail screen in a Bundle under
										// "user".
										list = JsonUtil.getUsersByIdJson(content);
										Bundle bundle = new Bundle();
										bundle.putSerializable("user", list.get(0));
										if (add_flag) {
											Utils.startActivity(mContext, FriendDetailActivity.class, bundle);
										} else {
											Utils.startActivity(mContext, AddFriendDetailActivity.class, bundle);
										}

									}
								});
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					CommonTools.showToast(mContext, R.string.useless_network);
				}
			} else {
				CommonTools.showToast(mContext, R.string.isYourself);
			}
		}
	}

	/**
	 * Sends a like toggle for one event and, on success, flips the item's local like state, icon
	 * and count.
	 */
	class ZanListener implements View.OnClickListener {
		private ClazzTime clazzTime;
		private TextView zannum;

		public ZanListener(int position, TextView zannum) {
			this.clazzTime = list.get(position);
			this.zannum = zannum;
		}

		@Override
		public void onClick(View v) {
			// The target is the event itself, e.g. api/v2/classes/7/events/15; the PUT body is an
			// empty JSON object.
			final String url = Global.UrlApi + "api/v2/classes/" + clazzTime.classId + "/events/" + clazzTime.eventId;
			// A tap while another like request is pending is ignored.
			if (flag) {
				flag = false;
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(mContext).getToken());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(mContext).getUid());

				Header headers[] = { new BasicHeader("host", "backend.example") };
				try {
					AsyncHttpClientTools.getInstance().getAsyncHttpClient().put(mContext, url, headers, new StringEntity("{}", "UTF-8"), "application/json;charset=utf-8", new AsyncHttpResponseHandler() {
						@Deprecated
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							flag = true;
						}

						@Deprecated
						@Override
						public void onSuccess(int statusCode, String content) {
							super.onSuccess(statusCode, content);
							// The new state comes from the item's current isFavourite, not from
							// the response content.
							if (clazzTime.isFavourite.equals("1")) {
								clazzTime.isFavourite = "0";
								Drawable drawable = mContext.getResources().getDrawable(R.drawable.class_dynamic_zan);
								drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
								zannum.setCompoundDrawables(drawable, null, null, null);
								// The count is lowered only while positive, so "0" stays "0"
								// rather than becoming "-1".
								if (Integer.parseInt(clazzTime.favouriteNum) > 0) {
									clazzTime.favouriteNum = Integer.parseInt(clazzTime.favouriteNum) - 1 + "";
								}
								zannum.setText(clazzTime.favouriteNum);

								// Persists the new state and count locally so they survive a
								// reload of the list.
								ClazzTimeManager.getInstance(mContext).updateZan(clazzTime.eventId, "0", clazzTime.favouriteNum, clazzTime.userId);

							} else {
								clazzTime.isFavourite = "1";
								Drawable drawable = mContext.getResources().getDrawable(R.drawable.class_dynamic_zan_selected);
								drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
								zannum.setCompoundDrawables(drawable, null, null, null);
								// Counts are strings: "3" is parsed, incremented and stored back
								// as "4".
								clazzTime.favouriteNum = Integer.parseInt(clazzTime.favouriteNum) + 1 + "";
								zannum.setText(clazzTime.favouriteNum);

								ClazzTimeManager.getInstance(mContext).updateZan(clazzTime.eventId, "1", clazzTime.favouriteNum, clazzTime.userId);
							}
							flag = true;
						}
					});
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into short display text using the platform's
	 * relative date string and then trimming it.
	 */
	public CharSequence getRelativeTime(String timestr) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat formatter_show = new SimpleDateFormat("yyyy-MM-dd");
		long ts = 0;
		try {
			Date date_s = formatter.parse(timestr);
			// If parsing fails ts stays 0, so the epoch is formatted instead of the real time.
			ts = date_s.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Relative text down to minutes is produced for times under a week old; older ones come
		// back with an absolute date.
		CharSequence tsStr = DateUtils.getRelativeDateTimeString(mContext, ts, DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0);
		// Shorten the relative text; entries a day or more old show the plain date
		System.out.println("tsStr---------" + tsStr);
		try {
			// Absolute output containing "/" keeps only the part before the first space, with
			// slashes turned into dashes.
			if (tsStr.toString().contains("/")) {
				tsStr = tsStr.toString().substring(0, tsStr.toString().indexOf(" "));
				tsStr = tsStr.toString().replace("/", "-");
			}
			if (tsStr.toString().contains("天") || tsStr.toString().contains("月") || tsStr.toString().contains("年")) {
				// Text naming days, months or years is replaced by the parsed timestamp as
				// yyyy-MM-dd, e.g. "2015-03-08".
				Date date = formatter.parse(timestr);
				tsStr = formatter_show.format(date);
			} else if (tsStr.toString().length() > 7) {

				// Every zero-minute or within-one-minute form, with or without a space, becomes
				// "刚刚".
				if (tsStr.toString().startsWith("0分钟") || tsStr.toString().substring(0, 4).contains("0 分钟") || tsStr.toString().substring(0, 5).contains("1 分钟内")
						|| tsStr.toString().substring(0, 5).contains("1分钟内") || tsStr.toString().substring(0, 5).contains("0 分钟内") || tsStr.toString().substring(0, 5).contains("0分钟内")) {
					tsStr = "刚刚";
				} else if (tsStr.toString().contains("前")) {
					// Text after the last "前" is cut off, so "5分钟前，15:30" becomes "5分钟前".
					int index = tsStr.toString().lastIndexOf("前");
					tsStr = tsStr.toString().substring(0, index + 1);
				} else if (tsStr.toString().contains("，")) {
					// Without "前", the text is cut right after its last full-width comma, keeping
					// the comma.
					int index = tsStr.toString().lastIndexOf("，");
					tsStr = tsStr.toString().substring(0, index + 1);
				}
			}
		} catch (Exception e) {
			// A failure while trimming leaves tsStr as it was at that point, so some text is still
			// returned.
			e.printStackTrace();
		}

		return tsStr;
	}

	public void setDelOnClickListener(onDelClickListener listener) {
		this.mListener = listener;
	}

	public void setOnItemClickListener(onItemClickListener listener) {
		this.itemListener = listener;
	}
	
	public void setOnLongClickListener(OnItemLongClickListener listener) {
		this.longClickListener = listener;
	}

	/**
	 * Holds the looked-up child views of one row so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView comment;// 评论
		TextView delete;// 删除
		TextView topic_name_title, topic_time_title;// 名字和时间
		TextView zan;// 赞
		LinearLayout main;

		ImageView topic_image_imageview;// 图片
		SvgImageView image_heard;// 头像
		CollapsibleTextView desc_textview;
	}

	/**
	 * The three callback types share one signature: the clicked view and the row position.
	 */
	public interface onDelClickListener {
		public void onItemClick(View view, int position);
	}

	public interface onItemClickListener {
		public void onItemClick(View view, int position);
	}
	
	public interface OnItemLongClickListener {
		public void onItemClick(View view, int position);
	}

	/**
	 * Forwards a delete tap with its row position; nothing happens if no delete callback is set.
	 */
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

	private class ItemListener implements View.OnClickListener {

		private int position;

		public ItemListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (itemListener != null) {
				itemListener.onItemClick(v, position);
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
			// Returning true consumes the long press even when no callback is set, so a tap is not
			// also delivered when the press is released.
			return true;
		}

	}
}
