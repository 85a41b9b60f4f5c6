/*
 * Lists class notices as class_info_item rows, each with a title, a relative time, the teacher's
 * name, text with smileys, an avatar and a nine-grid of pictures. getView binds rows through a
 * cached ViewHolder and uses getRelativeTime for the timestamp. Tapping the avatar runs
 * UserIconListener, which opens a local contact or searches the server. A confirmed delete calls
 * deleteClazzInfo, which removes the notice and refreshes only after the server answers 204. The
 * uid read at construction decides both authorship and who counts as the viewer.
 */
package com.dradalio.xiaoxin.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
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
import com.dradalio.xiaoxin.exiaoxin.ClazzPhotoActivity;
import com.dradalio.xiaoxin.manager.AlertDialogManager;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.manager.UserInfoManager;
import com.dradalio.xiaoxin.model.ClazzDyna;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.ninegridview.Image;
import com.dradalio.xiaoxin.ninegridview.NineGridlayout;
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

public class ClassAdapter extends BaseAdapter {

	Context context;
	ArrayList<ClazzDyna> classes; // 班级动态
	/**
	 * Set by UserIconListener to the contact last looked up, then handed to FriendDetailActivity.
	 */
	User user;// 联系人

	/**
	 * Read once in the constructor, so a later change to the stored uid is not seen by this
	 * adapter.
	 */
	private String uid = "";
	private SmileyParser smileyParser;

	public ClassAdapter(Context context, ArrayList<ClazzDyna> classes) {
		this.context = context;
		this.classes = classes;
		uid = UserPreference.getInstance(context).getUid();
		smileyParser = new SmileyParser(context);
	}

	/**
	 * 清空list
	 * 
	 */
	public void removeList() {
		// Clears the same list object that was passed in or set by addList, so the caller's list
		// empties too. No refresh is triggered here.
		if (classes != null)
			classes.clear();
	}

	@Override
	public int getCount() {
		return classes.size();
	}

