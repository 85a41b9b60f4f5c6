/*
 * Runs a map screen for tracked terminals. It places live-location markers, replays a recorded
 * track point by point, and floats one custom info-window view over the map at a marker's
 * projected screen position. A track list is first linked into a pre/next chain. currentPoint is
 * the replay cursor that startPlayback, seekTo, stepForward and stepBackward move, while
 * markerOptionsMap records points already drawn so the cursor can move without adding markers
 * twice. Address lookups are asynchronous one-shot GeoCoder requests, and requestSeq lets a late
 * reply tell that another point is now shown.
 */
package com.selravan.kids.extra;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.selravan.kids.R;
import com.selravan.kids.activity.MyMainActivity;
import com.selravan.kids.extra.net.LocationResult;
import com.selravan.kids.extra.net.LocusResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrackMapController {

	/**
	 * Static counter shared by all controllers that gives each inner track marker the next
	 * z-order, so later points draw above earlier ones. For example, after clearMap the first
	 * three inner points get 2, 3 and 4.
	 */
	protected static int nextZIndex = 2;
	protected BaiduMap baiduMap;
	protected Activity activity;

	/** 底部条高度 **/
	protected int bottomBarHeight;
	/** infowindow较小的向上偏移 */
	protected int markerOffsetSmall;
	/** infowindow较大的向上偏移 */
	protected int markerOffsetLarge;

	/**
	 * The marker tapped last. MarkerClickListener compares a new tap against it to toggle the
	 * window closed.
	 */
	protected Marker selectedMarker;
	/**
	 * The live location whose details are open. onLocationUpdate refreshes the date line only
	 * while it matches the updated terminal.
	 */
	protected LocationResult selectedLocation;

	/** 上一次隐藏infowindow的时间 */
	protected long lastHideTime;
	/** infoWindow是否已固定在点上，决定使用的偏移量 */
	protected boolean infoWindowAnchored;
	/**
	 * Set by release. From then on, showInfoWindowAt returns at once and no overlays are added to
	 * or cleared from the map.
	 */
	protected boolean destroyed;
	protected List<LocusResult> locusList;
	protected boolean drawLines;
	protected InfoWindowHolder infoWindow;
	protected Marker currentMarker;
	/**
	 * The last location accepted by showLocationMarker, meaning non-null with non-zero
	 * coordinates. onTerminalRefresh and updateLocationTime redraw it only for a matching terminal
	 * id.
	 */
	protected LocationResult latestLocation;
	protected List<Marker> locationMarkers = new ArrayList<Marker>();
	public List<LocationResult> locationList = new ArrayList<LocationResult>();

	protected MapView mapView;
	protected ImageView playButton;
	protected boolean playing;
	/**
	 * Replay cursor: the next track point to show. It is null before a track is loaded, after
	 * stopPlayback, and after stepping past the last point.
	 */
	protected LocusResult currentPoint;
	protected SeekBar progressBar;
	/**
	 * Set once the cursor has run past the end. startPlayback then restarts from the first point
	 * on a cleared map.
	 */
	protected boolean finished;
	protected boolean wasPlaying;
	/**
	 * Incremented by every showLocusInfo. A geocode reply touches the window only if this still
	 * equals the value captured when the request was made.
	 */
	protected int requestSeq = 0;
	/**
	 * Track points whose markers are already drawn. seekTo and stepForward check it so a point is
	 * not added again; it is emptied whenever a replay starts fresh.
	 */
	protected HashMap<LocusResult, MarkerOptions> markerOptionsMap = new HashMap<LocusResult, MarkerOptions>();
	protected HashMap<LocusResult, PolylineOptions> lineOptionsMap = new HashMap<LocusResult, PolylineOptions>();

	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * constructor registers it.
	 */
	private BaiduMap.OnMapStatusChangeListener mapStatusListener = new MapStatusListener(this);

	/**
	 * Maps position type 1, 2 or 3 to an icon and a tag label. Any other value leaves the icon and
	 * tag of the previously shown point in place.
	 */
	protected void setPositionTypeIcon(ImageView iv, int positiontype) {
		//1 GPS  2 LBS  3 WIFI
		if (positiontype == 1) {
			iv.setImageResource(R.drawable.selravan_showinfo_satellite_image);
			iv.setTag("GPS");
		} else if (positiontype == 2) {
			iv.setImageResource(R.drawable.selravan_showinfo_tracksign_image);
			iv.setTag("基站");
		} else if (positiontype == 3) {
			iv.setImageResource(R.drawable.selravan_infowindow_positiontype_wifi);
			iv.setTag("WIFI");
		}
	}

	/**
	 * Chooses one of five images by threshold. For example, 80 gives level 4, 60 gives level 3, 45
	 * gives level 2, 40 gives level 1, and 34 or less gives level 0.
	 */
	protected void setBatteryView(ImageView iv, TextView tv, int battery) {
		tv.setText(battery + "%");
		if (battery >= 79) {
			iv.setBackgroundResource(R.drawable.selravan_battery_4);
		} else if (battery >= 56) {
			iv.setBackgroundResource(R.drawable.selravan_battery_3);
		} else if (battery >= 42) {
			iv.setBackgroundResource(R.drawable.selravan_battery_2);
		} else if (battery >= 35) {
			iv.setBackgroundResource(R.drawable.selravan_battery_1);
		} else {
			iv.setBackgroundResource(R.drawable.selravan_battery_0);
		}
		tv.setTag(battery + "%");
	}

	/**
	 * Turns a 14-character "YYYYMMDDhhmmss" stamp into the info window's date line, dropping the
	 * seconds. An empty address always gets the full form.
	 */
	protected void setDateTimeText(final TextView dateTimeText, String dateTime, String addr) {
		StringBuilder text = new StringBuilder(dateTime);
		if (TextUtils.isEmpty(addr)) {
			text.insert(4, "-").insert(7, "-").insert(10, "  ").insert(14, ":");
			text.delete(text.length() - 2, text.length());
			dateTimeText.setText(text.toString());
			return;
		}
		int len = addr.length();
		int m = 0;
		Pattern p = Pattern.compile("\\p{ASCII}");
		Matcher matcher = p.matcher(addr);
		while (matcher.find()) {
			m++;
		}
		int cn = len - m;
		// 地址较长时使用不带年份的短日期格式
		if (cn <= 30 && m + cn * 2 <= 62) {
			formatDateTime(dateTimeText, dateTime);
		} else {
			// Short form, traced: "YYYYMMDDhhmmss" becomes "MMDDhhmm" and then "MM-DD  hh:mm".
			text.delete(0, 4).delete(text.length() - 2, text.length());
			text.insert(2, "-").insert(5, "  ").insert(9, ":");
			dateTimeText.setText(text.toString());
		}
	}

	/**
	 * Full form, traced: "YYYYMMDDhhmmss" becomes "YYYY-MM-DD  hh:mmss" after the inserts, then
	 * "YYYY-MM-DD  hh:mm" once the last two characters are deleted.
	 */
	private void formatDateTime(final TextView timeView, String dateTime) {
		StringBuilder text = new StringBuilder(dateTime);
		text.insert(4, "-").insert(7, "-").insert(10, "  ").insert(14, ":");
		text.delete(text.length() - 2, text.length());
		timeView.setText(text.toString());
	}

	/**
	 * Moves the info window over a map point. With the animation flag it also shows the window
	 * with enter animations; without it, it only repositions. The map flag selects the offset, and
	 * when false on a show it anchors the window.
	 */
	protected void showInfoWindowAt(final LatLng latlng, boolean aniamtion, boolean animateMap) {

		if (destroyed) {
			return;
		}

		// 隐藏infowindow后750毫秒内不再更新
		long now = System.currentTimeMillis();
		// lastHideTime is set only by the off-screen hide below. This hold-off therefore also
		// drops explicit show calls made just after that hide.
		if (now - lastHideTime < 750) {
			return;
		}

		Point screen = null;
		try {
			screen = baiduMap.getProjection().toScreenLocation(latlng);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// If projection throws or yields no point, the call does nothing.
		if (screen == null)
			return;

		// A point is on screen when 0 ≤ x ≤ width and bottomBarHeight ≤ y ≤ height; edges count as
		// inside.
		boolean isOnScreen = screen.x >= 0 && screen.y >= bottomBarHeight
				&& mapView.getWidth() >= screen.x && mapView.getHeight() >= screen.y;

		if (isOnScreen) {
			final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) infoWindow.root
					.getLayoutParams();
			// The window's bottom edge sits at the point, centred horizontally. For example, point
			// (300, 800), a 200×100 window and a 48 px band give topMargin 652 and leftMargin 200,
			// before the marker offset is subtracted.
			params.topMargin = screen.y - infoWindow.root.getHeight() - bottomBarHeight;
			params.leftMargin = screen.x - infoWindow.root.getWidth() / 2;

			if (!infoWindowAnchored && animateMap) {
				params.topMargin -= markerOffsetLarge; // decrement to account
				// for marker height
			} else {
				params.topMargin -= markerOffsetSmall;
			}

			infoWindow.root.setLayoutParams(params);
			if (aniamtion) {
				if (!animateMap) {
					// Once anchored, repositioning during map moves uses the small offset until a
					// hide resets the flag.
					infoWindowAnchored = true;
				}
				infoWindow.root.setVisibility(View.VISIBLE);
				ViewAnimations.showWithAnimation(infoWindow.root, 0, 0);
				ViewAnimations.slideIn(infoWindow.leftArrow, false);
				ViewAnimations.slideIn(infoWindow.rightArrow, true);
			}

		} else {
			// The point has left the view, so an open window is hidden with exit animations and
			// un-anchored.
			if (infoWindow.root.getVisibility() == View.VISIBLE) {
				ViewAnimations.slideOut(infoWindow.leftArrow, false);
				ViewAnimations.slideOut(infoWindow.rightArrow, true);
				ViewAnimations.hideWithAnimation(infoWindow.root, 0, 0);
				lastHideTime = now;
				infoWindowAnchored = false;
			}
		}
	}

	/**
	 * Fills the window from a live location and shows it. It does nothing if latlng has not been
	 * computed yet; showLocations and showLocationMarker compute it.
	 */
	protected void showLocationInfo(LocationResult lr) {

		if (lr.latlng == null)
			return;

		selectedLocation = lr;
		// The name line is refreshed only when a terminal is selected; otherwise the previous text
		// stays.
		if (null != AppState.selectedTerminal)
			infoWindow.nameText.setText(MetaDataUtil.getDisplayName(lr.terminalid));

		infoWindow.addressText.setText(lr.address);

		setDateTimeText(infoWindow.dateTimeText, lr.datetime, lr.address);
		setBatteryView(infoWindow.batteryIcon, infoWindow.batteryText, lr.battery);
		setPositionTypeIcon(infoWindow.positionTypeIcon, lr.positiontype);
		// MapStatusListener reads this tag to keep the window on the point while the map moves.
		infoWindow.root.setTag(lr.latlng);
		showInfoWindowAt(lr.latlng, true, true);
	}

	public void updateLocation(LocationResult result, boolean openAgain) {
		showLocationMarker(result, true);
	}

	/**
	 * Draws a 6 px segment from the point back to its predecessor at z-index 1, below every
	 * marker. The first point has none, so it draws nothing.
	 */
	protected void drawLocusLine(LocusResult point) {
		if (point.pre != null) {
			List<LatLng> points = new ArrayList<LatLng>();
			points.add(point.latlng);
			points.add(point.pre.latlng);
			PolylineOptions polylineOption = new PolylineOptions();
			polylineOption.color(Color.MAGENTA).points(points).width(6).zIndex(1);
			lineOptionsMap.put(point, polylineOption);
			if (!destroyed) {
				baiduMap.addOverlay(polylineOption);
			}
		}
	}

	/**
	 * 反地理编码 获取地址
	 */
	protected void reverseGeocodeTo(LocusResult point, TextView addressText, int reqSeqAtStart) {

		GeoCoder geoCoder = GeoCoder.newInstance();

		OnGetGeoCoderResultListener listener = new GeocodeCallback(this, point,
				reqSeqAtStart, addressText);

		geoCoder.setOnGetGeoCodeResultListener(destroyAfterResult(geoCoder, listener));

		ReverseGeoCodeOption option = new ReverseGeoCodeOption();
		option.location(new LatLng(point.baidulat / 1E6, point.baidulng / 1E6));
		geoCoder.reverseGeoCode(option);
	}

	/**
	 * Does nothing unless a terminal is selected. requestSeq is bumped first, so a lookup still
	 * pending for an earlier point cannot overwrite this one.
	 */
	protected void showLocusInfo(LocusResult point, boolean anim) {
		if (AppState.selectedTerminal != null) {
			this.requestSeq++;

			infoWindow.nameText.setText(MetaDataUtil
					.getDisplayName(AppState.selectedTerminal.terminalid));

			// With a cached address everything is filled at once. Otherwise the address line is
			// blanked, the date uses the full form, and the lookup fills both later.
			if (!TextUtils.isEmpty(point.address)) {
				infoWindow.addressText.setText(point.address);
				setDateTimeText(infoWindow.dateTimeText, point.dateTime, point.address);
			} else {
				infoWindow.addressText.setText("");
				setDateTimeText(infoWindow.dateTimeText, point.dateTime, null);
				reverseGeocodeTo(point, infoWindow.addressText, this.requestSeq);
			}

			setBatteryView(infoWindow.batteryIcon, infoWindow.batteryText, point.battery);
			setPositionTypeIcon(infoWindow.positionTypeIcon, point.positiontype);
			infoWindow.root.setTag(point.latlng);

			showInfoWindowAt(point.latlng, true, anim);
		}
	}

	/**
	 * Redraws the last live marker, clearing other overlays, only when it belongs to the refreshed
	 * terminal.
	 */
	public void onTerminalRefresh(String terminalId) {
		if (latestLocation != null && latestLocation.terminalid.equals(terminalId)) {
			showLocationMarker(latestLocation, true);
		}
	}

	/**
	 * Stores the new time on the cached location; showLocationMarker then runs it through
	 * DateTimeFixer again before drawing.
	 */
	public void updateLocationTime(String datetime, String terminalid) {
		if (latestLocation != null && latestLocation.terminalid.equals(terminalid)) {//判断目前定位的是什么孩子 和请求的是否是一样
			latestLocation.datetime = datetime;
			showLocationMarker(latestLocation, true);
		}
	}

	/**
	 * Replaces the map with one marker per location and fits the camera to them. Entries with a
	 * zero coordinate are skipped.
	 */
	public void showLocations(List<LocationResult> locations) {

		clearMap();
		locationMarkers.clear();
		BitmapDescriptor icon = MarkerIcons.defaultIcon();
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		int size = locations.size();
		int nilCount = 0;
		for (LocationResult location : locations) {
			if (location.baidulat == 0 || location.baidulng == 0) {
				nilCount++;
				continue;
			}
			// The same location object is parcelled into the marker, so taps and onLocationUpdate
			// later read this normalized time and position.
			location.datetime = DateTimeFixer.fix(location.terminalid, location.datetime);
			location.latlng = new LatLng(location.baidulat / 1E6, location.baidulng / 1E6);
			reverseGeocodeLocation(location);
			Bundle bundle = new Bundle();
			bundle.putParcelable("extra", location);
			MarkerOptions options = new MarkerOptions().position(location.latlng).extraInfo(bundle)
					.icon(icon).anchor(0.5f, 1f).zIndex(1000);
			if (!destroyed) {
				Overlay overlay = baiduMap.addOverlay(options);
				locationMarkers.add((Marker) overlay);
			}
			builder.include(location.latlng);
		}
		// If the list is empty or every entry has a zero coordinate, the two counts are equal and
		// the camera stays where it is.
		if (nilCount != size) {
			MapStatusUpdate update = MapStatusUpdateFactory.newLatLngBounds(builder.build());
			baiduMap.setMapStatus(update);
		}
	}

	/**
	 * 开始轨迹回放
	 */
	public void startPlayback(List<LocusResult> locusList, boolean drawLine, SeekBar progressBar,
			ImageView playButton, ImageView rightArrow, ImageView leftArrow) {

		// Calls made while already playing are ignored.
		if (playing)
			return;

		hideInfoWindow();

		if (currentPoint == null && !finished) {
			this.drawLines = drawLine;
			this.locusList = locusList;
			this.progressBar = progressBar;
			this.playButton = playButton;

			// The maximum equals the point count, matching seekTo, where position size means the
			// end.
			progressBar.setMax(this.locusList.size());
			clearMap();//清除地图覆盖物
			markerOptionsMap.clear();
			lineOptionsMap.clear();
			linkLocusPoints(this.locusList);
			// The list must be non-empty, because get(0) throws on an empty list.
			currentPoint = this.locusList.get(0);

			MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(15);
			baiduMap.setMapStatus(update);
		}

		if (finished) {
			// Restarting from the beginning resets the z counter, drops pending what=1 handler
			// messages, and clears drawn state so every point is drawn again.
			nextZIndex = 2;
			currentPoint = this.locusList.get(0);
			this.playHandler.removeMessages(1);
			clearMap();
			markerOptionsMap.clear();
			lineOptionsMap.clear();
			finished = false;
		}

		this.playButton.setBackgroundResource(R.drawable.selravan_stop_select);
		this.playing = true;
		// The button flips to the stop icon and playing is set before the PlayThread starts.
		new PlayThread(this).start();
	}

	public void setFinished(boolean b) {
		this.finished = b;
	}

	protected Handler playHandler = new PlayHandler(TrackMapController.this);

	/**
	 * Playback uses this to decide when to pan. A bottom band of bottomBarHeight counts as off
	 * screen, and a projection failure reports on screen, so no pan happens.
	 */
	protected boolean isOffScreen(LatLng latlng) {
		try {
			Point point = baiduMap.getProjection().toScreenLocation(latlng);
			return point.x < 0 || point.x > mapView.getWidth() || point.y < 0
					|| point.y > mapView.getHeight() - bottomBarHeight;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Inflates the window into the host container's top-left corner, so only the margins set in
	 * showInfoWindowAt position it. The activity must be a MyMainActivity, or the cast throws.
	 */
	protected InfoWindowHolder createInfoWindow() {
		InfoWindowHolder iw = new InfoWindowHolder(this);
		View v = View.inflate(activity, R.layout.selravan_custom_info_window, null);
		FrameLayout contener = ((MyMainActivity) activity).getInfowindowContener();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		// FrameLayout measures children net of margins. These −500 margins offset large left and
		// top margins so the wrap-content window keeps its size near the edges.
		params.rightMargin = -500;
		params.bottomMargin = -500;
		contener.addView(v, params);
		iw.root = v;
		iw.positionTypeIcon = (ImageView) v.findViewById(R.id.infowindow_satellite_iv);
		iw.nameText = (TextView) v.findViewById(R.id.infowindow_name_tv);
		iw.addressText = (TextView) v.findViewById(R.id.infowindow_address_tv);
		iw.dateTimeText = (TextView) v.findViewById(R.id.infowindow_date_tv);
		iw.batteryText = (TextView) v.findViewById(R.id.infowindow_battery_tv);
		iw.batteryIcon = (ImageView) v.findViewById(R.id.infowindow_battery_iv);
		iw.rightArrow = v.findViewById(R.id.myinfowindow_right);
		iw.leftArrow = v.findViewById(R.id.myinfowindow_left);
		iw.rightArrow.setOnClickListener(new BatteryClickListener(this, iw));
		iw.leftArrow.setOnClickListener(new PositionClickListener(this, iw));
		return iw;
	}

	/**
	 * Same one-shot GeoCoder pattern as reverseGeocodeTo, but without a sequence check; the reply
	 * goes to ReverseGeocodeCallback with this location.
	 */
	protected void reverseGeocodeLocation(LocationResult lr) {
		GeoCoder geoCoder = GeoCoder.newInstance();
		OnGetGeoCoderResultListener listener = new ReverseGeocodeCallback(this, lr);
		geoCoder.setOnGetGeoCodeResultListener(destroyAfterResult(geoCoder, listener));
		ReverseGeoCodeOption option = new ReverseGeoCodeOption();
		option.location(new LatLng(lr.baidulat / 1E6, lr.baidulng / 1E6));
		geoCoder.reverseGeoCode(option);
	}

	/**
	 * Draws one live marker and centres the camera on it. With clear, all overlays are removed and
	 * the window hidden first, even if lr is then rejected as null or as having a zero coordinate.
	 */
	public void showLocationMarker(LocationResult lr, boolean clear) {
		if (clear) {
			clearMap();
		}
		if (lr == null)
			return;
		if (lr.baidulat == 0 || lr.baidulng == 0)
			return;
		lr.datetime = DateTimeFixer.fix(lr.terminalid, lr.datetime);
		lr.latlng = new LatLng(lr.baidulat / 1E6, lr.baidulng / 1E6);
		BitmapDescriptor icon = MarkerIcons.defaultIcon();
		Bundle bundle = new Bundle();
		bundle.putParcelable("extra", lr);
		MarkerOptions markerOpt = new MarkerOptions().position(lr.latlng).extraInfo(bundle)
				.icon(icon).anchor(0.5f, 1f).zIndex(1000);
		if (!destroyed) {
			currentMarker = (Marker) baiduMap.addOverlay(markerOpt);
			MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(lr.latlng);
			baiduMap.setMapStatus(update);
			notifyLocation(lr);
		}
		reverseGeocodeLocation(lr);
		// Set only after the coordinate checks, so onTerminalRefresh never redraws a rejected
		// location.
		latestLocation = lr;
	}

	private void notifyLocation(LocationResult lr) {
	}

	/**
	 * Calls the listener, then destroys the GeoCoder in a finally block, whichever callback fires
	 * and even if the listener throws.
	 */
	private OnGetGeoCoderResultListener destroyAfterResult(final GeoCoder geoCoder,
			final OnGetGeoCoderResultListener listener) {
		return new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				try {
					listener.onGetGeoCodeResult(result);
				} finally {
					geoCoder.destroy();
				}
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				try {
					listener.onGetReverseGeoCodeResult(result);
				} finally {
					geoCoder.destroy();
				}
			}
		};
	}

	/**
	 * Start and end points get their own icons at fixed z 999 and 1000, anchored bottom-centre.
	 * Inner points get a GPS icon for type 1 and a station icon otherwise, centred on the point,
	 * with the next shared z-index. Then the optional segment is drawn and the camera pans if
	 * needed.
	 */
	protected void addLocusPoint(LocusResult point, boolean last) {

		int zIndex;
		BitmapDescriptor icon;
		float offsetX;
		float offsetY;
		offsetX = 0.5f;
		offsetY = 1f;
		if (point.pre == null) {
			icon = MarkerIcons.startIcon();
			zIndex = 999;
		} else if (point.next == null) {
			icon = MarkerIcons.endIcon();
			zIndex = 1000;
		} else {
			zIndex = nextZIndex;
			nextZIndex++;
			if (point.positiontype == 1) {
				icon = MarkerIcons.gpsIcon();
				offsetX = 0.5f;
				offsetY = 0.5f;
			} else {
				icon = MarkerIcons.stationIcon();
				offsetX = 0.5f;
				offsetY = 0.5f;
			}
		}

		addLocusMarker(point, icon, zIndex, 0, offsetX, offsetY);

		if (drawLines) {
			drawLocusLine(point);
		}

		// The camera pans only when the new point is outside the visible area, so a run of
		// on-screen points does not move the map.
		if (isOffScreen(point.latlng)) {
			MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(point.latlng);
			baiduMap.animateMapStatus(update);
		}
	}

	private void addLocusMarker(LocusResult point, BitmapDescriptor icon, int zIndex,
			float rotateAngle, float offsetX, float offsetY) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("extra", point);
		MarkerOptions markerOpt = new MarkerOptions().position(point.latlng).extraInfo(bundle)
				.icon(icon).anchor(offsetX, offsetY).zIndex(zIndex).rotate(rotateAngle);
		// Recorded before the destroyed check, so seek and step treat the point as drawn either
		// way.
		markerOptionsMap.put(point, markerOpt);
		if (!destroyed) {
			baiduMap.addOverlay(markerOpt);
		}
	}

	/**
	 * Builds the pre/next chain and computes each latlng. For A, B, C this gives A.next=B,
	 * B.pre=A, B.next=C and C.pre=B; A.pre and C.next are not assigned.
	 */
	protected void linkLocusPoints(List<LocusResult> locusList2) {
		for (int i = 0; i < locusList2.size(); i++) {
			LocusResult p = locusList2.get(i);
			p.latlng = new LatLng(p.baidulat / 1E6, p.baidulng / 1E6);
			if (i != 0) {
				p.pre = locusList2.get(i - 1);
			}
			if (i != locusList2.size() - 1) {
				p.next = locusList2.get(i + 1);
			}
		}
	}

	protected void onReset() {
	}

	/**
	 * activity is assigned before createInfoWindow, which inflates with it. The offsets convert 40
	 * dp (large), 5 dp (small) and 48 dp (band) to pixels for this screen density.
	 */
	public TrackMapController(MapView mapView, Activity activity) {
		this.mapView = mapView;
		this.baiduMap = mapView.getMap();
		this.activity = activity;
		this.infoWindow = createInfoWindow();

		this.markerOffsetLarge = DensityUtil.dpToPx(activity, 40);
		this.markerOffsetSmall = DensityUtil.dpToPx(activity, 5);

		this.bottomBarHeight = DensityUtil.dpToPx(this.activity, 48);

		// Overlooking gestures are turned off so the map stays flat.
		baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
		baiduMap.setOnMapClickListener(new MapClickListener(this));
		baiduMap.setOnMarkerClickListener(markerClickListener);
		baiduMap.setOnMapStatusChangeListener(mapStatusListener);
	}

	private BaiduMap.OnMarkerClickListener markerClickListener = new MarkerClickListener(this);

	/**
	 * Copies a live update's time into marker data: first the current live marker, then the first
	 * shown marker of that terminal. An open window for that terminal gets its date line
	 * rewritten, but not while a track is playing.
	 */
	public void onLocationUpdate(LocationResult lr) {

		updateMarkerData(lr, currentMarker);
		for (Marker marker : locationMarkers) {
			if (updateMarkerData(lr, marker)) {
				break;
			}
		}
		if (selectedLocation != null) {
			if (infoWindow.root.getVisibility() == View.VISIBLE
					&& lr.terminalid.equals(selectedLocation.terminalid) && !playing) {
				formatDateTime(infoWindow.dateTimeText, lr.curdatetime);
			}
		}
	}

	/**
	 * Returns true when the marker's parcelled location has the same terminal id, after writing
	 * curdatetime into it and re-setting the bundle. A null marker, a missing bundle or a
	 * track-point payload is swallowed and yields false.
	 */
	private boolean updateMarkerData(LocationResult lr, Marker marker) {
		try {
			LocationResult data = (LocationResult) marker.getExtraInfo().getParcelable("extra");
			if (data.terminalid.equals(lr.terminalid)) {
				data.datetime = lr.curdatetime;
				Bundle bundle = new Bundle();
				bundle.putParcelable("extra", data);
				marker.setExtraInfo(bundle);
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Immediate hide that cancels any running animation. It leaves lastHideTime alone, so no
	 * hold-off follows, unlike the off-screen hide.
	 */
	public void hideInfoWindow() {
		if (infoWindow.root.getVisibility() == View.VISIBLE) {
			infoWindow.root.clearAnimation();
			infoWindow.root.setVisibility(View.INVISIBLE);
			infoWindowAnchored = false;
		}
	}

	/**
	 * position counts points shown. 0 puts the cursor on the first point and draws nothing. size
	 * draws everything left and marks the track finished. Any other value draws up to index
	 * position−1 and leaves the cursor just after it.
	 */
	public void seekTo(int position, boolean anim) {
		if (this.locusList == null || this.locusList.isEmpty()) {
			return;
		}
		// A finished track has a null cursor, so it is moved back to the first point before
		// seeking.
		if (finished) {
			currentPoint = locusList.get(0);
		}
		playing = false;
		playButton.setBackgroundResource(R.drawable.selravan_play_select);
		if (position == 0) {
			currentPoint = locusList.get(0);

			MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(locusList.get(0).latlng);
			baiduMap.setMapStatus(update);

			if (anim) {
				showLocusInfo(this.locusList.get(0), true);
			}
		} else if (position == this.locusList.size()) {

			while (currentPoint != null) {
				if (markerOptionsMap.get(currentPoint) == null) {
					addLocusPoint(currentPoint, false);
				}
				currentPoint = currentPoint.next;
			}
			finished = true;
			MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(locusList.get(position - 1).latlng);
			baiduMap.setMapStatus(update);

			if (anim) {
				showLocusInfo(this.locusList.get(position - 1), true);
			}
		} else {
			this.locusList.indexOf(currentPoint);

			LocusResult tarPoint = this.locusList.get(position - 1);

			finished = false;
			// The walk always starts from the first point. For example, with five points,
			// seekTo(3) draws any undrawn points at indexes 0–2 and stops with the cursor on index
			// 3.
			currentPoint = this.locusList.get(0);
			while (currentPoint.pre != tarPoint) {
				if (markerOptionsMap.get(currentPoint) == null) {
					addLocusPoint(currentPoint, false);
				}
				currentPoint = currentPoint.next;
			}
			MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(tarPoint.latlng);
			baiduMap.setMapStatus(update);
			if (anim)
				showLocusInfo(tarPoint, false);
		}
	}

	/**
	 * Clears playing and shows the play icon. wasPlaying keeps the earlier state for
	 * resumePlayback.
	 */
	public void pausePlayback() {
		wasPlaying = playing;
		if (playButton != null) {
			playButton.setBackgroundResource(R.drawable.selravan_play_select);
		}
		playing = false;
	}

	/**
	 * Restarts only if pausePlayback found playback running. It passes no list or views, so
	 * startPlayback relies on those it already stored.
	 */
	public void resumePlayback() {
		if (wasPlaying) {
			wasPlaying = false;
			startPlayback(null, false, null, null, null, null);
		}
	}

	/**
	 * Clearing the cursor and finished flag makes the next startPlayback load its list afresh.
	 */
	public void stopPlayback() {
		playing = false;
		currentPoint = null;
		finished = false;
		clearMap();
		if (progressBar != null)
			progressBar.setProgress(0);
	}

	/**
	 * Shows the point under the cursor, drawing it first if needed, then advances the cursor and
	 * the bar by one. Stepping past the last point marks the track finished.
	 */
	public void stepForward() {
		if (currentPoint == null)
			return;
		playing = false;
		playButton.setBackgroundResource(R.drawable.selravan_play_select);
		if (markerOptionsMap.get(currentPoint) == null) {
			addLocusPoint(currentPoint, false);
		}
		MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(currentPoint.latlng);
		baiduMap.setMapStatus(update);
		showLocusInfo(currentPoint, false);
		currentPoint = currentPoint.next;
		progressBar.setProgress(progressBar.getProgress() + 1);
		if (currentPoint == null) {
			finished = true;
		}
	}

	/**
	 * The point shown last is the one before the cursor, so stepping back shows the one before
	 * that; for example, with the cursor on index 3 it shows index 1 and moves the cursor to index
	 * 2. The call does nothing when fewer than two points precede the cursor.
	 */
	public void stepBackward() {
		boolean b = false;
		// After the end the cursor is null, so it is placed on the second-to-last point and that
		// point is shown directly. A one-point track has none and stays finished.
		if (finished && currentPoint == null) {
			currentPoint = locusList.get(locusList.size() - 1).pre;
			if (currentPoint == null) {
				finished = true;
			} else {
				finished = false;
			}
			b = true;
		}
		if (currentPoint == null
				|| currentPoint.pre == null
				|| currentPoint.pre.pre == null)
			return;
		playing = false;
		playButton.setBackgroundResource(R.drawable.selravan_play_select);

		LocusResult pre = null;
		if (!b) {
			pre = currentPoint.pre.pre;
		} else {
			pre = currentPoint;
		}

		MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(pre.latlng);
		baiduMap.setMapStatus(update);
		showLocusInfo(pre, false);
		currentPoint = pre.next;
		progressBar.setProgress(progressBar.getProgress() - 1);
	}

	public boolean isPlaying() {
		return playing;
	}

	/**
	 * Removes all overlays (skipped after release), resets the inner-point z counter and hides the
	 * window. markerOptionsMap and lineOptionsMap are left as they are; a fresh startPlayback
	 * empties them.
	 */
	public void clearMap() {
		if (!destroyed) {
			baiduMap.clear();
		}
		nextZIndex = 2;
		hideInfoWindow();
	}

	/**
	 * destroyed is set first, so the clearMap inside stopPlayback leaves the map untouched.
	 */
	public void release() {
		destroyed = true;
		stopPlayback();
		hideInfoWindow();
		activity = null;
	}
}
