package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the Baidu location SDK's client, a device with no GPS: the position is the one set
 * in the app's settings file (assets/settings.properties, keys location.latitude and
 * location.longitude, read through the context's assets on each fix). After start(), the
 * registered listeners get a fix on the main thread, then again every scan span while started when
 * the option's scan span is 1000 ms or more. When the option
 * asks for the address, the fix carries the address and city that the stand-in reverse geocoding
 * gives for the point (Places). A missing or unreadable setting gives no fix.
 */
public class LocationClient {

	private static final String SETTINGS = "settings.properties";
	/** Accuracy radius, in metres, of each fix. */
	private static final float RADIUS = 30f;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			deliver();
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(fix);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(fix);
	}

	private void deliver() {
		BDLocation location = read();
		if (location == null) {
			return;
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}

	private BDLocation read() {
		Properties settings = new Properties();
		try {
			InputStream in = context.getAssets().open(SETTINGS);
			try {
				settings.load(in);
			} finally {
				in.close();
			}
			double lat = Double.parseDouble(settings.getProperty("location.latitude").trim());
			double lng = Double.parseDouble(settings.getProperty("location.longitude").trim());
			String address = null;
			String city = null;
			if (option.needAddress) {
				LatLng point = new LatLng(lat, lng);
				address = Places.addressOf(point);
				Places.Place near = Places.placeNear(point);
				city = near == null ? null : near.city;
			}
			return new BDLocation(lat, lng, RADIUS, address, city);
		} catch (IOException e) {
			return null;
		} catch (RuntimeException e) {
			return null;
		}
	}
}
