package com.baidu.mapapi.search.core;

/**
 * Stand-in for the Baidu search SDK's suggested city: its name and how many results it holds.
 */
public class CityInfo {

	public String city;
	public int num;
}
