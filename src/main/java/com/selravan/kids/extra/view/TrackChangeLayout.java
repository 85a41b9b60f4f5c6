/*
 * Inflates its layout straight into this frame and exposes one click listener for the frame
 * itself.
 */
package com.selravan.kids.extra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.selravan.kids.R;

/**
 * 轨迹查询面板：开始/结束时间、站点与连线开关、确定；点到面板外(底部)交给 OnClickBottomListener
 */
public class TrackChangeLayout extends FrameLayout {
	public TrackChangeLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.selravan_track_change, this, true);
	}

	public void setOnClickBottomListener(View.OnClickListener listener) {
		// Registered on the frame, so it receives only taps that no clickable child consumes.
		setOnClickListener(listener);
	}
}
