package com.baidu.mapapi.map;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's map controller, with no map engine and no tiles. It keeps what it
 * is given: the overlays (addOverlay makes and returns the Marker, Polyline or Dot; clear() empties
 * the map), the map status (centre and zoom, within the zoom limits), the map type, the listeners
 * and the my-location data. Status changes are applied at once and reported to the status listener
 * on the main thread. The info window is shown as a view on the MapView above its point; a tap on
 * the MapView goes to the marker drawn at that place (the top one), else to the map click listener.
 * The map starts centred on Beijing at zoom 12.
 */
public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	/** Distance, in pixels, within which a tap hits a marker's point. */
	private static final int MARKER_HIT_RADIUS = 48;

	private final MapView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
	private float maxZoom = 19f;
	private float minZoom = 3f;
	private int mapType = MAP_TYPE_NORMAL;
	private final UiSettings uiSettings = new UiSettings();
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	InfoWindow infoWindow;

	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnMarkerDragListener markerDragListener;
	private OnMapStatusChangeListener statusListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public final Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlay.map = this;
		overlays.add(overlay);
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
		overlay.map = null;
	}

	public final void clear() {
		for (Overlay overlay : overlays) {
			overlay.map = null;
		}
		overlays.clear();
		hideInfoWindow();
	}

	public final MapStatus getMapStatus() {
		return status;
	}

	public final void setMapStatus(MapStatusUpdate update) {
		applyStatus(update);
	}

	public final void animateMapStatus(MapStatusUpdate update) {
		applyStatus(update);
	}

	private void applyStatus(MapStatusUpdate update) {
		if (update == null) {
			return;
		}
		LatLng target = status.target;
		float zoom = status.zoom;
		if (update.bounds != null) {
			target = update.bounds.getCenter();
			zoom = fitZoom(update.bounds, zoom);
		}
		if (update.target != null) {
			target = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			zoom = update.zoom;
		}
		final MapStatus newStatus = new MapStatus(target, clampZoom(zoom));
		status = newStatus;
		view.requestLayout();
		final OnMapStatusChangeListener listener = statusListener;
		if (listener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onMapStatusChangeStart(newStatus);
					listener.onMapStatusChange(newStatus);
					listener.onMapStatusChangeFinish(newStatus);
				}
			});
		}
	}

	/** The largest zoom at which the box fits the view; the current zoom if the view has no size. */
	private float fitZoom(LatLngBounds bounds, float current) {
		double dLat = bounds.northeast.latitude - bounds.southwest.latitude;
		double dLng = bounds.northeast.longitude - bounds.southwest.longitude;
		int w = view.getWidth();
		int h = view.getHeight();
		if (w <= 0 || h <= 0) {
			return current;
		}
		double fit = Double.MAX_VALUE;
		if (dLng > 0) {
			fit = Math.min(fit, w * 360.0 / (256.0 * dLng));
		}
		if (dLat > 0) {
			fit = Math.min(fit, h * 360.0 / (256.0 * dLat));
		}
		if (fit == Double.MAX_VALUE) {
			return current;
		}
		return (float) (Math.log(fit) / Math.log(2));
	}

	private float clampZoom(float zoom) {
		return Math.max(minZoom, Math.min(maxZoom, zoom));
	}

	public final float getMaxZoomLevel() {
		return maxZoom;
	}

	public final void setMaxAndMinZoomLevel(float max, float min) {
		if (min > max) {
			return;
		}
		maxZoom = max;
		minZoom = min;
		status = new MapStatus(status.target, clampZoom(status.zoom));
	}

	public final void setMapType(int type) {
		mapType = type;
	}

	public final Projection getProjection() {
		return new Projection(view.getWidth(), view.getHeight(), status);
	}

	public final UiSettings getUiSettings() {
		return uiSettings;
	}

	public final void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public final void setOnMarkerDragListener(OnMarkerDragListener listener) {
		markerDragListener = listener;
	}

	public final void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public final void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		view.showInfoWindow(window);
	}

	public final void hideInfoWindow() {
		if (infoWindow != null) {
			infoWindow = null;
			view.hideInfoWindow();
		}
	}

	public final void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public final void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	/** A tap at (x, y) on the MapView: to the top marker at that place, else to the map. */
	void tap(int x, int y) {
		Projection projection = getProjection();
		Marker hit = null;
		for (Overlay overlay : overlays) {
			if (overlay instanceof Marker) {
				Marker marker = (Marker) overlay;
				Point p = projection.toScreenLocation(marker.position);
				int dx = p.x - x;
				int dy = p.y - y;
				if (dx * dx + dy * dy <= MARKER_HIT_RADIUS * MARKER_HIT_RADIUS
						&& (hit == null || marker.zIndex >= hit.zIndex)) {
					hit = marker;
				}
			}
		}
		if (hit != null) {
			if (markerClickListener != null) {
				markerClickListener.onMarkerClick(hit);
			}
		} else if (mapClickListener != null) {
			mapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
		}
	}
}
