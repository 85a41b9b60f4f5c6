/*
 * Binds BiddingRank entries to activity_biddingrank_item rows that show a logo, a name, an address
 * and a description. Each newly inflated row gets a ViewHolder holding its four views in the row's
 * tag, and recycled rows reuse it instead of searching the layout again. The logo is fetched
 * through LoadingImgUtil from a path placed under Global.baseURL.
 */
package com.dradalio.xiaoxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.model.BiddingRank;
import com.dradalio.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;

public class BiddingRankAdapter extends BaseAdapter {
	private Context context = null;
	private ArrayList<BiddingRank> listdata = null;

	public BiddingRankAdapter(Context context, ArrayList<BiddingRank> datalist) {
		this.context = context;
		listdata = datalist;
	}

	@Override
	public int getCount() {
		return listdata.size();
	}

	@Override
	public Object getItem(int position) {
		return listdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The entry is read before the row is prepared, so an index outside the list throws here
		// before any inflation.
		BiddingRank biddingRank = listdata.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_biddingrank_item, null);
			viewHolder.image_logo = (ImageView) convertView
					.findViewById(R.id.image_logo);
			viewHolder.training_name = (TextView) convertView
					.findViewById(R.id.training_name);
			viewHolder.training_distance = (TextView) convertView
					.findViewById(R.id.training_distance);
			viewHolder.training_introduction = (TextView) convertView
					.findViewById(R.id.training_introduction);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A null entry skips all binding, so a recycled row keeps the text and image of the entry
		// it showed before.
		if (biddingRank != null) {
			if (biddingRank.s_top_pic != null) {
				// The image path has every "/pimgs" replaced by "/psmg" before baseURL is
				// prefixed, e.g. "/pimgs/a.jpg" becomes "/psmg/a.jpg". A null s_top_pic leaves the
				// image view cleared.
				LoadingImgUtil.loadimg(Global.baseURL
						+ biddingRank.s_top_pic.replace("/pimgs",
								"/psmg"), viewHolder.image_logo, null,
						true);
			} else {
				viewHolder.image_logo.setImageDrawable(null);
			}
			// s_address goes into the view named training_distance, and the three texts are copied
			// from the entry without any formatting.
			viewHolder.training_name.setText(biddingRank.s_name);
			viewHolder.training_distance.setText(biddingRank.s_address);
			viewHolder.training_introduction.setText(biddingRank.s_desc);
		}
		return convertView;
	}

	/**
	 * Only getView creates these holders. Its package-private fields let the adapter assign and
	 * read them directly.
	 */
	class ViewHolder {
		ImageView image_logo;
		TextView training_name, training_distance, training_introduction;
	}
}
