/*
 * Describes one watch in the user's list, keeping every value, including electricity and
 * coordinates, as a string. getConverterLatLon parses the stored GPS latitude and longitude and
 * converts them with the Baidu map SDK's CoordinateConverter. getGoogleReverseString joins them
 * unconverted as "latitude,longitude".
 */
package com.prinotro.www.bean;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.io.Serializable;

/**
 * 手表列表的一项 (/user/getwatchlist.gz)
 */
public class WatchListEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String watchId = "";
	private String owner = "";
	private String devname = "";
	private String electricity = "";
	private String calcTime = "";
	private String longitude = "";
	private String latitude = "";
	private String addr = "";
	private String headImage = "";

	public String getWatchId() {
		return watchId;
	}

	public void setWatchId(String watchId) {
		this.watchId = watchId;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getDevname() {
		return devname;
	}

	public void setDevname(String devname) {
		this.devname = devname;
	}

	public String getElectricity() {
		return electricity;
	}

	public void setElectricity(String electricity) {
		this.electricity = electricity;
	}

	public String getCalcTime() {
		return calcTime;
	}

	public void setCalcTime(String calcTime) {
		this.calcTime = calcTime;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	/**
	 * 手表位置 (GPS 坐标) 换成百度地图坐标; 不能解析的经纬度按 0 处理
	 */
	public LatLng getConverterLatLon() {
		// Both start at 0 and are parsed in turn, so if longitude parses but latitude fails, lon
		// keeps its value and lat stays 0.
		double lon = 0;
		double lat = 0;
		try {
			// The default "" also throws, so a watch with no position converts from (0, 0).
			lon = Double.parseDouble(longitude);
			lat = Double.parseDouble(latitude);
		} catch (Exception e) {
			e.printStackTrace();
		}
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		// LatLng takes latitude first, the reverse of the parse order above.
		converter.coord(new LatLng(lat, lon));
		return converter.convert();
	}

	/**
	 * 反向地理编码请求用的 "纬度,经度"
	 */
	public String getGoogleReverseString() {
		// The raw strings are joined as stored, so empty fields give ",".
		return latitude + "," + longitude;
	}
}
