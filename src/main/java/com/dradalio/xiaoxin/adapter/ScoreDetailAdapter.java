/*
 * Binds score records to list rows. A month header is shown only on the first row, or where a
 * row's year and month differ from the row above. Header text is worked out from the reference
 * date given to the constructor. createTime is read by fixed positions: year at 0-4, month at 5-7,
 * and month-day at 5-10. Each row also gets a label and icon from the type code, and a signed
 * point text.
 */
package com.dradalio.xiaoxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.model.Score;

import java.util.ArrayList;

public class ScoreDetailAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Score> list;
	/**
	 * A reference date string; only its first 4 characters (year) and characters 5-7 (month) are
	 * read.
	 */
	private String date;

	public ScoreDetailAdapter(Context mContext, ArrayList<Score> list, String date) {
		this.mContext = mContext;
		this.list = list;
		this.date = date;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Score getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Score score = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_scoredetail_item, null);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.month = (TextView) convertView.findViewById(R.id.month);
			holder.score = (TextView) convertView.findViewById(R.id.score);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.layout_month = (LinearLayout) convertView.findViewById(R.id.layout_month);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The first row always has a header. If it is the same year and month as date, the header
		// is "本月" (this month). If only the year matches, it is the month number, for example "03"
		// parsed to 3 gives "3月". Otherwise the year is put in front.
		if (position == 0) {
			holder.layout_month.setVisibility(View.VISIBLE);
			// createTime and date must have at least 7 characters each, or substring throws.
			if (score.createTime.substring(0, 4).equals(date.substring(0, 4))) {
				// 判断是否是同一个月
				if (score.createTime.substring(5, 7).equals(date.substring(5, 7))) {
					holder.month.setText("本月");
				} else {
					holder.month.setText(Integer.parseInt(score.createTime.substring(5, 7)) + "月");
				}
			} else {
				holder.month.setText(score.createTime.substring(0, 4) + "年" + Integer.parseInt(score.createTime.substring(5, 7)) + "月");
			}
		} else {
			// 与上一条同年同月时不显示月份标题
			if (score.createTime.substring(0, 7).equals(getItem(position - 1).createTime.substring(0, 7))) {
				holder.layout_month.setVisibility(View.GONE);
			} else {
				holder.layout_month.setVisibility(View.VISIBLE);
				// 判断是否是当前年
				if (score.createTime.substring(0, 4).equals(date.substring(0, 4))) {
					// Inside the current year the year is left out; parseInt drops the leading
					// zero of the month.
					holder.month.setText(Integer.parseInt(score.createTime.substring(5, 7))+"月");
				} else {
					holder.month.setText(score.createTime.substring(0, 4) + "年" + Integer.parseInt(score.createTime.substring(5, 7)) + "月");
				}
			}
		}
		// Each known type code sets a label and an icon. Any other code clears both.
		if (score.type == 20001) {
			holder.type.setText("充值");
			holder.img.setImageResource(R.drawable.mall_recharge);
		} else if (score.type == 20002 || score.type == 30001) {
			holder.type.setText("兑换商品");
			holder.img.setImageResource(R.drawable.mall_exchange);
		} else if (score.type == 20003) {
			holder.type.setText("兑换积分");
			holder.img.setImageResource(R.drawable.mall_exchange_score);
		} else if (score.type == 0) {
			holder.type.setText("签到");
			holder.img.setImageResource(R.drawable.mall_qiandao);
		} else if (score.type == 1) {
			holder.type.setText("累计签到奖励");
			holder.img.setImageResource(R.drawable.mall_qiandao);
		} else if (score.type == 2) {
			holder.type.setText("连续签到奖励");
			holder.img.setImageResource(R.drawable.mall_qiandao);
		} else if (score.type == 3) {
			holder.type.setText("发布作业");
			holder.img.setImageResource(R.drawable.mall_fazuoye);
		}else if (score.type == 4) {
			holder.type.setText("发布通知");
			holder.img.setImageResource(R.drawable.mall_fatongzhi);
		}else if (score.type == 5) {
			holder.type.setText("发布班级动态");
			holder.img.setImageResource(R.drawable.mall_fadongtai);
		}else if (score.type == 6) {
			holder.type.setText("点赞");
			holder.img.setImageResource(R.drawable.mall_dianzan);
		} else {
			holder.type.setText("");
			holder.img.setImageDrawable(null);
		}

		// Characters 5-10 of createTime give the month-day part, so createTime needs at least 10
		// characters.
		holder.date.setText(score.createTime.substring(5, 10));
		// Positive points get a plus sign, so 5 shows "+5". Zero shows a fixed message that
		// today's points have all been given out. A negative value keeps its own minus sign, so -3
		// shows "-3".
		if (score.point > 0) {
			holder.score.setText("+" + score.point);
		} else if (score.point == 0) {
			holder.score.setText("今日积分已送完");
		} else {
			holder.score.setText(score.point + "");
		}

		return convertView;
	}

	/**
	 * Caches the row's view lookups for reuse when the row is recycled.
	 */
	class ViewHolder {
		ImageView img;
		TextView month, type, date, score;
		LinearLayout layout_month;
	}
}
