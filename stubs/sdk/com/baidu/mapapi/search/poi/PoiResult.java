package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu search SDK's POI result: the page of POIs found (null when none), or the
 * cities that hold the keyword when the asked city does not (null otherwise).
 */
public class PoiResult extends SearchResult {

	ArrayList<PoiInfo> pois;
	ArrayList<CityInfo> suggestCities;

	public List<PoiInfo> getAllPoi() {
		return pois;
	}

	public List<CityInfo> getSuggestCityList() {
		return suggestCities;
	}
}
