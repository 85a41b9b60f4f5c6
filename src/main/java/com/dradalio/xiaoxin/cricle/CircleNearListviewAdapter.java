/*
 * Shows a list of circles as rows with an icon, name, member count, description, a follow button
 * and an optional distance from the location given by setLatLng. Each row is bound in getView,
 * where two click listeners capture that row's model and position. Tapping the row opens
 * CircleTopicFragmentActivity. Tapping the follow button on an unfollowed circle checks a locally
 * stored follow count, then posts a follow request through addCircle. On success the stored count
 * is raised, a LoginCircle copy is saved, and uiUpdate changes the shared list and redraws it.
 */
package com.dradalio.xiaoxin.cricle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.LoginCircleListManager;
import com.dradalio.xiaoxin.model.LoginCircle;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class CircleNearListviewAdapter extends BaseAdapter {
	/**
	 * The caller's list, held by reference. Row count, row binding and uiUpdate all read or change
	 * it directly, so outside changes need notifyDataSetChanged to show.
	 */
	private ArrayList<CircleAndTopicModel> datalist;
	private Context context;
	/**
	 * Stays null until setLatLng is called; while it is null no distance text is shown.
	 */
	private LatLng myLocation;
	private boolean distanceflag = true;// 标识是否显示距离 true显示/false不显示
	private boolean addbtnflag = true;// 标识是否显示加号 true显示/false不显示
	/**
	 * Read once in the constructor and reused as the Uid request header and as the key for the
	 * locally saved LoginCircle.
	 */
	private String uid = "";
	/**
	 * Written by the follow click and again when the response arrives; uiUpdate reads the second
	 * value.
	 */
	private int index = 0;
	/**
	 * Not used here except to be passed unchanged to the topic activity as an extra.
	 */
	private String broadcastStr = "";

	public CircleNearListviewAdapter(ArrayList<CircleAndTopicModel> datalist,
			Context context, boolean distanceflag, boolean addbtnflag,
			String broadcastStr) {
		this.datalist = datalist;
		this.context = context;
		this.distanceflag = distanceflag;
		this.addbtnflag = addbtnflag;
		this.broadcastStr = broadcastStr;
		uid = UserPreference.getInstance(context).getUid();

	}

	/**
	 * Does not call notifyDataSetChanged, so only rows bound after this call show a distance
	 * unless the caller refreshes.
	 */
	public void setLatLng(LatLng latlng) {
		myLocation = latlng;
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
		// The position doubles as the id, so ids change if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final CircleAndTopicModel datamodel = datalist.get(position);
		// A new row view is inflated and its children looked up once, and the holder is stored as
		// the tag; recycled views reuse it. A recycled view still carries the last row's text and
		// visibility, which is why every setting below handles both cases.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.circle_near_listview_item, null);
			holder.item_linearlayout = (RelativeLayout) convertView
					.findViewById(R.id.item_linearlayout);
			holder.heard_image = (SvgImageView) convertView
					.findViewById(R.id.heard_image);
			holder.near_topic_title = (TextView) convertView
					.findViewById(R.id.near_topic_title);
			holder.top_cricle_desc_text = (TextView) convertView
					.findViewById(R.id.top_cricle_desc_text);
			holder.cricle_distance_layout = (RelativeLayout) convertView
					.findViewById(R.id.cricle_distance_layout);
			holder.cricle_distance1_text = (TextView) convertView
					.findViewById(R.id.cricle_distance1_text);
			holder.cricle_people_text = (TextView) convertView
					.findViewById(R.id.cricle_people_text);
			holder.add_cricle_layout = (RelativeLayout) convertView
					.findViewById(R.id.add_cricle_layout);
			holder.add_cricle_text = (TextView) convertView
					.findViewById(R.id.add_cricle_text);
			holder.item_line_image = (ImageView) convertView
					.findViewById(R.id.item_line_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The divider is hidden on the last row only.
		if (position == datalist.size() - 1) {
			holder.item_line_image.setVisibility(View.GONE);
		} else {
			holder.item_line_image.setVisibility(View.VISIBLE);
		}
		// Rebuilt on every bind so the listener captures this row's model and position rather than
		// those of the row the view last showed.
		holder.item_linearlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent5 = new Intent(context,
						CircleTopicFragmentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("datamodel", datamodel);
				intent5.putExtra("position", position);
				intent5.putExtra("broadcastStr", broadcastStr);
				intent5.putExtras(bundle);
				context.startActivity(intent5);
			}
		});
		// The image address is the base URL with the circle's picture path appended.
		LoadingImgUtil.loadimg(Global.baseURL + datamodel.groupPic,
				holder.heard_image, null);
		holder.near_topic_title.setText(datamodel.groupName);
		holder.cricle_people_text.setText(datamodel.groupNum + "人");
		holder.top_cricle_desc_text.setText(datamodel.groupDesc);
		// A followed circle gets the followed label and the default drawable, an unfollowed one
		// the follow label and the other drawable. In each case both SDK branches set the same
		// drawable through different calls.
		if (datamodel.isCreate == true) {
			holder.add_cricle_text.setText("已关注");
			if (Build.VERSION.SDK_INT < 16) {
				holder.add_cricle_layout.setBackgroundDrawable(context
						.getResources().getDrawable(R.drawable.cricle_add_default));
			} else {
				holder.add_cricle_layout.setBackgroundResource(R.drawable.cricle_add_default);
			}
		} else {
			holder.add_cricle_text.setText("关注圈子");
			if (Build.VERSION.SDK_INT < 16) {
				holder.add_cricle_layout.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.cricle_add));
			} else {
				holder.add_cricle_layout.setBackgroundResource(R.drawable.cricle_add);
			}
		}
		if (distanceflag) {
			// Cleared first so a recycled row never keeps the previous row's distance when the
			// lookup below fails or is skipped.
			holder.cricle_distance1_text.setText("");
			if (myLocation != null) {
				// A missing or unparsable slat/slng is swallowed, and the text is left empty. This
				// is also the case when myLocation is null.
				try {
					String dintancestr = Utils.getdistanceOfTwoPoints(
							myLocation.latitude, myLocation.longitude,
							Double.parseDouble(datamodel.slat),
							Double.parseDouble(datamodel.slng));
					// The returned string is treated as metres: "0.0" or anything under 100 shows
					// "<100m", "350.0" shows "350.0m", and "2500.0" is divided by 1000 to show
					// "2.5km".
					if (dintancestr.equals("0.0")) {
						holder.cricle_distance1_text
								.setText("<100m");
					} else {
						float acount = Float.parseFloat(dintancestr);
						if (acount < 100f) {
							holder.cricle_distance1_text
									.setText("<100m");
						} else {
							if (100f < acount && acount < 1000f) {
								holder.cricle_distance1_text
										.setText(acount + "m");
							} else {
								acount = acount / 1000f;
								holder.cricle_distance1_text.setText(acount
										+ "km");
							}
						}
					}
				} catch (Exception e) {
				}
			}
			// The distance area is shown whenever distances are enabled, even if its text stayed
			// empty.
			holder.cricle_distance_layout.setVisibility(View.VISIBLE);
		} else {
			holder.cricle_distance_layout.setVisibility(View.GONE);
		}
		if (addbtnflag) {
			holder.add_cricle_layout.setVisibility(View.VISIBLE);
		} else {
			holder.add_cricle_layout.setVisibility(View.GONE);
		}
		// Acts only on circles not yet followed; tapping a followed circle's button does nothing,
		// and this adapter never sends an unfollow.
		holder.add_cricle_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recorded as the tapped row. The response looks its own row up again.
				index = position;
				if (datamodel.isCreate == false) {// 关注
					// 如果关注的圈子数达到15 则不再关注
					System.out.println("圈子数-------------"
							+ UserPreference.getInstance(context)
									.getAttentCircle());
					// The limit of 15 is checked against the locally stored count, which the
					// success handler raises by one, not against the server.
					if (UserPreference.getInstance(context).getAttentCircle() >= 15) {
						CommonTools.showToast(context, "暂不能关注，你关注的圈子已经达到上限");
					} else {
						// This adapter always passes "1", so the success handler always marks the
						// row as followed.
						addCircle(datamodel, "1");
					}
				}
			}
		});
		return convertView;
	}

	// 关注圈子 关注：flag=1 取消关注：flag=0
	private void addCircle(final CircleAndTopicModel datamodel,
			final String flag) {
		// Without a network only a toast is shown and no request is sent.
		if (NetworkUtils.isNetworkAvailable(context)) {
			try {
				String url = Global.UrlApiCircle + "api/v2/groups/attent";
				// These headers are added to the shared client from AsyncHttpClientTools, not to
				// this request alone; the per-request array below carries only the host header.
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Source", "102");
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("AccessToken",
								UserPreference.getInstance(context).getToken());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Uid", uid);
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Content-Type", "application/json");
				// The body is a JSON object with the circle's id and the flag string, such as
				// {"groupID":…, "flag":"1"}.
				JSONObject obj = new JSONObject();
				obj.put("groupID", datamodel.id);
				obj.put("flag", flag);
				Header[] headers = { new BasicHeader("host", "api.circle-service.example") };
				AsyncHttpClientTools
						.getInstance()
						.getAsyncHttpClient()
						.post(context, url, headers, new StringEntity(obj
								.toString(), "utf-8"),
								"application/json;charset=utf-8",
								new AsyncHttpResponseHandler() {
									@Override
									@Deprecated
									public void onFailure(int statusCode,
											Header[] headers, Throwable error,
											String content) {
										super.onFailure(statusCode, headers,
												error, content);
										// The failure body is searched for three error keys, each
										// mapped to its own toast. A null or empty body, or any
										// other error, fails without a message.
										if (content != null
												&& !content.equals("")) {
											if (content
													.contains("apis.groups.groupsLimit")) {
												CommonTools.showToast(context,
														"你创建的圈子数已达上限!");
											} else if (content
													.contains("apis.groups.groupsAttentLimit")) {
												CommonTools.showToast(context,
														"你关注的圈子数已达上限!");
											} else if (content
													.contains("apis.groups.groupsAttentNumberLimit")) {
												CommonTools.showToast(context,
														"此圈子人数已满!");
											}
										}
									}

									@Override
									@Deprecated
									public void onSuccess(int statusCode,
											Header[] headers, String content) {
										super.onSuccess(statusCode, headers,
												content);
										System.out.println("onSuccess  statusCode==="
												+ statusCode);
										System.out.println("onSuccess  content==="
												+ content);
										// 添加成功更新关注圈子数
										int attentCount = UserPreference
												.getInstance(context)
												.getAttentCircle();
										UserPreference
												.getInstance(context)
												.storeAttentCircle(
														attentCount + 1);
										// The circle's fields are copied into a LoginCircle and
										// saved under uid, so the locally cached list of followed
										// circles includes it at once.
										LoginCircle loginCircle = new LoginCircle();
										loginCircle.groupID = datamodel.id;
										loginCircle.groupName = datamodel.groupName;
										loginCircle.groupArea = datamodel.groupArea;
										loginCircle.groupKey = datamodel.groupKey;
										loginCircle.groupDesc = datamodel.groupDesc;
										loginCircle.groupPic = datamodel.groupPic;
										loginCircle.createTime = datamodel.createTime;
										loginCircle.creator = datamodel.creator;
										loginCircle.cretorName = datamodel.creator;
										loginCircle.groupFlag = datamodel.groupFlag;
										loginCircle.groupNum = datamodel.groupNum;
										LoginCircleListManager.getInstance(
												context)
												.insertOneLoginCircles(
														loginCircle, uid);
										// indexOf finds the model by equals. If it is no longer in
										// the list, the result is -1 and the row is not updated,
										// though the stored count and the saved LoginCircle are
										// already changed.
										index = datalist.indexOf(datamodel);
										if (index < 0) {
											return;
										}
										// Flag "0" marks the row unfollowed; any other flag marks
										// it followed.
										if (flag.equals("0")) {
											uiUpdate(false);
										} else {
											uiUpdate(true);
										}
									}
								});

			} catch (JSONException e) {
				// Errors while building the JSON body or the entity are only printed, and the user
				// sees nothing.
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			CommonTools.showToast(context, "网络连接不可用!");
		}
	}

	// 更新
	private void uiUpdate(boolean booflag) {
		// index is the position of the row this request was sent for, looked up when the response
		// arrived. The list is the caller's own, so the change shows there too.
		datalist.get(index).isCreate = booflag;
		// groupNum is kept as a string, so it is parsed, raised by one and turned back into text,
		// for example "12" becomes "13".
		datalist.get(index).groupNum = (Integer.parseInt(datalist.get(index).groupNum) + 1)
				+ "";
		// Redraws the list so the row shows the new label, drawable and member count.
		notifyDataSetChanged();
	}

	/**
	 * Holds one row view's looked-up children so that recycled views skip findViewById.
	 */
	@SuppressLint("ResourceAsColor")
	private static class ViewHolder {
		private RelativeLayout item_linearlayout;
		private SvgImageView heard_image;
		private TextView near_topic_title;
		private TextView top_cricle_desc_text;
		private RelativeLayout cricle_distance_layout;
		private TextView cricle_distance1_text;
		private TextView cricle_people_text;
		private RelativeLayout add_cricle_layout;
		private TextView add_cricle_text;
		private ImageView item_line_image;
	}
}
