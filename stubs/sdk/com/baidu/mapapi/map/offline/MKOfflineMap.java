package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Baidu map SDK's offline-map manager, with no download: the stand-in map draws
 * no tiles, so a city that is started is kept as finished (100%) at once, and the listener is told
 * (TYPE_DOWNLOAD_UPDATE, on the main thread). The cities are those of the stand-in's place table
 * (Places). What is kept lasts for the process.
 */
public class MKOfflineMap {

	public static final int TYPE_DOWNLOAD_UPDATE = 0;

	private static final Map<Integer, MKOLUpdateElement> local = new LinkedHashMap<Integer, MKOLUpdateElement>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKOfflineMapListener listener;

	public boolean init(MKOfflineMapListener listener) {
		this.listener = listener;
		return true;
	}

	public void destroy() {
		listener = null;
	}

	/** The cities whose name contains the text; null when none does. */
	public ArrayList<MKOLSearchRecord> searchCity(String name) {
		ArrayList<MKOLSearchRecord> found = new ArrayList<MKOLSearchRecord>();
		if (name == null || name.trim().length() == 0) {
			return null;
		}
		for (Places.City city : Places.cities()) {
			if (city.name.contains(name.trim())) {
				found.add(record(city));
			}
		}
		return found.isEmpty() ? null : found;
	}

	/** Every city of the table. */
	public ArrayList<MKOLSearchRecord> getHotCityList() {
		ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
		for (Places.City city : Places.cities()) {
			list.add(record(city));
		}
		return list;
	}

	/** The cities kept on the device; null when there are none. */
	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		synchronized (local) {
			return local.isEmpty() ? null : new ArrayList<MKOLUpdateElement>(local.values());
		}
	}

	private MKOLUpdateElement getUpdateInfo(int cityID) {
		synchronized (local) {
			return local.get(cityID);
		}
	}

	public boolean start(int cityID) {
		Places.City city = Places.city(cityID);
		if (city == null) {
			return false;
		}
		MKOLUpdateElement e = new MKOLUpdateElement();
		e.cityID = city.id;
		e.cityName = city.name;
		e.ratio = 100;
		synchronized (local) {
			local.put(cityID, e);
		}
		tell(cityID);
		return true;
	}

	/** The kept package is the newest there is, so an update finishes at once. */
	public boolean update(int cityID) {
		MKOLUpdateElement e = getUpdateInfo(cityID);
		if (e == null) {
			return false;
		}
		e.update = false;
		e.ratio = 100;
		tell(cityID);
		return true;
	}

	public boolean remove(int cityID) {
		synchronized (local) {
			return local.remove(cityID) != null;
		}
	}

	private void tell(final int cityID) {
		final MKOfflineMapListener l = listener;
		if (l != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					l.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID);
				}
			});
		}
	}

	private static MKOLSearchRecord record(Places.City city) {
		MKOLSearchRecord r = new MKOLSearchRecord();
		r.cityID = city.id;
		r.cityName = city.name;
		return r;
	}
}
