/*
 * Holds one position report from a device: battery, cell-tower fields, GPS quality, coordinates
 * kept as text, altitude, direction and speed text, an address, and a map Marker that is not
 * serialized. getConverterLatLon parses the stored coordinate strings through the two _ex helpers
 * and passes them to the Baidu SDK CoordinateConverter, with GPS as the source type. bd_decrypt
 * works on its arguments and writes its result into the google_ fields; it does not read the
 * stored coordinates.
 */
package com.prinotro.www.bean;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.io.Serializable;

public class DeviceGetGpsDataEntity implements Serializable, Cloneable {
	private static final long serialVersionUID = -7040626298928804086L;
	private int electricity = 0;
	private int rs = 0;
	private int mcc = 0;
	private int mnc = 0;
	private int lac = 0;
	private int cellID = 0;
	private int gpsQuality = 0;
	private int calcTime = 0;
	/**
	 * Coordinates stay as text and may carry the letters "N" or "E", which the _ex methods strip
	 * before parsing.
	 */
	private String longitude = "";
	private String latitude = "";
	private int altitude = 0;
	private String directionOffSet = "";
	private String directionSpeed = "";
	private String addr = "";
	
	public int getElectricity() {
		return electricity;
	}
	public void setElectricity(int electricity) {
		this.electricity = electricity;
	}
	public int getRs() {
		return rs;
	}
	public void setRs(int rs) {
		this.rs = rs;
	}
	public int getMcc() {
		return mcc;
	}
	public void setMcc(int mcc) {
		this.mcc = mcc;
	}
	public int getMnc() {
		return mnc;
	}
	public void setMnc(int mnc) {
		this.mnc = mnc;
	}
	public int getLac() {
		return lac;
	}
	public void setLac(int lac) {
		this.lac = lac;
	}
	public int getCellID() {
		return cellID;
	}
	public void setCellID(int cellID) {
		this.cellID = cellID;
	}
	public int getGpsQuality() {
		return gpsQuality;
	}
	public void setGpsQuality(int gpsQuality) {
		this.gpsQuality = gpsQuality;
	}
	public int getCalcTime() {
		return calcTime;
	}
	public void setCalcTime(int calcTime) {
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
	public int getAltitude() {
		return altitude;
	}
	public void setAltitude(int altitude) {
		this.altitude = altitude;
	}
	public String getDirectionOffSet() {
		return directionOffSet;
	}
	public void setDirectionOffSet(String directionOffSet) {
		this.directionOffSet = directionOffSet;
	}
	public String getDirectionSpeed() {
		return directionSpeed;
	}
	public void setDirectionSpeed(String directionSpeed) {
		this.directionSpeed = directionSpeed;
	}
	public String getAddr() {
		return addr;
	}
	public void setAddr(String addr) {
		this.addr = addr;
	}
	
	/**
	 * Removes every "N" and "E" and then parses the rest, so "113.95E" gives 113.95. Text that
	 * still is not a number, including the empty default, prints a stack trace and yields 0.
	 */
	private double getLongitude_ex(){
		double Lon1 = 0;
		try{
			Lon1 = Double.parseDouble(getLongitude().replace("N", "").replace("E", ""));
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return Lon1;
	}
	
	/**
	 * Uses the same stripping and fallback to 0 as the longitude helper, but applies them to the
	 * latitude text.
	 */
	public double getLatitude_ex(){
		double Lat1 = 0;
		try{
			Lat1 = Double.parseDouble(getLatitude().replace("N", "").replace("E", ""));
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return Lat1;
	}
	
	/**
	 * LatLng takes latitude first, so the pair is swapped from the order it is read in. If neither
	 * string parses, the point (0, 0) is still passed to the converter and its result is returned.
	 */
	public LatLng getConverterLatLon(){
		double Lon1 = getLongitude_ex();
		double Lat1 = getLatitude_ex();
		LatLng llT = new LatLng(Lat1,Lon1);
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		converter.coord(llT);
		return converter.convert();
	}
	
	
	//Implement of the coordinate transformation
    private double google_longitude;
    private double google_latitude;
    /**
     * Equals π·3000/180 (about 52.36) and scales the small sine and cosine corrections in both
     * transforms.
     */
    private double x_pi = Math.PI * 3000.0 / 180.0;

    /*
    GCJ02 to BD09, the result is not stored
     */
    void bd_encrypt(double gg_lat, double gg_lon) {
        double x = gg_lon, y = gg_lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * this.x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * this.x_pi);
        double bdLongitude = z * Math.cos(theta) + 0.0065;
        double bdLatitude = z * Math.sin(theta) + 0.006;
    }

    /*
    BD09 to GCJ02
     */
    void bd_decrypt(double bd_lat, double bd_lon) {
        // Reverses the steps of bd_encrypt: the fixed offsets are removed first, then the radius
        // and angle corrections are subtracted.
        double x = bd_lon - 0.0065, y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * this.x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * this.x_pi);
        this.google_longitude = z * Math.cos(theta);
        this.google_latitude = z * Math.sin(theta);
    }
	
	/**
	 * Being transient, the marker is skipped by serialization, so a deserialized copy has a null
	 * marker.
	 */
	private transient Marker marker = null;

	public Marker getMarker() {
		return marker;
	}
	public void setMarker(Marker marker) {
		this.marker = marker;
	}
	
	/**
	 * Joins the raw stored strings as "latitude,longitude" without stripping "N" or "E".
	 */
	public String getGoogleReverseString(){
		return getLatitude()+ "," + getLongitude();
	}
	
}
