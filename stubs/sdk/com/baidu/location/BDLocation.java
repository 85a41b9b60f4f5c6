package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's location fix: the point, its accuracy radius (metres) and,
 * when the client's option asks for the address, the address and city.
 */
public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final float radius;
	private final String addrStr;
	private final String city;

	BDLocation(double latitude, double longitude, float radius, String addrStr, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.addrStr = addrStr;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}

	@Override
	public String toString() {
		return "BDLocation [latitude=" + latitude + ", longitude=" + longitude + ", radius=" + radius
				+ ", addrStr=" + addrStr + ", city=" + city + "]";
	}
}
