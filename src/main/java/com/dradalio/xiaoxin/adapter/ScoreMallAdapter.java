/*
 * Binds a list of mall goods to exchange rows. Each row shows the title, the point price, the
 * first image, an optional tag badge, and exchange or give buttons chosen by stock, type and the
 * give flag. getView reuses rows through a ViewHolder kept in the row tag, so every visibility and
 * enabled state is set again on each bind. Taps are reported by position to the listeners
 * registered through setOnExchangeListener and setOnGiveListener. setType builds the badge by
 * rotating a drawable, writing the text, rotating it back and cropping the middle.
 */
package com.dradalio.xiaoxin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.model.Goods;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;

public class ScoreMallAdapter extends BaseAdapter {
	private ArrayList<Goods> goodsList = new ArrayList<Goods>();
	private Context mContext;

	public ScoreMallAdapter(Context context, ArrayList<Goods> list) {
		// The caller's list is stored by reference, so changes to it appear once the adapter is
		// notified.
		goodsList = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		return goodsList.size();
	}

	@Override
	public Goods getItem(int position) {
		return goodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Goods data = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_mall_exchange_item, null);
			/** 兑换 */
			holder.exchange = (Button) convertView.findViewById(R.id.exchange);
			/** 商品图片 */
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			/** 商品标题 */
			holder.name = (TextView) convertView.findViewById(R.id.name);
			/** 兑换积分 */
			holder.score = (TextView) convertView.findViewById(R.id.score);
			/** 赠送 */
			holder.send = (Button) convertView.findViewById(R.id.send);
			holder.type = (ImageView) convertView.findViewById(R.id.type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The literal text "null" is treated the same as an absent tag, and the badge is hidden.
		if (TextUtils.isEmpty(data.tagTxt) || data.tagTxt.equals("null"))
			holder.type.setVisibility(View.GONE);
		else {
			holder.type.setVisibility(View.VISIBLE);
			setType(mContext, holder.type, data.tagTxt);
		}
		holder.name.setText(data.name);// 标题
		holder.score.setText(data.price + "积分");// 积分
		// An empty image field is rewritten to "null" on the Goods object itself, so split always
		// yields at least one element. For "a.jpg;b.jpg", only "a.jpg" is loaded.
		data.imgs = TextUtils.isEmpty(data.imgs) ? "null" : data.imgs;
		String imgs[] = data.imgs.split(";");
		LoadingImgUtil.loadimg(Global.baseNormal+imgs[0], holder.image, null);// 图片
		// When stock is zero, the send button is reused as a disabled sold-out label and exchange
		// is hidden. The other branch must set enabled to true again because rows are recycled.
		if (data.remainCount == 0) {
			holder.send.setText("已售完");
			holder.send.setVisibility(View.VISIBLE);
			holder.send.setEnabled(false);
			holder.exchange.setVisibility(View.GONE);
		} else {
			holder.exchange.setVisibility(View.VISIBLE);
			// A new listener is attached on every bind, so a recycled row reports its current
			// position and not the one it was first built for.
			holder.exchange.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					exchangeListener.exchange(position);
				}
			});
			// Type 1 goods never offer giving. Other types show the button only when isGive is
			// exactly "Y".
			if (data.type == 1)
				holder.send.setVisibility(View.GONE);
			else {
				if (data.isGive.equals("Y")) {
					holder.send.setText("赠送");
					holder.send.setEnabled(true);
					holder.send.setVisibility(View.VISIBLE);
					holder.send.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (giveListener != null)
								giveListener.give(position);
						}
					});
				} else
					holder.send.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Receives exchange taps; it is read at click time.
	 */
	private onExchangeListener exchangeListener;

	public void setOnExchangeListener(onExchangeListener listener) {
		exchangeListener = listener;
	}

	public interface onExchangeListener {
		void exchange(int position);
	}

	private onGiveListener giveListener;

	public void setOnGiveListener(onGiveListener listener) {
		giveListener = listener;
	}

	public interface onGiveListener {
		void give(int position);
	}

	/**
	 * Cached child views of one inflated row, stored as that row's tag.
	 */
	class ViewHolder {
		/** 兑换 */
		Button exchange;
		/** 商品图片 */
		ImageView image;
		/** 商品标题 */
		TextView name;
		/** 兑换积分 */
		TextView score;
		/** 赠送 */
		Button send;
		ImageView type;
	}

	/**
	 * Rotates the drawable by -45 degrees around its centre, giving a larger bitmap that holds the
	 * rotated bounds, and writes the text horizontally in that frame. Rotating back by 45 degrees
	 * lays the text along the diagonal, and the central half is then cut out.
	 */
	public void setType(Context mContext, ImageView type, String tagTxt) {
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.mall_type);
		Matrix matrix = new Matrix();
		matrix.setRotate(-45, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
		Canvas canvas = new Canvas(resizeBmp);
		canvas.drawColor(Color.TRANSPARENT);// 设置背景为透明
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);//设置文字颜色为白色
		paint.setDither(true); // 获取跟清晰的图像采样
		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setAntiAlias(true);// 设置抗锯齿效果
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(CommonTools.dip2px(mContext, 10));
		// Width is estimated as text size times character count. With a 200px bitmap, 30px text
		// and 2 characters, x = (200-60)/2 = 70. The y value uses integer division first: 200/8*3
		// = 75, plus 30/3 gives 85.
		canvas.drawText(tagTxt, (resizeBmp.getWidth() - paint.getTextSize()*tagTxt.length())/2, 
				resizeBmp.getHeight() / 8 * 3 + paint.getTextSize() / 3, paint);
	    matrix.setRotate(45, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
		Bitmap resizeBmp1 = Bitmap.createBitmap(resizeBmp, 0, 0, resizeBmp.getWidth(),resizeBmp.getHeight(), matrix, true);
		// Keeps the middle half, starting a pixel or two past the quarter mark and ending slightly
		// short of it. For a 400px square this gives x=101, y=102, width 199, height 197.
		Bitmap resizeBmp2 = Bitmap.createBitmap(resizeBmp1, resizeBmp1.getWidth() / 4+1, resizeBmp1.getHeight() / 4+2, 
				resizeBmp1.getWidth() / 2-1, resizeBmp1.getHeight() / 2-3);
		// The intermediate bitmaps are recycled only after the final crop exists, because each
		// step reads from the one before it.
		if (bitmap != null)
			bitmap.recycle();
		if (resizeBmp != null)
			resizeBmp.recycle();
		if (resizeBmp1 != null)
			resizeBmp1.recycle();
		type.setImageBitmap(resizeBmp2);
	}
}
