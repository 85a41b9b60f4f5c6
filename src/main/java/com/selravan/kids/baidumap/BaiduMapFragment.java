/*
 * Inflates a map layout and passes the inflated view to the host activity. The framework calls
 * onAttach, onCreateView and then onActivityCreated, so both fields are set before the hand-off.
 */
package com.selravan.kids.baidumap;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selravan.kids.R;

public class BaiduMapFragment extends Fragment {
	private BaiduMapViewCallback callback;
	private View mapView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		callback.baidumapView(mapView);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException unless the host activity implements BaiduMapViewCallback.
		callback = (BaiduMapViewCallback) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mapView = inflater.inflate(R.layout.selravan_fragment_baidumap, null);
		return mapView;
	}
}
