/*
 * Adapter for the user's bank card list, built on the dialog's card row layout. Each row holds a
 * cached view holder and shows the bank name, the bank icon loaded from a path relative to
 * Global.baseNormal, and the "尾号" text.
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
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.model.BankCard;
import com.dradalio.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;

/**
 * 我的银行卡列表: 每行是银行的图标、名称和卡号的末四位。
 */
public class MyBankCardListAdapter extends BaseAdapter {
	private ArrayList<BankCard> list;
	private Context context;

	public MyBankCardListAdapter(ArrayList<BankCard> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.dialog_bankcard_listitem, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.bankcard_imageview);
			holder.name = (TextView) convertView.findViewById(R.id.bankcard_title);
			holder.number = (TextView) convertView.findViewById(R.id.bankcard_number);
			// The selection marker in the shared row layout is hidden once, when the row is built;
			// recycled rows keep it hidden because nothing here shows it again.
			convertView.findViewById(R.id.select_bankcard_focus).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BankCard card = list.get(position);
		holder.name.setText(card.bankName);
		// A null card number is treated as empty. Longer numbers keep only their last four
		// characters, so "123456789" shows "尾号6789", while a two-character "12" shows "尾号12"
		// unchanged.
		String no = card.cardNo == null ? "" : card.cardNo;
		holder.number.setText("尾号" + (no.length() > 4 ? no.substring(no.length() - 4) : no));
		LoadingImgUtil.loadimg(Global.baseNormal + card.bankImg, holder.img, null);
		return convertView;
	}

	static class ViewHolder {
		ImageView img;
		TextView name;
		TextView number;
	}
}
