/*
 * A list fragment that, once its activity exists, paints the list white and fills it with
 * slidemenu_demo_items as single-line text rows.
 */
package com.renribex.slidemenudemo.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import com.dradalio.xiaoxin.R;

public class BaseListFragment extends ListFragment
{
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The list view and activity both exist by this callback, so they can be used here.
		getListView().setBackgroundColor(Color.WHITE);
		setListAdapter(ArrayAdapter.createFromResource(getActivity(), R.array.slidemenu_demo_items, android.R.layout.simple_list_item_1));
	}
}
