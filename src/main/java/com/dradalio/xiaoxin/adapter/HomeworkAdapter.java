/*
 * Lists homework entries (ClazzDyna), each row showing the teacher avatar, child and subject
 * heading, relative time, collapsible text, a nine-grid of pictures and a status badge. Tapping an
 * unfinished badge asks for confirmation and changeStatus sends a PUT to the API; its callback
 * repaints the badge only if the row still holds the same entry, using the tag set in getView.
 * Tapping the avatar goes through UserIconListener, which opens details of a known contact or
 * searches the server for the poster. uid is read once from UserPreference in the constructor and
 * compared against the poster's id.
 */
package com.dradalio.xiaoxin.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.contact.AddFriendDetailActivity;
import com.dradalio.xiaoxin.contact.FriendDetailActivity;
import com.dradalio.xiaoxin.exiaoxin.ClazzPhotoActivity;
import com.dradalio.xiaoxin.manager.AlertDialogManager;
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

public class HomeworkAdapter extends BaseAdapter {

	Context context;
	ArrayList<ClazzDyna> homeworks;
	private String uid = "";
	/**
	 * Holds the last user looked up by an avatar click; it is shared by every UserIconListener of
	 * this adapter.
	 */
	User user;

	public HomeworkAdapter(Context context, ArrayList<ClazzDyna> homeworks) {
		this.context = context;
		this.homeworks = homeworks;
		uid = UserPreference.getInstance(context).getUid();
	}

	/**
	 * Replaces the backing list with the given one rather than appending; a non-ArrayList argument
	 * fails the cast with ClassCastException, and null becomes an empty list so getCount stays
	 * valid.
	 */
	public void addList(List<ClazzDyna> list) {
		if (list != null)
			this.homeworks = (ArrayList<ClazzDyna>) list;
		else
			this.homeworks = new ArrayList<ClazzDyna>();
	}

	/**
	 * Clears the current list in place, so the list object passed in by the caller is emptied too.
	 */
	public void removeList() {
		if (homeworks != null)
			homeworks.clear();
	}

	@Override
	public int getCount() {
		return homeworks.size();
	}

	@Override
	public Object getItem(int position) {
		return homeworks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Declared final because the click listeners below capture it.
		final ClazzDyna homework = homeworks.get(position);
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.homework_item, parent,false);
			viewHolder = new ViewHolder();
			viewHolder.header = (SvgImageView) convertView
					.findViewById(R.id.teacherheader);
			viewHolder.childName = (TextView) convertView
					.findViewById(R.id.childname);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.teacherName = (TextView) convertView
					.findViewById(R.id.teachername);
			viewHolder.content = (CollapsibleTextView) convertView
					.findViewById(R.id.homework_content);

			viewHolder.isfinish = (TextView) convertView
					.findViewById(R.id.isfinish);
			viewHolder.homeworkPic = (NineGridlayout) convertView
					.findViewById(R.id.gridView);

			viewHolder.isfinish_layout = (RelativeLayout) convertView
					.findViewById(R.id.isfinish_layout);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.childName.setText(homework.studentName + "的"
				+ homework.subjectName + "作业");
		getDate();
		viewHolder.time.setText(getRelativeTime(homework.hwAddTime));
		viewHolder.teacherName.setText( homework.hwTeacherName +"老师");
		viewHolder.content.setDesc(homework.hwInfo, TextView.BufferType.NORMAL);
		LoadingImgUtil.loadimg(
				Global.baseURL+homework.hwHeader,
				viewHolder.header, null, false);

		// Hides the picture grid when hwPic is null or empty; otherwise it holds URLs joined by
		// ";", each prefixed with Global.baseURL, so "a.jpg;b.jpg" yields two Image entries with
		// width and height left as 0.
		if (homework.hwPic == null || homework.hwPic.equals("")) {
			viewHolder.homeworkPic.setVisibility(View.GONE);
		} else {
			viewHolder.homeworkPic.setVisibility(View.VISIBLE);
			String[] picUrlStr = homework.hwPic.split(";");
			// 绑定图片URL、宽高
			ArrayList<Image> itemList = new ArrayList<Image>();
			for (int i = 0; i < picUrlStr.length; i++) {						
				Image image = new Image(Global.baseURL
						+ picUrlStr[i], 0, 0);	
				itemList.add(image);
			}
			viewHolder.homeworkPic.setImagesData(itemList);
		}

