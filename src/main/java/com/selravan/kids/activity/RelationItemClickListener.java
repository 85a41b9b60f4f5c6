/*
 * Marks the tapped row as the selected relation in the activity's relationAdapter, using the list
 * position unchanged.
 */
package com.selravan.kids.activity;

import android.view.View;
import android.widget.AdapterView;

class RelationItemClickListener implements AdapterView.OnItemClickListener {
	final SetWeightAndHeightActivity activity;

	RelationItemClickListener(SetWeightAndHeightActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.relationAdapter.setSelected(position);
	}
}
