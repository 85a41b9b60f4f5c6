/*
 * Lists gifts for three screens that share one row layout, choosing what each row shows from the
 * fragment name given to the constructor. "MyGiveFragment" shows accessUserName and hides every
 * button. "MyReceiveFragment" shows sendUserName, and "MyExchangeFragment" hides the name. On the
 * other two screens a gift with status 1 or 2 gets a disabled status button; any other status gets
 * give and exchange buttons according to its flags. Taps are reported by row position through
 * onGiveListener and onExchangeListener, which the owner sets through their setters before a
 * visible button can be tapped.
 */
package com.dradalio.xiaoxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.model.Gift;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;

public class MyGiftAdapter extends BaseAdapter{
	/**
	 * The empty list is replaced by the constructor's list.
	 */
	private ArrayList<Gift> list = new ArrayList<Gift>();
	private Context mContext;
	private onExchangeListener onExchangeListener;
	private onGiveListener onGiveListener;
	/**
	 * Matched by exact string in getView; a name other than the three tested there leaves the name
	 * view's visibility as the recycled row had it.
	 */
	private String whichFragment = "";
	public MyGiftAdapter(ArrayList<Gift> list,Context mContext,String fragment){
		this.list = list;
		this.mContext = mContext;
		whichFragment = fragment;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Gift getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Gift gift = getItem(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_mygift_item, null);
			viewHolder.desc = (TextView) convertView.findViewById(R.id.desc);
			viewHolder.exchange = (Button) convertView.findViewById(R.id.exchange);
			viewHolder.give = (Button) convertView.findViewById(R.id.give);
			viewHolder.hasgive = (Button) convertView.findViewById(R.id.hasgive);
			viewHolder.icon = (SvgImageView) convertView.findViewById(R.id.icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.score = (TextView) convertView.findViewById(R.id.score);
			viewHolder.count = (TextView)convertView.findViewById(R.id.count);
			viewHolder.tv = (TextView)convertView.findViewById(R.id.tv);
			viewHolder.ll1 = (LinearLayout) convertView.findViewById(R.id.ll1);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The icon path is appended to Global.baseNormal, not baseURL.
		LoadingImgUtil.loadimg(Global.baseNormal+gift.productImgs, viewHolder.icon, null);
		viewHolder.desc.setText(gift.productName);
		// The score shown is the total, unit price times count; price 50 and count 3 shows "150".
		viewHolder.score.setText(gift.productPrice*gift.count+"");
		viewHolder.tv.setText("积分");
		viewHolder.count.setText("数量：" + gift.count);
		viewHolder.count.setVisibility(View.VISIBLE);
		// Only the first ten characters of createTime are shown, so it must hold at least ten or
		// substring throws StringIndexOutOfBoundsException.
		viewHolder.time.setText(gift.createTime.substring(0, 10));
		if(whichFragment.equals("MyGiveFragment")){
			viewHolder.hasgive.setVisibility(View.GONE);
			viewHolder.give.setVisibility(View.GONE);
			viewHolder.exchange.setVisibility(View.GONE);
			viewHolder.ll1.setVisibility(View.GONE);
			viewHolder.name.setText("赠予人：" + gift.accessUserName);
			viewHolder.name.setVisibility(View.VISIBLE);
		}else if(whichFragment.equals("MyExchangeFragment")){
			viewHolder.name.setVisibility(View.GONE);
		}else if(whichFragment.equals("MyReceiveFragment")){
			viewHolder.name.setText("赠送人：" + gift.sendUserName);
			viewHolder.name.setVisibility(View.VISIBLE);
		}
		// Rows on the give screen stop here because every button and the button bar were already
		// hidden above.
		if(whichFragment.equals("MyGiveFragment"))
			return convertView;
		// Status 1 shows "已兑换" and 2 shows "已赠送" on the disabled button; other statuses re-enable
		// it because a recycled row may have been disabled by an earlier gift.
		if(gift.status == 1 || gift.status == 2){
			viewHolder.hasgive.setText(gift.status == 1?"已兑换" : "已赠送");
			viewHolder.hasgive.setEnabled(false);
			viewHolder.hasgive.setVisibility(View.VISIBLE);
			viewHolder.give.setVisibility(View.GONE);
			viewHolder.exchange.setVisibility(View.GONE);
		}else{
			viewHolder.hasgive.setEnabled(true);
			viewHolder.hasgive.setVisibility(View.GONE);
			// The give button appears only when isGive is exactly "Y"; its listener reports the
			// row position, and the owner reads the gift with getItem.
			if(gift.isGive.equals("Y")){
				viewHolder.give.setVisibility(View.VISIBLE);
				viewHolder.give.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onGiveListener.give(position);
					}
				});
			}else{
				viewHolder.give.setVisibility(View.GONE);
			}
			// Same rule for exchange: shown only when isSell is exactly "Y".
			if(gift.isSell.equals("Y")){
				viewHolder.exchange.setVisibility(View.VISIBLE);
				viewHolder.exchange.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onExchangeListener.exchange(position);
					}
				});
			}else{
				viewHolder.exchange.setVisibility(View.GONE);
			}
			
		}
		
		
		// The button bar ll1 is hidden when all three buttons ended up gone, so a row with no
		// actions leaves no empty strip.
		if(viewHolder.give.getVisibility() == View.GONE && viewHolder.exchange.getVisibility() == View.GONE && viewHolder.hasgive.getVisibility() == View.GONE){
			viewHolder.ll1.setVisibility(View.GONE);
		}else{
			viewHolder.ll1.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	class ViewHolder {
		TextView name, desc, count;
		LinearLayout ll1;
		TextView time;
		TextView score,tv;
		SvgImageView icon;
		Button exchange, give,hasgive;
	}
	
	/**
	 * Callback for exchange taps; receives the row position.
	 */
	public interface onExchangeListener{
		void exchange(int position);
	}
	
	public void setOnExchangeListener(onExchangeListener onExchangeListener){
		this.onExchangeListener = onExchangeListener;
	}
	
	/**
	 * Callback for give taps; receives the row position.
	 */
	public interface onGiveListener{
		void give(int position);
	}
	
	public void setOnGiveListener(onGiveListener onGiveListener){
		this.onGiveListener = onGiveListener;
	}
}
