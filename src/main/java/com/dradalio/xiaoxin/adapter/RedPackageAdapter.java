/*
 * Binds a list of cash-envelope records to list rows and lets the user open them over the network.
 * getView picks one of two row layouts. An expired record, or one with status "1", gets the second
 * layout (layout_red2); status "0" and "2" get the first (layout_red). getView also attaches a tap
 * handler to the receive area of each row. Status "0" calls Open directly, which sends a PUT and,
 * on 200, turns the row into the opened look and sets the model's status to "1". Status "2" first
 * sends a GET for progress: a 200 reply shows a progress dialog, and a 204 reply falls through to
 * Open. Requests go through the shared AsyncHttpClientTools client, and the AccessToken and Uid
 * headers are added to it just before each call.
 */
package com.dradalio.xiaoxin.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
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

public class RedPackageAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this default with the caller's list, so the adapter reads and
	 * changes the caller's own RedPackage objects; Open writes status into them.
	 */
	ArrayList<RedPackage> redPackages = new ArrayList<RedPackage>();
	Context context;
	int flag;

	public RedPackageAdapter(ArrayList<RedPackage> mlist, Context context, int flag) {
		this.redPackages = mlist;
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
		// The id is just the row position, so it has no meaning beyond one bind of the list.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so the click listener and Open can capture this row's record.
		final RedPackage redPackage = redPackages.get(position);
		ViewHolder holder;
		// A recycled row reuses its cached ViewHolder; only a new row is inflated and looked up.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.new_red_envelope_listview_item, parent, false);
			holder.layout_red = (LinearLayout) convertView.findViewById(R.id.layout_red);
			holder.layout_red2 = (RelativeLayout) convertView.findViewById(R.id.layout_red2);
			holder.price_tv = (TextView) convertView.findViewById(R.id.price_tv);
			holder.receive_layout = (RelativeLayout) convertView.findViewById(R.id.receive_layout);
			holder.tv_price1 = (TextView) convertView.findViewById(R.id.tv_price1);
			holder.tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
			holder.tv_accesstime = (TextView) convertView.findViewById(R.id.tv_accesstime);
			holder.tv_time1 = (TextView) convertView.findViewById(R.id.tv_time1);
			holder.layout_lef_img = (RelativeLayout) convertView.findViewById(R.id.layout_lef_img);
			holder.layout_right_img = (RelativeLayout) convertView.findViewById(R.id.layout_right_img);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_name1 = (TextView) convertView.findViewById(R.id.tv_name1);
			holder.img_tag = (ImageView) convertView.findViewById(R.id.img_tag);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_name1.setText("e校信现金红包");
		holder.tv_name.setText("e校信现金红包");
		// Current time as text, so it can be compared with validTime as a string below; the
		// comparison goes character by character, so the first differing year, month or day digit
		// decides.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		String time = sDateFormat.format(new Date());
		System.out.println("过期时间----" + redPackage.validTime);
		System.out.println("当前时间----" + time);
		// The expiry test runs before any status test, so an expired record shows as overdue
		// whatever its status is; validTime must be non-null, non-empty and not the literal text
		// "null".
		if (redPackage.validTime != null && !redPackage.validTime.equals("") && !redPackage.validTime.equals("null") && time.compareTo(redPackage.validTime) > 0) {
			System.out.println("1111111");
			holder.layout_red.setVisibility(View.GONE);
			holder.layout_red2.setVisibility(View.VISIBLE);
			holder.layout_lef_img.setBackgroundResource(R.drawable.new_red_left_bg2);
			holder.layout_right_img.setBackgroundResource(R.drawable.new_red_right_bg2);
			holder.img_tag.setBackgroundResource(R.drawable.overdue);
			holder.tv_time.setVisibility(View.GONE);
			// The expired row is disabled. Because status is left unchanged, a tap on its receive
			// area still goes through the status checks in the listener.
			holder.layout_red2.setEnabled(false);
			// The price is cut at the decimal point, so "12.50" shows as "￥12" and "8" shows as
			// "￥8"; the same rule repeats in each branch.
			if (redPackage.price.contains(".")) {
				holder.tv_price1.setText("￥" + redPackage.price.substring(0, redPackage.price.indexOf(".")));
			} else {
				holder.tv_price1.setText("￥" + redPackage.price);
			}
			if (redPackage.validTime != null && !redPackage.validTime.equals("") && !redPackage.validTime.equals("null")) {
				holder.tv_time1.setVisibility(View.VISIBLE);
				// The first 10 characters keep only the date part, so validTime must be at least
				// 10 characters long.
				holder.tv_time1.setText("过期时间:" + redPackage.validTime.substring(0, 10));
			} else {
				holder.tv_time1.setVisibility(View.GONE);
			}
		} else if (redPackage.status.equalsIgnoreCase("0")) {
			holder.layout_red.setVisibility(View.VISIBLE);
			holder.layout_red2.setVisibility(View.GONE);
			if (redPackage.price.contains(".")) {
				holder.price_tv.setText("￥" + redPackage.price.substring(0, redPackage.price.indexOf(".")));
			} else {
				holder.price_tv.setText("￥" + redPackage.price);
			}
			// The label prefers validTime, falls back to accessTime, and hides the label when
			// neither is usable; each value goes through the same null, empty and "null" checks.
			if (redPackage.validTime != null && !redPackage.validTime.equals("") && !redPackage.validTime.equals("null")) {
				holder.tv_accesstime.setText("有效期至" + redPackage.validTime.substring(0, 10));
			} else if (redPackage.accessTime != null && !redPackage.accessTime.equals("") && !redPackage.accessTime.equals("null")) {
				holder.tv_accesstime.setText("获取时间:" + redPackage.accessTime.substring(0, 10));
			} else {
				holder.tv_accesstime.setVisibility(View.GONE);
			}
		} else if (redPackage.status.equals("1")) {
			holder.layout_red.setVisibility(View.GONE);
			holder.layout_red2.setVisibility(View.VISIBLE);
			holder.layout_lef_img.setBackgroundResource(R.drawable.new_red_left_bg2);
			holder.layout_right_img.setBackgroundResource(R.drawable.new_red_right_bg2);
			holder.img_tag.setBackgroundResource(R.drawable.new_red_iamge1);
			holder.tv_time.setVisibility(View.VISIBLE);
			if (redPackage.price.contains(".")) {
				holder.tv_price1.setText("￥" + redPackage.price.substring(0, redPackage.price.indexOf(".")));
			} else {
				holder.tv_price1.setText("￥" + redPackage.price);
			}
			if (redPackage.useTime != null && !redPackage.useTime.equals("") && !redPackage.useTime.equals("null")) {
				holder.tv_time1.setText("领取时间:" + redPackage.useTime.substring(0, 10));
			} else {
				holder.tv_time1.setVisibility(View.GONE);
			}
		} else if (redPackage.status.equals("2")) {
			holder.layout_red.setVisibility(View.VISIBLE);
			holder.layout_red2.setVisibility(View.GONE);
			if (redPackage.price.contains(".")) {
				holder.price_tv.setText("￥" + redPackage.price.substring(0, redPackage.price.indexOf(".")));
			} else {
				holder.price_tv.setText("￥" + redPackage.price);
			}
			if (redPackage.validTime != null && !redPackage.validTime.equals("") && !redPackage.validTime.equals("null")) {
				holder.tv_accesstime.setText("有效期至" + redPackage.validTime.substring(0, 10));
			} else if (redPackage.accessTime != null && !redPackage.accessTime.equals("") && !redPackage.accessTime.equals("null")) {
				holder.tv_accesstime.setText("获取时间:" + redPackage.accessTime.substring(0, 10));
			} else {
				holder.tv_accesstime.setVisibility(View.GONE);
			}
		}
		holder.tv_tag.setVisibility(View.GONE);
		// A final copy so the anonymous listener can pass this row's holder to Open.
		final ViewHolder holder1 = holder;

		// The listener is set again on every bind, so a recycled row always acts on the record it
		// now shows.
		holder.receive_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("status--------------" + redPackage.status);
				// Only "0" and "2" react to a tap; any other status does nothing.
				if (redPackage.status.equals("0")) {
					Open(redPackage, holder1);
				} else if (redPackage.status.equals("2")) {
					if (NetworkUtils.isNetworkAvailable(context)) {
						String url = Global.UrlApi + "api/v2/account/findEventProcess/" + redPackage.id;
						// The auth headers come from UserPreference and must be on the shared
						// client before the GET is sent.
						AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(context).getToken());
						AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(context).getUid());
						AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Content-Type", "application/json;charset=utf-8");
						Header[] headers = { new BasicHeader("host", "api.service.example") };
						AsyncHttpClientTools.getInstance().getAsyncHttpClient().get(context, url, headers, null, new AsyncHttpResponseHandler() {
							@Override
							@Deprecated
							public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString) {
								super.onFailure(statusCode, headers, throwable, responseString);
								System.out.println("2222statusCode---------" + statusCode);
								System.out.println("2222content---------" + responseString);
								DialogManager.getInstance().cancelDialog();
								CommonTools.showToast(context, "获取数据失败！");
							}

							@Override
							@Deprecated
							public void onSuccess(int statusCode, Header[] headers, String responseString) {
								super.onSuccess(statusCode, headers, responseString);
								System.out.println("sucess2222statusCode---------" + statusCode);
								System.out.println("sucess2222content---------" + responseString);
								// 200 carries JSON with process and total, shown as
								// "process/total"; for example, process "2" and total "5" give
								// "2/5". 204 means there is no progress to show, so the envelope
								// is opened at once.
								if (statusCode == 200) {
									JSONObject obj;
									try {
										obj = new JSONObject(responseString);
										final String process = obj.getString("process");
										final String total = obj.getString("total");
										showTypeDialog(redPackage, process + "/" + total);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else if (statusCode == 204) {
									Open(redPackage, holder1);
								} else {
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

	/**
	 * Sends a PUT to openBonus for this record; on a 200 reply it updates the given holder and the
	 * model in place, without notifying the adapter.
	 */
	private void Open(final RedPackage redPackage, final ViewHolder viewHolder) {
		if (NetworkUtils.isNetworkAvailable(context)) {
			String urlapi = Global.UrlApi + "api/v2/account/openBonus/" + redPackage.id;
			// The loading dialog opens before the request, and every outcome (failure, success,
			// exception, no network) calls cancelDialog.
			DialogManager.getInstance().createLoadingDialog(context, "正在打开...").show();
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(context).getToken());
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(context).getUid());
			Header[] headers = { new BasicHeader("host", "api.service.example") };
			try {
				// The PUT sends no body, only the content type.
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().put(context, urlapi, headers, null, "application/json;charset=utf-8", new AsyncHttpResponseHandler() {
					@Override
					@Deprecated
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString) {
						super.onFailure(statusCode, headers, throwable, responseString);
						DialogManager.getInstance().cancelDialog();
						CommonTools.showToast(context, "打开红包失败！");
					}

					@Override
					@Deprecated
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						super.onSuccess(statusCode, headers, responseString);
						if (statusCode == 200) {
							viewHolder.layout_red.setVisibility(View.GONE);
							viewHolder.layout_red2.setVisibility(View.VISIBLE);
							// Unlike getView, this writes the full price string, so "12.50" shows
							// as "￥12.50" until the row is bound again.
							viewHolder.tv_price1.setText("￥" + redPackage.price);
							viewHolder.layout_lef_img.setBackgroundResource(R.drawable.new_red_left_bg2);
							viewHolder.layout_right_img.setBackgroundResource(R.drawable.new_red_right_bg2);
							// Setting status to "1" makes the next bind show the opened row, and
							// later taps do nothing.
							redPackage.status = "1";
						} else {
							CommonTools.showToast(context, "打开红包失败！");
						}
						DialogManager.getInstance().cancelDialog();

					}
				});
			} catch (Exception e) {
				DialogManager.getInstance().cancelDialog();
				e.printStackTrace();
			}
		} else {
			DialogManager.getInstance().cancelDialog();
			CommonTools.showToast(context, "网络连接不可用!");
		}
	}

	// 对话框提示
	Dialog dialogtext, dialogtext1;
	Button dialog_button_cancle, dialog_button_submit;
	TextView dialog_text_comment;
	/**
	 * These dialog and view fields are reassigned on each showTypeDialog and submit tap, so only
	 * the latest dialog is reachable through them.
	 */
	private TextView share_wx;
	private TextView share_wxcircle;

	/**
	 * Shows a prompt reading the record's msg followed by the progress in brackets, for example
	 * "msg(2/5)". Submit builds a share view with two targets. Each target sets Global.ShareFlag
	 * to 1 or 2, clears Global.topicID, calls Utils.shareWX with 0 or 1 as the last argument, and
	 * then dismisses.
	 */
	private void showTypeDialog(final RedPackage redPackage, String ress) {
		View textviews = LayoutInflater.from(context).inflate(R.layout.dialog_cricle_attention, null);

		dialog_button_cancle = (Button) textviews.findViewById(R.id.dialog_button_cancle);
		dialog_button_submit = (Button) textviews.findViewById(R.id.dialog_button_submit);

		dialog_text_comment = (TextView) textviews.findViewById(R.id.dialog_text_comment);
		dialog_text_comment.setText(redPackage.msg + "(" + ress + ")");
		dialog_button_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View textviews = LayoutInflater.from(context).inflate(R.layout.share_dialog, null);
				share_wx = (TextView) textviews.findViewById(R.id.wx_tv);
				share_wxcircle = (TextView) textviews.findViewById(R.id.wxcircle_tv);
				share_wx.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogtext.dismiss();
						// The global share state is written before shareWX is called, so code that
						// runs after the share can read which target was used.
						Global.ShareFlag = 1;
						Global.topicID = "";
						Utils.shareWX(context, redPackage.url, redPackage.title, "", redPackage.desc1, 0);
						dialogtext1.dismiss();
					}
				});

				share_wxcircle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogtext.dismiss();
						Global.ShareFlag = 2;
						Global.topicID = "";
						Utils.shareWX(context, redPackage.url, redPackage.title, "", redPackage.desc1, 1);
						dialogtext1.dismiss();
					}
				});
				dialogtext1 = new Dialog(context, R.style.textDialogStyle);
				dialogtext.setContentView(textviews);
				dialogtext.setCanceledOnTouchOutside(true);
				dialogtext.show();
			}
		});
		dialog_button_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogtext.dismiss();

			}
		});
		// The field is assigned after the listeners are attached; they read dialogtext when
		// clicked, so they find this dialog.
		dialogtext = new Dialog(context, R.style.textDialogStyle);
		dialogtext.setContentView(textviews);
		dialogtext.setCanceledOnTouchOutside(true);
		dialogtext.show();
	}

	/**
	 * Caches the row's view lookups so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		LinearLayout layout_red;
		RelativeLayout layout_red2;
		TextView price_tv;
		TextView tv_price1, tv_accesstime, tv_time1;
		TextView tv_tag;
		RelativeLayout receive_layout;
		RelativeLayout layout_lef_img;
		RelativeLayout layout_right_img;
		TextView tv_name, tv_name1;
		ImageView img_tag;
		TextView tv_time;
	}

}
