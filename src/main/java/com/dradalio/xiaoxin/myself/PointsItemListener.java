/*
 * Click handler for the points list that shows a toast for the tapped entry. getItemAtPosition
 * accounts for any header offset, and header or footer rows, which are not PointItem, fail the
 * instanceof check and are ignored.
 */
package com.dradalio.xiaoxin.myself;

import android.view.View;
import android.widget.AdapterView;

import com.dradalio.xiaoxin.model.PointItem;
import com.dradalio.xiaoxin.util.DialogUtil;

/**
 * 积分列表的点击: 提示这一条的事由、分值和时间(列表的头部和脚布局不响应)。
 */
public class PointsItemListener implements AdapterView.OnItemClickListener {

	private JiFenActivity activity;

	public PointsItemListener(JiFenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (item instanceof PointItem) {
			PointItem point = (PointItem) item;
			DialogUtil.showToast(activity, point.typeName + " +" + point.score + " " + point.createTime);
		}
	}
}
