package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-ins for the Baidu search, location and offline-map services (no such class in
 * the SDK): the small table of named points they answer from, read once from places.csv beside this
 * class (through the class loader), with the city list and a nearest-point lookup.
 */
public class Places {

	public static class Place {
		public final int cityId;
		public final String city;
		public final String district;
		public final String name;
		public final String kind;
		public final LatLng location;

		Place(int cityId, String city, String district, String name, String kind, LatLng location) {
			this.cityId = cityId;
			this.city = city;
			this.district = district;
			this.name = name;
			this.kind = kind;
			this.location = location;
		}

		/** "City district name", the place's address. */
		public String address() {
			return city + district + name;
		}
	}

	public static class City {
		public final int id;
		public final String name;

		City(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	/** Within this distance (metres) an address names the nearest place. */
	private static final double NEAR_PLACE = 2000;
	/** Within this distance (metres) an address names the nearest place's city and district. */
	private static final double NEAR_DISTRICT = 30000;

	private static List<Place> places;
	private static List<City> cities;

	public static synchronized List<Place> all() {
		if (places == null) {
			places = Collections.unmodifiableList(load());
			Map<Integer, City> byId = new LinkedHashMap<Integer, City>();
			for (Place p : places) {
				if (!byId.containsKey(p.cityId)) {
					byId.put(p.cityId, new City(p.cityId, p.city));
				}
			}
			cities = Collections.unmodifiableList(new ArrayList<City>(byId.values()));
		}
		return places;
	}

	public static List<City> cities() {
		all();
		return cities;
	}

	public static City city(int id) {
		for (City c : cities()) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	/** Whether a city name the caller gives ("北京" or "北京市") names the place's city. */
	public static boolean inCity(Place place, String city) {
		if (city == null || city.trim().length() == 0) {
			return false;
		}
		String c = city.trim();
		return place.city.equals(c) || place.city.startsWith(c) || c.startsWith(place.city);
	}

	public static Place nearest(LatLng point) {
		Place best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Place p : all()) {
			double d = DistanceUtil.getDistance(point, p.location);
			if (d < bestDistance) {
				best = p;
				bestDistance = d;
			}
		}
		return best;
	}

	/**
	 * An address for the point: "near" the nearest place when within 2 km of it, its city and
	 * district within 30 km, otherwise the coordinates themselves.
	 */
	public static String addressOf(LatLng point) {
		Place p = nearest(point);
		double d = p == null ? Double.MAX_VALUE : DistanceUtil.getDistance(point, p.location);
		if (d <= NEAR_PLACE) {
			return p.address() + "附近";
		}
		if (d <= NEAR_DISTRICT) {
			return p.city + p.district;
		}
		return String.format(Locale.US, "%.6f,%.6f", point.latitude, point.longitude);
	}

	/** The nearest place's city within 30 km, else null. */
	public static Place placeNear(LatLng point) {
		Place p = nearest(point);
		if (p == null || DistanceUtil.getDistance(point, p.location) > NEAR_DISTRICT) {
			return null;
		}
		return p;
	}

	private static List<Place> load() {
		List<Place> list = new ArrayList<Place>();
		InputStream in = Places.class.getResourceAsStream("places.csv");
		if (in == null) {
			throw new IllegalStateException("places.csv not on the class path");
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split(",");
				list.add(new Place(Integer.parseInt(f[0]), f[1], f[2], f[3], f[4],
						new LatLng(Double.parseDouble(f[5]), Double.parseDouble(f[6]))));
			}
			reader.close();
		} catch (IOException e) {
			throw new IllegalStateException("places.csv unreadable", e);
		}
		return list;
	}
}
