/*
 * Renders a list of RedPackage coupons and handles taps on them. getView chooses the look from the
 * package state. A past validTime wins over status; otherwise status "0", "1" or "2" sets the
 * backgrounds, the tag image, whether the item is enabled and the date line. A tap on status "0"
 * opens MaterialObjectDescActivity with the package. A tap on status "2" asks the server for its
 * progress, then either opens that same screen on HTTP 204 or shows a progress dialog. That
 * dialog's confirm button opens a second dialog for sharing to WeChat. showTypeDialog overwrites
 * the dialog and share-view fields on every call.
 */
package com.dradalio.xiaoxin.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.mall.MaterialObjectDescActivity;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.RedPackage;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠活动Adapter
 * 
 */
public class PreferentAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this empty list with the caller's list, and getCount and getView
	 * read that list directly.
	 */
	ArrayList<RedPackage> redPackages = new ArrayList<RedPackage>();

	Context context;

	Button dialog_button_cancle;

	Button dialog_button_submit;

	TextView dialog_text_comment;

	int flag;

	/**
	 * dialogtext holds the progress dialog and dialogtext1 holds the share dialog. Each
	 * showTypeDialog call or confirm tap overwrites them, so the dismiss calls act on the most
	 * recently built ones.
	 */
	Dialog dialogtext;

	Dialog dialogtext1;

	/**
	 * Only what == 3 is handled, by showing a failure toast; messages with any other code are
	 * ignored.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				CommonTools.showToast(context, "获取数据失败！");
				break;
			}
		}
	};
	
	private TextView share_wx;
	private TextView share_wxcircle;

	public PreferentAdapter(ArrayList<RedPackage> list, Context context,
			int flag) {
		this.redPackages = list;
		this.context = context;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return redPackages.size();
	}

	@Override
	public Object getItem(int position) {
		return redPackages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final RedPackage redPackage = redPackages.get(position);
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.new_red_envelope_listview_item, parent, false);

			viewHolder.layout_red = (LinearLayout) convertView.findViewById(R.id.layout_red);
			viewHolder.layout_red2 = (RelativeLayout) convertView.findViewById(R.id.layout_red2);
			viewHolder.img_tag = (ImageView) convertView.findViewById(R.id.img_tag);
			viewHolder.layout_lef_img = (RelativeLayout) convertView.findViewById(R.id.layout_lef_img);
			viewHolder.layout_right_img = (RelativeLayout) convertView.findViewById(R.id.layout_right_img);
			viewHolder.tv_price1 = (TextView) convertView.findViewById(R.id.tv_price1);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_time1 = (TextView) convertView.findViewById(R.id.tv_time1);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_name1 = (TextView) convertView.findViewById(R.id.tv_name1);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// These views are reset on every bind, so a recycled row starts from the same layout
		// whatever it showed before.
		viewHolder.tv_name1.setText("e校信优惠红包");
		viewHolder.tv_name.setText("e校信优惠红包");
		viewHolder.layout_red.setVisibility(View.GONE);
		viewHolder.layout_red2.setVisibility(View.VISIBLE);
		
		// The price is cut at the first dot to show whole units only: "12.50" becomes "￥12", and
		// "8" stays "￥8".
		if (redPackage.price.contains(".")) {
			viewHolder.tv_price1.setText("￥"+redPackage.price.substring(0,redPackage.price.indexOf(".")));
		}else{
			viewHolder.tv_price1.setText("￥"+redPackage.price);
		}
		viewHolder.tv_time1.setVisibility(View.GONE);
		// The current time uses the same yyyy-MM-dd HH:mm:ss layout as validTime. Comparing the
		// two as text therefore orders them by time, and a positive result means the package has
		// expired.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new java.util.Date());
		System.out.println("11过期时间----" + redPackage.validTime);
		// The expiry test runs first, so an expired package gets the overdue look whatever its
		// status. The literal text "null" counts as no value.
		if (redPackage.validTime != null && !redPackage.validTime.equals("") && !redPackage.validTime.equals("null") && date.compareTo(redPackage.validTime) > 0) {
			viewHolder.layout_red.setVisibility(View.GONE);
			viewHolder.layout_red2.setVisibility(View.VISIBLE);
			viewHolder.layout_lef_img.setBackgroundResource(R.drawable.new_red_left_bg2);
			viewHolder.layout_right_img.setBackgroundResource(R.drawable.new_red_right_bg2);
			viewHolder.img_tag.setVisibility(View.VISIBLE);
			viewHolder.img_tag.setBackgroundResource(R.drawable.overdue);
			// A disabled layout_red2 takes touches without firing the click listener set below, so
			// expired and used packages do not react to taps.
			viewHolder.layout_red2.setEnabled(false);
			
			viewHolder.tv_time.setVisibility(View.GONE);
			if (redPackage.price.contains(".")) {
				viewHolder.tv_price1.setText("￥"+redPackage.price.substring(0,redPackage.price.indexOf(".")));
			}else{
				viewHolder.tv_price1.setText("￥"+redPackage.price);
			}
			if (redPackage.validTime != null && !redPackage.validTime.equals("") && !redPackage.validTime.equals("null")) {
				viewHolder.tv_time1.setVisibility(View.VISIBLE);
				// substring(0, 10) keeps only the yyyy-MM-dd part, so validTime must be at least
				// ten characters long.
				viewHolder.tv_time1.setText("过期时间:"+redPackage.validTime.substring(0, 10));
			}else{
				viewHolder.tv_time1.setVisibility(View.GONE);
			}
		}else if (redPackage.status.equalsIgnoreCase("0")) {
			// Status "0" gets the normal background and an enabled item, plus a valid-until line
			// when validTime is present.
			viewHolder.img_tag.setVisibility(View.GONE);
			viewHolder.layout_lef_img.setBackgroundResource(R.drawable.new_red_left_bg1);
			viewHolder.layout_right_img.setBackgroundResource(R.drawable.new_red_right_bg1);
			viewHolder.layout_red2.setEnabled(true);
			if (redPackage.validTime != null && !redPackage.validTime.equals("") && !redPackage.validTime.equals("null")) {
				viewHolder.tv_time.setVisibility(View.VISIBLE);
				viewHolder.tv_time.setText("有效期至" + redPackage.validTime.substring(0, 10));
			}else{
				viewHolder.tv_time.setVisibility(View.GONE);
			}
		}else if (redPackage.status.equals("1")) {
			// Status "1" gets the grey background and the second tag image, because the later
			// setBackgroundResource call wins. Its date line comes from useTime rather than
			// validTime.
			viewHolder.img_tag.setVisibility(View.VISIBLE);
			viewHolder.img_tag.setBackgroundResource(R.drawable.new_red_iamge1);
			viewHolder.layout_lef_img.setBackgroundResource(R.drawable.new_red_left_bg2);
			viewHolder.img_tag.setBackgroundResource(R.drawable.new_red_iamge2);
			viewHolder.layout_right_img.setBackgroundResource(R.drawable.new_red_right_bg2);
			viewHolder.layout_red2.setEnabled(false);
			
			if (redPackage.useTime != null && !redPackage.useTime.equals("") && !redPackage.useTime.equals("null")) {
				viewHolder.tv_time.setVisibility(View.VISIBLE);
				viewHolder.tv_time.setText("使用时间:" + redPackage.useTime.substring(0, 10));
			}else{
				viewHolder.tv_time.setVisibility(View.GONE);
			}
		}else if (redPackage.status.equals("2")) {
			// Status "2" looks like status "0", but its tap starts the progress request below. A
			// status other than "0", "1" or "2" matches no branch, so the row keeps whatever
			// backgrounds and date line it had from its previous binding.
			viewHolder.img_tag.setVisibility(View.GONE);
			viewHolder.layout_lef_img.setBackgroundResource(R.drawable.new_red_left_bg1);
			viewHolder.layout_right_img.setBackgroundResource(R.drawable.new_red_right_bg1);
			viewHolder.layout_red2.setEnabled(true);
			
			if (redPackage.validTime != null && !redPackage.validTime.equals("") && !redPackage.validTime.equals("null")) {
				viewHolder.tv_time.setVisibility(View.VISIBLE);
				viewHolder.tv_time.setText("有效期至" + redPackage.validTime.substring(0, 10));
			}else{
				viewHolder.tv_time.setVisibility(View.GONE);
			}
		}
		
		// Each bind replaces the listener with one that captures this position's redPackage.
		// Statuses other than "0" and "2" do nothing on tap.
		viewHolder.layout_red2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				if (redPackage.status.equals("0")) {
					Intent intent = new Intent(context, MaterialObjectDescActivity.class);
					intent.putExtra("RedPackage", redPackage);
					context.startActivity(intent);
				}else if (redPackage.status.equals("2")) {
					if (NetworkUtils.isNetworkAvailable(context)) {
						String url = Global.UrlApi + "api/v2/account/findEventProcess/" + redPackage.id;
						// The headers are added to the client returned by AsyncHttpClientTools.
						// AsyncHttpClient.addHeader applies them to that client's later requests
						// too, carrying the token and uid from UserPreference.
						AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken",UserPreference.getInstance(context).getToken());
						AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(context).getUid());
						AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Content-Type", "application/json;charset=utf-8");
						Header[] headers={new BasicHeader("host","api.campus-app.example")}; 
						AsyncHttpClientTools.getInstance().getAsyncHttpClient().get(context, url ,headers, null, new AsyncHttpResponseHandler(){
							@Deprecated
							@Override
							public void onFailure(int statusCode, Header[] headers,
									Throwable error, String content) {
								super.onFailure(statusCode, headers, error, content);
								// On failure, any dialog held by DialogManager is closed and a
								// toast is shown.
								DialogManager.getInstance().cancelDialog();
								CommonTools.showToast(context, "获取数据失败！");
							}
							@Deprecated
							@Override
							public void onSuccess(int statusCode, Header[] headers, String content) {
								super.onSuccess(statusCode, headers, content);
								// A 200 body is expected to hold "process" and "total", for
								// example 3 and 5, which appear as "(3/5)" after msg in the
								// dialog. A missing key throws JSONException, which is only
								// printed, so no dialog appears. A 204 means there is no progress
								// data, and the tap falls back to the detail screen, as status "0"
								// does.
								if(statusCode==200){
									try {
										JSONObject obj=new JSONObject(content);
										String process = obj.getString("process");
										String total = obj.getString("total");
										showTypeDialog(redPackage,process +"/" +total);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}else if (statusCode==204) {//暂无数据
									Intent intent = new Intent(context, MaterialObjectDescActivity.class);
									intent.putExtra("RedPackage", redPackage);
									context.startActivity(intent);
								} else{
									CommonTools.showToast(context, "获取数据失败！");
								}
							}
						});
					} else {
						CommonTools.showToast(context, "网络连接不可用!");
					}
				}
			}
		});

		return convertView;
	}

	static class ViewHolder {
		LinearLayout layout_red;
		RelativeLayout layout_red2;
		ImageView img_tag;
		RelativeLayout layout_lef_img;
		RelativeLayout layout_right_img;
		
		TextView tv_price1;
		TextView tv_time1;
		TextView tv_time;
		
		TextView tv_name;
		TextView tv_name1;
	}


	/**
	 * Formats a "yyyy-MM-dd HH:mm..." string. A time from today becomes "今天   HH点mm分", a time from
	 * the current year becomes "MM-dd HH点mm分", and an older one keeps the full date. The input
	 * needs at least 16 characters; null, empty or "null" returns "".
	 */
	public String getTime(String time) {
		String time1 = "";
		if (time != null && !time.equals("") && !time.equals("null")) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			String currentTime = formatter.format(new Date());
			if (time.substring(0, 10).equals(currentTime)) {
				time1 = "今天   " + time.subSequence(11, 13) + "点"
						+ time.subSequence(14, 16) + "分";
			} else {
				if (time.substring(0, 4).equals(currentTime.substring(0, 4))) {
					time1 = time.substring(5, 10) + " "
							+ time.subSequence(11, 13) + "点"
							+ time.subSequence(14, 16) + "分";
				} else {
					time1 = time.substring(0, 10) + " "
							+ time.subSequence(11, 13) + "点"
							+ time.subSequence(14, 16) + "分";
				}
			}
		}
		return time1;
	}

	
	/**
	 * Builds the progress dialog, with msg followed by the progress in brackets as its text.
	 * Submit opens the share dialog, and cancel dismisses this dialog.
	 */
	private void showTypeDialog(final RedPackage redPackage,String process) {
		View textviews = LayoutInflater.from(context).inflate(R.layout.dialog_cricle_attention, null);
		dialog_button_cancle = (Button) textviews.findViewById(R.id.dialog_button_cancle);
		dialog_button_submit = (Button) textviews.findViewById(R.id.dialog_button_submit);
		dialog_text_comment = (TextView) textviews.findViewById(R.id.dialog_text_comment);
		dialog_text_comment.setText(redPackage.msg+"("+process+")");
		dialog_button_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 弹出分享框
				View textviews = LayoutInflater.from(context).inflate(R.layout.share_dialog, null);
				share_wx = (TextView) textviews.findViewById(R.id.wx_tv);
				share_wxcircle = (TextView) textviews.findViewById(R.id.wxcircle_tv);

				share_wx.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each share button closes both dialogs, sets Global.ShareFlag, clears
						// Global.topicID and calls Utils.shareWX. The last argument is 0 for
						// friends and 1 for moments.
						dialogtext.dismiss();
						Global.ShareFlag = 1;// 朋友
						Global.topicID = "";
						Utils.shareWX(context,redPackage.url, redPackage.title, "", redPackage.desc1, 0);
						dialogtext1.dismiss();
					}
				});
				share_wxcircle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogtext.dismiss();
						Global.ShareFlag = 2;// 朋友圈
						Global.topicID = "";
						Utils.shareWX(context,redPackage.url, redPackage.title, "", redPackage.desc1, 1);
						dialogtext1.dismiss();
					}
				});

				dialogtext1 = new Dialog(context, R.style.textDialogStyle);
				dialogtext1.setContentView(textviews);
				dialogtext1.setCanceledOnTouchOutside(true);
				dialogtext1.show();
			}
		});
		dialog_button_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogtext.dismiss();
			}
		});
		dialogtext = new Dialog(context, R.style.textDialogStyle);
		dialogtext.setContentView(textviews);
		dialogtext.setCanceledOnTouchOutside(true);
		dialogtext.show();
		
	}

}
