/*
 * List adapter that shows the activity's local offline-map elements, reading the activity's list
 * live on every call. Each row shows the city name, a status text and one image button. The
 * button's action is chosen from the element's download ratio and update flag.
 */
package com.selravan.kids.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.selravan.kids.R;

public class OfflineCityAdapter extends BaseAdapter {
	final MapOfflineActivity mapActivity;
	private LayoutInflater inflater;
	
	public OfflineCityAdapter(MapOfflineActivity activity) {
		this.mapActivity = activity;
		inflater = this.mapActivity.getLayoutInflater();
	}
	
	@Override
	public int getCount() {
		// Reads the list on each call, so callers must call notifyDataSetChanged after changing
		// it, as the click listeners do.
		return mapActivity.localMapList.size();
	}

	@Override
	public Object getItem(int position) {
		return mapActivity.localMapList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is the ID, so IDs shift when an earlier element is removed.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view is reused only if its tag holds a ViewHolder; otherwise a new row is
		// inflated and its children are looked up once.
		if (view == null || view.getTag() == null) {
			holder = new ViewHolder(this);
			view = inflater.inflate(R.layout.selravan_listview_item_localmap,
					null);
			holder.cityNameText = (TextView) view.findViewById(R.id.citynameText);
			holder.deleteButton = (ImageView) view.findViewById(R.id.deleteCityImg);
			holder.statusText = (TextView) view.findViewById(R.id.statusText);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		MKOLUpdateElement e = mapActivity.localMapList.get(position);
		holder.cityNameText.setText(e.cityName);
		// Complete with an update pending gets the download icon and update listener; complete
		// without one gets delete. Any other ratio, e.g. 42, shows "42%" progress with the
		// partial-delete listener.
		if(e.ratio == 100) {
			if(e.update) {
				holder.statusText.setText("有更新包，点击进行更新");
				holder.deleteButton.setBackgroundResource(R.drawable.selravan_down_mapoffline);
				// Listeners are set on every bind because recycled rows would otherwise keep the
				// previous element's handler.
				holder.deleteButton.setOnClickListener(new DownloadClickListener(this,e));
			}else {
				holder.statusText.setText("下载完毕");
				holder.deleteButton.setBackgroundResource(R.drawable.selravan_delete_mapoffline);
				holder.deleteButton.setOnClickListener(new DeleteClickListener(this,e));
			}
		}else {
			holder.statusText.setText("已下载:"+e.ratio+"%");
			holder.deleteButton.setBackgroundResource(R.drawable.selravan_delete_mapoffline);
			holder.deleteButton.setOnClickListener(new DeleteProgressClickListener(this,e));
		}
		return view;
	}
}
