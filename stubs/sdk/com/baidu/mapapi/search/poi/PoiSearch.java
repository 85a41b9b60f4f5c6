package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Baidu POI search service: filters the stand-in's place table (Places). A place
 * matches a keyword when its name or kind (车站, 酒店, 小区, 学校, ...) contains it. In-city search
 * keeps the places of that city; when there are none there but other cities have some, the result
 * is AMBIGUOUS_KEYWORD with those cities. Nearby search keeps the places within the radius, nearest
 * first. The asked page is cut from the matches; no match is RESULT_NOT_FOUND. The answer goes to
 * the listener on the main thread, after the call returns, as the service's would.
 */
public class PoiSearch {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;
	private boolean destroyed;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		if (destroyed || option == null || option.keyword == null) {
			return false;
		}
		List<Places.Place> found = new ArrayList<Places.Place>();
		Map<String, CityInfo> elsewhere = new LinkedHashMap<String, CityInfo>();
		for (Places.Place p : Places.all()) {
			if (!matches(p, option.keyword)) {
				continue;
			}
			if (Places.inCity(p, option.city)) {
				found.add(p);
			} else {
				CityInfo c = elsewhere.get(p.city);
				if (c == null) {
					c = new CityInfo();
					c.city = p.city;
					elsewhere.put(p.city, c);
				}
				c.num++;
			}
		}
		PoiResult result = page(found, option.pageNum, option.pageCapacity);
		if (found.isEmpty() && !elsewhere.isEmpty()) {
			result.error = SearchResult.ERRORNO.AMBIGUOUS_KEYWORD;
			result.suggestCities = new ArrayList<CityInfo>(elsewhere.values());
		}
		deliver(result);
		return true;
	}

	public boolean searchNearby(PoiNearbySearchOption option) {
		if (destroyed || option == null || option.location == null || option.keyword == null) {
			return false;
		}
		final LatLng center = option.location;
		List<Places.Place> found = new ArrayList<Places.Place>();
		final Map<Places.Place, Double> distance = new LinkedHashMap<Places.Place, Double>();
		for (Places.Place p : Places.all()) {
			double d = DistanceUtil.getDistance(center, p.location);
			if (d <= option.radius && matches(p, option.keyword)) {
				found.add(p);
				distance.put(p, d);
			}
		}
		java.util.Collections.sort(found, new java.util.Comparator<Places.Place>() {
			@Override
			public int compare(Places.Place a, Places.Place b) {
				return Double.compare(distance.get(a), distance.get(b));
			}
		});
		deliver(page(found, option.pageNum, option.pageCapacity));
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}

	private static boolean matches(Places.Place p, String keyword) {
		String k = keyword.trim();
		return k.length() > 0 && (p.name.contains(k) || p.kind.contains(k));
	}

	private static PoiResult page(List<Places.Place> found, int pageNum, int pageCapacity) {
		PoiResult result = new PoiResult();
		int from = Math.max(0, pageNum) * Math.max(1, pageCapacity);
		int to = Math.min(found.size(), from + Math.max(1, pageCapacity));
		if (from >= to) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
			return result;
		}
		result.pois = new ArrayList<PoiInfo>();
		for (Places.Place p : found.subList(from, to)) {
			PoiInfo info = new PoiInfo();
			info.name = p.name;
			info.address = p.address();
			info.city = p.city;
			info.location = p.location;
			result.pois.add(info);
		}
		result.error = SearchResult.ERRORNO.NO_ERROR;
		return result;
	}

	private void deliver(final PoiResult result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnGetPoiSearchResultListener l = listener;
				if (!destroyed && l != null) {
					l.onGetPoiResult(result);
				}
			}
		});
	}
}
