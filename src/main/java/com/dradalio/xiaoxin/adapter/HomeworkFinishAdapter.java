/*
 * Binds a list of WorkDetail homework records to rows that show the day, title, time of day,
 * finished and unfinished counts, and a round progress bar. A day header is hidden when a row
 * falls on the same day as the row above it, which groups rows by day. Tapping a row opens
 * FinishDetailActivity with the record's fields as extras. The delete button is shown only for
 * type "1"; it asks for confirmation, sends an HTTP DELETE, and on a 204 removes the row from the
 * held list and refreshes. The list is held by reference, so the caller's list shrinks too.
 */
package com.dradalio.xiaoxin.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.exiaoxin.FinishDetailActivity;
import com.dradalio.xiaoxin.manager.AlertDialogManager;
import com.dradalio.xiaoxin.manager.ClazzListManager;
import com.dradalio.xiaoxin.model.WorkDetail;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.RoundProgressBar;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class HomeworkFinishAdapter extends BaseAdapter{

	Context context;
	ArrayList<WorkDetail> workDetails;
	
	public HomeworkFinishAdapter(Context context,ArrayList<WorkDetail> workDetails){
		this.context = context;
		this.workDetails = workDetails;
	}
	@Override
	public int getCount() {
		return workDetails.size();
	}

	@Override
	public Object getItem(int position) {
		return workDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		final WorkDetail workDetail = workDetails.get(position);
		if (convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.presentation_item, parent,false);
			holder.day = (TextView) convertView.findViewById(R.id.day);
			holder.finishCondition = (TextView) convertView.findViewById(R.id.finishcondition);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.completenumber = (TextView) convertView.findViewById(R.id.completenumber);
			holder.workingnumber = (TextView) convertView.findViewById(R.id.workingnumber);
			holder.delete = (ImageButton) convertView.findViewById(R.id.delete);
			holder.layout_time =  (RelativeLayout) convertView.findViewById(R.id.layout_time);
			holder.topline =  (ImageView) convertView.findViewById(R.id.topline);
			holder.progress =  (RoundProgressBar) convertView.findViewById(R.id.progress);
			holder.layout_all = (RelativeLayout) convertView.findViewById(R.id.layout_all);
			convertView.setTag(holder);
		}else{
			holder =(ViewHolder) convertView.getTag();
		}
		// Visibility is set in both branches because a recycled row keeps whatever state its last
		// bind left it in. Here the top line is hidden only on the first row.
		if (position == 0){
			holder.topline.setVisibility(View.GONE);
		}else{
			holder.topline.setVisibility(View.VISIBLE);
		}
		// createTime must use the "yyyy-MM-dd HH:mm..." layout and be at least 16 characters long.
		// A shorter string throws StringIndexOutOfBoundsException in the substrings below.
		String currentTime = getDate();
		// The first four characters are the year. When the year matches today's, characters 5 to
		// 10 ("MM-dd") are shown. Otherwise the full "yyyy-MM-dd" is shown.
		if (workDetail.createTime.substring(0, 4).equals(currentTime.substring(0, 4))){
			holder.day.setText(workDetail.createTime.substring(5, 10));
		}else{
			holder.day.setText(workDetail.createTime.substring(0, 10));
		}
		
		holder.finishCondition.setText(workDetail.title);
		// Characters 11 to 13 are the hour and 14 to 16 are the minute. "yyyy-MM-dd HH:mm:ss" is
		// rendered as "HH点mm分".
		holder.time.setText(workDetail.createTime.subSequence(11, 13)+"点"+workDetail.createTime.subSequence(14, 16)+"分");
		// Both counts are numeric strings, and a non-number throws NumberFormatException. A zero
		// total clears the progress and keeps the old max, so it never gets a max of zero. For 3
		// finished and 2 unfinished, max is 5 and progress is 3.
		if (Integer.parseInt(workDetail.finishNum)+Integer.parseInt(workDetail.unfinishNum) != 0){
			holder.progress.setMax(Integer.parseInt(workDetail.finishNum)+Integer.parseInt(workDetail.unfinishNum));
			holder.progress.setProgress(Integer.parseInt(workDetail.finishNum));
		}else{
			holder.progress.setProgress(0);
		}
		holder.completenumber.setText(workDetail.finishNum);
		holder.workingnumber.setText(workDetail.unfinishNum);
		ClazzListManager.getInstance(context).getAllClazzList(UserPreference.getInstance(context).getUid(), "1");
		// The enabled state follows visibility, so an invisible button takes no clicks even though
		// the listener below is still attached.
		if (workDetail.type.equals("1")){
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setEnabled(true);
		}else{
			holder.delete.setVisibility(View.INVISIBLE);
			holder.delete.setEnabled(false);
		}
		// The listener is set again on every bind so that a recycled row captures this row's
		// workDetail and position.
		holder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Cancel only dismisses the dialog. Confirm calls DeleteHomeWork, which dismisses
				// the dialog itself on every outcome: failure, success, exception and no network.
				AlertDialogManager.getInstance().createAlertDialog(context, "你确定要删除吗？", "取消", "确定",  new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						  //取消
						AlertDialogManager.getInstance().cancelAlertDialog();
					}
				}, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//确定
						DeleteHomeWork(workDetail,position);
					}
				}).show();
			}
		});
		// The counts are passed as their raw strings, not parsed numbers.
		holder.layout_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FinishDetailActivity.class);
				intent.putExtra("classid", workDetail.classId);
				intent.putExtra("homeworkid", workDetail.homeworkId);
				intent.putExtra("finishnum", workDetail.finishNum);
				intent.putExtra("unfinishnum", workDetail.unfinishNum);
				intent.putExtra("createTime", workDetail.createTime);
				intent.putExtra("content", workDetail.content);
				intent.putExtra("pic", workDetail.pic);
				context.startActivity(intent);
			}
		});
		// The header shows on the first row, and on any row whose first ten characters (the day)
		// differ from the previous row's. This groups correctly only when same-day rows sit next
		// to each other in the list.
		if (position == 0){
			holder.layout_time.setVisibility(View.VISIBLE);
		}else {
			if (workDetail.createTime.subSequence(0, 10).equals(workDetails.get(position - 1).createTime.subSequence(0, 10))){
				holder.layout_time.setVisibility(View.GONE);
			}else{
				holder.layout_time.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
	static class ViewHolder{
		TextView day;
		TextView finishCondition;
		TextView time;
		TextView completenumber;
		TextView workingnumber;
		ImageButton delete;
		RelativeLayout layout_time;
		RoundProgressBar progress;
		ImageView topline;
		RelativeLayout layout_all;
	}
	/**
	 * Formats the current time as "yyyy-MM-dd" in the device's default time zone. A new formatter
	 * is made on each call, and getView calls this once per bind.
	 */
	public static String getDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}
	/**
	 * Does nothing over the network when no connection is available; it only dismisses the dialog
	 * and shows a toast. The URL has the form api/v2/classes/{classId}/homeworks/{homeworkId}.
	 */
	public void DeleteHomeWork(final WorkDetail workDetail,final int position){
		if (NetworkUtils.isNetworkAvailable(context)){
			String url = Global.UrlApi+ "api/v2/classes/" +workDetail.classId+"/homeworks/"+workDetail.homeworkId;
			// addHeader stores these headers on the shared client instance, so they are also sent
			// with later requests made through that client.
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Source", "102");
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(context).getToken());
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(context).getUid());
			Header[] headers = {new BasicHeader("host","api.school-app.example")};
			try {
				AsyncHttpClientTools
						.getInstance()
						.getAsyncHttpClient()
						.delete(context,url,headers,new AsyncHttpResponseHandler() {

									@Override
									@Deprecated
									public void onFailure(int statusCode,
											Header[] headers, Throwable error,
											String content) {
										super.onFailure(statusCode, headers, error,
												content);
										AlertDialogManager.getInstance().cancelAlertDialog();
										CommonTools.showToast(context, "删除失败！");
									}

									@Override
									@Deprecated
									public void onSuccess(int statusCode,
											Header[] headers, String content) {
										super.onSuccess(statusCode, headers, content);
										// Only a 204 removes the row. Any other success status
										// just closes the dialog and leaves the list unchanged.
										if (statusCode == 204){
											CommonTools.showToast(context, "删除成功！");
											// Removes by the position captured when the row was
											// bound. For example, deleting position 3 of 5 leaves
											// 4 items, and the rows after it shift up by one.
											workDetails.remove(position);
											notifyDataSetChanged();
										}
										AlertDialogManager.getInstance().cancelAlertDialog();
									}
								});
			} catch (Exception e) {
				// Any exception raised while issuing the request closes the dialog and logs the
				// error, with no toast.
				AlertDialogManager.getInstance().cancelAlertDialog();
				e.printStackTrace();
			}
		}else{
			AlertDialogManager.getInstance().cancelAlertDialog();
			CommonTools.showToast(context, "网络连接不可用!");
		}
	}
}