	@Override
	public Object getItem(int position) {
		return classes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces the reference rather than copying the items. A non-ArrayList argument throws
	 * ClassCastException, and null leaves an empty list. Rows change only after
	 * notifyDataSetChanged is called.
	 */
	public void addList(List<ClazzDyna> list) {
		if (list != null) {
			classes = (ArrayList<ClazzDyna>) list;
		} else {
			classes = new ArrayList<ClazzDyna>();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ClazzDyna classz = classes.get(position);
		System.out.println("pic------" + classz.noticPicImg);

		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.class_info_item, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.header = (SvgImageView) convertView
					.findViewById(R.id.teacher_img);
			viewHolder.class_info_title = (TextView) convertView
					.findViewById(R.id.class_info_title);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.time);
			viewHolder.teacherName = (TextView) convertView
					.findViewById(R.id.teacher_name);
			viewHolder.content = (CollapsibleTextView) convertView
					.findViewById(R.id.class_content);
			viewHolder.delete = (TextView) convertView
					.findViewById(R.id.delete);
			viewHolder.classPic = (NineGridlayout) convertView.findViewById(R.id.gridView);
			viewHolder.line = (ImageView) convertView.findViewById(R.id.line);
			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both branches are needed because a recycled row may still carry the visibility set for
		// another position.
		if (position == 0) {
			/**
			 * 第一条隐藏上方的线
			 */
			viewHolder.line.setVisibility(View.GONE);
		} else {
			viewHolder.line.setVisibility(View.VISIBLE);
		}
		//班级名称+“——通知”
		viewHolder.class_info_title.setText(classz.noticClassName + "——通知");
		viewHolder.time.setText(getRelativeTime(classz.noticCreateTime));
		viewHolder.teacherName.setText(classz.noticTeacherName + "老师");
		viewHolder.content.setDesc(smileyParser.replace(classz.noticContent), TextView.BufferType.NORMAL);
		LoadingImgUtil.loadimg(Global.baseURL + classz.noticUserImg, viewHolder.header, null, false);
		// 显示图片
		if (classz.noticPicImg != null && !classz.noticPicImg.equals("") && !classz.noticPicImg.equals("null")) {
			viewHolder.classPic.setVisibility(View.VISIBLE);
			String[] picUrlStr = classz.noticPicImg.split(";");
			ArrayList<Image> itemList = new ArrayList<Image>();
			for (int i = 0; i < picUrlStr.length; i++) {
				Image image = new Image(Global.baseURL + picUrlStr[i], 0, 0);
				itemList.add(image);
			}
			viewHolder.classPic.setImagesData(itemList);
		} else {
			viewHolder.classPic.setVisibility(View.GONE);
		}
		// The listener's position is the index of the tapped picture inside the grid, not the list
		// row. The whole ";"-separated string is passed on, so ClazzPhotoActivity receives every
		// picture of the notice.
		viewHolder.classPic.setonNineGirdItemClickListener(new NineGridlayout.onNineGirdItemClickListener() {
	         @Override
	         public void onItemClick(int position) {
	            Bundle b = new Bundle();
	            b.putInt("ID", position);
	            b.putString("pics", classz.noticPicImg);
	            Utils.startActivity(context, ClazzPhotoActivity.class, b);
	         }
	      });
		// 显示功能按钮 家长只能查看
		if (UserPreference.getInstance(context).getRole().equals("教师")
				&& uid.equals(classz.noticUserId)) {
			// The button shows only when the stored role is "教师" and the current uid wrote this
			// notice; every other viewer only reads.
			viewHolder.delete.setVisibility(View.VISIBLE);
		} else {
			viewHolder.delete.setVisibility(View.GONE);
		}
		// The delete listener is attached only while Global.classInfor is 0. It asks for
		// confirmation first: "取消" just closes the dialog, and only "确定" calls deleteClazzInfo.
		if (Global.classInfor == 0) {
			// 删除
			viewHolder.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialogManager.getInstance()
							.createAlertDialog(context, "你确定要删除吗？", "取消",
									"确定", new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											AlertDialogManager.getInstance()
													.cancelAlertDialog();
										}
									}, new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											deleteClazzInfo(classz, position);
										}
									}).show();
				}
			});
		}
		// A new listener is built on each bind and captures the entry at this position.
		viewHolder.header.setOnClickListener(new UserIconListener(position));
		return convertView;
	}

	/**
	 * 获取当前的年月日
	 * 
	 * @return yyyy-MM-dd
	 */
	public static String getDate() {
		// Formats the current moment in the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}

	/**
	 * 相对于当前时间的差
	 * 
	 * @param time yyyy-MM-dd HH:mm:ss
	 * @return 刚刚 x分钟内 x小时前 xx
	 */
	public CharSequence getRelativeTime(String time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 解析时间格式
		SimpleDateFormat formatter_show = new SimpleDateFormat("yyyy-MM-dd");// 显示时间格式

		// If parsing fails, s stays 0, so DateUtils describes the epoch instead of the notice
		// time.
		long s = 0;
		try {
			Date date = simpleDateFormat.parse(time);
			s = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Uses minute resolution and a one-week transition with no flags: times within a week come
		// back as relative text, and older ones as an absolute date and time.
		CharSequence tsStr = DateUtils.getRelativeDateTimeString(context, s,
				DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS,
				0);
		System.out.println("tsStr---------" + tsStr);
		try {
			/*
			 * 含“天”“月”“年”的用具体的格式（年月日），其余用相对时间
			 */
			if (tsStr.toString().contains("/")) {
				tsStr = tsStr.toString().substring(0,
						tsStr.toString().indexOf(" "));
				tsStr = tsStr.toString().replace("/", "-");
			}

			// Any "天", "月" or "年" causes the original time to be parsed again and shown as
			// yyyy-MM-dd.
			if (tsStr.toString().contains("天") || tsStr.toString().contains("月")
					|| tsStr.toString().contains("年")) {
				Date date = simpleDateFormat.parse(time);
				tsStr = formatter_show.format(date);
			} else {
				// Text of seven characters or fewer is returned as is, and this length check also
				// keeps the substring(0, 5) calls in range. Zero- and one-minute forms, with or
				// without a space, become "刚刚". Otherwise the text is cut after the last "前", so
				// "5分钟前，..." becomes "5分钟前", or failing that after the last "，".
				if (tsStr.toString().length() > 7) {
					if (tsStr.toString().startsWith("0分钟")
							|| tsStr.toString().substring(0, 4)
									.contains("0 分钟")
							|| tsStr.toString().substring(0, 5)
									.contains("1 分钟内")
							|| tsStr.toString().substring(0, 5)
									.contains("1分钟内")
							|| tsStr.toString().substring(0, 5)
									.contains("0 分钟内")
							|| tsStr.toString().substring(0, 5)
									.contains("0分钟内")) {
						tsStr = "刚刚";
					} else if (tsStr.toString().contains("前")) {
						tsStr = tsStr.toString().substring(
								0,
								tsStr.toString().lastIndexOf("前") + 1);
					} else if (tsStr.toString().contains("，")) {
						tsStr = tsStr.toString().substring(0,
								tsStr.toString().lastIndexOf("，") + 1);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tsStr;

	}

	static class ViewHolder {
		SvgImageView header;
		TextView class_info_title, time, teacherName,delete;

		CollapsibleTextView content;
		NineGridlayout classPic;
		ImageView line;

	}

	/**
	 * 头像点击事件
	 * 
	 */
	class UserIconListener implements View.OnClickListener {
		/**
		 * The entry is captured at construction, so a click acts on that entry even if the list
		 * changed afterwards.
		 */
		private ClazzDyna clazzDyna;
		private int position;

		public UserIconListener(int position) {

			clazzDyna = classes.get(position);
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Tapping one's own avatar only shows a toast.
			if (!clazzDyna.noticUserId.equals(uid)) {
				user = UserInfoManager.getInstance(context).getSingleUser(
						clazzDyna.noticUserId, uid, "2");
				// A looked-up user with a null or empty userId counts as not being a local
				// contact. This assumes getSingleUser returns an object and not null.
				if (user.userId == null || user.userId.equals("")) {
					// POSTs {"friendIds":[author id]} to searchFriends for the current uid. The
					// Source, AccessToken and Uid headers are added to the shared client first,
					// and a host header goes with the request itself.
					String url = Global.UrlApiNotic + "api/v2/users/" + uid
							+ "/searchFriends";
					AsyncHttpClientTools.getInstance().getAsyncHttpClient()
							.addHeader("Source", "102");
					AsyncHttpClientTools
							.getInstance()
							.getAsyncHttpClient()
							.addHeader("AccessToken",
									UserPreference.getInstance(context)
											.getToken());
					AsyncHttpClientTools
							.getInstance()
							.getAsyncHttpClient()
							.addHeader("Uid",
									UserPreference.getInstance(context)
											.getUid());
					Header[] headers = new Header[1];
					headers[0] = new BasicHeader("host",
							"server.example");
					try {
						JSONObject obj = new JSONObject();
						JSONArray fid = new JSONArray();
						fid.put(clazzDyna.noticUserId);
						obj.put("friendIds", fid);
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
											public void onFailure(
													int statusCode,
													Header[] headers,
													Throwable error,
													String content) {
												super.onFailure(statusCode,
														headers, error, content);
												CommonTools.showToast(context,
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
												// Only status 200 is handled. The first parsed user
												// opens AddFriendDetailActivity, an empty result
												// shows a toast, and any other success status does
												// nothing.
												if (statusCode == 200) {
													ArrayList<User> users = JsonUtil
															.getContactJson(content);
													if (users.size() > 0) {
														Bundle bundle = new Bundle();
														bundle.putSerializable(
																"user",
																users.get(0));
														Utils.startActivity(
																context,
																AddFriendDetailActivity.class,
																bundle);
													} else {
														CommonTools
																.showToast(
																		context,
																		"亲，无法获取数据");
													}
												}
											}
										});
					} catch (JSONException e) {
						// A JSON or encoding error here means no request is sent and nothing is
						// shown to the user.
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", user);
					Utils.startActivity(context,
							FriendDetailActivity.class, bundle);
				}
			} else {
				CommonTools.showToast(context, "亲，这是您自己哦!");
			}

		}
	}

	/**
	 * 删除信息
	 */
	public void deleteClazzInfo(final ClazzDyna classz, final int position) {
		// Without a network the method returns without any message. Otherwise a loading dialog
		// stays up until a callback closes it.
		if (NetworkUtils.isNetworkAvailable(context)) {

			DialogManager.getInstance()
					.createLoadingDialog(context, "正在删除...").show();

			// The notice is addressed by its classId and noticId, and the server call is an HTTP
			// DELETE.
			String url = Global.UrlApiNotic + "api/v2/classes/"
					+ classz.classId + "/notices/" + classz.noticId;

			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("Source", "102");
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("AccessToken",
							UserPreference.getInstance(context).getToken());
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("Uid",
							UserPreference.getInstance(context).getUid());
			Header[] headers = new Header[1];
			headers[0] = new BasicHeader("host", "server.example");
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.delete(context, url, headers, new AsyncHttpResponseHandler() {
						@Override
						@Deprecated
						public void onFailure(int statusCode, Header[] headers,
								Throwable error, String content) {
							// On failure the loading and confirmation dialogs are both closed
							// before the toast.
							super.onFailure(statusCode, headers, error, content);
							DialogManager.getInstance().cancelDialog();
							AlertDialogManager.getInstance().cancelAlertDialog();
							CommonTools.showToast(context, "删除失败");
						}

						@Override
						@Deprecated
						public void onSuccess(int statusCode, Header[] headers,
								String content) {
							super.onSuccess(statusCode, headers, content);
							// Only a 204 closes the loading dialog and removes the entry. remove
							// matches classz through ClazzDyna.equals, and notifyDataSetChanged
							// then redraws the rows.
							if (statusCode == 204) {
								DialogManager.getInstance().cancelDialog();
								classes.remove(classz);
								notifyDataSetChanged();
								CommonTools.showToast(context, "删除成功！");
								AlertDialogManager.getInstance().cancelAlertDialog();
							}
							// The confirmation dialog is closed after every success callback,
							// whatever the status code.
							AlertDialogManager.getInstance().cancelAlertDialog();
						}
					});

		}
	}
}
