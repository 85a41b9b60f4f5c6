/*
 * Feeds a list of BankCard entries to a list view, one row each with a bank logo, name, card
 * number and selected mark. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.dradalio.xiaoxin.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.model.BankCard;
import com.dradalio.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;

public class SelectBankListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<BankCard> listdata;

	public SelectBankListAdapter(ArrayList<BankCard> listdata, Context context) {
		this.context = context;
		this.listdata = listdata;
	}

	@Override
	public int getCount() {
		return listdata.size();
	}

	@Override
	public BankCard getItem(int position) {
		return listdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BankCard data = getItem(position);
		ViewHolder holder;

		// Only a new row is inflated and has its child views looked up; a recycled row reuses the
		// holder from its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.dialog_bankcard_listitem, parent, false);
			holder = new ViewHolder();
			holder.bankcard_imageview = (ImageView) convertView.findViewById(R.id.bankcard_imageview);
			holder.select_bankcard_focus = (ImageView) convertView.findViewById(R.id.select_bankcard_focus);
			holder.bankcard_title = (TextView) convertView.findViewById(R.id.bankcard_title);
			holder.bankcard_number = (TextView) convertView.findViewById(R.id.bankcard_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set visibility, because a recycled row may still show the previous item's
		// mark.
		if(data.flag){
			holder.select_bankcard_focus.setVisibility(View.VISIBLE);
		}else{
			holder.select_bankcard_focus.setVisibility(View.GONE);
		}
		LoadingImgUtil.loadimg(data.bankImg, holder.bankcard_imageview, null);
		holder.bankcard_title.setText(data.bankName);
		// Alipay entries show the whole account, while other cards show only the last four
		// characters, so "6222001234" shows as "(尾号1234)".
		if(data.bankName.contains("支付宝")){
			holder.bankcard_number.setText("(账号"+data.cardNo+")");
		}else{
			holder.bankcard_number.setText("(尾号"+data.cardNo.substring(data.cardNo.length()-4, data.cardNo.length())+")");
		}
		return convertView;
	}

	class ViewHolder {
		ImageView bankcard_imageview, select_bankcard_focus;
		TextView bankcard_title, bankcard_number;
	}
}