		// The grid click passes the tapped index and the raw ";"-joined hwPic string, not the
		// prefixed URLs, to ClazzPhotoActivity.
		viewHolder.homeworkPic
				.setonNineGirdItemClickListener(new NineGridlayout.onNineGirdItemClickListener() {

					@Override
					public void onItemClick(int item_pos) {
						Bundle b = new Bundle();
						b.putInt("ID", item_pos);
						b.putString("pics", homework.hwPic);
						Utils.startActivity(context, ClazzPhotoActivity.class,
								b);
					}
				});
		viewHolder.isfinish_layout.setVisibility(View.VISIBLE);
		// Tagging the badge with its entry lets changeStatus's asynchronous callback check whether
		// this recycled row still shows the same homework before repainting it.
		viewHolder.isfinish_layout.setTag(homework);
		// Three badge states: type "-1" marks a deleted entry, finishType "0" an unfinished one
		// that can be tapped, anything else a finished one; each branch resets background, text,
		// colour and clickability because the row may be recycled from another state.
		if (homework.type.equals("-1")) {
			viewHolder.isfinish_layout.setBackgroundResource(R.drawable.cancel1);
			viewHolder.isfinish.setText("已删除");
			viewHolder.isfinish_layout.setClickable(false);
			viewHolder.isfinish_layout.setEnabled(false);
			viewHolder.isfinish.setTextColor(context.getResources().getColor(
					R.color.white));
		} else if (homework.finishType.equals("0")) {
			viewHolder.isfinish_layout.setBackgroundResource(R.drawable.finish1);
			viewHolder.isfinish.setText("未完成");
			viewHolder.isfinish_layout.setClickable(true);
			viewHolder.isfinish_layout.setEnabled(true);
			viewHolder.isfinish.setTextColor(context.getResources().getColor(
					R.color.white));
		} else {
			viewHolder.isfinish_layout
					.setBackgroundResource(R.drawable.unfinish1);
			viewHolder.isfinish.setText("已完成");
			viewHolder.isfinish.setTextColor(context.getResources().getColor(
					R.color.gray));
			viewHolder.isfinish_layout.setClickable(false);
			viewHolder.isfinish_layout.setEnabled(false);
		}

