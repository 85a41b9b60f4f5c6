/*
 * Lifecycle and control calls here do nothing, so pausing, resuming or toggling the zoom and scale
 * controls has no effect, unlike the SDK's MapView, which pauses and resumes its map drawing and
 * shows or hides those controls; onDestroy only clears what the BaiduMap holds.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Stand-in for the Baidu map SDK's map view: a plain FrameLayout that draws no map. getMap() gives
 * its BaiduMap, which keeps what is added to it. The shown info window is a child view placed above
 * its point; a tap (down and up without moving) is passed to the map.
 */
public class MapView extends FrameLayout {

	private final BaiduMap map;
	private View infoWindowView;
	private InfoWindow shownWindow;
	private float downX;
	private float downY;

	public MapView(Context context) {
		super(context);
		map = new BaiduMap(this);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new BaiduMap(this);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		map = new BaiduMap(this);
	}

	public final BaiduMap getMap() {
		return map;
	}

	public final void onResume() {
	}

	public final void onPause() {
	}

	public final void onDestroy() {
		map.clear();
	}

	public final void showZoomControls(boolean show) {
	}

	public final void showScaleControl(boolean show) {
	}

	void showInfoWindow(final InfoWindow window) {
		View content = window.view;
		if (content == null) {
			ImageView image = new ImageView(getContext());
			if (window.bitmap.bitmap != null) {
				image.setImageBitmap(window.bitmap.bitmap);
			} else {
				image.setImageResource(window.bitmap.resourceId);
			}
			if (window.listener != null) {
				image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						window.listener.onInfoWindowClick();
					}
				});
			}
			content = image;
		}
		if (content.getParent() instanceof android.view.ViewGroup) {
			((android.view.ViewGroup) content.getParent()).removeView(content);
		}
		infoWindowView = content;
		shownWindow = window;
		addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	void hideInfoWindow() {
		if (infoWindowView != null) {
			removeView(infoWindowView);
			infoWindowView = null;
			shownWindow = null;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (infoWindowView != null && shownWindow.position != null) {
			Point p = map.getProjection().toScreenLocation(shownWindow.position);
			int w = infoWindowView.getMeasuredWidth();
			int h = infoWindowView.getMeasuredHeight();
			int l = p.x - w / 2;
			int t = p.y + shownWindow.yOffset - h;
			infoWindowView.layout(l, t, l + w, t + h);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
				map.tap((int) event.getX(), (int) event.getY());
			}
			return true;
		default:
			return true;
		}
	}
}