		viewHolder.isfinish_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The confirmation dialog appears only while Global.homeworkFlag is 0; otherwise
				// the tap does nothing.
				if(Global.homeworkFlag==0){
				AlertDialogManager
						.getInstance()
						.createAlertDialog(context,
								"您的孩子作业完成了吗？",
								"取消",
								"确定",
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										AlertDialogManager.getInstance()
												.cancelAlertDialog();

									}
								},
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// The confirm button leaves closing the dialog to
										// changeStatus, whose success and failure callbacks both
										// cancel it.
										changeStatus(homework,
												viewHolder.isfinish,
												viewHolder.isfinish_layout);

									}
								}).show();
			}}
		});
		// A new listener per bind captures the entry at this position, replacing whatever listener
		// a recycled row had.
		viewHolder.header.setOnClickListener(new UserIconListener(position));

		return convertView;
	}
	
	/**
	 * Returns today's date as "yyyy-MM-dd" in the device's default time zone.
	 */
	public static String getDate() { 
	    SimpleDateFormat  formatter = new  SimpleDateFormat("yyyy-MM-dd"); 
	    Date date=new Date(); 
	    return   formatter.format(date); 
	    
	}

	/**
	 * Parses the stored "yyyy-MM-dd HH:mm:ss" time, gets a DateUtils relative string with minute
	 * resolution and absolute dates past one week, then normalises it; a parse failure leaves s at
	 * 0, so the epoch is formatted.
	 */
	public CharSequence getRelativeTime(String time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat formatter_show = new SimpleDateFormat("yyyy-MM-dd");
		long s = 0;
		try {
			Date date = simpleDateFormat.parse(time);
			s = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		CharSequence tsStr = DateUtils.getRelativeDateTimeString(context, s,
				DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0);
		System.out.println("tsStr-----------" + tsStr);
		// Absolute dates with "/" are cut at the first space and slashes replaced, e.g. "2015/3/5
		// 14:09" becomes "2015-3-5".
		if (tsStr.toString().contains("/")) {
			tsStr = tsStr.toString()
					.substring(0, tsStr.toString().indexOf(" ")).toString()
					.replace("/", "-");
		}
		try {
			// Any result naming days ("天"), months ("月") or already holding a dash is replaced by
			// the stored time reformatted as "yyyy-MM-dd"; if that second parse fails the catch
			// keeps the previous text.
			if (tsStr.toString().contains("天")
					|| tsStr.toString().contains("月")
					|| tsStr.toString().contains("-")) {
				Date date1 = simpleDateFormat.parse(time);
				tsStr = formatter_show.format(date1);
			} else {
				// 2分钟前
				if (tsStr.toString().length() > 7) {
					// Strings over 7 characters that start with a zero-minute or within-one-minute
					// phrase, with or without a space, become "刚刚"; the length check keeps
					// substring(0, 5) in range.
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
									.contains("0分钟内")
							) {
						tsStr = "刚刚";
					}else{
						// 昨天 14:09,1小时前
						if (tsStr.toString().contains("前")) {
							// Otherwise the text is cut just after the last "前", dropping whatever
							// follows it.
							tsStr = tsStr.toString()
									.substring(
											0,
											tsStr.toString().lastIndexOf(
													"前") + 1);
						} else if (tsStr.toString().contains("，")) {
							// Without "前", the cut falls just after the last "，" instead.
							tsStr = tsStr.toString().substring(
									0,
									tsStr.toString().lastIndexOf(
											"，") + 1);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tsStr;
	}

	/**
	 * Caches row views looked up once per inflated row and stored as the convertView tag.
	 */
	static class ViewHolder {
		SvgImageView header;
		TextView childName;
		TextView time;
		TextView teacherName;
		CollapsibleTextView content;
		TextView isfinish;
		NineGridlayout homeworkPic;
		RelativeLayout isfinish_layout;
	}

	/**
	 * Marks a homework finished on the server with a PUT carrying an empty body to
	 * classes/{ClassId}/finishHomework/{studentId}/{hwUid}; nothing is sent when the network is
	 * unavailable.
	 */
	public void changeStatus(final ClazzDyna homework, final TextView view,
			final RelativeLayout view1) {
		if (NetworkUtils.isNetworkAvailable(context)) {
			String url = Global.UrlApi + "api/v2/classes/" + homework.ClassId
					+ "/finishHomework/" + homework.studentId + "/"
					+ homework.hwUid;
			System.out.println("url--------------" + url);
			// Source, AccessToken and Uid are added to the client held by the AsyncHttpClientTools
			// singleton, so they are set on that shared client rather than on this request alone.
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("Source", "102");
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("AccessToken", UserPreference.getInstance(context)
									.getToken());
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("Uid",UserPreference.getInstance(context).getUid());
			Header[] headers = { new BasicHeader("host", "api.school.example") };
			try {
				AsyncHttpClientTools
						.getInstance()
						.getAsyncHttpClient()
						.put(context,
								url,
								headers,
								new StringEntity("", "UTF-8"),
								"application/json;charset=utf-8",
								new AsyncHttpResponseHandler() {
									@Override
									@Deprecated
									public void onFailure(int statusCode,
											Header[] headers, Throwable error,
											String content) {
										super.onFailure(statusCode, headers,
												error, content);

										AlertDialogManager.getInstance()
												.cancelAlertDialog();
										CommonTools.showToast(context, "更改失败");
									}

									@Override
									@Deprecated
									public void onSuccess(int statusCode,
											Header[] headers, String content) {
										super.onSuccess(statusCode, headers,
												content);
										// On status 200 the badge is repainted only if view1 is
										// still tagged with this homework, since the row may have
										// been rebound to another entry meanwhile; finishType is
										// updated regardless so the next bind shows it finished.
										if (statusCode == 200) {
											if (view1.getTag() == homework) {
												view1.setBackgroundResource(R.drawable.unfinish1);
												view.setText("已完成");
												view.setTextColor(context
														.getResources().getColor(
																R.color.gray));
												view1.setClickable(false);
											}
											homework.finishType="1";
										}
										// The dialog is dismissed whatever the status code.
										AlertDialogManager.getInstance()
												.cancelAlertDialog();
									}
								});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Click handler for a row's avatar; it takes the entry from homeworks when constructed, so it
	 * keeps that entry even if the list later changes.
	 */
	class UserIconListener implements View.OnClickListener {
		private ClazzDyna clazzDyna;
		private int position;

		public UserIconListener(int position) {
			clazzDyna = homeworks.get(position);
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Tapping one's own avatar only shows a toast; other posters are first looked up
			// through UserInfoManager by hwUuid.
			if (!clazzDyna.hwUuid.equals(uid)) {
				user = UserInfoManager.getInstance(context).getSingleUser(
						clazzDyna.hwUuid, uid, "2");
				// A returned user with a non-empty userId opens FriendDetailActivity; otherwise,
				// if the network is up, the server is searched.
				if (user.userId != null && !user.userId.equals("")) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", user);
					Utils.startActivity(context, FriendDetailActivity.class,
							bundle);
				} else {
					if (NetworkUtils.isNetworkAvailable(context)) {
						String url = Global.UrlApi + "api/v2/users/" + uid
								+ "/searchFriends";
						AsyncHttpClientTools.getInstance()
								.getAsyncHttpClient()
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
						Header[] headers = { new BasicHeader("host",
								"api.school.example") };
						JSONObject obj;
						try {
							// The search body is {"friendIds": [hwUuid]}, and only the first user
							// parsed from the reply opens AddFriendDetailActivity.
							obj = new JSONObject();
							JSONArray fid =new JSONArray();
							fid.put(clazzDyna.hwUuid);
							obj.put("friendIds", fid );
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
												@Override
												@Deprecated
												public void onFailure(
														int statusCode,
														Header[] headers,
														Throwable error,
														String content) {
													super.onFailure(statusCode,
															headers, error,
															content);
													CommonTools
															.showToast(
																	context,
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
													if (statusCode == 200) {
														ArrayList<User> users = JsonUtil
																.getContactJson(content);
														// An empty result or a non-200 status shows the same
														// toast as a failed request.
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
													} else
														CommonTools
																.showToast(
																		context,
																		"亲，无法获取数据");
												}
											});
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

					} else
						CommonTools.showToast(context, "网络连接不可用!");
				}
			} else {
				CommonTools.showToast(context, "亲，这是您自己哦!");
			}
		}
	}

}
